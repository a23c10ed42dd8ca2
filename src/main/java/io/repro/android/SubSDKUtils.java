/*
 * Holds four strings that a wrapping platform SDK reports about itself, read from a
 * caller-supplied map by the fixed keys below. Each call to setPlatformSpecificRuntimeValues
 * overwrites all four, and any value that is missing, not a String or unreadable becomes null.
 */
package io.repro.android;

import java.util.Map;

public class SubSDKUtils {

    public static String SUB_SDK_PLATFORM_NAME_KEY = "sub_sdk_platform";
    public static String SUB_SDK_PLATFORM_VERSION_KEY = "sub_sdk_platform_version";
    public static String SUB_SDK_RUNTIME_VERSION_KEY = "sub_sdk_runtime_version";
    public static String SUB_SDK_BRIDGE_VERSION_KEY = "sub_sdk_bridge_version";

    public static String getPlatform() {
        return sPlatform;
    }
    public static String getPlatformVersion() {
        return sPlatformVersion;
    }
    public static String getRuntimeVersion() {
        return sRuntimeVersion;
    }
    public static String getBridgeVersion() {
        return sBridgeVersion;
    }

    private static String sPlatform = null;
    private static String sPlatformVersion = null;
    private static String sRuntimeVersion = null;
    private static String sBridgeVersion = null;

    /**
     * A missing key or null value gives null. A NullPointerException, such as from a null map, and
     * a non-String value are both logged and give null instead of being thrown.
     */
    private static String getStringSafely(Map map, String key) {
        try {
            Object value =  map.get(key);
            return value == null ? null : (String) value;
        } catch (NullPointerException e) {
            Log.d("setPlatformSpecificRuntimeValues: a null key has received");
            return null;
        } catch (ClassCastException e) {
            Log.d("setPlatformSpecificRuntimeValues: Failed to cast the value for key: " + key);
            return null;
        }
    }

    /**
     * A key absent from the map resets the stored value to null instead of keeping the previous
     * one.
     */
    public static void setPlatformSpecificRuntimeValues(Map values) {
        sPlatform = getStringSafely(values, SUB_SDK_PLATFORM_NAME_KEY);
        sPlatformVersion = getStringSafely(values, SUB_SDK_PLATFORM_VERSION_KEY);
        sRuntimeVersion = getStringSafely(values, SUB_SDK_RUNTIME_VERSION_KEY);
        sBridgeVersion = getStringSafely(values, SUB_SDK_BRIDGE_VERSION_KEY);
    }

}
