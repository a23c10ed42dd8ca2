package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's properties store (AppsFlyerProperties: AppsFlyer 6.12.2 is in
 * the build, but its map of values, which CallbackAdapter saves, is private): e is the shared
 * instance, a the values; d reads a text value, a(key, def) a flag. Nothing is sent anywhere.
 */
public final class i_2 {
    public static final i_2 e = new i_2();

    public final Map<String, Object> a = new HashMap<>();

    public String d(String key) {
        Object value = a.get(key);
        return value == null ? null : value.toString();
    }

    public boolean a(String key, boolean def) {
        Object value = a.get(key);
        return value == null ? def : Boolean.parseBoolean(value.toString());
    }
}
