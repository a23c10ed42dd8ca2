/*
 * Dialog click listener that finishes the given game activity whichever button was pressed; every
 * mode, including 0, takes the same path.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener{
    public final int mode;
    public final GamesActivity3 activity;

    public FinishOnClickListener(final GamesActivity3 activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch(mode){
            case 0:
            default:
                activity.finish();
                break;
        }
    }
}
