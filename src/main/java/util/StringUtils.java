/*
 * Static helpers that join strings and ints, or append them to a StringBuilder, plus a debug-log
 * call; the class holds no state and cannot be instantiated.
 */
package util;

import android.util.Log;

/**
 * 文字列の組み立てとログ出力
 */
public final class StringUtils {

    private StringUtils() {
    }

    // text + value -> log
    public static void logValue(String text, int value, String tag) {
        Log.d(tag, text + value);
    }

    // 名前＋段位＋称号（ないものは飛ばす）
    public static String buildName(String name, String rank, String title) {
        StringBuilder sb = new StringBuilder();
        // Each null part is skipped rather than appended as "null", so all three null yields an
        // empty string.
        if (name != null) sb.append(name);
        if (rank != null) sb.append(rank);
        if (title != null) sb.append(title);
        return sb.toString();
    }

    public static String joinWith(String a, String separator, String b) {
        return a + separator + b;
    }

    // s の start..end を sb に足し、続けて text を足す
    public static void appendRange(String s, int start, int end, StringBuilder sb, String text) {
        // start is inclusive and end exclusive; bounds out of range throw
        // IndexOutOfBoundsException before text is appended.
        sb.append(s, start, end);
        sb.append(text);
    }

    // prefix + a + separator + b + suffix（続きは呼び出し側で足す）
    public static StringBuilder joinInts(int a, int b, String prefix, String separator, String suffix) {
        return new StringBuilder(prefix).append(a).append(separator).append(b).append(suffix);
    }

    public static String concat(String a, String b) {
        return a + b;
    }
}
