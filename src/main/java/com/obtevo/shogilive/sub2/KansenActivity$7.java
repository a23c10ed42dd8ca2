package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

    /**
     * Empty handler: this button just closes the dialog through AlertDialog's default dismissal.
     */
    class KansenActivity$7 implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$7(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }
