package io.repro.android;

import android.app.Application;

/**
 * Stand-in for the Repro SDK's facade (the SDK is not served by the registry). Only the members
 * the app calls; nothing is tracked or sent.
 */
public final class Repro {

    private Repro() {
    }

    public static void setup(Application application, String token) {
    }

    public static void enablePushNotification() {
    }

    public static void setPushRegistrationID(String registrationId) {
    }
}
