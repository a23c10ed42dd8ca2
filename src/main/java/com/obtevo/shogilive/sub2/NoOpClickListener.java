/*
 * Dialog button listener whose onClick ignores every click and dialog it receives.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
