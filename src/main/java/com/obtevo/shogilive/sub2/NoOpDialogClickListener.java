/*
 * Dialog button listener that does nothing, so pressing the button just dismisses the dialog.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Intentionally empty.
    }
}
