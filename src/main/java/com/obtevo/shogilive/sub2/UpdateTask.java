/*
 * Refreshes the today and week game lists from the network off the UI thread. Mode 0 fetches page
 * 1 into todayGames, then sorts it and saves it to today.dat; when it finishes it starts a second
 * task in mode 1. Mode 1 fetches page 2 into weekGames, then sorts it and saves it to week.dat.
 * doInBackground returns a status code, and onPostExecute refreshes the list and shows a toast for
 * codes -2 and -3.
 */
package com.obtevo.shogilive.sub2;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.elsavel.GameListLoader;

import java.net.UnknownHostException;
import java.util.Date;

/*
 * 今日と週間の対局を更新する
 */
public final class UpdateTask extends AsyncTask<String, String, Integer> {

    /**
     * 0 means today's games. Any other value means the week's games.
     */
    public final int mode;
    public final Top2018Activity2 activity;

    public UpdateTask( final Top2018Activity2 act, final int m) {

        mode = m;
        activity = act;
    }

    @Override
    protected void onPreExecute() {

        switch( mode) {
            case 0:
                activity.loading = true;
                activity.setProgressBarIndeterminateVisibility( true);
                break;

            // Mode 1 leaves the loading flag untouched, so the flag covers only the today fetch.
            default:
                activity.setProgressBarIndeterminateVisibility( true);
                break;
        }
    }

    // background process
    @Override
    protected Integer doInBackground( final String... param) {

        // Status codes: 0 is success, -1 an unexpected error, -2 the default for an unreachable
        // network, and -3 a nonzero loader result whose text is kept in errorMessage.
        Integer result = -2;        // ネットワークに接続できない
        int r;

        switch( mode) {
            case 0:
                try {
                    final GameListLoader loader = new GameListLoader( activity.todayGames,
                        activity.getApplicationContext());
                    // The loader writes into the list it was built with. A nonzero r is treated as
                    // a server message rather than success.
                    r = loader.fetchPage( 1, 0, 0, 0);
                    // The timestamp, sort and save run even when r is nonzero, so whatever the
                    // loader left in the list is saved.
                    activity.todayGames.lastUpdate = new Date().getTime();
                    activity.todayGames.sort_rank_today();
                    activity.todayGames.save( activity.activity, "today.dat");

                    if( r != 0) {
                        result = -3;    // サーバーからのメッセージを表示する
                        activity.errorMessage = (String) loader.versionName;
                    } else {
                        result = 0;
                    }

                } catch( final java.net.UnknownHostException ex) {      // ホストにアクセスできない
                    // An unknown host leaves the result at -2, so the user sees the network toast
                    // rather than an error.
                    Log.d( "K", "*** UnknownHostException " + ex);
                    // 無視

                } catch( final Exception e) {
                    final String s = MiscUtils.logAndFormatError( "*** loadFromWeb ", e, "K", "", e);
                    // Only an exception whose text contains "Network is unreachable" also keeps
                    // -2. Any other text gives -1, and onPostExecute shows no toast for -1.
                    if( s.indexOf("Network is unreachable") >= 0) {
                        // 無視
                    } else {
                        result = -1;
                    }
                }
                break;

            default:                // 週間の対局を取得する
                try {
                    final GameList data = activity.weekGames;
                    final GameListLoader loader = new GameListLoader( data, activity.getApplicationContext());
                    r = loader.fetchPage( 2, 0, 0, 0);
                    Log.d( "K", "loadFromWeb r=" + r);
                    activity.weekGames.lastUpdate = new Date().getTime();
                    activity.weekGames.sort_date_rank2();
                    // Saved under week.dat, apart from today.dat, so the two lists persist
                    // independently.
                    activity.weekGames.save( activity.activity, "week.dat");

                    if( r != 0) {
                        result = -3;    // サーバーからのメッセージを表示する
                        activity.errorMessage = (String) loader.versionName;

                    } else {
                        result = 0;
                    }

                } catch( final java.net.UnknownHostException ex) {      // ホストにアクセスできない
                    Log.d( "K", "*** UnknownHostException " + ex);
                    // 無視

                } catch( final Exception e) {
                    final String s = MiscUtils.logAndFormatError( "loadFromWeb", e, "K", "", e);
                    if( s.indexOf("Network is unreachable") >= 0) {
                        // 無視
                    } else {
                        result = -1;
                    }
                }
                break;
        }
        return result;
    }

    // 終了時
    @Override
    protected void onPostExecute( final Integer result) {

        switch( mode) {
            case 0:
                MiscUtils.logInteger( "Today onPostExecute---  result=", result, "K");
                activity.setList();
                activity.setProgressBarIndeterminateVisibility( false);
                activity.loading = false;

                // Mode 0 shows msg_network_unreachable here, while mode 1 uses msg_network_error.
                if( result == -2) {         // ネットワークに接続できなかった
                    Toast.makeText( activity, activity.getString( R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
                }
                if( result == -3) {
                    Toast.makeText( activity, activity.errorMessage, Toast.LENGTH_LONG).show();
                }
                // 続けて週間の対局を読み込む
                Log.d("K", "---WeekUpdate--- ");
                // The week update is chained here so it starts only after the today list is done.
                // It runs in mode 1, which starts no further task.
                new UpdateTask( activity,1).execute();

                // 画面をリフレッシュする (リストビューを最新の activity.todayGames に同期する)
                activity.setList();
                break;

            default:
                Log.d("K", "onPostExecute---");
                activity.setList();
                activity.setProgressBarIndeterminateVisibility( false);

                if( result == -2) {         // ネットワークに接続できなかった
                    Toast.makeText( activity, activity.getString( R.string.msg_network_error), Toast.LENGTH_LONG).show();
                }
                if( result == -3) {
                    Toast.makeText( activity, activity.errorMessage, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
