/*
 * Downloads the game list on a background thread for MeijinGameListActivity, marking the activity
 * as communicating and showing a spinner dialog meanwhile. doInBackground reduces the outcome to 0
 * for success, -2 for an unreachable network and -1 for any other failure. On success,
 * onPostExecute reloads the stored list, stamps it and saves it again. Whatever the result, it
 * refreshes either the list or the position search, dismisses the dialog, and shows a network
 * toast for -2.
 */
package com.obtevo.shogilive.sub2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.net.UnknownHostException;
import java.util.Date;

/**
 * 対局リストのダウンロード
 */
public final class GameListDownloadTask extends AsyncTask<String, Void, Integer> {

    public final MeijinGameListActivity activity;
    /**
     * Passed negated to MeijinKbkDatas.daily_update after every run.
     */
    public final boolean isDiffUpdate;
    /**
     * Set in onPreExecute so onPostExecute knows a dialog was opened and must be dismissed.
     */
    public boolean progressShown;

    public GameListDownloadTask(MeijinGameListActivity activity, boolean isDiffUpdate) {
        this.activity = activity;
        androidx.activity.b_2.v("# === HttpTask === sabunFlg=", "Kakinoki", isDiffUpdate);
        this.isDiffUpdate = isDiffUpdate;
    }

    @Override
    public final void onPreExecute() {
        activity.communicating = true;
        activity.setProgressBarIndeterminateVisibility(true);
        progressShown = true;
        activity.progressDialog = new ProgressDialog(activity.thisActivity);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setTitle(activity.getString(R.string.message_communicating));
        activity.progressDialog.show();
    }

    /**
     * The string arguments are ignored; the calls below fix what is downloaded.
     */
    @Override
    public final Integer doInBackground(String... strings) {

        Log.d("Kakinoki", "--- HttpTask doInBackground ");
        final MeijinGameListActivity activity2 = activity;

        try {
            activity.getApplicationContext();
            GameListDownloader downloader = new GameListDownloader(1);
            downloader.loadMeijinGameList(activity2.thisActivity, 3);
        } catch (UnknownHostException e) {
            Log.e("Kakinoki", "*** HttpGameListTask UnknownHostException " + e);
            e.printStackTrace();
            return -2;
        } catch (Exception e) {
            Log.e("Kakinoki", "*** HttpGameListTask " + e);
            e.printStackTrace();
            String err1 = "" + e;
            // Exceptions other than UnknownHostException whose text mentions "Network is
            // unreachable" are also reported as -2.
            if (err1.indexOf("Network is unreachable") >= 0)
                return -2;
            return -1;
        }

        return 0;
    }

    @Override
    public final void onPostExecute(Integer result) {

        MiscUtils.logInteger("onPostExecute--- result=", result, "Kakinoki");
        activity.communicating = false;

        GameRecordList g = activity.gameList;

        // Only on success is the list reloaded, given the current time in milliseconds and written
        // back. A failure here is only logged, and the refresh below still runs.
        if (result == 0) {
            try {
                g.load(activity.thisActivity, "meijin_all_game_list.txt");
                g.lastUpdate = new Date().getTime();
                g.save(activity.thisActivity, "meijin_all_game_list.txt");
                activity.resetViewData();
            } catch (Exception e) {
                Log.e("Kakinoki", "*** HttpTask " + e);
                e.toString();
            }
        }

        if (activity.searchPositionMode) {
            activity.searchPosition();
        } else {
            activity.setList2();
            activity.updateTitle();
        }

        MeijinGameListActivity activity2 = activity;

        activity2.setProgressBarIndeterminateVisibility(false);

        MeijinKbkDatas.daily_update(!isDiffUpdate);

        // The dialog reference is cleared after dismissal, so the next run starts from null.
        if (progressShown) {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
        }

        if (result == -2) {
            // The toast is skipped once the activity is finishing.
            if (!activity.isFinishing())
                Toast.makeText(activity.thisActivity, activity.getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
        }
    }
}
