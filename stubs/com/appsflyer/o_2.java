package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the AppsFlyer SDK's installation id (the SDK is not served by the registry): v
 * gives the id, none here.
 */
public class o_2 {
    public static String v(WeakReference<Context> context) {
        return null;
    }
}
