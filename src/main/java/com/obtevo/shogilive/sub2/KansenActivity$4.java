package com.obtevo.shogilive.sub2;

import android.view.View;

    /**
     * Long press opens the board menu. Returning true consumes the event, so no click fires
     * afterwards.
     */
    class KansenActivity$4 implements View.OnLongClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$4(KansenActivity activity) {
            kansenActivity = activity;
        }

        public boolean onLongClick( View v ){
            kansenActivity.openBoardMenu();
            return true;
        }
    }
