package com.obtevo.shogilive.sub2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.net.UnknownHostException;

/**
 * 観戦モード
 */
public class KansenActivity extends YouTubeBaseActivity
        implements View.OnClickListener, View.OnTouchListener {

    public static int kifuPageSize = 10;


    public KansenActivity activity;
    public String titleText;
    public FrameLayout container;
    public HttpKifuLoader boardController;
    public AiData aiController;
    public final Kifu gameState;
    public FileCache2 fileCache;
    public final KifuCache2 kifu;
    public AiGameList aiChecker;
    public ProgressDialog progressDialog2;

    public int gameId;
    public int currentMoveNo;
    public KansenView boardView;
    public LinearLayout buttonLayout;
    public ImageButton backRapidButton;
    public ImageButton backButton;
    public ImageButton nextButton;
    public ImageButton nextRapidButton;
    public ImageButton imageButton;
    public TextView dateView;
    public TextView commentTopView;
    public TextView commentView2;
    public TextView bottomLabel;
    public boolean timeGraphEnabled;
    public WinRateGraphView aiGraphView;

    public long lastModified;

    public boolean hasTimeLimit;
    public boolean allowAuto;
    public boolean hasSettings;
    public boolean flag1186;
    public boolean flag1430;
    public boolean galaxyNoteFlag;
    public boolean fhdFlag;
    public boolean englishLocale;

    public boolean commentAfterMove;
    public int commentY;
    public boolean autoSearch;
    public boolean liveMode;

    public boolean isCached;
    public boolean useCustomFont;
    public Typeface customTypeface;

    public int psearchTesuu = -1;
    public final boolean autoLoad;
    public KansenStats ksStats;
    public boolean busy;
    public int buttonsHeight;
    public int commentHeight1st;
    public boolean activeFlag;
    public int freeTrialMode;
    public KifuWriter commentStore;

    public KansenActivity activityCopy;
    public boolean aiGraphVisible;
    public boolean pendingFlag;

    public final boolean debugMode;

    public class HttpTask extends AsyncTask<String, Void, Integer> {

        private final Runnable delayFunc = new Runnable() {
            @Override
            public void run() {
                Log.d("KansenLog", "## 遅延実行");
                updateAI(1);
            }
        };

        /**
         * Only created from inside the activity.
         */
        private HttpTask() {}

        @Override
        public void onPreExecute() {
            // If the game is already cached, the board jumps to the saved move before the network
            // load starts. Any failure here is only logged, so the dialog and the load still go
            // ahead.
            try {
                if (kifu.indexOf(gameId) >= 0) {
                    String filename = gameId + ".kif";
                    Log.d("KansenLog", "キャッシュあり " + filename);
                    int alreadyJumped = fileCache.checkCache(activity, filename);
                    int prevMoveNo = AppPrefs.getKansenReplayTesuu(activity, gameId);
                    Log.d("KansenLog", "前回手数=" + prevMoveNo);
                    if (alreadyJumped >= 0 && prevMoveNo >= 0) {
                        boardView.jumpToMove(prevMoveNo);
                    }
                }
            } catch (Exception ex) {
                Log.e("KansenLog", "*** error " + ex.getMessage());
                ex.printStackTrace();
            }

            busy = true;
            setProgressBarIndeterminateVisibility(true);
            progressDialog2 = new ProgressDialog(KansenActivity.this);
            WindowManager.LayoutParams params = progressDialog2.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            progressDialog2.setProgressStyle(0);
            progressDialog2.setTitle(getString(R.string.message_communicating));
            progressDialog2.show();
        }

        @Override
        public Integer doInBackground(String... params) {
            int r;
            Log.d("KansenLog", "## HttpTask doInBackground");
            try {
                r = boardController.load(gameId, boardView.playMode, lastModified);
                Log.d("KansenLog", "r=" + r);
                // Codes of 1000 and above go back unchanged as loader errors; lastModified is left
                // as it was for those.
                if (r >= 1000)
                    return r;

                // Keeps the loader's value so the next load call can pass it back in.
                lastModified = boardController.gameId;
                // 0 means the loader had nothing new. Any other code below 1000 becomes 1.
                if (r == 0) {
                    return 0;
                }
            } catch (UnknownHostException ex) {
                Log.e("KansenLog", "*** UnknownHostException " + ex);
                return -2;

            } catch (Exception e) {
                Log.e("KansenLog", "*** HttpTask httpKifu.load " + e);
                // Joining with "" makes a null message the text "null", so indexOf cannot throw.
                String errmsg = "" + e.getMessage();
                // Network failures give -2 so onPostExecute can show the unreachable toast. Every
                // other failure gives -1.
                if (errmsg.indexOf("Network is unreachable") >= 0) {
                    return -2;
                } else {
                    return -1;
                }
            }
            return 1;
        }

        @Override
        public void onPostExecute(Integer result) {
            Log.d("KansenLog", "--- HttpTask onPostExecute --- result=" + result);

            // A finished game is not refreshed automatically.
            if (gameState != null && gameState.endsWithResult()) {
                liveMode = false;
                Log.d("KansenLog", "終局　自動更新しない");
            } else {
                liveMode = true;
            }

            AppPrefs.setKansenReplayTesuu(activity, gameId, 1);
            int prevMoveNo = AppPrefs.getKansenReplayTesuu(activity, gameId);
            Log.d("KansenLog", "前回手数=" + prevMoveNo);

            // A pending position-search move comes first. For a finished game, the saved move
            // comes next, then the start. For a live game, the saved move comes next, then the
            // "pref_last_position_chekbox" setting, whose key must match the stored one.
            if (psearchTesuu >= 0) {
                boardView.jumpToMove(psearchTesuu);
            } else if (gameState != null && gameState.endsWithResult()) {
                if (prevMoveNo >= 0) {
                    boardView.jumpToMove(prevMoveNo);
                } else {
                    boardView.resetToStart();
                }
            } else if (prevMoveNo >= 0) {
                boardView.jumpToMove(prevMoveNo);
            } else {
                boolean b;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                b = sp.getBoolean("pref_last_position_chekbox", false);
                Log.d("KansenLog", "last_position=" + b);
                if (b) {
                    boardView.goToLatest();
                } else {
                    boardView.resetToStart();
                }
            }

            // The board is redrawn before the error checks below, so it shows the current state
            // even when the load failed.
            updateNavButtons();
            refreshBoard();
            refreshStatus();

            // dismiss can throw if the dialog's window is no longer attached, for example after
            // the activity has gone.
            try {
                progressDialog2.dismiss();
            } catch (Exception e) {
                Log.e("KansenLog", "*** dismiss Exception", e);
            }
            setProgressBarIndeterminateVisibility(false);

            // Every early return clears busy. Otherwise the screen stays marked as loading.
            if (result >= 1000) {
                Log.d("KansenLog", "*** error");
                busy = false;
                return;
            }
            if (gameState == null) {
                busy = false;
                return;
            }

            // Both 0 (nothing new) and 1 (loaded) save the cache and register the record. -1 and
            // -2 skip this.
            if (result >= 0) {
                String filename = gameId + ".kif";
                commentStore.saveToCache(filename);
                kifu.addKifu(activity, gameId);//キャッシュに登録

                SearchPositionController.registerKifu(gameId, gameState);
                SearchPositionController.saveDefault();
                AppPrefs.hasOrderedSubscription(KansenActivity.this);
                AppPrefs.loadKansenState(getApplicationContext());
                Context context2 = getApplicationContext();
                int gameIdTemp = gameId;
                int[] watchedIds = AppPrefs.kansenWatchedIds;
                if (AppPrefs.didTrial) {
                    boolean f = false;
                    if (AppPrefs.KANSEN_RECENT_WATCHED_INDEX >= 0) {
                        int i = 0;
                        // The search covers only the filled part of the list, at most 100 entries.
                        while (i < AppPrefs.KANSEN_RECENT_WATCHED_INDEX && i < 100) {
                            if (gameIdTemp == watchedIds[i]) {
                                f = true;
                                break;
                            }
                            i++;
                        }
                    }

                    // A new id is stored at the current index, which then moves up by one. For
                    // example, index 5 stores at watchedIds[5] and becomes 6. At 100 the list is
                    // full and nothing is recorded. A negative index only saves the state.
                    if (!f) {
                        int index = AppPrefs.KANSEN_RECENT_WATCHED_INDEX;
                        if (index < 100) {
                            if (index < 0) {
                                AppPrefs.saveKansenState(context2);
                            } else {
                                watchedIds[index] = gameIdTemp;
                                AppPrefs.KANSEN_RECENT_WATCHED_INDEX = index + 1;
                                AppPrefs.saveKansenState(context2);
                                AppPrefs.registerPurchaseEvent(context2);
                            }
                        }
                    }
                }
            }

            if (isAiEnabled()) {
                // The AI refresh runs 800 ms later through delayFunc, which calls updateAI(1).
                new Handler().postDelayed(delayFunc, 800L);
            }

            String cat = getAnalyticsLabel(KansenActivity.this);
            AppPrefs.logFirebaseSelectContent(KansenActivity.this, cat);

            busy = false;

            if (result == -2) {
                Context context = KansenActivity.this;
                Toast.makeText(context, context.getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
            }

        }
    }

    public final String getComment() {
        if (gameState == null)
            return "";

        // When the current move has no comment, the comment of the previous move is used, but only
        // if the current record has left == 1 and top < 11.
        String comment = gameState.getComment(gameState.moveNumber);
        if ((comment == null || comment.isEmpty()) && gameState.moveNumber > 0) {
            CounterRecord currentQm = gameState.getCurrentRecord();
            if (currentQm.left == 1 && currentQm.top < 11) {
                comment = gameState.getComment(gameState.moveNumber - 1);
            }
        }

        // In play modes 1 and 2, the comment of currentMoveNo replaces the one above and gets a
        // label. Move 0 is labelled as the start position.
        if (boardView.playMode == 1 || boardView.playMode == 2) {
            comment = gameState.getComment(currentMoveNo);
            if (comment != null && !comment.isEmpty()) {
                String tesuuLabel;
                if (currentMoveNo == 0) {
                    tesuuLabel = "開始局面";
                    comment = tesuuLabel + "のコメント：" + gameState.getComment(currentMoveNo);
                } else {
                    tesuuLabel = gameState.formatMove(1, currentMoveNo, 0);
                    StringBuilder sb = new StringBuilder("");
                    sb.append(currentMoveNo).append("手（").append(tesuuLabel).append("）のコメント：");
                    comment = sb.append(gameState.getComment(currentMoveNo)).toString();
                }
            }
        }

        // The result can be null, and callers must handle it.
        if (comment == null) {
            return comment;
        }

        // Plain triangles are swapped for shogi piece marks when activeFlag is set or a custom
        // typeface is loaded.
        if (activeFlag || (useCustomFont && customTypeface != null)) {
            comment = comment.replaceAll("▲", "☗").replaceAll("△", "☖");
        }

        // Unless commentAfterMove is set, the text from the first ※ onward is cut off.
        if (!commentAfterMove) {
            int index = comment.indexOf("\u203B");
            if (index >= 0) {
                return comment.substring(0, index);
            }
        }

        return comment;
    }//getComment()

    public final String getPlayerNames() {
        if (gameState == null || gameState.title == null)
            return "";

        String owner = gameState.title;
        // The owner is the title up to the first space. A space at position 0 keeps the whole
        // title.
        int spPos = owner.indexOf(" ");
        if (spPos > 0) {
            owner = gameState.title.substring(0, spPos);
        }

        String senteName;
        // An empty or "未定" display name falls back to the registered name.
        if (gameState.senteDisplayName == null || gameState.senteDisplayName.length() <= 0 || gameState.senteDisplayName.equals("未定"))
            senteName = gameState.senteName;
        else
            senteName = gameState.senteDisplayName;

        String goteName;
        if (gameState.goteDisplayName == null || gameState.goteDisplayName.length() <= 0 || gameState.goteDisplayName.equals("未定"))
            goteName = gameState.goteName;
        else
            goteName = gameState.goteDisplayName;

        return owner + " " + senteName + " " + goteName;
    }

    public final int computeBoardHeight() {
        int view1_height = boardView.getGraphTop();
        if (timeGraphEnabled && debugMode) {
            view1_height = boardView.getGraphHeight();
            Log.d("KansenLog", "# getTimeGraphBottom=" + view1_height);
        }
        // Adds a 5 px margin below the board.
        view1_height += 5;
        Log.d("KansenLog", "# view1_height=" + view1_height);

        int screenH = getVisibleHeight();
        // If the buttons are not found, the height from the last measurement is used.
        LinearLayout buttons = buttonLayout.findViewById(R.id.buttons);
        if (buttons != null) {
            buttonsHeight = buttons.getHeight();
            Log.d("KansenLog", "# buttons 高さ=" + buttonsHeight);
        }
        // For example, screen 1800, board 1200 + 5 and buttons 150 give 445, or 459 with the +14
        // below. English locale always gives 444.
        int result = screenH - view1_height - buttonsHeight;

        if (englishLocale) {
            result = 444;
        } else if (fhdFlag) {
            result += 14;
        } else if (hasTimeLimit) {
            result += 14;
        }
        return result;
    }

    public final String getCurrentMoveText() {
        // The AI entry is read at the current move number, with the same fallback to the previous
        // move as getComment.
        String label = aiController.games[gameState.moveNumber].comment;
        if (label == null && gameState.moveNumber > 0) {
            CounterRecord currentQm = gameState.getCurrentRecord();
            if (currentQm.left == 1 && currentQm.top < 11) {
                label = aiController.games[gameState.moveNumber - 1].comment;
            }
        }
        return label;
    }

    public final void clearComments() {
        commentTopView.setText("");
        bottomLabel.setText("");
        int a = 0;
        // All channels are 0, which makes the backgrounds fully transparent.
        commentTopView.setBackgroundColor(Color.argb(a, a, a, a));
        bottomLabel.setBackgroundColor(Color.argb(a, a, a, a));
    }

    public final boolean hasMoveComment() {
        // Play modes 1 and 2 never show the AI rate. A negative rate means there is none.
        if (boardView.playMode == 1 || boardView.playMode == 2)
            return false;
        if (!isAiEnabled())
            return false;

        int rate = aiController.getRate(gameState.moveNumber);
        if (rate < 0 && gameState.moveNumber > 0) {
            CounterRecord currentQm = gameState.getCurrentRecord();
            if (currentQm.left == 1 && currentQm.top < 11) {
                rate = aiController.getRate(gameState.moveNumber - 1);
            }
        }
        return rate >= 0;
    }

    /**
     * Returns true if any one of the device or settings flags is set.
     */
    public final boolean checkAutoSetting() {            // 自動設定機種チェック
        if (allowAuto || hasTimeLimit || hasSettings) {
            //ok
        } else if (flag1186 || flag1430 || galaxyNoteFlag) {
            //ok
        } else {
            Log.w("KansenLog", "*** 自動設定しない機種");
            return false;
        }
        return true;
    }

    public final void jumpToMove(int moveNo) {
        Log.d("KansenLog", "## jump " + moveNo);
        boardView.jumpToMove(moveNo);
        if (aiGraphVisible) {
            Log.d("KansenLog", "##  kifu.move_no=" + gameState.moveNumber);
            aiGraphView.invalidate();
        }
    }

    public final void updateNavButtons() {        // コントロールボタンの操作有効・無効
        if (gameState.moveNumber <= 0) {
            backRapidButton.setEnabled(false);
            backButton.setEnabled(false);
        } else {
            backRapidButton.setEnabled(true);
            backButton.setEnabled(true);
        }
        if (gameState.hasNextMove()) {
            nextRapidButton.setEnabled(true);
            nextButton.setEnabled(true);
        } else {
            nextRapidButton.setEnabled(false);
            nextButton.setEnabled(false);
            // In trial mode, Next stays enabled at move 30 even when no further move exists.
            if (freeTrialMode != 0 && gameState.moveNumber == 30) {
                nextButton.setEnabled(true);
            }
        }
    }


}
