package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.ViewTreeObserver;

    /**
     * One-shot layout listener: after the first layout pass it lays out the board with the saved
     * mode and flag. It then removes both itself and the activity's globalLayoutListener, so later
     * passes do not repeat it.
     */
    class KansenActivity$5 implements ViewTreeObserver.OnGlobalLayoutListener {
        final KansenActivity kansenActivity;
        final int aiGraphMode;
        final boolean firstFlg;

        public KansenActivity$5(KansenActivity activity, int aiGraphMode, boolean firstFlg) {
            kansenActivity = activity;
            this.aiGraphMode = aiGraphMode;
            this.firstFlg = firstFlg;
        }

        public void onGlobalLayout() {
            Log.w("Kakinoki", "");
            Log.d("Kakinoki", "### === onGlobalLayout ===");
            kansenActivity.layoutBoard(aiGraphMode, firstFlg);
            kansenActivity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(kansenActivity.globalLayoutListener);
            kansenActivity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
