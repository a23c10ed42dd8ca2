/*
 * Downloads a kifu from kifuUrl in the background into a freshly built holder, registers it with
 * SearchPositionController under meijinId, and writes it to one of two files chosen by the archive
 * flag. The constructor builds the holder and also publishes it in the static kifuHolder field,
 * which each newly constructed task overwrites. doInBackground returns the fetch result, or a
 * negative code on failure. onPostExecute then runs on the main thread and clears the fetching
 * flag for meijinId, whatever the result.
 */
package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

public final class MeijinKifuTask extends AsyncTask {
    public final boolean archive;
    /**
     * Shared across tasks and reassigned by every constructor call, so it always refers to the
     * holder of the most recently constructed task.
     */
    public static GameListController kifuHolder;
    public final String kifuUrl;
    public final int meijinId;
    private final GameListController holder;


    public MeijinKifuTask(int meijinId, String kifuUrl, boolean archive) {
        new Board();
        new Board();
        this.kifuUrl = kifuUrl;
        this.meijinId = meijinId;
        this.archive = archive;
        Kifu kifu = new Kifu();
        Board boardState = new Board();
        Board boardState2 = new Board();
        this.holder = new GameListController(kifu, boardState, boardState2);
        kifuHolder = this.holder;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        Object[] params = objArr;
        try {
            // The fetch fills this.holder in place, and its int result becomes the task's result
            // when no exception is thrown.
            int result = MeijinKbkDatas.fetchKifu(this.kifuUrl, this.holder);
            Log.d("Kakinoki", "### load get_kifu_size()=" + this.holder.kifu.countBranches());
            // Only non-archive loads select the live file before registering, and the save below
            // uses the same file name.
            if (!this.archive) SearchPositionController.use("meijin_kbk_file.kbk");
            SearchPositionController.registerKifu(this.meijinId, this.holder.kifu);
            if (this.archive) {
                // An archive save also stamps the current time in MeijinKbkDatas.updateTime2 and
                // persists it under the "maijin_archive_update" preference key.
                SearchPositionController.saveFile("meijin_archive.kbk", true);
                MeijinKbkDatas.updateTime2 = new Date().getTime();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SearchPositionController.context).edit();
                editor.putLong("maijin_archive_update", MeijinKbkDatas.updateTime2);
                editor.apply();
            } else {
                SearchPositionController.saveFile("meijin_kbk_file.kbk", false);
            }
            return result;
        } catch (Exception e) {
            String message = androidx.activity.b_2.m("*** MeijinHttpTask httpKifu.load ", e, "Kakinoki", "", e);
            // -2: no network, -1: any other failure
            return Integer.valueOf(message.indexOf("Network is unreachable") >= 0 ? -2 : -1);
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        MiscUtils.logInteger("--- MeijinHttpTask onPostExecute --- result=", (Integer) obj, "Kakinoki");
        // Runs for both success and failure results, so meijinId must be a valid index into
        // fetchingFlags.
        SearchPositionController.fetchingFlags[this.meijinId] = false;
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
    }
}
