package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the AppsFlyer SDK's internal tracker (AppsFlyer 6.12.2 is in the build; the app logs
 * its events through its public AppsFlyerLib): only the internal members that CallbackAdapter
 * reads, which the SDK doesn't expose.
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
