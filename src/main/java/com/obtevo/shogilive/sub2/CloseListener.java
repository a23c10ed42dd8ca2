/*
 * Dialog button handler with an empty onClick; the stored activity reference is not read anywhere
 * in this class.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

class CloseListener implements DialogInterface.OnClickListener {
    final GameListActivity2 activity;
    public CloseListener(GameListActivity2 activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
