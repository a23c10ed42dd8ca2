/*
 * Runnable whose job is chosen by taskType, reading and writing the activity's fields directly, so
 * those must be set before run executes. For 0, once subscriptions have been checked and a user
 * name or password is still missing, it shows a register-or-restore dialog whose buttons pass
 * codes 11 and 12 to PurchaseDialogClickListener. For any other value it reads every _id from the
 * purchased table and posts the set back through the activity's handler inside an
 * ActivityRunnable.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashSet;

// taskType=0: ユーザー登録・復旧ダイアログ、それ以外: 購入済みアイテムをDBから読み込む
public final class BillingTask implements Runnable {
    public final int taskType;
    public final BillingActivity5 activity;

    public BillingTask(BillingActivity5 activity, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                Log.d("KifuApp", "### mSubscribed=" + activity.subscriptionsChecked);
                if (activity.subscriptionsChecked) {
                    // ユーザー登録または復旧
                    final String user_name = activity.userName;
                    final String password = activity.password;
                    // Either value being null shows the dialog; when both are present nothing
                    // happens.
                    if (user_name == null || password == null) {
                        Log.d("KifuApp", "*** 自動更新中で、ユーザ名なし 2");
                        Log.d("KifuApp", "### register_or_restoreDialog ---");
                        // ダイアログ表示
                        if (activity.isFinishing()) {				// 終了時のエラー対策
                            Log.d("KifuApp", "*** isFinishing ");
                        } else {
                            final AlertDialog.Builder dlgBld = new AlertDialog.Builder(activity);
                            dlgBld.setTitle(R.string.dialog_user_register_or_restore_title);
                            dlgBld.setMessage(activity.getString(R.string.dialog_user_register_or_restore_message));
                            dlgBld.setIcon(R.drawable.icon);
                            dlgBld.setPositiveButton(R.string.button_register,
                                    new PurchaseDialogClickListener(activity,11));
                            dlgBld.setNegativeButton(R.string.button_restore,
                                    new PurchaseDialogClickListener(activity,12));
                            dlgBld.create();
                            dlgBld.show();
                        }
                    }
                }
                break;

            default:
                // The database handle is held in the purchase store's videoId field and cast here;
                // the query has no selection or order, so every row is returned.
                final SQLiteDatabase db = (SQLiteDatabase) activity.purchaseStore.videoId;
                Cursor cursor = db.query("purchased", YoutubeInitListener.COLUMNS,
                        null, null, null, null, null);
                if (cursor != null) {
                    // A set drops duplicate ids; with no rows it stays empty and is still posted.
                    HashSet<String> set = new HashSet<>();
                    try {
                        final int idColumn = cursor.getColumnIndexOrThrow("_id");
                        while (cursor.moveToNext()) {
                            set.add(cursor.getString(idColumn));
                        }
                    } finally {
                        // Closing in finally releases the cursor even when the _id column is
                        // missing and getColumnIndexOrThrow throws.
                        cursor.close();
                    }
                    // The result goes through handler.post, so the ActivityRunnable runs on the
                    // handler's thread.
                    activity.handler.post(new ActivityRunnable(activity, set, 0));
                }
        }
    }
}
