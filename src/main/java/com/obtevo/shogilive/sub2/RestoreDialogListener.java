/*
 * Handles a dialog button for RestoreActivity, with the action fixed by type when the listener is
 * built. Types 0 and 1 both open the password dialog, and any other type starts a SyncTask with
 * code 8 on the activity. The pressed button, which, is not checked.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

import app.sync.SyncTask;

public final class RestoreDialogListener implements DialogInterface.OnClickListener {

    public final int type;
    public final RestoreActivity activity;

    public RestoreDialogListener( RestoreActivity activity, int type ){
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        RestoreActivity activity;
        switch (type) {
            case 0:
                activity = this.activity;
                activity.showPasswordDialog();
                break;
            case 1:
                activity = this.activity;
                activity.showPasswordDialog();
                break;
            default:
                new SyncTask( this.activity, 8 ).execute();
                break;
        }
    }
}
