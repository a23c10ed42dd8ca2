/*
 * Handles the cancelling of a dialog on one of two multi-board screens. Kind 0 casts the activity
 * to MeijinMultiActivity, refreshes all its boards and then adds them; any other kind casts it to
 * MultiActivity, redraws all and then rebuilds the views, so the activity's class must match the
 * kind.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public final class OrderCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
	public final AppCompatActivity activity;

    public OrderCancelListener(AppCompatActivity activity, int kind) {
        this.kind = kind;
		this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch(this.kind) {
            case 0:
                Log.d("LiveApp", "onCancel\n");
                final MeijinMultiActivity gameActivity = (MeijinMultiActivity) activity;
                MeijinMultiActivity.refreshAllShogis(gameActivity);
                gameActivity.addShogis();
                break;
            default:
                Log.d("LiveApp", "onCancel\n");
                final MultiActivity gameActivity2 = (MultiActivity) activity;
                MultiActivity.redrawAll(gameActivity2);
                gameActivity2.rebuildViews();
                break;
        }
    }
};
