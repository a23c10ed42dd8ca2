/*
 * Routes a list-row tap to the action for the screen that owns the list, casting owner according
 * to kind. Kind 9 maps the position onto MeijinActivity's row layout, which shifts with the login
 * state, the count of today's games and whether a user name is set. The search kinds hand the
 * picked value back through returnResult.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The app's list row click listener: the kind given with the
 * owner picks the screen.
 * 9 = MeijinActivity: rows as MeijinActivity.setList builds them (login row when logged out, a
 * separator, today's games, today's all games, cheer board, separator, Meijin top, all games and
 * search, favourites, week header, week games).
 * 3 BlogActivity2, 5 BlogTodayActivity: the row opens its article once the subscription check is
 * done (onComplete). 6 ColumnSearchCategolyActivity, 13 SearchPlayerActivity2, 14 SearchSenkeiActivity:
 * the picked row goes back as "ResultValue". 11 NewsActivity: opens the news article at the row.
 */
public final class ListRowClickListener implements AdapterView.OnItemClickListener {

    public final Object owner;
    public final int kind;

    public ListRowClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 9: {
                MeijinActivity act = (MeijinActivity) owner;
                Log.d("ShogiLive", "onItemClick position=" + position);
                // 先頭のログイン行と区切り行
                if (!act.loggedIn) {
                    if (position == 0) {
                        act.startActivityForResult(new Intent(act, MeijinLoginActivity.class), MeijinActivity.REQUEST_LOGIN);
                        return;
                    }
                    // When logged out, row 0 is the login row, so the position is shifted down by
                    // one to match the logged-in layout.
                    position--;
                }
                // i skips the leading separator row; a tap on that row gives -1 and does nothing.
                int i = position - 1;
                if (i < 0)
                    return;
                // setList と同じ行の並び
                int today_game_n = act.todayGameRecordList.count;
                // off is 1 when there are today games and off2 is 1 when a user name is set; each
                // pushes the later rows down by one.
                int offset = today_game_n > 0 ? 1 : 0;
                int offset2 = act.userName != null ? 1 : 0;
                int bookmarkRow = today_game_n + 4 + offset;
                int weekRow = bookmarkRow + offset2;
                // Worked case: 2 today games, 3 week games, logged in with a user name gives off =
                // off2 = 1, top at i = 5, all games at 6, favourites at 7, week header at 8, week
                // games at 9 to 11, and list_n = 14.
                int list_n = today_game_n + act.weekGameRecordList.count + 7 + offset + offset2 - (today_game_n == 0 ? 1 : 0)
                        + (act.loggedIn ? 0 : 1);
                if (i == weekRow) {
                    return;
                } else if (i == today_game_n + 2 + offset) {
                    // 名人戦棋譜速報トップ
                    AppPrefs.logFirebaseSelectContent(act, "名人戦棋譜速報-トップ");
                    Intent intent = new Intent(act, WebActivity.class);
                    intent.putExtra("url", "https://member.live-service.example/pay/index.html");
                    act.startActivity(intent);
                } else if (i == today_game_n + 3 + offset || i == list_n - 1) {
                    act.openGameList();
                } else if (act.userName != null && i == bookmarkRow) {
                    MeijinActivity.openBookmarks(act);
                } else if (i > weekRow) {
                    // Week games start right after the header, so the index is i - (weekRow + 1).
                    GameFile info = act.weekGameRecordList.getGame(i - (today_game_n + 5 + offset + offset2));
                    if (info != null)
                        act.moveKansen(info);
                } else if (i == today_game_n && today_game_n > 0) {
                    // 本日の対局一覧
                    AppPrefs.logFirebaseSelectContent(act, "名人戦棋譜速報-本日の対局一覧");
                    act.startActivity(new Intent(act, MeijinMultiActivity.class));
                } else if (i == today_game_n + 1 && today_game_n > 0) {
                    // 本日の応援掲示板 (06:00 前は前日の掲示板)
                    Calendar cal = Calendar.getInstance();
                    // Before 06:00 the date moves back a day, so at 05:30 on the 10th the board
                    // for the 9th opens; MONTH counts from zero, hence the + 1.
                    if (cal.get(Calendar.HOUR_OF_DAY) < 6)
                        cal.add(Calendar.HOUR, -24);
                    String url = String.format(Locale.US, "http://member.live-board.example/pay/bbs/board/%d/%02d/%02d/1.html",
                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                    Intent intent = new Intent(act, WebActivity.class);
                    intent.putExtra("url", url);
                    act.startActivity(intent);
                } else if (i < today_game_n) {
                    GameFile info = act.todayGameRecordList.getGame(i);
                    if (info != null)
                        act.moveKansen(info);
                }
                return;
            }
            case 3: {
                BlogActivity2 act = (BlogActivity2) owner;
                // The position is saved before the purchase check so that onComplete, whether run
                // here or later, knows the row; when the check returns true it is not called here.
                act.selectedPosition = position;
                if (!AppPrefs.checkPurchaseState(act, act, AppPrefs.getStringPref(act, "SubscriptionID")))
                    act.onComplete();
                break;
            }
            case 5: {
                BlogTodayActivity act = (BlogTodayActivity) owner;
                act.selectedPosition = position;
                if (!AppPrefs.checkPurchaseState(act, act, AppPrefs.getStringPref(act, "SubscriptionID")))
                    act.onComplete();
                break;
            }
            case 6:
                returnResult((Activity) owner, String.valueOf(parent.getItemAtPosition(position)));
                break;
            case 11: {
                NewsActivity act = (NewsActivity) owner;
                // The chosen row is saved as a preference, not put in the Intent.
                AppPrefs.putIntPref(act, "NewsPosition", position);
                act.startActivity(new Intent(act, NewsArticleActivity.class));
                break;
            }
            case 13: {
                SearchPlayerActivity2 act = (SearchPlayerActivity2) owner;
                // The position indexes playerItems directly, so it follows the adapter's row
                // order.
                returnResult(act, ((PlayerListItem) act.playerItems.get(position)).name);
                break;
            }
            case 14:
                returnResult((Activity) owner, SearchSenkeiActivity.senkeiNamesJa[position]);
                break;
            default:
                Log.d("ShogiLive", "onItemClick kind=" + kind + " position=" + position);
        }
    }

    /**
     * Hands value back under "ResultValue" with RESULT_OK and closes the activity.
     */
    private static void returnResult(Activity act, String value) {
        Intent intent = new Intent();
        intent.putExtra("ResultValue", value);
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();
    }
}
