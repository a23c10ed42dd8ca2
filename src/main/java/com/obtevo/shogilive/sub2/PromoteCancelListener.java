package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;

class PromoteCancelListener implements DialogInterface.OnCancelListener {
    final KansenView kansenView;

    PromoteCancelListener(KansenView view) {
        this.kansenView = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("K", "showPromoteDialog cancel");
        KansenView view = this.kansenView;
        // Cancelling runs no move; playMode is set to 1 and the view redrawn.
        view.playMode = 1;
        view.invalidate();
    }
}
