package io.repro.android;

/**
 * Stand-in for the Repro SDK's log (not served by any registry here): writes to Android's log.
 */
public final class Log {
    private Log() {
    }

    public static void d(String message) {
        android.util.Log.d("Repro", message);
    }
}
