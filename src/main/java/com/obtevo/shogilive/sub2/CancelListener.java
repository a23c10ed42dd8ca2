/*
 * Dialog button handler whose onClick returns at once, so pressing the button does nothing beyond
 * the dialog's own handling.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final GameListActivity2 activity;
    public CancelListener(GameListActivity2 activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        return;
    }
}
