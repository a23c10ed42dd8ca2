package com.obtevo.shogilive.sub2;

import android.view.View;
import android.widget.AdapterView;

    /**
     * Move-list tap: the list position is used directly as the move index, and the kifu view
     * refreshes before the dialog closes.
     */
    class KansenActivity$27 implements AdapterView.OnItemClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$27(KansenActivity activity) {
            kansenActivity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            kansenActivity.board.jumpToMove(position);
            kansenActivity.updateKifuView();
            kansenActivity.moveListDialog.dismiss();
        }
    }
