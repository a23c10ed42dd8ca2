package com.obtevo.shogilive.sub2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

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
        RESUMED.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ResumedScreens());
        synchronized (System.getProperties()) {
            if (System.getProperty("stubserver.started") == null) {
                new StubServer(new File("stubs/server/data"), new File("target/stub-keys")).start();
                System.setProperty("stubserver.started", "true");
            }
        }
    }

    private static final List<Activity> RESUMED = new ArrayList<>();

    /**
     * Pauses the screens a test leaves resumed, as leaving them would: their board timers run on
     * their own threads and would post into the next test.
     */
    static void pauseScreens() {
        while (!RESUMED.isEmpty()) {
            Activity activity = RESUMED.get(0);
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            RESUMED.removeAll(Collections.singleton(activity));
        }
    }

    private static final class ResumedScreens implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) { RESUMED.add(activity); }
        @Override public void onActivityPaused(Activity activity) { RESUMED.remove(activity); }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { RESUMED.remove(activity); }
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
