package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.b_2;
import com.google.android.youtube.player.YouTubeBaseActivity;
import player.VideoPlayer;
import java.util.ArrayList;
import java.util.List;

/**
 * Viewer screen for a shogi game record that builds a menu with position-dependent indices and
 * handles replay and update buttons.
 */
public class KansenActivity extends YouTubeBaseActivity implements
        View.OnClickListener, View.OnTouchListener {
    /**
     * Also serves as the menu index of the strategy search item, and -1 means none.
     */
    public static int KIFU_PAGE_SIZE = 10;

    public String language;
    public int elapsedTime,
            gameId,
            freeTrialMode,
            commentHeight1st,
            bookmarkIndex,
            twitterIndex,
            extraItemIndex,
            elapsedCounter,
            aiGraphIndex,
            variationIndex,
            counter,
            waitSeconds,
            unusedCounter,
            positionSearchIndex;
    public boolean animating,
            bookmarked,
            drawingMode,
            timeGraphEnabled,
            aiGraphVisible,
            liveMode,
            twitterEnabled,
            videoHidden;

    public AlertDialog dialog;
    public String kifUrl, userName;
    public ProgressDialog progressDialog;

    public BookMarkList bookList;
    public final KifuTree tree;
    public BoardView boardView;
    public BoardController boardController;
    public VideoPlayer videoPlayer;

    public Button updateButton, menuButton2;
    public ImageButton backButton, nextButton,
            backRapidButton, nextRapidButton,
            pauseButton, imageButton, moveEndButton;
    public FrameLayout container;
    public LinearLayout buttonLayout, movingLayout;
    public KansenActivity activity;
    public final boolean autoLoad;
    public long lastModified;
    public final Runnable autoUpdateTask;
    public final Runnable dismissRunnable;

    @Override
    public final void onClick(View v) {
        // A null view opens the settings instead of acting on a button.
        if (v == null) {
            openSettings();
            return;
        }
        if (v == menuButton2) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            twitterEnabled = pref.getBoolean("pref_twitter_checkbox", true);

            try {
                // A failed load is only logged, and the menu is built from whatever bookList
                // already holds.
                bookList.load(this);
            } catch (Exception e) {
                Log.e("LiveBoard", "*** load " + e.getMessage());
            }

            // ---------- メニュー項目を設定する
            List<String> items = new ArrayList<>();
            items.add(getString(R.string.menu_pref));
            if (boardView.playMode == 1
                    || boardView.playMode == 2) {
                items.add(getString(R.string.menu_play_end));
            } else {
                items.add(getString(R.string.menu_play_start));
            }
            items.add(getString(R.string.button_contents));
            items.add(getString(R.string.menu_game_info));

            String s;
            String ss = "";

            s = getString(R.string.menu_game_record);
            // A pref_ai value that is not numeric makes parseInt throw here.
            if (Integer.parseInt(pref.getString("pref_ai", "1")) == 1) {
                AiGameList ai_game_list = new AiGameList();
                try {
                    ai_game_list.load(this);
                } catch (Exception e1) {
                    b_2.s(e1, "*** ai_game_list.load ", "LiveBoard");
                }
                if (ai_game_list.contains(gameId)) {
                    if (language.equals("ja")) {
                        ss = " / AI勝率";
                    } else {
                        ss = " / Win Rate";
                    }
                }
            }
            s = s + ss;
            items.add(s);
            items.add(getString(R.string.menu_comment));

            if (kifUrl != null) {
                items.add(getString(R.string.menu_meijin_board));
                items.add(getString(R.string.menu_help));
                items.add(getString(R.string.menu_device_info));
            } else {
                items.add(getString(R.string.menu_blog));
                items.add(getString(R.string.menu_help));
                items.add(getString(R.string.menu_device_info));
            }
            // The first nine items always occupy indices 0 to 8, so optional items start at 9.
            // Each index field below is one past the last item added before it, or -1 when its
            // item is left out.
            int next = 9;
            twitterIndex = -1;
            if (twitterEnabled) {
                items.add(getString(R.string.menu_twitter));
                twitterIndex = next++;
                // extraItemIndex is reset only here. When Twitter is off it keeps whatever value
                // it already had.
                extraItemIndex = -1;
            }
            // Set before we know whether a bookmark item is added, and cleared to -1 below if it
            // is not.
            bookmarkIndex = next;

            boolean lifetime = ShogiLiveHelper.hasOrderedSubscription(getApplicationContext());
            // A game opened from kifUrl gets bookmarks without checking the ordered subscription.
            if (kifUrl != null) {
                lifetime = true;
            }
            userName = ShogiLiveHelper.getStringPref(activity, "user_name");
            bookmarked = false;
            if (userName != null && lifetime) {
                bookmarked = true;
                if (kifUrl != null) {
                    // A kifUrl game is bookmarked by elapsedTime, and any other game by gameId.
                    if (bookList.contains(elapsedTime)) {
                        s = getString(R.string.menu_bookmark_delete);
                    } else {
                        s = getString(R.string.menu_bookmark_add);
                    }
                } else {
                    if (bookList.contains(gameId)) {
                        s = getString(R.string.menu_bookmark_delete);
                    } else {
                        s = getString(R.string.menu_bookmark_add);
                    }
                }
                items.add(s);
            } else {
                bookmarkIndex = -1;
            }

            // 戦型検索
            unusedCounter = -1;
            String text = "";
            // These placeholder strategy names mean the opening is not decided yet, so no search
            // item is offered.
            if (tree.siteName == null
                    || tree.siteName.isEmpty()
                    || tree.siteName.equals("未定")
                    || tree.siteName.equals("戦型未定")
                    || tree.siteName.equals("振り駒前")
                    || tree.siteName.equals("先後決定")) {
                LogHelper.appendAndLog(new StringBuilder("戦型検索なし bookmark="), bookmarked, "LiveBoard");
                // The static KIFU_PAGE_SIZE is reused here as the menu index of the strategy
                // search item, and -1 means no search item. It is overwritten each time the menu
                // opens.
                KIFU_PAGE_SIZE = -1;
                if (bookmarked) {
                    unusedCounter = bookmarkIndex + 1;
                } else if (twitterEnabled) {
                    unusedCounter = 11;
                } else {
                    unusedCounter = 9;
                }
            } else {
                if (language.equals("ja")) {
                    text = tree.siteName + " を検索";
                } else {
                    text = "Search " + tree.siteName;
                }
                items.add(text);

                if (userName != null && lifetime) {
                    KIFU_PAGE_SIZE = bookmarkIndex + 1;
                } else {
                    KIFU_PAGE_SIZE = 10;
                }
                unusedCounter = KIFU_PAGE_SIZE + 1;
            }
            Log.d("LiveBoard", "bookmark_index=" + bookmarkIndex);

            boolean NEW_RIGHT = ShogiLiveHelper.hasMonthlySubscription(this);
            Log.d("LiveBoard", "# new_right=" + NEW_RIGHT);

            // Clears the chosen video before the scan so a match saved for an earlier game does
            // not carry over. Only a slot whose game id equals gameId writes them back.
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("today_youtube_id", "");
            preferencesEditor.putString("today_video_url", "");
            preferencesEditor.apply();

            boolean game_funa = false;
            // Slot 0 is never used because the loop counts from 1, so a today_video_game_n of 10
            // or more would index past these arrays.
            int[] game_ids = new int[10];
            String[] youtube_ids = new String[10];
            String[] video_urls = new String[10];

            int today_video_game_n = pref.getInt("today_video_game_n", 0);
            b_2.t("# today_video_game_n=", today_video_game_n, "LiveBoard");
            for (int i = 1; i <= today_video_game_n; i++) {
                game_ids[i] = pref.getInt("today_game_id" + i, 0);
                youtube_ids[i] = pref.getString("today_youtube_id" + i, "");
                video_urls[i] = pref.getString("today_video_url" + i, "");
                Log.d("LiveBoard", "### " + i + " game_ids=" + game_ids[i]);
                b_2.x(new StringBuilder("### ").append(i).append(" youtube_ids="), youtube_ids[i], "LiveBoard");
                if (game_ids[i] == gameId) {
                    Log.d("LiveBoard", "### game_id が一致");
                    game_funa = true;

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("today_game_id", game_ids[i]);
                    editor.putString("today_youtube_id", youtube_ids[i]);
                    editor.putString("today_video_url", video_urls[i]);
                    editor.apply();
                    break;
                }
            }

            // この棋譜に動画があるかどうかを判断する
            pref.getInt("today_game_id", 0);
            // apply() updates the in-memory preferences at once, so these reads already see the
            // values cleared or written above.
            String KANSEN_MOVIE_URL = pref.getString("today_video_url", "");
            b_2.u("# today_video_url=", KANSEN_MOVIE_URL, "LiveBoard");
            String YOUTUBE_LIVE_GAME_ID = pref.getString("today_youtube_id", "");

            // Video needs a user name, the monthly subscription, and either a YouTube id or a
            // video URL. The item is only added when this game also matched a saved slot.
            boolean USE_VIDEO = userName != null
                    && NEW_RIGHT
                    && (YOUTUBE_LIVE_GAME_ID != null && YOUTUBE_LIVE_GAME_ID.length() > 0
                    || KANSEN_MOVIE_URL != null && KANSEN_MOVIE_URL.length() > 0);
            Log.i("LiveBoard", "# USE_VIDEO=" + USE_VIDEO);
            Log.i("LiveBoard", "# gameMatch=" + game_funa);

            if (USE_VIDEO && game_funa) {
                // The label offers to show the video only while no player exists and it is not
                // hidden. Otherwise it offers to hide it.
                if (videoPlayer == null && !videoHidden) {
                    if (language.equals("ja")) {
                        s = "🎥 " + "動画配信";
                    } else {
                        s = "🎥 " + "Show video";
                    }
                } else {
                    if (language.equals("ja")) {
                        s = "🎥 " + "動画を消す";
                    } else {
                        s = "🎥 " + "Hide video";
                    }
                }
                items.add(s);
            } else {
                unusedCounter = -1;
            }
            b_2.w(new StringBuilder("video_index="), unusedCounter, "LiveBoard");

            // 局面検索
            boolean posiSearch = pref.getBoolean("pref_posi_search_chekbox", true);
            positionSearchIndex = -1;
            if (posiSearch) {
                if (unusedCounter >= 0) {
                    positionSearchIndex = unusedCounter + 1;
                } else if (KIFU_PAGE_SIZE >= 0) {
                    positionSearchIndex = KIFU_PAGE_SIZE + 1;
                } else if (bookmarkIndex >= 0) {
                    positionSearchIndex = bookmarkIndex + 1;
                } else if (twitterIndex >= 0) {
                    positionSearchIndex = twitterIndex + 1;
                } else if (extraItemIndex >= 0) {
                    positionSearchIndex = extraItemIndex + 1;
                } else {
                    positionSearchIndex = 9;
                }
                if (language.equals("ja")) {
                    text = "局面検索";
                } else {
                    text = "Search Position";
                }
                items.add(text);
            }
            b_2.w(new StringBuilder("### psearch_index="), positionSearchIndex, "LiveBoard");

            // AI 勝率推移グラフ
            aiGraphIndex = -1;
            // The AI items are left out while playMode is 1 or 2, so their indices stay -1.
            if (isAiEnabled()) {
                if (boardView.playMode == 1
                        || boardView.playMode == 2) {
                } else {
                    if (posiSearch) {
                        aiGraphIndex = positionSearchIndex + 1;
                    } else if (unusedCounter >= 0) {
                        aiGraphIndex = unusedCounter + 1;
                    } else if (KIFU_PAGE_SIZE >= 0) {
                        aiGraphIndex = KIFU_PAGE_SIZE + 1;
                    } else if (bookmarkIndex >= 0) {
                        aiGraphIndex = bookmarkIndex + 1;
                    } else if (extraItemIndex >= 0) {
                        aiGraphIndex = extraItemIndex + 1;
                    } else {
                        aiGraphIndex = 9;
                    }
                    if (language.equals("ja")) {
                        if (aiGraphVisible) {
                            text = "💻 AI 勝率推移グラフを消す";
                        } else {
                            text = "💻 AI 勝率推移グラフを表示";
                        }
                    } else {
                        if (aiGraphVisible) {
                            text = "💻 Hide AI Score Graph";
                        } else {
                            text = "💻 Show AI Score Graph";
                        }
                    }
                    items.add(text);
                }
            }
            b_2.w(new StringBuilder("### ai_graph_index="), aiGraphIndex, "LiveBoard");

            // AI の読み筋を表示
            variationIndex = -1;
            if (isAiEnabled()) {
                if (boardView.playMode == 1
                        || boardView.playMode == 2) {
                } else {
                    variationIndex = aiGraphIndex + 1;
                    if (language.equals("ja")) {
                        text = "💻 AI の読み筋を表示";
                    } else {
                        text = "💻 Show AI Variation";
                    }
                    items.add(text);
                }
            }

            // ---------- メニュー項目を表示する
            ListView listView1 = new ListView(KansenActivity.this);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    KansenActivity.this,
                    R.layout.menu_list_item,
                    items);
            listView1.setAdapter(arrayAdapter);

            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    dialog.dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(KansenActivity.this);
            builder.setPositiveButton(R.string.dialog_cancel, null);
            builder.setView(listView1);
            dialog = builder.create();
            dialog.show();
        } else {
            // Taps are ignored while the record is still loading.
            if (boardController.loading) {
                Log.d("LiveBoard", "* onClick  kifu_making");
                return;
            }

            if (v == backRapidButton) {
                // 高速逆再生
                Log.d("LiveBoard", "replay_bak_repeat");
                // -1 replays backward, 1 replays forward and 0 pauses. The rapid buttons swap the
                // button row for the moving layout.
                boardView.replayDirection = -1;
                container.removeView(buttonLayout);
                showMovingLayout();
            } else if (v == nextRapidButton) {
                // 高速順再生
                Log.d("LiveBoard", "replay_go_repeat");
                boardView.replayDirection = 1;
                container.removeView(buttonLayout);
                showMovingLayout();
            } else if (v == backButton) {
                // 1手戻す
                boardView.replayBack();
                updateNavButtons();
                // Saves the current move number for this game after each single step.
                ShogiLiveHelper.setKansenReplayTesuu(activity, gameId, tree.moveNumber);
            } else if (v == nextButton) {
                if (!tree.isGameOver()) {
                    // In free trial mode, move 30 or later shows the analysis view instead of the
                    // toast.
                    if (freeTrialMode != 0 && tree.moveNumber >= 30) {
                        Log.d("LiveBoard", "## 無料で30手");
                        addAnalysisView();
                        return;
                    }
                    Toast.makeText(this, "最終局面です。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 1手進む
                boardView.replayNext();
                updateNavButtons();
                ShogiLiveHelper.setKansenReplayTesuu(activity, gameId, tree.moveNumber);
            } else if (v == pauseButton) {
                // 一時停止
                boardView.replayDirection = 0;

                container.removeView(movingLayout);
                hideMovingLayout();
            } else if (v == moveEndButton) {
                // 開始局面へ移動
                boardView.resetToStart();
                container.removeView(movingLayout);
                hideMovingLayout();
            } else if (v == imageButton) {
                // 最後に進む
                boardView.goToLatest();
                container.removeView(movingLayout);
                hideMovingLayout();
            } else if (v == updateButton) {
                Log.d("LiveBoard", "## 手動更新");
                // A nonzero elapsedCounter means an update was already scheduled. Tapping again
                // within that wait only shows a spinner, and dismissRunnable is posted to run 1500
                // ms later.
                if (elapsedCounter != 0) {
                    Log.d("LiveBoard", "## " + waitSeconds + "秒内");
                    Handler handler = new Handler();
                    handler.postDelayed(dismissRunnable, 1500);

                    progressDialog = new ProgressDialog(KansenActivity.this);
                    progressDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();

                    WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
                    layoutParams.dimAmount = 0.1f;
                    progressDialog.getWindow().setAttributes(layoutParams);
                    return;
                }
                b_2.w(new StringBuilder("## wait_sec="), waitSeconds, "LiveBoard");
                if (waitSeconds > 0) {
                    Handler handler = new Handler();
                    // The product is computed in int before the cast, so waitSeconds must stay
                    // below about 2.1 million to avoid overflow. For example, 5 seconds becomes
                    // 5000 ms.
                    long delayMillis = (long) (waitSeconds * 1000);
                    handler.postDelayed(autoUpdateTask, delayMillis);
                    // Marks the wait as started, so taps until autoUpdateTask runs take the
                    // spinner branch.
                    elapsedCounter = 1;
                }

                // Captured before the update starts. A record that already ended while not live
                // keeps liveMode false.
                boolean ended = tree.endsWithResult();
                boolean oldLiveMode = liveMode;
                new UpdateTask().execute();
                if (ended && !oldLiveMode) {
                    liveMode = false;
                }
            }
        }
    }

}
