/*
 * Uploads a completed purchase record in the background through PurchaseUploader. It passes the
 * device, account and key strings given to the constructor, together with a fixed purchase state.
 * The result is only logged in onPostExecute.
 */
package com.obtevo.shogilive.sub2;

import android.os.AsyncTask;
import android.util.Log;


public final class SaveTask extends AsyncTask<String,Integer,Integer> {
    public final BillingActivity5 activity;
    public final String deviceId;
    public final String email;
    public final String nickname;
    public final String password;
    public final String purchaseState;
    public final String sessionKey;
    public final String serverKey;

    public SaveTask(
            BillingActivity5 activity,
            String deviceId,
            String email,
            String nickname,
            String password,
            String sessionKey,
            String serverKey) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.email = email;
        this.nickname = nickname;
        this.password = password;
        // Fixed to "PURCHASED"; the constructor takes no parameter for it, so every upload reports
        // a completed purchase.
        this.purchaseState = "PURCHASED";
        this.sessionKey = sessionKey;
        this.serverKey = serverKey;
    }

    @Override
    public final void onPreExecute() {

    }

    @Override
    public final Integer doInBackground(String... params) {
        // Stays -102 when the exception text mentions an unreachable network, becomes -101 for any
        // other exception, and is bypassed when the uploader returns normally.
        Integer result = -102;
        try {
            PurchaseUploader uploader =
                    new PurchaseUploader(activity.getApplicationContext());

            return uploader.postPurchase(
                    deviceId,
                    email,
                    nickname,
                    password,
                    purchaseState,
                    sessionKey,
                    serverKey);
        } catch (Exception e) {
            String msg = "*** HttpSaveTask " + e;
            Log.e("Kakinoki", msg, e);
            // Network loss is recognised only by the exception's text, so only a message
            // containing that exact phrase keeps -102.
            int pos = msg.indexOf("Network is unreachable");
            if (pos < 0) {
                result = -101;
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(Integer result) {

        Log.d("Kakinoki", "HttpSaveTask onPostExecute--- result=" + result);
    }
}
