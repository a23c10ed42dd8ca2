package com.appsflyer;

import android.content.ContentResolver;

/**
 * Stand-in for the AppsFlyer SDK's Amazon advertising id lookup (the SDK is not served by the
 * registry): there is no such id here.
 */
public final class f_2 {
    private f_2() {
    }

    public static c_2 b(ContentResolver resolver) {
        return null;
    }
}
