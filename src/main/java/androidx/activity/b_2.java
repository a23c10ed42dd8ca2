package androidx.activity;

import android.graphics.Paint;
import android.util.Log;

import java.util.Iterator;

/**
 * The app's log and format helpers (outlined StringBuilder code): each appends its values in the
 * order given and writes a debug or error log line under the tag, or returns the text.
 */
public final class b_2 {

    private b_2() {
    }

    // builder + value -> log
    public static void w(StringBuilder sb, Object value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    public static void C(StringBuilder sb, Object value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    public static void x(StringBuilder sb, String value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    // builder + value -> log, then a new builder that starts with next
    public static StringBuilder p(StringBuilder sb, Object value, String tag, String next) {
        sb.append(value);
        Log.d(tag, sb.toString());
        return new StringBuilder(next);
    }

    // prefix + value -> log
    public static void t(String prefix, Object value, String tag) {
        Log.d(tag, prefix + value);
    }

    public static void u(String prefix, String value, String tag) {
        Log.d(tag, prefix + value);
    }

    public static void v(String prefix, String tag, Object value) {
        Log.d(tag, prefix + value);
    }

    public static void r(Object value, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + value + suffix);
    }

    public static void q(Object first, Object second, String prefix, String middle, String tag) {
        Log.d(tag, prefix + first + middle + second);
    }

    // exception logs
    public static void s(Exception e, String msg, String tag) {
        Log.e(tag, msg + e);
    }

    public static void B(Exception e, String msg, String tag) {
        Log.e(tag, msg + e.getMessage());
    }

    /** Logs msg + e as an error and returns text + cause, the message shown to the user. */
    public static String m(String msg, Exception e, String tag, String text, Exception cause) {
        Log.e(tag, msg + e);
        return text + cause;
    }

    // text
    public static String o(StringBuilder sb, Object value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static void y(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    /** Called on a non-empty iterator where none is allowed: takes the element, returns the error to throw. */
    public static RuntimeException k(Iterator<?> it) {
        it.next();
        return new ClassCastException();
    }

    public static Paint i(boolean antiAlias) {
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        return paint;
    }
}
