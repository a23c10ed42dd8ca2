/*
 * Handles a dialog button press by logging a purchase-screen selection event through AppPrefs and
 * then opening BillingActivity5, using the context held in the activity's activityContext field.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class BuyClickListener implements DialogInterface.OnClickListener {
    final GameListActivity2 activity;
    public BuyClickListener(GameListActivity2 activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // activityContext is assigned in GameListActivity2.onCreate, so this handler relies on
        // that having run before any dialog can fire it.
        Context context = activity.activityContext;
        Log.d("Kakinoki","Buy click");
        Log.d("Kakinoki","startBillActivity");
        AppPrefs.logFirebaseSelectContent(context,"購入画面");
        Intent intent = new Intent(context, BillingActivity5.class);
        context.startActivity(intent);
    }
}
