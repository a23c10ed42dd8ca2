package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

public final class MeijinKifuTask extends AsyncTask {
    public final boolean archive;
    public static GameListController kifuHolder;
    public final String kifuName;
    public final int index;
    private final GameListController holder;


    public MeijinKifuTask(int index, String kifuName, boolean archive) {
        new Board();
        new Board();
        this.kifuName = kifuName;
        this.index = index;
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
            int kifu = MeijinKbkDatas.fetchKifu(this.kifuName, this.holder);
            Log.d("Kakinoki", "### load get_kifu_size()=" + this.holder.kifu.countBranches());
            if (!this.archive) SearchPositionController.use("meijin_kbk_file.kbk");
            SearchPositionController.registerKifu(this.index, this.holder.kifu);
            if (this.archive) {
                SearchPositionController.saveFile("meijin_archive.kbk", true);
                MeijinKbkDatas.updateTime2 = new Date().getTime();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SearchPositionController.context).edit();
                editor.putLong("maijin_archive_update", MeijinKbkDatas.updateTime2);
                editor.apply();
            } else {
                SearchPositionController.saveFile("meijin_kbk_file.kbk", false);
            }
            return kifu;
        } catch (Exception e) {
            String message = androidx.activity.b_2.m("*** MeijinHttpTask httpKifu.load ", e, "Kakinoki", "", e);
            // -2: no network, -1: any other failure
            return Integer.valueOf(message.indexOf("Network is unreachable") >= 0 ? -2 : -1);
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        MiscUtils.logInteger("--- MeijinHttpTask onPostExecute --- result=", (Integer) obj, "Kakinoki");
        SearchPositionController.fetchingFlags[this.index] = false;
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
    }
}
