package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

class PromoteNoListener implements DialogInterface.OnClickListener {
    final KansenView kansenView;

    PromoteNoListener(KansenView view) {
        this.kansenView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Plays selectedMove as is, without adding the 0x80 promotion bit.
        this.kansenView.startPlayerMove();
    }
}
