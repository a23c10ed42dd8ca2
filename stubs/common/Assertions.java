package common;

import android.util.Log;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry). Only the called members.
 */
public final class Assertions {
    private Assertions() {
    }

    public static void logMessage(String tag, String message) {
        Log.d(tag, message);
    }
}
