package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

    /**
     * Empty handler: the button only dismisses its dialog, which AlertDialog does after any button
     * click.
     */
    class KansenActivity$33 implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$33(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }
