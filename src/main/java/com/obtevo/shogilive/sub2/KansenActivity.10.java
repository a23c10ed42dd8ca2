package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.net.UnknownHostException;

/**
 * Watch screen for one game. MeijinHttpTask does the initial load, and MeijinHttpUpdateTask or
 * UpdateTask do the refreshes. busy is true from a task's pre step until its post step.
 */
public class KansenActivity
    extends YouTubeBaseActivity
    implements View.OnClickListener, View.OnTouchListener
{

    public static int kifuPageSize = 10;

    public final KifuCache2 kifu;

    public String language;

    public TextView headerLabel;

    public final Kifu gameState;

    public BoardView boardView;

    public KansenActivity activityCopy;

    public FrameLayout container;

    public ShogiUpdater boardController;
    public KifuStats kifuStats;
    public AiController aiController;
    public AiAnalyzer aiAnalyzer;

    public int elapsedTime;
    public int viewIndex;
    public int viewMode;

    public KansenActivity activity;

    public TextView commentView2;
    public TextView commentTopView;

    public ScrollView commentScroll2;

    /**
     * -1 means no move was requested. Otherwise the initial load jumps to this move before any
     * saved one.
     */
    public int psearchTesuu = -1;

    public ReplayController fileCache;

    public boolean liveMode;

    /**
     * Zero until UpdateTask stores the first value from boardController.
     */
    public long lastModified;

    public boolean animating;

    public String currentGameId;

    public ProgressDialog progressDialog2;

    public int counter; // 更新ボタンの実行回数

    public LinearLayout movingLayout;

    public int gameId;

    public CommentOverlay aiGraphView;

    public boolean aiGraphVisible;

    public KifuWriter commentStore;

    public LinearLayout leftPanel;

    public final boolean autoLoad;

    public boolean paused;
    public boolean started;
    public boolean loaded;

    public boolean busy;


    //-- 非同期通信処理
    public class MeijinHttpTask extends AsyncTask<String, Void, Integer> {
        private final KansenActivity app;
        private final String urlStr;
        private String error_str;


        public MeijinHttpTask(KansenActivity app,
                              String url) {
            this.urlStr = url;
            this.app = app;
            this.error_str = "";
        }

        @Override
        public void onPreExecute() {
            try {

                // A game already in the cache is loaded from its .kif file and moved to the saved
                // move before the network fetch starts.
                int seq = kifu.indexOf(gameId);

                if (seq >= 0) {

                    String fname = gameId + ".kif";

                    Log.d("ShogiLive", "キャッシュあり " + fname);

                    int n = fileCache.loadFile(activity, fname);

                    int m = AppPrefs.getKansenReplayTesuu(activity, gameId);
                    Log.d("ShogiLive", "前回手数=" + m);

                    // Jump only when both the file load and the saved move lookup returned a
                    // non-negative value.
                    if (n >= 0 && m >= 0) {
                        boardView.jumpToMove(m);
                    }
                }
            }
            catch (Exception e) {
                Log.e("ShogiLive", "*** error " + e.getMessage());
                e.printStackTrace();
            }

            setProgressBarIndeterminateVisibility(true);
            busy = true;
            progressDialog2 = new ProgressDialog(KansenActivity.this);
            progressDialog2.getWindow().getAttributes().gravity=Gravity.BOTTOM;
            progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog2.setTitle(getString(R.string.message_communicating));
            progressDialog2.show();
        }

        @Override
        public Integer doInBackground(String... url) {
            Log.d("ShogiLive", "--- MeijinHttpTask doInBackground --- urls="+url);
            int result = fetchKifu(KansenActivity.this, urlStr);
            return result;
        }

        @Override
        public void onPostExecute(final Integer result) {
            MiscUtils.logInteger("--- MeijinHttpTask onPostExecute --- result=", result, "ShogiLive");

            busy = false;

            setProgressBarIndeterminateVisibility(false);

            // A result of -4 means a login is required. need_login is returned to the caller and
            // the activity finishes. Nothing after this block runs.
            if (result==-4) {
                if (language.equals("ja")) {
                    Toast.makeText(app, "ログインが必要です。", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(app, "You need to login", Toast.LENGTH_LONG).show();
                }

                if (language.equals("ja")) {
                    AppPrefs.showInfoDialog(KansenActivity.this, "", "ログインが必要です。");
                }
                else {
                    AppPrefs.showInfoDialog(KansenActivity.this, "", "You need to login");
                }

                Intent intent = new Intent();
                intent.putExtra("ResultValue", "need_login");
                KansenActivity.this.setResult(Activity.RESULT_OK, intent);
                KansenActivity.this.finish();

                return;
            }

            // A game whose record ends with a result is not put back into live mode.
            if (gameState!=null && gameState.endsWithResult()) {
                liveMode = false;
                Log.d("ShogiLive", "終局　自動更新しない");
            }
            else liveMode = true;

            // gameId が 0 の場合の対応
            if (result>=0 && gameId==0) {
                if (gameState.flagCount>0) {
                    gameId = gameState.flagCount;
                    androidx.activity.b_2.w(new StringBuilder("### game_id 設定"), gameId, "ShogiLive");
                    aiController.gameId = gameId;
                    kifuStats.index = gameId;
                }
            }

            // This is stored under the final gameId, so it must stay after the zero-id fallback.
            AppPrefs.saveKansenState(activity, gameId, 1);

            int n = AppPrefs.getKansenReplayTesuu(activity, gameId);
            Log.d("ShogiLive", "前回手数=" + n);

            // Start position priority is: a requested search move, then the saved move. Without
            // either, a finished game starts at the first move. A live game goes to the latest
            // move if the last-position preference is on, otherwise to the first move.
            if (result>=0) {
                if (psearchTesuu>=0) {
                    boardView.jumpToMove(psearchTesuu);
                }
                else {

                    if (gameState!=null && gameState.endsWithResult()) {

                        if (n >= 0) {
                            //前回の手数へ
                            boardView.jumpToMove(n);
                        }
                        else {
                            boardView.resetToStart();
                        }
                    }
                    else if (n >= 0) {
                        //前回の手数へ
                        boardView.jumpToMove(n);
                    }
                    else {
                        boolean last_position = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_last_position_chekbox", false);
                        androidx.activity.b_2.v("last_position=", "ShogiLive", last_position);

                        if (last_position) {
                            boardView.goToLatest();
                        }
                        else {
                            boardView.resetToStart();
                        }

                    }
                }
            }
            else if (result==-1) {
                androidx.activity.b_2.x(new StringBuilder("*** result == -1 "), error_str, "ShogiLive");
                Toast.makeText(app, error_str, Toast.LENGTH_LONG).show();
            }
            else if (result == -3) {
                // Cleartext HTTP errors get a fixed localized message. Other errors show the raw
                // text.
                if (error_str.indexOf("Cleartext HTTP")==-1) Toast.makeText(app, error_str, Toast.LENGTH_LONG).show();
                else {
                    if (language.equals("ja")) {
                        Toast.makeText(app, "http のサイトには、接続できません。", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(app, "Con not connect http site", Toast.LENGTH_LONG).show();
                    }
                }
            }

            updateNavButtons();

            showGameInfo();
            showComments();

            // A failing dismiss is only logged, so the cache writes and AI scheduling below still
            // run.
            try {
                progressDialog2.dismiss();
            }
            catch (Exception e) {
                androidx.activity.b_2.s(e, "*** dismiss Exception", "ShogiLive");
            }

            // On success the comment file, the cache entry and the search-position file are
            // written. The cache entry makes the next open of this game take the cached path in
            // onPreExecute.
            if (result>=0) {

                String fname_comment= gameId + ".kif";
                commentStore.load(fname_comment);

                kifu.put(activity, gameId);

                SearchPositionController.setGame(GameIdParser.parse(currentGameId), gameState);
                GameRecordList gameLog = SearchModeController.gameList2;
                SearchPositionController.writeFile("meijin_kbk_file.kbk", false);

            }

            // The AI update runs after 800 ms, and only for a positive game id.
            if (gameId>0 && isAiEnabled()) {
                final Handler handler = new Handler();
                handler.postDelayed(delayFunc, 800);
            }
            else Log.d("ShogiLive", "** AI対象外");

            String ai_desc = getAnalyticsLabel(KansenActivity.this);

            AppPrefs.logFirebaseSelectContent(KansenActivity.this, "名人 " + ai_desc);

            // -2 is reported last, after the board and info views have been refreshed.
            if (result==-2) {
                Toast.makeText(KansenActivity.this, getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
            }

        }
        private final Runnable delayFunc = new Runnable() {

            @Override
            public void run() {
                Log.d("ShogiLive", "## 遅延実行");
                updateAI(1);
            }
        };

    }

    //-------------------------------------------------------------------------------------------
    // 最新手にジャンプするクラス
    //-------------------------------------------------------------------------------------------
    public class MeijinHttpUpdateTask extends AsyncTask<String, Void, Integer> {
        private final KansenActivity app;
        private final String urlStr;
        private String error_str;

        private int start_kifu_size;
        private int update_tesuu;
        private int ai_mode;
        private KifuMove new_current_p;

        private boolean henka_at_start;


        public MeijinHttpUpdateTask(KansenActivity app, String url) {
            this.urlStr = url;
            this.app = app;
            this.error_str = "";
        }

        @Override
        public void onPreExecute() {
            busy = true;
            // Counts refresh runs. It is logged by UpdateTask.
            counter++;

            KifuMove node = gameState.getNode(gameState.moveNumber);
            henka_at_start = node.added;
        }

        @Override
        public Integer doInBackground(String... url) {

            Log.d("ShogiLive", "--- MeijinHttpUpdateTask doInBackground --- urls="+url);

            start_kifu_size = gameState.countBranches();
            Log.d("ShogiLive", androidx.activity.b_2.p(androidx.activity.b_2.p(new StringBuilder("doInBackground---> start_kifu_size=")
                                                    , start_kifu_size, "ShogiLive", "kifu.move_no=")
                                         , gameState.moveNumber, "ShogiLive", "update_time=").append(lastModified).toString());

            update_tesuu = -1;

            int n = gameState.moveNumber;

            // 盤面が最新手より前なら、その手数を保つ
            if (n<start_kifu_size) update_tesuu = n;
            else if (animating) {
                update_tesuu = n;
            }

            androidx.activity.b_2.w(new StringBuilder("update_tesuu="), update_tesuu, "ShogiLive");

            int result = fetchKifu(KansenActivity.this, urlStr);

            return result;

        }

        @Override
        public void onPostExecute(final Integer result) {

            MiscUtils.logInteger("--- MeijinHttpUpdateTask onPostExecute --- result=", result, "ShogiLive");

            busy = false;

            // An unreachable network leaves the board and views untouched.
            if (result==-2) {
                Log.e("ShogiLive", "*** error result=" + result);
                Toast.makeText(KansenActivity.this, getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
                return;
            }


            if (result==-4) {
                Log.e("ShogiLive", "*** ログイン画面 result=" + result);

                if (language.equals("ja")) {
                    AppPrefs.showInfoDialog(KansenActivity.this, "", "ログインが必要です。");
                }
                else {
                    AppPrefs.showInfoDialog(KansenActivity.this, "", "You need to login");
                }

                Intent intent = new Intent();
                intent.putExtra("ResultValue", "need_login");
                KansenActivity.this.setResult(Activity.RESULT_OK, intent);
                KansenActivity.this.finish();

                return;

            }

            if (result == 0) {
                if (KansenActivity.this.isAiEnabled()) {
                    ai_mode = 3;
                    final Handler handler = new Handler();
                    handler.postDelayed(delayUpdateAI, 1000);
                }
                // This applies only when AI is off. With AI on, the delayed refresh above is the
                // whole response to no change.
                if (!isAiEnabled() && isNextTimeEnabled()) {
                    updateTabletKifu();
                    return;
                }
            }
            else {

                if (!gameState.endsWithResult()) liveMode = true;

                Log.d("ShogiLive", "# live_mode=" + liveMode);
                Log.d("ShogiLive", "# auto_update_flg=" + autoLoad);

                androidx.activity.b_2.w(new StringBuilder("# update_tesuu="), update_tesuu, "ShogiLive");

                int m = gameState.countBranches();

                if (update_tesuu < 0) {
                    boardView.goToLatest();
                    androidx.activity.b_2.w(new StringBuilder("# 最終へ kifu.move_no="), gameState.moveNumber, "ShogiLive");
                }
                else {
                    if (m > start_kifu_size) {
                        boardView.highlightCurrent = true;
                        Log.d("ShogiLive", "update_kifu_size=" + m);
                        Log.d("ShogiLive", "start_kifu_size=" + start_kifu_size);
                        Log.d("ShogiLive", "棋譜更新");
                    }

                    boardView.jumpToMove(update_tesuu);
                }

                // update_tesuu is never below -1 in this task, so only the move count decides
                // whether the sound plays.
                if (m > start_kifu_size && update_tesuu >= -1) {
                    if (gameState.endsWithResult()) {
                        boardView.playNoticeSound(); // 投了通知音
                    }
                    else boardView.playBeepSound();

                    boardView.nowSpendSec = 0;
                }

                if (boardView.playMode == 1 || boardView.playMode == 2) {
                    if (henka_at_start) {
                        if (new_current_p != null) {
                            boardView.jumpToNode(new_current_p);
                        }
                    }
                }
                else if (aiGraphVisible) {
                    aiGraphView.invalidate();
                }

                updateNavButtons();

                showGameInfo();
                showComments();


                if (result>=0) {
                    String fname_comment= gameId + ".kif";
                    commentStore.reload(fname_comment);
                    kifu.put(activity, gameId);
                    SearchPositionController.setGame(GameIdParser.parse(currentGameId), gameState);
                    GameRecordList gameLog = SearchModeController.gameList2;
                    SearchPositionController.writeFile("meijin_kbk_file.kbk", false);
                }

                if (KansenActivity.this.isAiEnabled()) {
                    ai_mode = 2;
                    final Handler handler = new Handler();
                    handler.postDelayed(delayUpdateAI, 1000);
                }
            }
        }

        private final Runnable delayUpdateAI = new Runnable() {

            @Override
            public void run() {
                Log.d("ShogiLive", "## 遅延実行");

                updateAI(1);
            }
        };


    }



    //-------------------------------------------------------------------------------------------
    // 最新手にジャンプするクラス
    //-------------------------------------------------------------------------------------------

    public class UpdateTask
        extends AsyncTask<Integer, Integer, Integer>
    {

        /**
         * Refreshes through boardController and passes lastModified from the previous fetch.
         */
        private int start_kifu_size;
        private int update_tesuu;
        private int ai_mode;
        private KifuMove new_current_p;
        private boolean henka_at_start;

        private UpdateTask() {}

        @Override
        public void onPreExecute() {
            busy = true;
            counter++;

            // This is read before the fetch changes the tree, so the post step knows whether the
            // viewer was on an added node.
            KifuMove node = gameState.getNode(gameState.moveNumber);
            henka_at_start = node.added;

        }

        @Override
        public Integer doInBackground(Integer... params) {
            start_kifu_size = gameState.countBranches();
            androidx.activity.b_2.w(androidx.activity.b_2.p(new StringBuilder("doInBackground---> start_kifu_size="),
                    start_kifu_size, "ShogiLive", "kifu.move_no="), gameState.moveNumber, "ShogiLive");

            update_tesuu = -1;

            // A zero lastModified means no update has been fetched yet. A value of -2 still sends
            // the board to the latest move, but it fails the ">= -1" check below, so the new-move
            // sound is skipped.
            if (lastModified==0) update_tesuu = -2;

            else {
                int n = gameState.moveNumber;

                // Keep the viewer's position when they are behind the latest move or an animation
                // is running. For example, with 50 moves and move 42 shown, update_tesuu becomes
                // 42. With move 50 shown it stays -1, which means jump to the latest move.
                if (n<start_kifu_size) update_tesuu = n;
                else if (animating) {
                    update_tesuu = n;
                }
            }

            androidx.activity.b_2.w(new StringBuilder("update_tesuu="), update_tesuu, "ShogiLive");

            try {
                int n0 = boardController.fetchUpdate(gameId, boardView.playMode, lastModified);
                // lastModified is replaced with boardController.gameId after every fetch, and that
                // value is passed to the next fetchUpdate call.
                lastModified = boardController.gameId;
                new_current_p = boardController.focusNode;

                // Zero means nothing newer came back, and the post step then takes the no-change
                // path.
                if (n0==0) {
                    return 0;
                }
            }
            catch (UnknownHostException e) {
                Log.d("ShogiLive", "*** UnknownHostException " + e);
                return -2;
            }
            catch (Exception e) {
                String s = androidx.activity.b_2.m("*** httpKifu.load ", e, "ShogiLive", "", e);

                if (s.indexOf("Network is unreachable")>=0) {
                    return -2;
                }

                return -1;

            }

            return 1;

        }

        @Override
        public void onPostExecute(final Integer result) {

            androidx.activity.b_2.w(new StringBuilder("UpdateTask onPostExecute--- result=").append(result)
                    .append(" update_no="), counter, "ShogiLive");

            busy = false;

            if (result==-2) {
                Toast.makeText(KansenActivity.this, getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
                return;
            }
            // With no new moves the board is left as it is. With AI on, the AI refresh runs in
            // mode 3. With AI off and the next-time option on, updateTabletKifu runs instead.
            if (result == 0) {
                if (KansenActivity.this.isAiEnabled()) {
                    ai_mode = 3;
                    final Handler handler = new Handler();
                    handler.postDelayed(delayUpdateAI, 1000);
                }
                if (!KansenActivity.this.isAiEnabled() && KansenActivity.this.isNextTimeEnabled()) {
                    updateTabletKifu();
                    return;
                }
            }

            else {

                if (!gameState.endsWithResult()) liveMode = true;

                Log.d("ShogiLive", "# live_mode=" + liveMode);
                Log.d("ShogiLive", "# auto_update_flg=" + autoLoad);

                androidx.activity.b_2.w(new StringBuilder("# update_tesuu="), update_tesuu, "ShogiLive");

                int m = gameState.countBranches();

                if (update_tesuu < 0) {
                    boardView.goToLatest();
                    androidx.activity.b_2.w(new StringBuilder("# 最終へ kifu.move_no="), gameState.moveNumber, "ShogiLive");
                }
                else {
                    if (m > start_kifu_size) {
                        boardView.highlightCurrent = true;
                        Log.d("ShogiLive", "update_kifu_size=" + m);
                        Log.d("ShogiLive", "start_kifu_size=" + start_kifu_size);
                        Log.d("ShogiLive", "棋譜更新");
                    }

                    boardView.jumpToMove(update_tesuu);
                }

                // The sound and the spent-time reset happen only when the fetch added moves. An
                // update_tesuu of -2 suppresses them.
                if (m > start_kifu_size && update_tesuu >= -1) {
                    if (gameState.endsWithResult()) {
                        boardView.playNoticeSound(); // 投了通知音
                    }
                    else boardView.playBeepSound();

                    boardView.nowSpendSec = 0;
                }

                // In play modes 1 and 2, if the shown node was an added one when the update
                // started, jump to the node the controller reports after the fetch.
                if (boardView.playMode == 1 || boardView.playMode == 2) {
                    if (henka_at_start) {
                        if (new_current_p != null) {
                            boardView.jumpToNode(new_current_p);
                        }
                    }
                }
                else if (aiGraphVisible) {
                    aiGraphView.invalidate();
                }

                updateNavButtons();

                showGameInfo();
                showComments();


                if (result>=0) {
                    String fname_comment= gameId + ".kif";
                    commentStore.reload(fname_comment);
                    kifu.put(activity, gameId);
                    SearchPositionController.setGame(gameId, gameState);
                    SearchPositionController.writeCurrent();
                }

                if (KansenActivity.this.isAiEnabled()) {
                    ai_mode = 2;
                    final Handler handler = new Handler();
                    handler.postDelayed(delayUpdateAI, 1000);
                }

            }

        }


        /**
         * ai_mode is read when the runnable fires, so the last value set before the delay is used:
         * 3 for no change, 2 for new moves.
         */
        private final Runnable delayUpdateAI = new Runnable() {

            @Override
            public void run() {
                updateAI(ai_mode);
            }
        };

    }


}
