package com.obtevo.shogilive.sub2;

import android.util.Log;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class GamesActivity3$9 implements BillingClientStateListener {
    final GamesActivity3 owner;

    public GamesActivity3$9(GamesActivity3 owner) {
        this.owner = owner;
    }

    /**
     * 0 is the billing library's OK code. Purchases are queried only when both the setup and the
     * follow-up check return it.
     */
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.a;
        if (responseCode == 0) {
            Log.d("Kakinoki", "### onBillingSetupFinished OK");
            BillingResult br = this.owner.billingClient.c();
            if (br.a == 0) {
                Log.d("Kakinoki", "### isFeatureSupported OK");
                this.owner.queryPurchases();
                return;
            }
            androidx.activity.b_2.w(new StringBuilder("*** isFeatureSupported getResponseCode()="), br.a, "Kakinoki");
            // Any other code is only logged; nothing retries here.
            return;
        }
        androidx.activity.b_2.t("*** onBillingSetupFinished error responseCode=", responseCode, "Kakinoki");
    }

    /**
     * Only logs; no reconnect is attempted here.
     */
    public void onBillingServiceDisconnected() {
        Log.d("Kakinoki", "*** onBillingServiceDisconnected");
    }
}
