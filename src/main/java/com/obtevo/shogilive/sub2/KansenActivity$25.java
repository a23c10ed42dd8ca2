package com.obtevo.shogilive.sub2;

import android.view.View;

    /**
     * Forwards any tap on its view to onControlButtonClick; the clicked view is ignored.
     */
    class KansenActivity$25 implements View.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$25(KansenActivity activity) {
            kansenActivity = activity;
        }

        @Override
        public void onClick(View v) {
            kansenActivity.onControlButtonClick();
        }
    }
