/*
 * Forwards each refreshed Firebase Cloud Messaging token to Repro as this device's push
 * registration ID.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import io.repro.android.Repro;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String str) {
        Log.d("K", "=== MyFirebaseMessagingService onNewToken ===");
        Repro.setPushRegistrationID(str);
    }
}
