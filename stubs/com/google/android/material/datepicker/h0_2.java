package com.google.android.material.datepicker;

import android.media.MediaCodec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an outlined helper the app calls under this library name (not in the Material
 * library the registry serves): closes an ExecutorService, waiting for its tasks to end.
 */
public final class h0_2 {
    private h0_2() {
    }

    /** an empty encryption pattern (no encrypted or clear blocks) */
    public static Object f() {
        return new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    public static void x(ExecutorService executor) {
        if (executor.isTerminated()) {
            return;
        }
        executor.shutdown();
        boolean interrupted = false;
        while (true) {
            try {
                if (executor.awaitTermination(1L, TimeUnit.DAYS)) {
                    break;
                }
            } catch (InterruptedException e) {
                if (!interrupted) {
                    executor.shutdownNow();
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
