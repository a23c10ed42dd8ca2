package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;

/**
 * The app's small dialog button listener (outlined lambdas): kind picks what the button does for
 * its owner.
 * 1: ColumnActivity error dialog "OK" (SyncTask), the dialog only closes;
 * 2: SubscriptionCheckTask progress dialog cancel, the task stops at its next check;
 * 5: NewsTask recommendation "watch", opens the recommended game in the free viewer.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int kind;

    public DialogButtonListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                // ColumnActivity: SyncTask clears its message before the next load
                Log.d("Kakinoki", "# column error dialog OK");
                return;
            case 2:
                ((SubscriptionCheckTask) owner).canceled = true;
                return;
            case 5: {
                NewsTask task = (NewsTask) owner;
                task.activity.moveKansenFree(task.newsData.gameId);
                return;
            }
            default:
                return;
        }
    }
}
