// Stand-in for Firebase Cloud Messaging's service (not served by any registry here). Only the member
// the app overrides; no token is ever issued and no message arrives, so push does nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
