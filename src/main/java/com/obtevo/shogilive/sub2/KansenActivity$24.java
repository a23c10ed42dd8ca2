package com.obtevo.shogilive.sub2;

import android.view.View;

    /**
     * Forwards any tap on its view to the activity's onControlButtonClick.
     */
    class KansenActivity$24 implements View.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$24(KansenActivity activity) {
            kansenActivity = activity;
        }

        @Override
        public void onClick(View v) {
            kansenActivity.onControlButtonClick();
        }
    }
