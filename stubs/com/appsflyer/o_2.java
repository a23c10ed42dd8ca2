package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the AppsFlyer SDK's installation id (AppsFlyer 6.12.2 is in the build, but this
 * internal, obfuscated class of it is not part of its public API): v gives the id, none here.
 */
public class o_2 {
    public static String v(WeakReference<Context> context) {
        return null;
    }
}
