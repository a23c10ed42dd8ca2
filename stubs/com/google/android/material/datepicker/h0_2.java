package com.google.android.material.datepicker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an outlined helper the app calls under this library name (not in the Material
 * library the registry serves): closes an ExecutorService, waiting for its tasks to end, as R8's
 * backport of ExecutorService.close() does; neither JDK 17, which the build compiles with, nor the
 * Android 15 classes have that method.
 */
public final class h0_2 {
    private h0_2() {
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
