package xa;

import android.util.Log;

/**
 * Stand-in for the AppsFlyer SDK's logger (AppsFlyer 6.12.2 is in the build, but this internal,
 * obfuscated class of it is not part of its public API): debug lines only.
 */
public final class z0_2 {
    private z0_2() {
    }

    public static void h(String msg) {
        Log.d("AppsFlyer", msg);
    }

    public static void i(String msg) {
        Log.i("AppsFlyer", msg);
    }

    public static void j(Throwable th) {
        Log.e("AppsFlyer", String.valueOf(th));
    }
}
