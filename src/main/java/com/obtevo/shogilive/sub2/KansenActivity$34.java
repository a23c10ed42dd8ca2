package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

    /**
     * Switches to trial mode and ends the activity, returning RESULT_OK with ResultValue
     * "to_trial" and game_id. Because "" + gameId sends the id as a String, the receiver must read
     * it with getStringExtra.
     */
    class KansenActivity$34 implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public KansenActivity$34(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            Log.d("Kakinoki", "YES click");
            AppPrefs.enableTrial(kansenActivity.getApplicationContext());
            Intent data = new Intent();
            data.putExtra("ResultValue", "to_trial");
            data.putExtra("game_id", "" + kansenActivity.gameId);
            // Activityの結果とデータ（あれば）をセットして、終了
            kansenActivity.setResult(Activity.RESULT_OK, data);
            kansenActivity.finish();
        }
    }
