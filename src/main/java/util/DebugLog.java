/*
 * Sends a text followed by an int value to Android's debug log under a tag.
 */
package util;

import android.util.Log;

/**
 * デバッグログ出力
 */
public final class DebugLog {

    private DebugLog() {
    }

    // text + value -> log
    public static void log(String text, int value, String tag) {
        Log.d(tag, text + value);
    }
}
