/*
 * A Runnable that, when run later, does one of two things chosen by the mode fixed at
 * construction: mode 0 restores the activity's list scroll position, and any other mode clears its
 * kansenOpened flag.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;

/** 遅延スクロールタスク */
public final class DelayedScrollTask implements Runnable {
    /** オーナー */
    public final MeijinActivity activity;

    public final int mode;

    public DelayedScrollTask(MeijinActivity self, int mode) {
        this.mode = mode;
        activity = self;
    }

    @Override
    public final void run() {
        switch (mode) {

            case 0: // gameListView
                try {
                    Log.d("ShogiLive", "### 遅延実行 scroll 位置復帰 ");
                    // Uses the position and top offset the activity stored earlier, so both must
                    // be saved before this task runs.
                    activity.listView.setSelectionFromTop(activity.savedVisiblePosition, activity.savedListY);
                } catch (Exception e) {
                    androidx.activity.b_2.B(e, "listView", "ShogiLive");
                }
                break;

            default:
                activity.kansenOpened = false;
        }
    }
}
