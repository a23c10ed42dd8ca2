package com.google.android.gms.internal.play_billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for Play Billing's internal helper (an internal, not exposed): e reads the
 * billing result a billing activity returned, h logs a warning.
 */
public final class v_2 {
    private v_2() {
    }

    public static BillingResult e(Intent intent, String tag) {
        if (intent == null) {
            h(tag, "Got null intent!");
            return BillingResult.newBuilder().setResponseCode(6).setDebugMessage("An internal error occurred.").build();
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            h(tag, "Unexpected null bundle received!");
            return BillingResult.newBuilder().setResponseCode(6).setDebugMessage("An internal error occurred.").build();
        }
        return BillingResult.newBuilder().setResponseCode(extras.getInt("RESPONSE_CODE", 6))
                .setDebugMessage(extras.getString("DEBUG_MESSAGE", "")).build();
    }

    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }
}
