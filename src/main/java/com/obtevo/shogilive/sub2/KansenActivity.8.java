package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import java.util.Timer;
import util.FormatUtil;

/**
 * Screen that hosts the board view, comment views and optional AI and time graphs. It also acts as
 * click and touch listener for its own views.
 */
public class KansenActivity
extends YouTubeBaseActivity
implements View.OnClickListener,
View.OnTouchListener {
    public boolean liveMode;
    public int elapsedCounter;
    public long lastModified;
    public AiGameList aiChecker;
    public BoardView boardView;
    public ReplayController replayController;
    public TextView commentView;
    public KifuLoader kifuLoader;
    public TextView commentView2;
    public FrameLayout container;
    public LinearLayout rootLayout;
    public LinearLayout buttonLayout;
    public int buttonsHeight;
    public boolean aiGraphVisible;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public int commentHeight;
    public int gameId;
    public int commentHeight2;
    public int commentHeight1st;
    public int commentHeight1stNoSg;
    public boolean pendingFlag;
    public ImageButton firstImageButton;
    public ImageButton secondImageButton;
    public String language;
    public AnalysisView analysisView;
    public KansenActivity activity;
    public KansenActivity activityCopy;
    public boolean animating;
    public boolean timeGraphEnabled;
    public boolean useCustomFont;
    public boolean activeFlag;
    public boolean commentAfterMove;
    public final ShogiUpdater boardPosition;
    public final ShogiUpdater goteData;
    public final Kifu gameState;
    public Typeface customTypeface;
    public boolean menuFlag;
    public int timeGraphButtonHeight;
    public final boolean debugMode;
    public int aiGraphMode;
    public AlertDialog alertDialog;
    public int cycleCounter;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, R.string.menu_pref).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, 2, 0, R.string.button_contents).setIcon(android.R.drawable.ic_menu_gallery);
        menu.add(0, 3, 0, R.string.menu_game_info).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 4, 0, R.string.menu_game_record).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 5, 0, R.string.menu_comment).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 6, 0, R.string.menu_blog).setIcon(android.R.drawable.ic_menu_gallery);
        menu.add(0, 7, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, 8, 0, R.string.menu_device_info).setIcon(android.R.drawable.ic_menu_info_details);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.w("Kakinoki", "### === KansenActivity onDestroy ===");
        this.boardView.mediaPlayer.release();
        this.closeVideo();
        this.closeYouTube();
    }

    /**
     * Ids match those added in onCreateOptionsMenu; id 1 and unknown ids do nothing. Case 0 is
     * last, so it has no break. Every item reports as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                break;
            }
            case 8: {
                this.buildDeviceInfoDialog().show();
                break;
            }
            case 7: {
                AppPrefs.logScreen(this, "\u89b3\u6226\u30d8\u30eb\u30d7");
                Intent intent = new Intent((Context)this, HelpView.class);
                this.startActivity(intent);
                break;
            }
            case 6: {
                this.openBlog();
                break;
            }
            case 5: {
                this.buildCommentDialog().show();
                break;
            }
            case 4: {
                this.showGameRecord();
                break;
            }
            case 3: {
                this.createGameInfoDialog().show();
                break;
            }
            case 2: {
                Intent intent = new Intent((Context)this, MobileActivity.class);
                this.startActivity(intent);
                break;
            }
            case 0: {
                this.openSettings();
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        // Timers are cancelled and nulled because a cancelled java.util.Timer cannot take new
        // tasks, so onResume must create fresh ones. Flag 128 is FLAG_KEEP_SCREEN_ON, re-added in
        // onResume only when the preference asks for it.
        super.onPause();
        Log.w("Kakinoki", "### === KansenActivity onPause ===");
        BoardView boardView = this.boardView;
        Log.d("Kakinoki", "stopUpdateTimer");
        Timer timer = boardView.updateTimer;
        if (timer != null) {
            timer.cancel();
            boardView.updateTimer = null;
        }
        BoardView boardView2 = this.boardView;
        Log.d("Kakinoki", "stopReplayTimer");
        Timer timer2 = boardView2.replayTimer;
        if (timer2 != null) {
            timer2.cancel();
            boardView2.replayTimer = null;
        }
        this.getWindow().clearFlags(128);
        Log.d("Kakinoki", "clear FLAG_KEEP_SCREEN_ON");
        // Stores the current move number for this gameId so the position can be restored later.
        AppPrefs.saveLastMove(this.activity, this.gameId, this.gameState.moveNumber);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        Log.d("Kakinoki", "=== KansenActivity onRestart ===");
        // The font preference may have changed while stopped. The asset typeface is created once
        // and cached; turning the option off restores the default face.
        Context context = this.getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.useCustomFont = sharedPreferences.getBoolean(this.getApplicationContext().getString(R.string.pref_font_checkbox), false);
        if (this.useCustomFont) {
            if (this.customTypeface == null) {
                Log.d("Kakinoki", "*** tf == null");
                this.customTypeface = Typeface.createFromAsset(this.getAssets(), "ipag.ttf");
            }
            if (this.customTypeface != null) {
                this.commentView2.setTypeface(this.customTypeface);
            }
        } else {
            this.commentView2.setTypeface(Typeface.DEFAULT);
        }
        this.applyLayoutSettings();
        // elapsedCounter is reset after autoUpdate has run.
        this.autoUpdate();
        this.elapsedCounter = 0;
    }

    @Override
    public final void onResume() {
        // The speed preference defaults to 500 and becomes the board's tickInterval before the
        // timers are restarted below.
        super.onResume();
        Log.w("Kakinoki", "");
        Log.w("Kakinoki", "=== KansenActivity onResume ===");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int speed = sharedPreferences.getInt("pref_speed2", 500);
        this.boardView.tickInterval = speed;
        if (sharedPreferences.getBoolean("pref_unlock_checkbox", false)) {
            this.getWindow().addFlags(128);
            Log.d("Kakinoki", "FLAG_KEEP_SCREEN_ON");
        }
        this.pendingFlag = sharedPreferences.getBoolean("pref_touch_checkbox", true);
        this.animating = sharedPreferences.getBoolean("pref_manual_forward_chekbox", false);
        this.activeFlag = !sharedPreferences.getBoolean(this.getString(R.string.pref_shogi_mark_checkbox), false);
        this.timeGraphEnabled = sharedPreferences.getBoolean("pref_time_graph_checkbox", true);
        Log.w("Kakinoki", "## pref_time_graph_checkbox time_graph=" + this.timeGraphEnabled);
        // With the AI graph visible in mode 2, the comment view is sized by that mode. Otherwise
        // the current commentHeight2 is kept as the manual height for the layout in use, with or
        // without the time graph.
        if (this.aiGraphVisible && this.aiGraphMode == 2) {
            Log.w("Kakinoki", "onResume AI\u30b0\u30e9\u30d5\u3068\u30b3\u30e1\u30f3\u30c8\u3092\u8868\u793a");
            if (this.isTimeGraphTarget()) {
                this.setupTimeGraph();
            }
            this.setCommentViewSize(this.aiGraphMode, false);
        } else {
            if (this.isTimeGraphTarget()) {
                this.setupTimeGraph();
            }
            this.setCommentTextSize();
            if (!this.aiGraphVisible) {
                if (this.timeGraphEnabled) {
                    this.commentHeight1st = this.commentHeight2;
                    Log.w("Kakinoki", "### onResume \u624b\u52d5\u8a2d\u5b9a comment_height_1st=" + this.commentHeight1st);
                } else {
                    this.commentHeight1stNoSg = this.commentHeight2;
                    Log.w("Kakinoki", "### onResume \u624b\u52d5\u8a2d\u5b9a comment_height_1st_no_sg=" + this.commentHeight1stNoSg);
                }
            }
        }
        this.animating = sharedPreferences.getBoolean("pref_manual_forward_chekbox", false);
        this.commentAfterMove = sharedPreferences.getBoolean("pref_comment_after_chekbox", true);
        this.applyLayoutSettings();
        if (this.isAiEnabled()) {
            this.showAiRates();
            this.updateAI(1);
        } else {
            this.clearComments();
        }
        // When the next-time display is off, the elapsed seconds are zeroed so the board does not
        // draw a stale count.
        if (!this.isNextTimeEnabled()) {
            BoardView boardView2 = this.boardView;
            boardView2.nowSpendSec = 0L;
            boardView2.invalidate();
        }
        // Restarts the timers that onPause cancelled.
        this.boardView.startUpdateTimer();
        this.boardView.startReplayTimer();
        AppPrefs.applySettings(this);
        this.timeGraphEnabled = sharedPreferences.getBoolean("pref_time_graph_checkbox", true);
        Log.w("Kakinoki", "### pref_time_graph_checkbox time_graph=" + this.timeGraphEnabled);
        int adjust = sharedPreferences.getInt("pref_comment_height", 0);
        androidx.activity.b_2.t("### pref_comment_height adjust=", adjust, "Kakinoki");
        // Automatic sizing is skipped in AI graph mode 2, which was already sized above. After it
        // runs, commentHeight takes the stored adjustment.
        if ((!this.aiGraphVisible || this.aiGraphMode != 2) && this.checkAutoSetting()) {
            Log.d("Kakinoki", "onResumet \u306e\u6700\u5f8c\u306b setCommentViewSizeSub \u5b9f\u884c");
            this.setCommentViewSizeSub(0, true);
            this.commentHeight = adjust;
        }
        // Hiding and then showing the graph rebuilds it, so it picks up the settings read above.
        if (this.aiGraphVisible) {
            if (this.checkAutoSetting()) {
                this.hideAiGraph();
                this.showAiGraph();
            } else {
                this.hideAiGraph();
                this.showAiGraph();
            }
        }
        this.boardView.invalidate();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.w("Kakinoki", "");
        Log.d("Kakinoki", "=== KansenActivity onStart ===");
        Context context = this.getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a string, and parseInt throws if it is not numeric. "0"
        // turns live mode off. Any other value turns it on only while the game has no result, so a
        // finished game leaves liveMode as it was.
        int update = Integer.parseInt(sharedPreferences.getString("pref_auto_update", "1"));
        androidx.activity.b_2.t("## update=", update, "Kakinoki");
        if (update == 0) {
            this.liveMode = false;
            return;
        }
        if (!this.gameState.endsWithResult()) {
            this.liveMode = true;
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching either overlay image removes it from the container. The shown flags keep a
        // second touch from removing it again. Every touch is consumed.
        if (view == this.boardView.rightImageView) {
            Log.d("Kakinoki", "# rightImagedView onTouch  ");
            BoardView boardView = this.boardView;
            if (boardView.rightImageShown) {
                boardView.activity.container.removeView(boardView.rightImageView);
                boardView.rightImageShown = false;
            }
        }
        if (view == this.boardView.leftImageView) {
            Log.d("Kakinoki", "# leftImagedView onTouch  ");
            BoardView boardView = this.boardView;
            if (boardView.leftImageShown) {
                boardView.activity.container.removeView(boardView.leftImageView);
                boardView.leftImageShown = false;
            }
        }
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        Log.d("Kakinoki", "=== onWindowFocusChanged ===");
        // View heights are only known after layout, so the buttons height is read here. If manual
        // sizing is in effect and the time graph setup earlier saw a zero button height, it is run
        // again now that layout is done.
        super.onWindowFocusChanged(hasFocus);
        View buttons = (LinearLayout) this.buttonLayout.findViewById(R.id.buttons);
        if (buttons != null) {
            this.buttonsHeight = buttons.getHeight();
            if (!this.checkAutoSetting() && this.timeGraphButtonHeight == 0) {
                Log.w("Kakinoki", "# timeGraphSetupButtonH == 0 \u3067 timeGraphSetup() \u518d\u5b9f\u884c");
                this.setupTimeGraph();
            }
        }
    }

    /**
     * A FrameLayout draws later children over earlier ones, so the analysis view appears on top of
     * what the container already holds.
     */
    public final void addAnalysisView() {
        AnalysisView analysisView;
        this.analysisView = analysisView = new AnalysisView(this);
        this.container.addView((View)analysisView);
    }

    public final AlertDialog createGameInfoDialog() {
        Log.w("Kakinoki", "--- gameInfoDialog ---\n");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_game_info3, null);
        TextView textView = (TextView) view.findViewById(R.id.dialog_view_sente);
        TextView textView2 = (TextView) view.findViewById(R.id.dialog_view_gote);
        TextView textView3 = (TextView) view.findViewById(R.id.dialog_view_date);
        TextView textView4 = (TextView) view.findViewById(R.id.dialog_view_kisen);
        TextView textView5 = (TextView) view.findViewById(R.id.dialog_view_place);
        TextView textView6 = (TextView) view.findViewById(R.id.dialog_view_time_limit);
        TextView textView7 = (TextView) view.findViewById(R.id.dialog_view_nokori);
        TextView textView8 = (TextView) view.findViewById(R.id.dialog_view_senkei);
        boolean english = AppPrefs.isEnglish;
        Kifu kifu = this.gameState;
        if (!english) {
            LogHelper.appendToView(new StringBuilder("\u6226\u578b\uff1a"), kifu.siteName, textView8);
        } else {
            LogHelper.appendToView(new StringBuilder("Opening: "), kifu.siteName, textView8);
        }
        // Time values are in minutes: 360 shows as 6 hours, 90 as 1 hour 30 minutes. Remaining
        // time defaults to the limit minus resultCodeA or resultCodeB. Over the limit gives a
        // negative value, and both /60 and %60 then come out negative: -90 gives -1 and -30.
        int timeLimit = kifu.handicapA;
        int senteLeft = timeLimit - kifu.resultCodeA;
        int goteLeft = timeLimit - kifu.resultCodeB;
        // When the record carries per-move weights, remaining time is recomputed from them up to
        // the current move instead of using the stored totals.
        if (kifu.hasWeightedNode()) {
            KifuMove kifuMove = kifu.getNode(kifu.moveNumber);
            if (kifuMove != null) {
                int current = kifu.sumMoveWeights(kifuMove);
                int moveNumber = kifu.moveNumber;
                KifuMove previousMove;
                int previous;
                if (moveNumber > 0 && (previousMove = kifu.getNode(moveNumber - 1)) != null) {
                    previous = kifu.sumMoveWeights(previousMove);
                } else {
                    // At move 0, or when the previous node is missing, that side is treated as
                    // having used no time.
                    previous = 0;
                }
                // on an even move number the current move is gote's
                if ((kifu.moveNumber & 1) == 0) {
                    int swap = previous;
                    previous = current;
                    current = swap;
                }
                int limit = kifu.handicapA;
                // The weight sums are divided by 60 to match the minute-based limit, and integer
                // division drops the remainder. With limit 360 and a sum of 7290, 7290/60 = 121,
                // leaving 239, shown as 3 hours 59 minutes.
                senteLeft = limit - current / 60;
                goteLeft = limit - previous / 60;
            }
        }
        Log.w("Kakinoki", "### sente_score=" + kifu.startPosition);
        Log.w("Kakinoki", "### gote_score=" + kifu.endPosition);
        if (!AppPrefs.isEnglish) {
            // There are three header styles: modified records, handicap games
            // (boardPosition.handicap > 0), and normal games. Normal games append the score only
            // while the game has no result and the score is non-empty.
            if (kifu.modified) {
                textView.setText("\u5bfe\u5c40\u8005\uff11\uff1a" + kifu.annotationR);
                LogHelper.appendToView(new StringBuilder("\u5bfe\u5c40\u8005\uff12\uff1a"), kifu.annotationS, textView2);
            } else if (this.boardPosition.handicap > 0) {
                textView.setText("\u4e0b\u624b\uff1a" + kifu.annotationR);
                LogHelper.appendToView(new StringBuilder("\u4e0a\u624b\uff1a"), kifu.annotationS, textView2);
            } else {
                String senteScore;
                if (!kifu.endsWithResult() && (senteScore = kifu.startPosition) != null && !senteScore.isEmpty()) {
                    textView.setText("\u5148\u624b\uff1a" + kifu.annotationR + "\uff08" + kifu.startPosition + "\uff09");
                } else {
                    LogHelper.appendToView(new StringBuilder("\u5148\u624b\uff1a"), kifu.annotationR, textView);
                }
                String goteScore;
                if (!kifu.endsWithResult() && (goteScore = kifu.endPosition) != null && !goteScore.isEmpty()) {
                    textView2.setText("\u5f8c\u624b\uff1a" + kifu.annotationS + "\uff08" + kifu.endPosition + "\uff09");
                } else {
                    LogHelper.appendToView(new StringBuilder("\u5f8c\u624b\uff1a"), kifu.annotationS, textView2);
                }
            }
            textView3.setText("\u958b\u59cb\u65e5\u6642\uff1a" + kifu.gameTitle);
            textView4.setText("\u68cb\u6226\uff1a" + kifu.whitePlayer);
            LogHelper.appendToView(new StringBuilder("\u5834\u6240\uff1a"), kifu.eventName, textView5);
            if (kifu.handicapA % 60 == 0) {
                textView6.setText("\u6301\u3061\u6642\u9593\uff1a" + kifu.handicapA / 60 + "\u6642\u9593");
            } else {
                textView6.setText("\u6301\u3061\u6642\u9593\uff1a" + kifu.handicapA / 60 + "\u6642\u9593" + kifu.handicapA % 60 + "\u5206");
            }
            String senteText = FormatUtil.appendNumber(new StringBuilder().append(senteLeft / 60).append("\u6642\u9593"), senteLeft % 60, "\u5206");
            String goteText = FormatUtil.appendNumber(new StringBuilder().append(goteLeft / 60).append("\u6642\u9593"), goteLeft % 60, "\u5206");
            StringBuilder builder = new StringBuilder("\u6b8b\u308a\u6642\u9593\uff1a");
            FormatUtil.appendAll(builder, kifu.moveCount, "\u624b \u5148\u624b\uff1a", senteText, "\u3001\u5f8c\u624b\uff1a");
            textView7.setText(builder.append(goteText).toString());
            // With weights present, the move count shown is the current moveNumber, not the total
            // moveCount, so it matches the recomputed times.
            if (kifu.hasWeightedNode()) {
                StringBuilder builder1 = new StringBuilder("\u6b8b\u308a\u6642\u9593\uff1a");
                FormatUtil.appendAll(builder1, kifu.moveNumber, "\u624b \u5148\u624b\uff1a", senteText, "\u3001\u5f8c\u624b\uff1a");
                LogHelper.appendToView(builder1, goteText, textView7);
            }
        } else {
            textView.setText("Black: " + AppPrefs.translate(kifu.blackPlayer + kifu.annotationV) + " / " + kifu.annotationR);
            textView2.setText("White: " + AppPrefs.translate(kifu.annotationU + kifu.annotationW) + " / " + kifu.annotationS);
            textView3.setText("Start: " + kifu.gameTitle);
            textView4.setText("Tournament: " + kifu.whitePlayer);
            LogHelper.appendToView(new StringBuilder("Place: "), kifu.eventName, textView5);
            if (kifu.handicapA % 60 == 0) {
                textView6.setText("Time Limit: " + kifu.handicapA / 60 + " hour");
            } else {
                textView6.setText("Time Limit: " + kifu.handicapA / 60 + " hour " + kifu.handicapA % 60 + " minute");
            }
            String senteText = FormatUtil.appendNumber(new StringBuilder().append(senteLeft / 60).append(" hour "), senteLeft % 60, " minute");
            String goteText = FormatUtil.appendNumber(new StringBuilder().append(goteLeft / 60).append(" hour "), goteLeft % 60, " minute");
            StringBuilder builder = new StringBuilder("Time left: ");
            FormatUtil.appendAll(builder, kifu.moveCount, " moves Black:", senteText, ", White:");
            textView7.setText(builder.append(goteText).toString());
            if (kifu.hasWeightedNode()) {
                StringBuilder builder1 = new StringBuilder("Time left: ");
                FormatUtil.appendAll(builder1, kifu.moveNumber, " moves Black:", senteText, ", White:");
                LogHelper.appendToView(builder1, goteText, textView7);
            }
        }
        com.android.billingclient.api.w_2 playerImageInfo = new com.android.billingclient.api.w_2(3);
        // A load failure is only logged; the path lookups below still run on the same object.
        try {
            playerImageInfo.m(this.activity);
        } catch (Exception exception) {
            androidx.activity.b_2.s(exception, "*** gameInfoDialog playerImageInfo.load ", "Kakinoki");
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewLeft);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.imageViewRight);
        AssetManager assetManager = this.getResources().getAssets();
        // The left image and caption use the second player's fields (the ones the White line
        // uses); the right image uses the first player's.
        String leftPath = playerImageInfo.e(kifu.annotationU, kifu.annotationW, kifu.whitePlayer, true);
        Log.d("Kakinoki", "### getImagePath left_path=" + leftPath);
        TextView leftText = (TextView) view.findViewById(R.id.textViewLeft);
        // Tries the @2x asset first. BitmapFactory.decodeStream returns null for undecodable data,
        // so the getWidth calls throw into the catch just as a missing file does. The plain .jpg
        // is scaled 2x to match the @2x size. If both fail, the caption is blanked and the break
        // skips the caption text.
        leftImage: {
            try {
                imageView.setImageBitmap(BitmapFactory.decodeStream(assetManager.open(leftPath + "@2x.jpg")));
            } catch (Exception exception) {
                androidx.activity.b_2.B(exception, "*** getImagePath Exception ", "Kakinoki");
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(assetManager.open(leftPath + ".jpg"));
                    bitmap.getWidth();
                    bitmap.getHeight();
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true));
                } catch (Exception exception2) {
                    Log.e("Kakinoki", "*** getImagePath Exception " + exception2);
                    leftText.setText("");
                    break leftImage;
                }
            }
            if (kifu.modified) {
                LogHelper.appendToView(new StringBuilder("").append(kifu.annotationU).append(kifu.annotationW), kifu.goteLabel, leftText);
            } else {
                LogHelper.appendToView(new StringBuilder("\u2616"), kifu.annotationS, leftText);
            }
        }
        TextView rightText = (TextView) view.findViewById(R.id.textViewRight);
        String rightPath = playerImageInfo.e(kifu.blackPlayer, kifu.annotationV, kifu.whitePlayer, false);
        androidx.activity.b_2.u("### getImagePath right_path=", rightPath, "Kakinoki");
        // Same two-step fallback as the left image, for the first player.
        rightImage: {
            try {
                imageView2.setImageBitmap(BitmapFactory.decodeStream(assetManager.open(rightPath + "@2x.jpg")));
            } catch (Exception exception) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(assetManager.open(rightPath + ".jpg"));
                    bitmap.getWidth();
                    bitmap.getHeight();
                    imageView2.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true));
                } catch (Exception exception3) {
                    Log.e("Kakinoki", "*** getImagePath Exception " + exception3);
                    rightText.setText("");
                    break rightImage;
                }
            }
            if (kifu.modified) {
                LogHelper.appendToView(new StringBuilder("").append(kifu.blackPlayer).append(kifu.annotationV), kifu.senteLabel, rightText);
            } else {
                LogHelper.appendToView(new StringBuilder("\u2617"), kifu.annotationR, rightText);
            }
        }
        // The OK listener is empty because an AlertDialog button already dismisses the dialog.
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                .setTitle(R.string.dialog_game_info_title).setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
    }
}
