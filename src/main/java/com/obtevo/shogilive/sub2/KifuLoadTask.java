/*
 * The constructor creates a fresh Kifu and two Boards, which the GameListController reader and the
 * KifuWriter share; for non-archive loads it raises SearchPositionController.isDailyUpdating, and
 * onPostExecute lowers it again. onPreExecute shows a spinner only when an activity was given.
 * doInBackground returns 0 or 1 on success, -1 or -2 on exceptions, or the loader's code when that
 * is 1000 or more. onPostExecute clears the game's fetching flag and closes the dialog, then
 * counts down loadedLatch for codes below 1000 or, for code 1001, removes the game from the game
 * list.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.UnknownHostException;
import java.util.Date;

/**
 * Loads one game record in the background: the cached .kif file when it is usable, otherwise a
 * download. The record is then written back to the cache and registered in SearchPositionController.
 */
public final class KifuLoadTask extends AsyncTask<String, Void, Integer> {
    public final Activity activity;
    /**
     * Static, so it is shared by all tasks, and a task created later overwrites it.
     */
    public static ProgressDialog progressDialog;

    /**
     * Index of cached game ids; doInBackground reloads it from storage at the start of each run.
     */
    public final KifuCache2 kifuIndex = new KifuCache2(0, false);
    public final boolean archive;
    public final int gameId;
    public boolean showDialog;
    public final Kifu kifu;
    public final GameListController kifuReader;
    public final Board board, startBoard;
    public final KifuWriter kifuWriter;
    /**
     * The dialog this task created; onPostExecute dismisses this one rather than the static field,
     * which another task may have replaced.
     */
    private ProgressDialog ownDialog;

    public KifuLoadTask(final int gameId, final boolean archive, final Activity activity) {
        Log.d("Kaki-KBK", "=== HttpKifuTask === game_id=" + gameId);

        this.gameId = gameId;
        this.activity = activity;
        kifu = new Kifu();
        board = new Board();
        startBoard = new Board();
        this.archive = archive;
        if(!archive) SearchPositionController.isDailyUpdating = true;

        MainApplication app = MainApplication.getInstance();
        Context context = app.getApplicationContext();
        kifuReader = new GameListController(kifu, board, startBoard);
        kifuWriter = new KifuWriter(context, kifu, board, startBoard);
    }

    @Override
    public final Integer doInBackground(String... params) {
        // -2 is only a starting value: the cache branch or the download overwrites it before it is
        // read.
        int result = -2;
        try {
            kifuIndex.load(MainApplication.getInstance().getApplicationContext());
            // ----- キャッシュがある場合は読み込み -----
            boolean fromCache = false;
            // Archive loads never use the cache. A cached file counts only if it parses with a
            // non-negative result and kifu.endsWithResult() is true; otherwise the game is
            // downloaded again.
            if(!archive && kifuIndex.indexOf(gameId) >= 0) {
                final String fileName = Integer.toString(gameId) + ".kif";
                Log.d("Kaki-KBK", "#キャッシュあり " + fileName);
                final int loadResult = kifuReader.loadFile(SearchPositionController.context, fileName);
                if(loadResult >= 0 && kifu.endsWithResult()) {
                    fromCache = true;
                    result = 2;
                }
            }
            // ----- キャッシュがない場合は通信 -----
            if(!fromCache) {
                // 棋譜ロード
                HttpKifuLoader httpKifu = new HttpKifuLoader(kifu, board, startBoard, 1000);
                // A cache miss, a failed parse and a record that fails the endsWithResult check
                // all land here; the loader is given the same kifu and boards that the writer
                // uses.
                result = httpKifu.loadHttpKifu(gameId, 0, 0);
                Log.d("Kaki-KBK", "HttpKifuTask doInBackground r=" + result);
                // Loader results of 1000 or more count as errors: SearchPositionController.counter is
                // raised and the method returns before anything is saved or registered.
                if(result >= 1000) {
                    ++SearchPositionController.counter;
                    return result;
                }
            }

            // ----- キャッシュに保存 -----
            final String fileName = Integer.toString(gameId) + ".kif";
            // Runs after a cache hit as well as after a download, so a record just read from the
            // cache is written back and its id is added to the index again.
            kifuWriter.saveToCache(fileName);
            kifuIndex.addKifu(SearchPositionController.context, gameId);

            // Non-archive loads select kbk_file.kbk before registering and save the defaults
            // unless registerKifu returns -2; archive loads stamp archiveTime and write
            // archive.kbk.
            if(!archive) SearchPositionController.use("kbk_file.kbk");
            final int index = SearchPositionController.registerKifu(gameId, kifu);
            if(archive) {
                SearchPositionController.archiveTime = new Date().getTime();
                SearchPositionController.saveFile("archive.kbk", true);
            } else if(index != -2) {
                SearchPositionController.saveDefault();
            }

            // A loader result of 0 stays 0; a cache hit (2) or any other loader code below 1000
            // becomes 1.
            if (result == 0) return 0;
            return 1;
        } catch (UnknownHostException e) {
            Log.e("Kaki-KBK", "*** UnknownHostException " + e);
            return -2;
        } catch (Exception e) {
            final String msg = "" + e;
            Log.e("Kaki-KBK", "*** HttpKifuTask httpKifu.load " + e, e);
            if(msg.indexOf("Network is unreachable") >= 0) {
                return -2;
            }
            return -1;
        }
    }

    @Override
    public final void onPreExecute() {
        // Without an activity there is no context for a dialog, so none is shown and none is
        // dismissed later.
        if(activity != null) showDialog = true;
        else                 showDialog = false;
        if(showDialog) {
            progressDialog = new ProgressDialog(activity);
            ownDialog = progressDialog;
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("局面検索用棋譜取得中...");
            Log.d("Kaki-KBK", "### --- HttpKifuTask 局面検索用棋譜取得中の表示  ");
            progressDialog.show();
        }
    }

    @Override
    public final void onPostExecute(Integer result) {
        Log.d("Kaki-KBK", "# --- HttpKifuTask onPostExecute --- result=" + result);

        if(archive) {
            Log.d("Kaki-KBK", " error=" + SearchPositionController.counter);
        }
        // gameId is used as an array index, so it must be below fetchingFlags.length or this line
        // throws.
        SearchPositionController.fetchingFlags[gameId] = false;
        if(showDialog) {
            try {
                if (ownDialog != null) ownDialog.dismiss();
            } catch (Exception e) {
                Log.e("Kaki-KBK", "*** dismiss Exception", e);
            }
        }
        if(!archive) SearchPositionController.isDailyUpdating = false;
        // Every code below 1000, including the -1 and -2 failures, counts down loadedLatch; codes
        // of 1000 or more skip it.
        if(result < 1000) {
            if (kifu == null) {
                return;
            }
            SearchPositionController.loadedLatch.countDown();
            return;
        }

        Log.d("Kaki-KBK", "*** error game_id=" + gameId);
        // 棋譜取得時にエラーが出たので棋譜一覧からも削除する
        if(result == 1001 && !archive) {
            GameList list = SearchPositionController.gameList;
            for (int i = 0; i < list.count; i++) {
                GameInfo info = list.getGame(i);
                if (info == null || info.gameId != gameId) continue;
                Log.d("Kakinoki", "## delete i=1");
                for (int j = i; j < list.count - 1; j++) {
                    list.games[j] = list.games[j + 1];
                }
                list.count = list.count - 1;
                break;
            }
        }
    }
}
