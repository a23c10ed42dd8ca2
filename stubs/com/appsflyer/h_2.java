package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the AppsFlyer SDK's tracker instance (AppsFlyerLib, here under the name the app
 * calls). The SDK is not served by the registry; an event is dropped and nothing is sent.
 */
public class h_2 {
    /** session start and end times (ms) */
    public static long l, m;

    /** a value from the app's manifest meta-data: none here */
    public static String t(WeakReference<Context> context, String key) {
        return null;
    }

    /** the device fingerprint: none here */
    public static String B() {
        return null;
    }
}
