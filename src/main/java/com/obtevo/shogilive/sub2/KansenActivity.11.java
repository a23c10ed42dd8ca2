package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import download.GameListFetcher;
import logging.LogFormat;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

/**
 * This activity hosts the YouTube player and runs three background tasks: two game list downloads,
 * each of which starts a position search, and the search itself.
 */
public class KansenActivity extends YouTubeBaseActivity
    implements View.OnClickListener, View.OnTouchListener {

    public final Kifu gameState;
    public final BoardState boardPosition;
    public KifuCache2 kifu;
    public String currentGameId;
    public int gameId;
    public boolean isMeijin;
    public boolean autoSearch;
    public String kifUrl;
    public KansenActivity activity;
    public KansenActivity activityCopy;

    public LinearLayout movingLayout;

    public static int kifuPageSize = 10;
    public final boolean autoLoad;

    public AlertDialog dialog;

    public int commentHeight1st;
    public String language;
    public boolean englishLocale;

    public final KifuStats kifuStats;

    public CheckBox checkBox;

    public boolean useCustomFont;

    public TextView bottomLabel;

    public int countL2;

    public boolean pendingFlag;
    public int counter;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /*
     * ダウンロードされたゲームのリストを処理する。
     */
    public class MeijinHttpGameListTask extends
        AsyncTask<String, Integer, Integer> {

        GameRecordList gameList;
        private ProgressDialog mProgressDialog;
        private boolean dialogFlg;
        public boolean communicationFlg;

        static final String gameListFileName = "meijin_all_game_list.txt";

        public MeijinHttpGameListTask() {
            Log.d("KifuViewer", "# === MeijinHttpGameListTask ===");
            try {
                // If construction fails, gameList stays null and the later load throws, which
                // doInBackground reports as -1.
                gameList = new GameRecordList(16000);
            } catch (Exception e) {
                MiscUtils.logError(e, "*** MeijinHttpGameListTask error", "KifuViewer");
            }
        }

        @Override
        public void onPreExecute() {
            communicationFlg = true;
            setProgressBarIndeterminateVisibility(true);
            dialogFlg = true;
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle(getString(R.string.message_communicating));
            mProgressDialog.show();
        }

        @Override
        public Integer doInBackground(String... params) {
            Log.d("KifuViewer", "--- MeijinHttpGameListTask doInBackground ");
            try {
                Context appContext = getApplicationContext();
                GameListDownloader gameListDownloader =
                        new GameListDownloader(1);
                gameListDownloader.loadMeijinGameList(activity, 4);

                // The downloader writes the list file, which is then read back, stamped with the
                // current time and saved again.
                gameList.load(activity,gameListFileName);
                Date date = new Date();
                gameList.lastUpdate = date.getTime();
                gameList.save(activity,gameListFileName);
            } catch (UnknownHostException e){
                // An unresolved host is treated the same as an unreachable network.
                Log.e("KifuViewer", "*** MeijinHttpGameListTask UnknownHostException " + e);
                return -2;
            } catch (Exception e) {
                String s = MiscUtils.logAndFormatError("*** MeijinHttpGameListTask ", e, "KifuViewer", "", e);
                // Failures are sorted by message text: "Network is unreachable" gives -2, which
                // shows a toast, and anything else gives -1, which shows nothing.
                if (s.indexOf("Network is unreachable") >= 0) {
                    return -2;
                } else {
                    return -1;
                }
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            MiscUtils.logInteger("onPostExecute--- result=", result, "KifuViewer");

            setProgressBarIndeterminateVisibility(false);
            // The dialog is checked for null and visibility first, so it is never dismissed twice
            // or dismissed after it was cleared.
            if (dialogFlg == true && mProgressDialog != null &&
                    mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // Cleared only after the dialog is handled; true exactly while the download task is
            // between onPreExecute and onPostExecute.
            communicationFlg = false;

            if (result == -2) {
                Toast.makeText(activity, getString(R.string.msg_network_unreachable),
                        Toast.LENGTH_LONG).show();
            }

            // The search starts only after a fully successful download. The search options come
            // from preferences, where side and turn checks default to on and the third option to
            // off.
            if (result == 0) {  // 正常
                // 局面検索 for Meijin
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());
                boolean teban_flg = sp.getBoolean(
                        "search_position_check_teban", true);

                boolean sengo_flg = sp.getBoolean(
                        "search_position_check_sengo", true);

                boolean hasifu_flg = sp.getBoolean(
                        "search_position_check_hasifu", false);

                startSearchTask(teban_flg, sengo_flg, hasifu_flg);
            }
        }
    }  // --- end of class MeijinHttpGameListTask

    /**
     * ダウンロードされたゲームのリストを処理する。
     */
    public class HttpGameListTask extends AsyncTask<String, Integer, Integer> {
        private final String gameListFileName = "gamelist.dat";
        GameList gameList;
        private ProgressDialog mProgressDialog;
        private boolean dialogFlg;
        public boolean communicationFlg;

        public HttpGameListTask() {
            Log.d("KifuViewer", "# === KansenActivity HttpGameListTask ===");
            try {
                gameList = new GameList(16000
                        );
                gameList.persistRanks(getApplicationContext());
            } catch (Exception e) {
                MiscUtils.logError(e, "*** HttpGameListTask error", "KifuViewer");
            }
        }

        @Override
        public void onPreExecute() {
            communicationFlg = true;
            setProgressBarIndeterminateVisibility(true);
            dialogFlg = true;
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The Japanese title is set directly only for the "ja" language code; other languages
            // use the string resource.
            if (language.equals("ja")) {
                Log.d("KifuViewer", "### --- HttpGameListTask 局面検索用棋譜一覧取得中の表示  ");
                mProgressDialog.setTitle("局面検索用棋譜一覧取得中...");
            } else {
                Log.d("KifuViewer", "### --- HttpGameListTask 通信中の表示  ");
                mProgressDialog.setTitle(getString(R.string.message_communicating));
            }
            mProgressDialog.show();
        }

        @Override
        public Integer doInBackground(String... params) {
            Log.d("KifuViewer", "--- KansenActivity HttpGameListTask doInBackground ");
            try {
                GameListFetcher downloader =
                        new GameListFetcher(gameList, getApplicationContext());

                downloader.fetchAll(3, 0);
                // The list is sorted by date before the timestamp is set and saved, so the stored
                // file is always in date order.
                gameList.mergeSortByDate();
                Date date = new Date();
                gameList.lastUpdate = date.getTime();
                gameList.save(activity, gameListFileName);
            } catch (Exception e) {
                String s = MiscUtils.logAndFormatError("*** HttpGameListTask ", e, "KifuViewer", "", e);
                if (s.indexOf("Network is unreachable") >= 0) {
                    return -2;
                } else {
                    return -1;
                }
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            MiscUtils.logInteger("onPostExecute--- result=", result, "KifuViewer");
            setProgressBarIndeterminateVisibility(false);
            if (dialogFlg == true && mProgressDialog != null &&
                    mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            communicationFlg = false;

            if (result == -2) {
                Toast.makeText(activity, getString(R.string.msg_network_unreachable),
                        Toast.LENGTH_LONG).show();
            }

            // Same preference keys and defaults as the Meijin task, but the search runs through
            // searchPosition instead of SearchTask3.
            if (result == 0) {  // 正常
                // 局面検索
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());
                boolean teban_flg = sp.getBoolean(
                        "search_position_check_teban", true);

                boolean sengo_flg = sp.getBoolean(
                        "search_position_check_sengo", true);

                boolean hasifu_flg = sp.getBoolean(
                        "search_position_check_hasifu", false);

                searchPosition(KansenActivity.this, teban_flg, sengo_flg, hasifu_flg);
            }
        }
    }

    /**
     * 同一局面を検索する。
     */
    public class SearchTask3 extends AsyncTask<String, Integer, Integer> {
        private boolean teban_flg;
        private boolean sengo_flg;
        private boolean hasifu_flg;
        private final long start_ms;
        private final boolean dialogFlg = true;
        private ProgressDialog mSeaProgressDialog;
        private PositionSearch sresult;
        private boolean DestroyedFlg;

        public SearchTask3(boolean teban_flg, boolean sengo_flg,boolean hasifu_flg) {
            // Taken at construction, so the elapsed time logged at the end also includes the time
            // spent queued and in onPreExecute.
            start_ms = System.currentTimeMillis();
            this.teban_flg = teban_flg;
            this.sengo_flg = sengo_flg;
            this.hasifu_flg = hasifu_flg;
            this.DestroyedFlg = false;
            MiscUtils.appendBoolAndLog(new StringBuilder("# === SearchTask3 === teban_flg="), this.teban_flg, "KifuViewer");
        }

        @Override
        public void onPreExecute() {
            setProgressBarIndeterminateVisibility(true);
            // 局面検索中... 表示
            mSeaProgressDialog = new ProgressDialog(activity);
            mSeaProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mSeaProgressDialog.setTitle(getString(R.string.message_searching));
            // The dialog is built first but shown only while the activity is alive, because
            // showing a dialog on a finishing or destroyed activity fails. DestroyedFlg carries
            // this outcome to doInBackground and onPostExecute.
            if(activityCopy == null) {
                Log.w("KifuViewer", "*** activity == null ");
                return;
            }
            if(activityCopy.isDestroyed()) {
                this.DestroyedFlg = true;
                Log.w("KifuViewer", "*** isDestroyed ");
                return;
            }
            if(activityCopy.isFinishing()) {
                this.DestroyedFlg = true;
                Log.w("KifuViewer", "*** isFinishing ");
                return;
            }
            this.DestroyedFlg = false;
            mSeaProgressDialog.show();
            Log.d("KifuViewer", "### --- SearchTask3 局面検索中の表示  ");
        }

        @Override
        public Integer doInBackground(String... params) {
            Log.d("KifuViewer", "--- SearchTask3 doInBackground ");
            sresult = null;
            // The activity state is checked again here, since it can change between onPreExecute
            // and the background thread.
            if(this.DestroyedFlg) {
                return -2;  // activity が destroyed か finishing か null の場合
            }
            if(activityCopy == null || activityCopy.isFinishing()) {
                Log.w("KifuViewer", "*** activity isFinishing ");
                return -2;
            }
            if(activityCopy.isDestroyed()) {
                this.DestroyedFlg = true;
                Log.w("KifuViewer", "*** isDestroyed ");
                return -2;
            }

            // 未読み込みの棋譜がある間は待って再検索する
            for(int i = 0; i < 10; i++ ) {
                if (isMeijin) {
                    int cu_game_id = GameFile.parseFileId(currentGameId);
                    BoardState board = boardPosition;
                    boolean teban = teban_flg;
                    boolean sengo = sengo_flg;
                    boolean hasifu = hasifu_flg;
                    int cur_tesuu = gameState.moveNumber;

                    GameRecordList gameList = SearchModeController.gameList2;

                    Log.d("KifuViewer", "### === Meijin_KBK_Datas search2 kifu_no="+
                            SearchPositionController.kifuCount + " cur_tesuu=" + cur_tesuu);
                    Log.d("KifuViewer", "cu_game_id="+cu_game_id);
                    long time2 = System.currentTimeMillis();
                    // Reset on every pass, so the count reflects only this pass's missing or short
                    // records.
                    SearchPositionController.errorCount = 0;
                    GameRecordList kifudir = new GameRecordList(16000);
                    PositionSearch results;
                    search:
                    {
                        try {
                            // This file name must stay the same as gameListFileName in
                            // MeijinHttpGameListTask, which writes it.
                            kifudir.load(SearchPositionController.context, "meijin_all_game_list.txt");
                        } catch (Exception e) {
                            MiscUtils.logError(e, "*** search2 ", "KifuViewer");
                            try{
                                // 棋譜一覧を取り直し、今回の検索結果はなし
                                new GameListTask(4).execute(new String[0]);
                                results = null;
                                break search;
                            }catch(Exception ee) {
                                Log.e("KifuViewer", "*** search2 "+ee);
                                e.printStackTrace();
                            }
                        }
                        // An empty list is only logged; the loop below then does nothing and the
                        // pass yields an empty result.
                        int final_count = kifudir.count;
                        if (final_count == 0) {
                            Log.d("KifuViewer", "* gameList 棋譜=0 ");
                        }
                        results = new PositionSearch();
                        Kifu kifu = new Kifu();
                        androidx.activity.b_2.t("# 局面検索 棋譜一覧 棋譜数=", final_count, "KifuViewer");
                        int j = 0;
                        int wrn_n = 0;
                        ArrayList<Record> kekka;
                        while (true) {
                            kekka = results.results;
                            if (j >= final_count) {
                                break;
                            }
                            GameFile info = kifudir.getGame(j);
                            // Null list entries are logged and skipped without counting as errors.
                            if(info==null) {
                                androidx.activity.b_2.t("*** info == null i=", j, "KifuViewer");
                            } else {
                                int game_id = info.gameId;
                                int meijin_id = info.id;
                                int idx = SearchPositionController.indexOfGameId(meijin_id);
                                // A game absent from the loaded records gets a load request and
                                // counts as an error, so the outer loop tries again.
                                if(idx < 0) {
                                    // 未登録の棋譜は読み込みを依頼してエラーとして数える
                                    androidx.activity.b_2.q(idx, meijin_id, "** search2 index=", " meijin_id=", "KifuViewer");
                                    SearchPositionController.errorCount++;
                                    String kif_key = info.path;
                                    Log.d("KifuViewer", "# kif_key="+kif_key);
                                    SearchModeController.loadKifuAsync(meijin_id, "https://member.example" + kif_key, false);
                                } else {
                                    short tesuu = SearchPositionController.records[idx].level;
                                    short count = info.moveCount;
                                    // A record is reloaded when the list gives no move count or
                                    // the loaded record is shorter than the list's count. Two
                                    // cases are exempt: a count of 0 with one loaded move, and the
                                    // game currently on screen. Matching below still runs on
                                    // whatever is already loaded.
                                    if ((count <= 0 || tesuu < count) && (count != 0 || tesuu != 1) && game_id != cu_game_id) {
                                        // 読み込み済みの手数が足りない棋譜は読み込み直す
                                        if (cur_tesuu > 0 && count >= cur_tesuu && tesuu < count) {
                                            SearchPositionController.errorCount++;
                                            androidx.activity.b_2.w(LogFormat.formatLog(game_id, count, "** game_id=", " tesuu=",
                                                    " kifu_size="), tesuu, "KifuViewer");
                                        } else {
                                            wrn_n++;
                                            androidx.activity.b_2.w(LogFormat.formatLog(game_id, count, "* game_id=", " tesuu=",
                                                    " kifu_size="), tesuu, "KifuViewer");
                                        }
                                        String kif_key = info.path;
                                        Log.d("KifuViewer", "# kif_key="+kif_key);
                                        SearchModeController.loadKifuAsync(meijin_id, "https://member.example" + kif_key, false);
                                    }
                                    Record result = SearchPositionController.records[idx].matchPosition(kifu, board, teban, sengo, hasifu);
                                    if (result != null) {
                                        kekka.add(result);
                                    }
                                }
                            }
                            j++;
                        }
                        long time3 = System.currentTimeMillis();
                        Log.d("KifuViewer", "## 局面検索 "+kekka.size()+"/"+final_count+" 局 "+
                                (time3-time2)+"ms"+
                                " error_n="+SearchPositionController.errorCount+" wrn_n="+wrn_n);
                    }

                    sresult = results;
                } else {
                    // Outside the Meijin mode, searching is handed off with the current game id
                    // and move number in a single call.
                    int cur_id = gameId;
                    BoardState board = boardPosition;
                    boolean teban = teban_flg;
                    boolean sengo = sengo_flg;
                    boolean hasifu = hasifu_flg;
                    int current_position = gameState.moveNumber;

                    PositionSearch results = SearchPositionController.searchPositions(board, teban, sengo, hasifu,
                            null, cur_id, current_position);

                    // 局面検索結果を保存
                    sresult = results;
                }
                Log.d("KifuViewer", "### 局面検索結果 " + sresult.results.size() + "局 " +
                        " error_n="+SearchPositionController.errorCount+
                        " i="+i);
                // The search is repeated only while records were missing or short, up to 10
                // passes. Each pass requested async loads that the next pass may see. With a 600
                // ms pause after every failing pass, that is at most 6000 ms of waiting. The last
                // pass's results are kept even if errors remain.
                if(SearchPositionController.errorCount == 0) {
                    break;
                }
                try {
                    // The pause gives pending async loads time to finish; an interruption is only
                    // logged and the loop goes on.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    Log.d("KifuViewer", "*** sleep "+e);
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            MiscUtils.logInteger("SearchTask3 onPostExecute--- result=", result, "KifuViewer");

            // Every path that returns -2 leaves sresult null. These checks must come before
            // sresult is read, and they also stop work on an activity that is finishing or gone.
            if(DestroyedFlg) {
                Log.w("KifuViewer", "*** DestroyedFlg ");
                return;
            }
            if(activityCopy == null || activityCopy.isFinishing()) {
                Log.w("KifuViewer", "*** activity isFinishing ");
                return;
            }
            if(activityCopy.isDestroyed()) {
                this.DestroyedFlg = true;
                Log.w("KifuViewer", "*** isDestroyed ");
                return;
            }

            // 局面検索を終了
            int serch_n = sresult.results.size();
            setProgressBarIndeterminateVisibility(false);
            if (mSeaProgressDialog != null &&
                    mSeaProgressDialog.isShowing()) {
                // The dialog is dismissed only on a live activity, but the reference is dropped in
                // both cases.
                if(isDestroyed()) {
                    Log.w("KifuViewer", "*** isDestroyed ");
                }
                else {
                    Log.d("KifuViewer", "* SearchTask3 dismiss ");
                    mSeaProgressDialog.dismiss();
                }
                mSeaProgressDialog = null;
            }

            // With no match, only an info dialog is shown; nothing is saved and no list screen
            // opens.
            if (serch_n <= 0) {  // 該当なし
                Log.d("KifuViewer", "### 局面検索結果なし ");
                if (language.equals("ja")) {
                    AppPrefs.showInfoDialog(KansenActivity.this, "", "同一・類似局面は検索されませんでした。");
                } else {
                    AppPrefs.showInfoDialog(KansenActivity.this, "", "No match position found.");
                }
                return;
            }

            // Results are saved before either list screen is started.
            sresult.save();

            int error_n;
            if(kifUrl != null)  // MeijinGamelist
                error_n = SearchPositionController.errorCount;
            else
                error_n = SearchPositionController.errorCount;

            // 局面検索終了
            long result_time = System.currentTimeMillis();
            Log.d("KifuViewer", "## === 局面検索終了 === "+serch_n+"局 "+(result_time-start_ms) + "ms" + " error_n="+error_n);

            // 局面検索結果の一覧を表示
            if(kifUrl != null) {  // MeijinGamelist
                Intent intent = new Intent(activity, MeijinGameListActivity.class);
                intent.putExtra("search_position", true);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(activity, GameListActivity2.class);
                intent.putExtra("search_position", true);
                startActivity(intent);
            }
        }
    }  // end of SearchTask3

}
