/*
 * Handles a dialog button for Top2018Activity. Type 0 opens the game view for the activity's
 * currentGameId, and any other type starts BillingActivity5 from the activity's activeInstance
 * context. The pressed button is not checked.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

public final class Top2018DialogListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Top2018Activity activity;

    public Top2018DialogListener( Top2018Activity activity, int type ) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        Top2018Activity activity;
        switch (type) {
            case 0:
                activity = this.activity;
                activity.openKansen( activity.currentGameId );
                break;
            default:
                Log.d( "K", "Buy click" );
                int zero = Top2018Activity.ZERO;
                activity = this.activity;
                Log.d( "K", "billScreen" );
                Intent intent2 = new Intent( activity.activeInstance, BillingActivity5.class );
                activity.startActivity( intent2 );
                break;
        }
    }
}
