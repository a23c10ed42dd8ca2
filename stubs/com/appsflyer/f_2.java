package com.appsflyer;

import android.content.ContentResolver;

/**
 * Stand-in for the AppsFlyer SDK's Amazon advertising id lookup (AppsFlyer 6.12.2 is in the build,
 * but this internal, obfuscated class of it is not part of its public API): there is no such id
 * here.
 */
public final class f_2 {
    private f_2() {
    }

    public static c_2 b(ContentResolver resolver) {
        return null;
    }
}
