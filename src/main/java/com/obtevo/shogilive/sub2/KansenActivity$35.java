package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

    /**
     * Keeps watching by calling continueViewing; the dialog itself closes after the click.
     */
    class KansenActivity$35 implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$35(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            kansenActivity.continueViewing();
        }
    }
