/*
 * Handles a button press in a purchase-related dialog, choosing its behaviour from the action
 * fixed at construction. Action 0 redraws and rebuilds the host activity's views and dismisses its
 * order dialog. Any other action records an analytics event and opens the billing screen.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

public final class BuyDialogListener
implements DialogInterface.OnClickListener {
    public final int action;
    public final MultiActivity host;


    public BuyDialogListener(MultiActivity multiActivity, int action) {
        this.action = action;
        this.host = multiActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Only 0 is special; every other value, including negatives, takes the billing branch.
        switch (this.action) {
            case 0 -> {
                Log.d("ShogiLive", "OK\n");
                MultiActivity.redrawAll(this.host);
                this.host.rebuildViews();
                this.host.orderDialog.dismiss();
            }
            default -> {
                Log.d("ShogiLive", "Buy click");
                int mode = MultiActivity.MODE_DEFAULT;
                this.host.getClass();
                Log.d("ShogiLive", "go_bill");
                // The analytics event is logged before the billing activity starts, so it is sent
                // even if the launch fails.
                AppPrefs.logFirebaseSelectContent(this.host, "本日の対局一覧-購入画面へ");
                Intent intent = new Intent(this.host, BillingActivity5.class);
                this.host.startActivity(intent);
            }
        }
    }

}
