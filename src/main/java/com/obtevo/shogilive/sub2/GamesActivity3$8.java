package com.obtevo.shogilive.sub2;

import android.view.View;
import android.widget.AdapterView;

class GamesActivity3$8 implements AdapterView.OnItemLongClickListener {
    final GamesActivity3 owner;

    public GamesActivity3$8(GamesActivity3 owner) {
        this.owner = owner;
    }

    /**
     * A long press resolves the game id under the row and logs it; nothing else is done with it.
     * Always returns true, so the press is consumed even when it is ignored.
     */
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        GameInfo gameInfo;
        int offset;
        androidx.activity.b_2.t("### onItemLongClick position=", position, "Kakinoki");
        if (position != 0) {
            boolean hasOrderedSubscriptionf = AppPrefs.hasOrderedSubscription(this.owner.getApplicationContext());
            // Only users with an ordered subscription get any handling.
            if (hasOrderedSubscriptionf) {
                int i;
                GameList gameList = this.owner.todayGames;
                if (gameList != null) {
                    if (this.owner.userName != null) {
                        offset = 1;
                    } else {
                        offset = 0;
                    }
                    int todayCount = gameList.count;
                    if (todayCount == 0) {
                        i = 1;
                    } else {
                        i = todayCount;
                    }
                    int j;
                    if (position > i) {
                        // Week games follow today's rows, the fixed menu rows and the optional row
                        i += 7;
                        // j = position - (today rows + 7 + offset). With 3 today games and a
                        // signed-in user, position 11 maps to week game 0.
                        j = position - (i + offset);
                        androidx.activity.b_2.q(position, j, "position=", " j=", "Kakinoki");
                        if (j < 0) {
                            return true;
                        }
                        GameList weekGames = this.owner.weekGames;
                        // Rows at or past the week game count are ignored.
                        if (j >= weekGames.count) {
                            return true;
                        }
                        gameInfo = weekGames.getGame(j);
                        if (gameInfo == null) {
                            return true;
                        }
                        i = gameInfo.id;
                    } else {
                        j = position - 1;
                        // Bounds check on the today list, so getGame only sees indexes from 0 to
                        // count - 1.
                        if (j < 0 || j >= todayCount) {
                            return true;
                        }
                        gameInfo = gameList.getGame(j);
                        if (gameInfo == null) {
                            return true;
                        }
                        i = gameInfo.id;
                    }
                    androidx.activity.b_2.t("いいね game_id=", i, "Kakinoki");
                    GamesActivity3 gamesActivity = this.owner.gamesActivity;
                }
            }
        }
        return true;
    }
}
