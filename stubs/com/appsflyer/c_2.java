package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's advertising id holder (AppsFlyer 6.12.2 is in the build, but
 * this internal, obfuscated class of it is not part of its public API): b is the id, c whether ad
 * tracking is limited.
 */
public final class c_2 {
    public String b;
    public boolean c;
}
