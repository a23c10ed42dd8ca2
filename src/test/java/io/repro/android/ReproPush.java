package io.repro.android;

/** Test helper: the push registration id the app handed to the Repro stand-in. */
public final class ReproPush {

    private ReproPush() {
    }

    public static String registrationId() {
        return Repro.pushRegistrationID;
    }

    public static void reset() {
        Repro.pushRegistrationID = null;
    }
}
