package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's event parameter names (the SDK is not served by the registry).
 * Only the names the app uses.
 */
public final class AFInAppEventParameterName {
    public static final String LEVEL = "af_level";
    public static final String SCORE = "af_score";

    private AFInAppEventParameterName() {
    }
}
