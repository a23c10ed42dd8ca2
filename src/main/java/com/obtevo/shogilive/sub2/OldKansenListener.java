/*
 * Handles a dialog button press by opening KansenActivity with game id 0, today flag 0 and
 * call_game_list 1. These are the same extras openGame sends for a free game, but with no specific
 * id.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.content.Intent;

class OldKansenListener implements DialogInterface.OnClickListener {
    final GameListActivity2 activity;
    public OldKansenListener(GameListActivity2 activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity,KansenActivity.class);	//実行したいActivityを指定して、Intentのオブジェクトを取得
        try
        {
            intent.putExtra("game_id",""+0);
            intent.putExtra("today_flg","0");
            intent.putExtra("call_game_list",1);
        }
        catch(Exception e)
        {
            androidx.activity.b_2.s(e, "putExtra ", "Kakinoki");
        }
        // The activity starts even if setting an extra failed, because the catch only logs.
        activity.startActivity(intent);
    }
}
