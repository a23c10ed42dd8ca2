package com.obtevo.shogilive.sub2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the local replacement server, waiting for the app's background tasks, shared state. */
final class StubServers {

    private StubServers() {
    }

    /**
     * Starts the server once per test JVM on this machine's ports 80 and 443. Each Robolectric
     * sandbox loads its own copy of this class, so the "started" mark lives in the system properties.
     */
    static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty("stubserver.started") == null) {
                new StubServer(new File("stubs/server/data"), new File("target/stub-keys")).start();
                System.setProperty("stubserver.started", "true");
            }
        }
    }

    /**
     * FileProvider keeps the roots of its first use in a static cache; Robolectric gives each test a
     * new data folder, so a later test's share of a file needs the cache emptied.
     */
    static void resetFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks work on other threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting for the app");
    }
}
