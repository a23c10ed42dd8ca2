package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

    /**
     * Buy button: records the tracking event first, then opens BillingActivity5. The dialog closes
     * on its own after the click.
     */
    class KansenActivity$32 implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$32(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            Log.d("Kakinoki", "Buy click");
            Log.d("Kakinoki", "go_bill");
            AppPrefs.track(kansenActivity, "観戦-購入画面へ");
            kansenActivity.startActivity(new Intent(kansenActivity, BillingActivity5.class));
        }
    }
