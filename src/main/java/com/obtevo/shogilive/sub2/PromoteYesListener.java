package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

/**
 * Promotion dialog choice that plays selectedMove with the 0x80 promotion bit added.
 */
class PromoteYesListener implements DialogInterface.OnClickListener {
    final KansenView kansenView;

    PromoteYesListener(KansenView view) {
        this.kansenView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mark the pending move as a promotion
        this.kansenView.selectedMove.top |= 0x80;
        this.kansenView.startPlayerMove();
    }
}
