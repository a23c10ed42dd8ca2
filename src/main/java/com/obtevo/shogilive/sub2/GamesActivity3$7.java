package com.obtevo.shogilive.sub2;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class GamesActivity3$7 implements AdapterView.OnItemClickListener {
    final GamesActivity3 owner;

    public GamesActivity3$7(GamesActivity3 owner) {
        this.owner = owner;
    }

    /**
     * Maps a tapped row to an action. Row 0 is ignored. Rows 1 to the today count are today's
     * games, then come fixed menu rows, then this week's games. With 3 today games, a signed-in
     * user and the meijin row on: 4 opens the multi view, 5 and 6 the blog, 7 meijin, 8 the
     * schedule, 9 the game list, 10 bookmarks. Week games start at 12.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        GameInfo gameInfo;
        Intent intent;
        androidx.activity.b_2.t("onItemClick position=", position, "Kakinoki");
        if (position != 0) {
            String meijinUrl;
            String stringPref;
            int offset;
            int offset2 = 0;
            GameList gameList = this.owner.todayGames;
            // With no today list, every tap is ignored.
            if (gameList != null) {
                int j;
                int i2 = gameList.count;
                // offset is 1 for a signed-in user and pushes the week game rows down by one.
                if (this.owner.userName != null) {
                    offset = 1;
                } else {
                    offset = 0;
                }
                // offset2 is 1 when the meijin preference is on, which is the default. It shifts
                // the later menu rows and the week rows by one.
                boolean showMeijin = PreferenceManager.getDefaultSharedPreferences(this.owner.gamesActivity).getBoolean("pref_meijin_checkbox", true);
                if (showMeijin) {
                    androidx.activity.b_2.v("ShowMeijin=", "Kakinoki", showMeijin);
                    offset2 = 1;
                }
                androidx.activity.b_2.q(offset, offset2, "offset=1 offset2=", " offset3=", "Kakinoki");
                GameList todayGames = this.owner.todayGames;
                int todayCount = todayGames.count;
                // With no games today the menu rows sit at fixed positions from 5 on. Checks run
                // in order and the first match wins.
                if (todayCount == 0) {
                    if (position == 5) {
                        GamesActivity3.openMeijinScreen(this.owner);
                        return;
                    } else if (position == offset2 + 5) {
                        GamesActivity3.openMobileSchedule(this.owner);
                        return;
                    } else if (position == 6 + offset2) {
                        AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u68cb\u8b5c\u4e00\u89a7");
                        intent = new Intent(this.owner.gamesActivity, GameListActivity2.class);
                        this.owner.startActivity(intent);
                        return;
                    } else if (position == 7 + offset2 && this.owner.userName != null) {
                        AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u304a\u6c17\u306b\u5165\u308a");
                        intent = new Intent(this.owner.gamesActivity, BookmarkActivity3.class);
                        this.owner.startActivity(intent);
                        return;
                    }
                } else if (position == i2 + 1) {
                    Log.d("Kakinoki", "## \u5bfe\u5c40\u4e00\u89a7");
                    AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u672c\u65e5\u306e\u5bfe\u5c40\u4e00\u89a7");
                    intent = new Intent(this.owner.gamesActivity, MultiActivity.class);
                    this.owner.startActivity(intent);
                    return;
                } else if (position == i2 + 2) {
                    GamesActivity3.openTodayBlog(this.owner);
                    return;
                } else if (position == i2 + 2) {
                    Log.d("Kakinoki", "## \u591a\u5206\u3001\u53e4\u3044\u533a\u5207\u308a");
                    return;
                } else if (position == i2 + 3) {
                    GamesActivity3.openTodayBlog(this.owner);
                    return;
                } else if (showMeijin && position == i2 + 4) {
                    GamesActivity3.openMeijinScreen(this.owner);
                    return;
                } else if (position == (i2 + 4) + offset2) {
                    GamesActivity3.openMobileSchedule(this.owner);
                    return;
                } else if (position == (i2 + 5) + offset2) {
                    AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u68cb\u8b5c\u4e00\u89a7");
                    intent = new Intent(this.owner.gamesActivity, GameListActivity2.class);
                    this.owner.startActivity(intent);
                    return;
                } else if (position == (i2 + 6) + offset2 && this.owner.userName != null) {
                    AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u304a\u6c17\u306b\u5165\u308a");
                    intent = new Intent(this.owner.gamesActivity, BookmarkActivity3.class);
                    this.owner.startActivity(intent);
                    return;
                }
                int i;
                // An empty today list still takes one row, so it counts as 1 here.
                if (todayCount == 0) {
                    i = 1;
                } else {
                    i = todayCount;
                }
                if (position > i) {
                    // Week games follow today's rows, the fixed menu rows and the optional rows
                    i += 7;
                    // Example: 3 today games, signed in, meijin on gives j = position - 12, so
                    // position 12 is week game 0.
                    j = position - (i + offset + offset2);
                    androidx.activity.b_2.q(position, j, "position=", " j=", "Kakinoki");
                    // A negative j lies between the menu and the week games and does nothing.
                    if (j >= 0) {
                        GameList weekGames = this.owner.weekGames;
                        // The row just past the last week game opens the full game list.
                        if (j == weekGames.count) {
                            AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u68cb\u8b5c\u4e00\u89a7");
                            intent = new Intent(this.owner.gamesActivity, GameListActivity2.class);
                            this.owner.startActivity(intent);
                            return;
                        }
                        gameInfo = weekGames.getGame(j);
                        if (gameInfo != null) {
                            androidx.activity.b_2.w(new StringBuilder("game_id="), gameInfo.id, "Kakinoki");
                            // launchCount gets the id as well, so the dialog buttons can reopen
                            // this game later.
                            this.owner.selectedGameId = this.owner.launchCount = gameInfo.id;
                            // Titles carrying the fixed marker open directly, with no subscription
                            // check.
                            if (gameInfo.title.contains("\u3010\u7121\u6599\u3011")) {
                                this.owner.moveKansen(gameInfo.id);
                                return;
                            }
                            // For week games, a user without an ordered subscription gets the
                            // purchase prompt, not the free view.
                            boolean hasOrdered = AppPrefs.hasOrderedSubscription(this.owner);
                            if (hasOrdered || !GamesActivity3.hasValidSubscription(this.owner)) {
                                if (!hasOrdered) {
                                    AppPrefs.showPurchaseRequired(this.owner);
                                    return;
                                }
                                if (hasOrdered) {
                                    this.owner.moveKansen(gameInfo.id);
                                    return;
                                }
                                Log.d("Kakinoki", "* 利用権が無効");
                                meijinUrl = AppPrefs.getStringPref(this.owner, "password");
                                stringPref = AppPrefs.getStringPref(this.owner, "purchaseToken");
                                androidx.activity.b_2.u("purchaseToken=", stringPref, "Kakinoki");
                                if (this.owner.userName == null || meijinUrl == null || stringPref == null || stringPref.length() == 0) {
                                    AppPrefs.showPurchaseRequired(this.owner);
                                    return;
                                }
                                this.owner.selectedGameId = gameInfo.id;
                                stringPref = AppPrefs.getStringPref(this.owner.gamesActivity, "SubscriptionID");
                                if (stringPref == null) {
                                    // Falls back to a fixed product id when none is stored.
                                    stringPref = "monthly_subscription2";
                                }
                                if (!AppPrefs.checkPurchaseState(this.owner, this.owner, stringPref)) {
                                    AppPrefs.showPurchaseRequired(this.owner);
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // Today rows start at 1 because row 0 is skipped.
                    gameInfo = todayGames.getGame(position - 1);
                    if (gameInfo != null) {
                        androidx.activity.b_2.w(new StringBuilder("game_id="), gameInfo.id, "Kakinoki");
                        this.owner.selectedGameId = this.owner.launchCount = gameInfo.id;
                        if (gameInfo.title.contains("\u3010\u7121\u6599\u3011")) {
                            this.owner.moveKansen(gameInfo.id);
                            return;
                        }
                        boolean hasOrdered = AppPrefs.hasOrderedSubscription(this.owner.getApplicationContext());
                        androidx.activity.b_2.v("right=", "Kakinoki", hasOrdered);
                        // hasValidSubscription is called here only so its result can be logged; it
                        // does not change the branch taken.
                        if (!hasOrdered) {
                            androidx.activity.b_2.v("get_expire ret=", "Kakinoki", GamesActivity3.hasValidSubscription(this.owner));
                        }
                        // Unlike week games, today's games fall back to the free view when there
                        // is no ordered subscription.
                        if (!hasOrdered) {
                            this.owner.moveKansenFree(this.owner.launchCount);
                            return;
                        }
                        if (hasOrdered) {
                            this.owner.moveKansen(gameInfo.id);
                            return;
                        }
                        meijinUrl = AppPrefs.getStringPref(this.owner, "password");
                        stringPref = AppPrefs.getStringPref(this.owner, "purchaseToken");
                        androidx.activity.b_2.u("purchaseToken=", stringPref, "Kakinoki");
                        if (this.owner.userName == null || meijinUrl == null || stringPref == null || stringPref.isEmpty()) {
                            this.owner.moveKansenFree(this.owner.launchCount);
                            return;
                        }
                        String stringPref2 = AppPrefs.getStringPref(this.owner.gamesActivity, "SubscriptionID");
                        if (stringPref2 == null) {
                            // Falls back to a fixed product id when none is stored.
                            stringPref2 = "monthly_subscription2";
                        }
                        if (!AppPrefs.checkPurchaseState(this.owner, this.owner, stringPref2)) {
                            this.owner.moveKansenFree(this.owner.launchCount);
                        }
                    }
                }
            }
        }
    }
}
