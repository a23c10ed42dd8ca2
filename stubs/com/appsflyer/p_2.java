package com.appsflyer;

import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the AppsFlyer SDK's remote debugging manager (AppsFlyer 6.12.2 is in the build, but
 * this internal, obfuscated class of it is not part of its public API): c says whether remote
 * debugging is on (nothing sets it, so never); d/e hold the report and its data, l() switches it
 * off, b() clears the data; g() (reset) and f() (add the package info) do nothing. Their only
 * caller, CallbackAdapter.onBecameBackground, is called by nothing in the app.
 */
public final class p_2 {
    private static final p_2 instance = new p_2();

    public boolean c;
    public Object d = new JSONObject();
    public Object e = new JSONArray();

    public static p_2 e() {
        return instance;
    }

    public void l() {
        c = false;
    }

    public void g() {
    }

    public void f(PackageManager packageManager, String packageName) {
    }

    public void b() {
        e = new JSONArray();
    }
}
