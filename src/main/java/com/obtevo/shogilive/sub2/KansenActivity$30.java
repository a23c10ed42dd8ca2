package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;

    /**
     * The OK button only logs. The dialog is dismissed by AlertDialog after the click.
     */
    class KansenActivity$30 implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$30(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            Log.d("Kakinoki","OK\n");
        }
    }
