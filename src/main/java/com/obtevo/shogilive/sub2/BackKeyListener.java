/*
 * Dialog key listener that consumes the Back and Search keys, so a dialog using it cannot be
 * closed with them, while every other key passes through.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            Log.d("Kakinoki", "Back Key");
            // Returning true marks the event handled, so the dialog's default Back handling never
            // runs.
            return true;
        }
        return false;
    }
}
