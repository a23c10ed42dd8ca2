package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;

    /**
     * The OK button only logs. AlertDialog buttons dismiss the dialog on their own, so nothing
     * more is needed.
     */
    class KansenActivity$29 implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$29(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            Log.d("Kakinoki","OK\n");
        }
    }
