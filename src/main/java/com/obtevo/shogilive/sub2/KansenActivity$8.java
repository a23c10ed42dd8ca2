package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

    /**
     * Empty handler: clicking only dismisses the dialog, which AlertDialog does by default.
     */
    class KansenActivity$8 implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$8(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }
