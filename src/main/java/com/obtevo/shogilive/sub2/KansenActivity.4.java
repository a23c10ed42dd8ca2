package com.obtevo.shogilive.sub2;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Extends YouTubeBaseActivity so it can host the YouTube player view. The many boolean flags
 * describe the screen and pick hard-coded layout sizes below.
 */
public class KansenActivity extends YouTubeBaseActivity implements View.OnClickListener, View.OnTouchListener {

    public AlertDialog dialog;
    public boolean isMeijin;

    public int gameId;
    public AiGameList aiChecker;
    /**
     * Both paths also require gameId to be in aiChecker. The isMeijin path parses pref_ai as an
     * int (default "1"), and a non-numeric value throws. The other path reads through the activity
     * field, which must be assigned before this call.
     */
    public final boolean isAiEnabled() {
        if (isMeijin) {
            return Integer.parseInt(
                    PreferenceManager.getDefaultSharedPreferences(this).getString("pref_ai", "1"))
                    >= 1 && aiChecker.contains(gameId);
        } else {
            return ShogiLiveHelper.getAiMode(activity) >= 1 && aiChecker.contains(gameId);
        }
    }

    public final boolean isNextTimeEnabled() {
        if (isMeijin) {
            // The key is read exactly as spelled. Renaming it would lose values already saved
            // under it.
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_next_time_chekbox", true)
                    && aiChecker.contains(gameId);
        } else {
            return ShogiLiveHelper.isNextTimeCheckboxOn(activity)
                    && aiChecker.contains(gameId);
        }
    }

    public FrameLayout container;
    public KansenActivity activity;
    public boolean flag1080;
    public boolean flagF0;
    public boolean flagD0;

    public boolean isW800Dpi240;
    public boolean flagW0;
    public boolean hasTimeLimit;
    public boolean isW580;
    public boolean isAquos;
    public boolean fhd400Flag;
    public boolean fhd420Flag;
    public boolean fhd540Flag;
    public boolean fhd240Flag;
    public boolean fhd360Flag;
    public boolean bbb100Flag;
    public boolean excludedFlag;
    public boolean galaxyNoteFlag;
    public boolean eml129Flag;
    public boolean isStrange810;
    public boolean fhdFlag;
    public boolean flagY0;
    public boolean flagC0;
    public boolean flagU0;
    public boolean dellFlag;
    public boolean isW810Dpi315;
    public boolean isW480Or500;
    public boolean isNexus6;
    public boolean isFhdFamily;

    public boolean autoSearch;
    public boolean englishLocale;
    public boolean flag1057;
    public boolean flag1100;
    public boolean flag1186;
    public boolean flag1430;

    public LinearLayout leftPanel;
    public LinearLayout buttonLayout;

    public TextView commentView2;
    public ScrollView commentScroll2;
    public TextView dateView;
    public int commentY;
    public int commentHeight2;
    public int timeGraphButtonHeight;
    public boolean autoPauseFlag;
    public long lastUpdateMillis;

    public boolean timeGraphEnabled;
    public int screenHeight;
    public String kifUrl;
    public boolean isCached;

    public ReplayController fileCache;
    public BookMarkList boardState;

    public final Kifu gameState;
    public AiData aiController;
    public KifuStats kifuStats;
    public Button updateButton;

    public final void setupTimeGraph() {
        Log.d("Kakinoki", "# === timeGraphSetup ===");
        int h;

        // Returns without touching the layout when this screen is not a time-graph target.
        if (isTimeGraphTarget()) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            timeGraphEnabled = sharedPreferences.getBoolean("pref_time_graph_checkbox", true);

            if (buttonLayout != null) {
                // A height of 0 below means the view has not been laid out yet. The measured
                // heights are only recorded and logged.
                buttonLayout.getY();
                if (updateButton != null) {
                    float f1 = updateButton.getHeight();
                    timeGraphButtonHeight = (int) f1;
                    Log.d("Kakinoki", "# timeGraphSetupButtonH=" + f1);
                }

                LinearLayout buttons = (LinearLayout) buttonLayout.findViewById(R.id.buttons);
                if (buttons != null) {
                    h = buttons.getHeight();
                    if (h == 0) {
                        Log.d("Kakinoki", "*** buttons 高さ=" + h);

                    } else {
                        Log.d("Kakinoki", "# buttons 高さ=" + h);

                    }
                }
            } else {
                Log.d("Kakinoki", "* replayLayout = null");
            }

            // The first matching flag wins, so the order of this chain decides the layout on
            // devices that have several flags set. Both chains must keep the same order. If no
            // flag matches, or flagC0 matches, the comment layout is left as it was.
            if (timeGraphEnabled) {
                if (isW810Dpi315) {
                    Log.d("Kakinoki", "## time_graph w810_dpi315_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(775, false, 500);
                } else if (isStrange810) {
                    Log.d("Kakinoki", "## time_graph strange_810_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(822, false, 350);
                } else if (flag1430) {
                    timeGraphSetupSub(1430, false, 800);
                } else if (englishLocale) {
                    timeGraphSetupSub(1415, false, 325);
                } else if (autoSearch) {

                    timeGraphSetupSub(1450, false, 400);
                } else if (flagY0) {
                    // Grows the comment by however much the screen is taller than 2560. For
                    // example, screenHeight 2880 gives 550+320=870, or 880 on a Nexus 6.
                    int oom_h = 550;
                    if (isNexus6) {
                        oom_h = 560;
                    }
                    if (screenHeight > 2560) {
                        oom_h += screenHeight - 2560;
                    }
                    Log.d("Kakinoki", "# oom_h=" + oom_h);
                    timeGraphSetupSub(1376, false, oom_h);
                } else if (flagU0) {
                    Log.d("Kakinoki", "## time_graph nexus7_2013_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(1180, false, 430);
                } else if (flag1100) {
                    timeGraphSetupSub(1178, false, 1000);
                } else if (flag1080) {
                    timeGraphSetupSub(1178, false, 390);
                } else if (flag1186) {
                    timeGraphSetupSub(1186, false, 490);
                } else if (fhd360Flag) {
                    Log.d("Kakinoki", "## time_graph fhd360_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(1121, false, 415);
                } else if (bbb100Flag) {
                    Log.d("Kakinoki", "## time_graph bbb100_flg=" + timeGraphEnabled);
                    timeGraphSetupSub(1115, false, 320);
                } else if (fhd420Flag) {
                    Log.d("Kakinoki", "## time_graph fhd420_flg=" + timeGraphEnabled);
                    timeGraphSetupSub(1115, false, 420);
                } else if (fhd400Flag) {
                    Log.d("Kakinoki", "## time_graph fhd400_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(1060, false, 400);
                } else if (fhd540Flag) {
                    Log.d("Kakinoki", "## time_graph fhd540_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(1028, false, 398);
                } else if (fhd240Flag) {
                    Log.d("Kakinoki", "## time_graph fhd240_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(1110, false, 280);
                } else if (flag1057) {
                    timeGraphSetupSub(1057, false, 545);
                } else if (eml129Flag) {
                    Log.d("Kakinoki", "## eml_l29_flg time_graph=" + timeGraphEnabled);
                    timeGraphSetupSub(1032, false, screenHeight - 1400);
                } else if (fhdFlag) {
                    Log.d("Kakinoki", "## fhd_flg time_graph=" + timeGraphEnabled);
                    timeGraphSetupSub(1028, false, 435);
                } else if (isW800Dpi240) {
                    Log.d("Kakinoki", "## time_graph w800_240_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(780, false, 240);
                } else if (flagF0) {
                    timeGraphSetupSub(780, false, 278);
                } else if (flagD0) {
                    timeGraphSetupSub(770, false, 320);
                } else if (isW580) {
                    timeGraphSetupSub(600, false, 380);
                } else if (hasTimeLimit) {
                    timeGraphSetupSub(698, false, 280);
                } else if (flagW0) {
                    timeGraphSetupSub(699, false, 366);
                } else if (flagC0) {
                    Log.e("Kakinoki", "*** 対象外");
                } else if (isAquos) {
                    timeGraphSetupSub(548, false, 189);
                } else if (isCached) {
                    Log.d("Kakinoki", "w500_flg");
                    timeGraphSetupSub(490, false, 173);
                } else if (isW480Or500) {
                    Log.d("Kakinoki", "w480_flg");
                    timeGraphSetupSub(477, false, 173);
                }
            } else {// ！timeGraphEnabled
                if (isW810Dpi315) {
                    Log.d("Kakinoki", "## time_graph w810_dpi315_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(710, false, 580);
                } else if (isStrange810) {
                    Log.d("Kakinoki", "## time_graph strange_810_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(758, false, 396);
                } else if (flag1430) {
                    timeGraphSetupSub(1340, false, 870);
                } else if (englishLocale) {
                    timeGraphSetupSub(1305, false, 426);
                } else if (autoSearch) {
                    timeGraphSetupSub(1320, false, 480);
                } else if (flagY0) {
                    // At exactly 2560 both formulas give 700 (2560-1860), so the height changes
                    // smoothly as screenHeight grows. For example, 2880 gives 1020.
                    h = 700;
                    if (screenHeight > 2560)
                        h = screenHeight - 1860;
                    timeGraphSetupSub(1250, false, h);
                } else if (flagU0) {
                    timeGraphSetupSub(1090, false, 520);
                } else if (flag1100) {
                    timeGraphSetupSub(1100, false, 1000);
                } else if (flag1080) {
                    timeGraphSetupSub(1080, false, 500);
                } else if (flag1186) {
                    timeGraphSetupSub(1090, false, 600);
                } else if (fhd360Flag) {
                    Log.d("Kakinoki", "## time_graph fhd360_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(1027, false, 504);
                } else if (bbb100Flag) {
                    Log.d("Kakinoki", "## time_graph bbb100_flg=" + timeGraphEnabled);
                    timeGraphSetupSub(1024, false, 410);
                } else if (fhd420Flag) {
                    Log.d("Kakinoki", "## time_graph fhd420_flg=" + timeGraphEnabled);
                    timeGraphSetupSub(1024, false, 510);
                } else if (fhd400Flag) {
                    Log.d("Kakinoki", "## time_graph fhd400_flg=" + timeGraphEnabled);
                    timeGraphSetupSub(970, false, 500);
                } else if (fhd540Flag) {
                    Log.d("Kakinoki", "## time_graph fhd540_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(946, false, 475);
                } else if (fhd240Flag) {
                    Log.d("Kakinoki", "## time_graph fhd240_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(1020, false, 340);
                } else if (flag1057) {
                    timeGraphSetupSub(970, false, 635);
                } else if (eml129Flag) {
                    Log.d("Kakinoki", "## eml_l29_flg time_graph =" + timeGraphEnabled);
                    timeGraphSetupSub(940, false, screenHeight - 1296);
                } else if (fhdFlag) {
                    Log.d("Kakinoki", "## fhd_flg time_graph=" + timeGraphEnabled);
                    timeGraphSetupSub(940, false, 520);
                } else if (isW800Dpi240) {
                    Log.d("Kakinoki", "## time_graph w800_240_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(720, false, 310);
                } else if (flagF0) {
                    timeGraphSetupSub(715, false, 336);
                } else if (flagD0) {
                    timeGraphSetupSub(705, false, 380);
                } else if (isW580) {
                    timeGraphSetupSub(550, false, 430);
                } else if (this.hasTimeLimit) {
                    timeGraphSetupSub(637, false, 335);
                } else if (flagW0) {
                    timeGraphSetupSub(639, false, 420);
                } else if (flagC0) {
                    Log.e("Kakinoki", "*** 対象外");
                } else if (isAquos) {
                    timeGraphSetupSub(485, false, 250);
                } else if (isCached) {
                    Log.d("Kakinoki", "w500_flg");
                    timeGraphSetupSub(438, false, 223);
                } else if (isW480Or500) {
                    Log.d("Kakinoki", "w480_flg");
                    timeGraphSetupSub(428, false, 223);
                }
            }
        }
    }

    /**
     * Places the comment area. h1 is the height of the spacer view1 above it, so it acts as the
     * comment's Y offset, and h2 is the height of commentScroll2. Unless no_adjust is true, the
     * saved pref_comment_height minus 50 is added to h2 and the saved pref_comment_y is added to
     * h1. For example, h2=400 with pref_comment_height=80 gives 430, and with the default of 0 it
     * gives 350. Both values are clamped to at least 10, so negative inputs such as
     * screenHeight-1400 on a short screen still give a visible area.
     */
    public final void timeGraphSetupSub(int h1, boolean no_adjust, int h2) {
        Log.d("Kakinoki", "# === timeGraphSetupSub === h1=" + h1 + " h2=" + h2 + " no_adjust=" + no_adjust);

        int h;

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        h = sharedPreferences.getInt("pref_comment_height", 0);
        h -= 50;
        Log.d("Kakinoki", "## adjust_h=" + h);
        if (no_adjust == false)
            h2 += h;
        if (h2 < 10)
            h2 = 10;

        h = sharedPreferences.getInt("pref_comment_y", 0);
        Log.d("Kakinoki", "## adjust_y=" + h);

        if (no_adjust == false)
            h1 += h;

        if (h1 < 10)
            h1 = 10;

        commentY = h1;
        commentHeight2 = h2;

        Log.w("Kakinoki", "### コメント Y comment_y=" + commentY);
        Log.w("Kakinoki", "### コメント高さ comment_height=" + commentHeight2);

        View view = leftPanel.findViewById(R.id.view1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h1);
        view.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h2);
        commentScroll2.setLayoutParams(layoutParams);
        // Copies the params just set, keeping MATCH_PARENT x h2, and adds 6-pixel side margins.
        // Setting the margins without this copy would keep the previous width and height.
        ViewGroup.MarginLayoutParams lmp2 = new LinearLayout.LayoutParams(commentScroll2 // 左右に6ドットのマージン
                .getLayoutParams());

        lmp2.setMargins(6, 0, 6, 0);
        commentScroll2.setLayoutParams(lmp2);
    }

    /**
     * Throttles AI rating requests. interval is in whole seconds (integer division). The window is
     * 90 s by default, 67 s for pref_auto_update 2 and 45 s for 3, and any other value keeps 90.
     */
    public final void updateAI(final int mode) {
        long interval;
        long now = System.currentTimeMillis(); // 現在時刻取得
        interval = (now - lastUpdateMillis) / 1000;
        int sec = 90;
        Log.d("Kakinoki", "## updateAI mode=" + mode + " 前回から " + interval + "秒");

        // With no branches and a rating already present for the current move, no request is made
        // regardless of elapsed time. A rating below 0 means none is stored.
        if (gameState.countBranches() == 0 && aiController.getRate(gameState.moveNumber) >= 0) {
            Log.d("Kakinoki", "### 棋譜0手で、評価あるので受信不要");
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        int update = Integer.parseInt((sharedPreferences.getString("pref_auto_update", "1")));
        if (update == 2) {
            sec = 67;
        } else if (update == 3) {
            sec = 45;
        }

        if (interval <= sec) {
            // Inside the window, an existing rating skips the request, but the tablet kifu may
            // still be refreshed.
            if (aiController.getRate(gameState.moveNumber) >= 0) { // 評価あり
                Log.d("Kakinoki", "** 評価値あり、前回から" + sec + "秒以下、取得しない");
                if (isNextTimeEnabled())
                    updateTabletKifu();
                return;
            }

            if (gameState.moveNumber > 0) {
                KifuNode n = gameState.getNode(gameState.moveNumber);
                // A node with from == 1 and to < 11 is treated as the game's end. The request is
                // skipped if the move before it already has a rating.
                if (n != null && n.from == 1 && n.to < 11) {
                    // 終局
                    if (aiController.getRate(gameState.moveNumber - 1) >= 0) { // 評価あり
                        Log.d("Kakinoki", "** 終局、評価値あり、前回から90秒以下、取得しない");
                        return;
                    }
                }
            }
        }

        // Recorded before the task runs, so a failed request still starts a new throttle window.
        lastUpdateMillis = now;
        try {
            new HttpAITask().execute();
        } catch (Exception e) {
            MiscUtils.logError(e, "*** updateAI ", "Kakinoki");
        }
    }

    public final void updateGameList() {
        Log.d("Kakinoki", "### KansenActivity updateGameList--- ");
        try {
            // A non-null kifUrl selects the Meijin game-list source.
            if (kifUrl != null) {
                new MeijinHttpGameListTask().execute();
            } else {
                new HttpGameListTask().execute();
            }
        } catch (Exception e) {
            MiscUtils.logError(e, "*** updateGameList ", "Kakinoki");
        }
    }

    public final void updateTabletKifu() {
        Log.d("Kakinoki", "### updateTabletKifu --- ");
        String updatePref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("pref_auto_update", "1");
        int update_i = Integer.parseInt(updatePref);
        Log.d("Kakinoki", "### update=" + update_i);
        // Preference value "0" turns automatic updating off. A non-numeric value throws
        // NumberFormatException.
        if (update_i == 0) {
            Log.d("Kakinoki", "* 自動更新設定でない");
            return;
        }
        // A finished game, a position that is not the latest, or move 0 never triggers a fetch.
        if (this.gameState.endsWithResult()) {
            Log.d("Kakinoki", "* 終局している ");
            return;
        } else if (this.gameState.isGameOver() || this.gameState.moveNumber == 0) {
            Log.d("Kakinoki", "* 最新の局面でない ");
            return;
        }

        // Only kifu that carry move times are polled. Otherwise the method just logs and returns.
        if (this.gameState.hasWeightedNode()) {
            int t = 0;
            KifuNode n = gameState.getNode(gameState.moveNumber);
            if (n != null) {
                KifuNode n2 = gameState.getNode(gameState.moveNumber - 1);
                if (n2 != null)
                    t = gameState.sumMoveWeights(n2);
                // Stops polling once the summed move weights up to the previous move reach
                // handicapA*60. For example, handicapA=360 gives a limit of 21600. The check is
                // skipped when the current node is missing.
                int l = gameState.handicapA * 60;
                if (t >= l) {
                    Log.d("Kakinoki", "*、秒読み ");
                    return;
                }
            }
            // The tablet kifu is only fetched when it lags behind the mobile one. If it is ahead,
            // nothing is fetched.
            if (this.kifuStats.maxMoveNum > this.gameState.moveNumber) {
                Log.w("Kakinoki", "*タブレットがモバイルより進んでいる tablet=" + this.kifuStats.maxMoveNum
                        + " モバイル=" + this.gameState.moveNumber);
                return;
            } else if (this.kifuStats.maxMoveNum >= this.gameState.moveNumber) {
                // ２日制１日目の18時台は手数が同じでも取得する
                boolean firstDayAt18 = false;
                try {
                    if (this.gameState.gameTitle.contains("竜王戦七番")
                            || this.gameState.gameTitle.contains("名人戦七番")
                            || this.gameState.gameTitle.contains("王位戦七番")
                            || this.gameState.gameTitle.contains("王将戦七番")) {

                        Date date = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                        String strDate = sdf.format(date);
                        Log.d("Kakinoki", "Now=" + strDate);

                        sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                        String day_str = sdf.format(date);
                        Log.d("Kakinoki", "day_str=" + day_str);

                        Log.d("Kakinoki", "kifu.date=" + gameState.date);
                        // gameState.date must contain today's Tokyo date in yyyy/MM/dd form for
                        // this to count as the first day.
                        if (gameState.date.contains(day_str)) {
                            Log.d("Kakinoki", "### ２日制１日目 kifu.date=" + gameState.date);
                            sdf = new SimpleDateFormat("HH", Locale.JAPAN);
                            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                            strDate = sdf.format(date);

                            int hh = Integer.parseInt(strDate);
                            Log.d("Kakinoki", "hh=" + hh);
                            if (hh == 18) {
                                firstDayAt18 = true;
                            }
                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d("Kakinoki", "*** Exception " + ex);
                }

                if (!firstDayAt18) {
                    Log.d("Kakinoki", "*タブレット手数がモバイルと同じ tablet=" + this.kifuStats.maxMoveNum
                            + " モバイル=" + this.gameState.moveNumber);
                    onTabletKifuUnchanged();
                    return;
                }

            }
            try {
                HttpTabletKifuTask task = new HttpTabletKifuTask(activity, gameId);
                task.execute();
            } catch (Exception e) {
                Log.d("Kakinoki", "*** updateTabletList " + e);
                e.printStackTrace();
            }
        } else {
            Log.d("Kakinoki", "* 棋譜に時間なし");
        }

    }

    /**
     * Height of the visible window frame in pixels, which leaves out areas such as the status bar
     * that cover the window.
     */
    public final int getVisibleHeight() {
        Rect rect = new Rect();
        Window window = getWindow();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        int height = rect.bottom - rect.top;
        Log.d("Kakinoki", "DecorView 高さ=" + (rect.bottom - rect.top));
        return height;
    }

    /**
     * Order matters here too. The five flags checked first return true before the screenHeight <
     * 800 and excludedFlag exclusions can apply. flagF0 and flagD0 are checked before isFhdFamily,
     * so they win when both are set.
     */
    public final boolean isTimeGraphTarget() {
        if (isW800Dpi240) {
            Log.d("Kakinoki", "### w800_240_flg");
            return true;
        }
        if (isStrange810 || isW810Dpi315 || flagY0 || isCached)
            return true;
        if (screenHeight < 800 || excludedFlag) {
            Log.d("Kakinoki", "display_height= " + screenHeight + " 対象外");
            return false;
        }
        if (flagU0) {
            return true;
        } else if (flag1186) {
            return true;
        } else if (flag1057) {
            return true;
        } else if (fhdFlag) {
            return true;
        } else if (galaxyNoteFlag) {
            Log.d("Kakinoki", "TimeGraph galaxy_note_flg 対象");
            return true;
        } else if (flagC0) {
            Log.d("Kakinoki", "TimeGraph tablet1_flg 対象外");
            return false;
        } else if (flagF0) {
            return true;
        } else if (flagD0) {
            return true;
        } else if (isFhdFamily) {
            Log.d("Kakinoki", "TimeGraph w800_flg 対象外");
            return false;
        } else if (hasTimeLimit) {
            return true;
        } else if (flagW0) {
            return true;
        } else if (isAquos) {
            return true;
        } else if (dellFlag) {
            Log.d("Kakinoki", "TimeGraph dell_flg 対象外");
            return false;
        } else if (isW480Or500) {
            return true;
        } else
            Log.d("Kakinoki", "TimeGraph その他 対象外");
        return false;
    }

}
