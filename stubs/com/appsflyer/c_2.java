package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's advertising id holder (the SDK is not served by the
 * registry): b is the id, c whether ad tracking is limited.
 */
public final class c_2 {
    public String b;
    public boolean c;
}
