package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;

    /**
     * The OK button only logs; closing the dialog is left to AlertDialog's default button
     * handling.
     */
    class KansenActivity$31 implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$31(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            Log.d("Kakinoki","OK\n");
        }
    }
