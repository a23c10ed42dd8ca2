package com.obtevo.shogilive.sub2;

import android.view.View;
import android.widget.AdapterView;

    /**
     * The list position is passed straight to jumpToMove, and the kifu view updates before
     * moveListDialog is dismissed.
     */
    class KansenActivity$28 implements AdapterView.OnItemClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$28(KansenActivity activity) {
            kansenActivity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            kansenActivity.board.jumpToMove(position);
            kansenActivity.updateKifuView();
            kansenActivity.moveListDialog.dismiss();
        }
    }
