package com.obtevo.shogilive.sub2;

import android.view.View;

    /**
     * Long press opens the board menu. Returning true consumes the event, so no normal click
     * follows it.
     */
    class KansenActivity$3 implements View.OnLongClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$3(KansenActivity activity) {
            kansenActivity = activity;
        }

        public boolean onLongClick( View v ){
            kansenActivity.openBoardMenu();
            return true;
        }
    }
