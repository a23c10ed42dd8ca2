package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import com.google.android.youtube.player.YouTubeBaseActivity;

import video.VideoPlayer;
import youtube.YoutubePlayer;
import youtubeplayer.YoutubePlayerImpl;

/**
 * Viewing screen built on YouTubeBaseActivity; it registers itself as click and touch listener.
 * Comment, AI graph, YouTube and video panes are all swapped in and out of g_container, and
 * commentLayout must have exactly one parent at a time.
 */
public class KansenActivity extends YouTubeBaseActivity implements View.OnClickListener, View.OnTouchListener {

    public boolean liveMode;
    public boolean youtubeShown;
    public LinearLayout youtubeLayout;
    public KansenView g_boardView;
    public AiData aiData;
    public YoutubePlayer youtubePlayer;
    public KifuCache2 kifuCache;
    public TextView videoCommentView;
    public ScrollView videoCommentScroll;
    public LinearLayout videoLayout;
    public SgLibrary sgLibrary;
    public VideoPlayer videoPlayer;
    public CheckBox g_videoFullChk;
    public FrameLayout g_container;
    public LinearLayout commentLayout;
    public int ai_graph_height;
    public boolean ai_graph_f;
    public LinearLayout aiGraphLayout;
    public int comment_y;
    public AiGraphView aiGraphView;
    public int comment_height_2;   // 通常の高さ
    public TextView menuButton;
    public int comment_height_1st;
    public int comment_height_1st_no_sg;
    public int screenWidth;
    public ImageButton aiButton;
    public int screenHeight;
    public float screenSize;
    public String language;
    public KansenActivity activity;
    public final boolean debugMode;
    public boolean timeGraphOn;
    public boolean g_useCustomFont;
    public final KifuTree gameState;
    public final GameListController g_fileCache;
    public boolean compact;
    public String kifUrl;
    public Typeface g_customTypeface;
    public final DisplayMetrics displayMetrics;
    public boolean busy;
    public final boolean timeGraphEnabled;
    public int ai_graph_mode;
    public AlertDialog dialog;

    public final void showVideoConfirm() {
        Log.d("Kakinoki", "# === VideoConfirm === ");
        // The video action toggles: while YouTube is shown, the same call closes it and no dialog
        // appears.
        if (this.youtubeShown) {
            this.closeYouTube();
            return;
        }
        // The checkbox starts from the saved "video_full_flg" value (false if never saved). It is
        // stored only when Yes is pressed; No leaves the preference as it was.
        boolean videoFull = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getBoolean("video_full_flg", false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_video, null);
        // Kept in a field so the Yes listener can read the box after the dialog has been built.
        this.g_videoFullChk = (CheckBox) view.findViewById(R.id.checkBoxFull);
        this.g_videoFullChk.setChecked(videoFull);

        String title = this.language.equals("ja") ? "\u52d5\u753b\u914d\u4fe1\u306b\u3064\u3044\u3066" : "About Video function";
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20.0F);
        // -1 is white text; 17 below is Gravity.CENTER.
        titleView.setTextColor(-1);
        titleView.setBackgroundColor(Color.parseColor("#4169E1"));
        titleView.setPadding(20, 20, 20, 20);
        titleView.setGravity(17);

        String msg;
        if (this.language.equals("ja")) {
            msg = "\u30fb\u52d5\u753b\u3092\u8868\u793a\u3059\u308b\u3068\u901a\u4fe1\u91cf\u304c\u5897\u3048\u307e\u3059\u3002\n\n\u3000\u3000\u3000\u4e86\u89e3\u3057\u307e\u3059\u304b\uff1f";
        } else {
            msg = "Video function is not official.\nThis is a experiment.\nOK ?";
        }
        TextView msgView = new TextView(this);
        msgView.setText(msg);
        msgView.setTextSize(16.0F);
        msgView.setTextColor(-1);
        msgView.setPadding(20, 20, 40, 20);
        msgView.setBackgroundColor(-16777216);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCustomTitle(titleView);
        builder.setMessage(msg);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // apply() writes the preference asynchronously, so the click handler does not
                // block on storage.
                PreferenceManager.getDefaultSharedPreferences(KansenActivity.this.getApplicationContext()).edit()
                        .putBoolean("video_full_flg", KansenActivity.this.g_videoFullChk.isChecked())
                        .apply();
            }
        });
        builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setIcon(R.drawable.icon);
        builder.create();
        builder.show();
    }

    public final void aiGraphOff() {
        Log.w("Kakinoki", "");
        Log.w("Kakinoki", "=== ai_graph_off ===");
        Log.w("Kakinoki", "# ai_graph_mode=" + this.ai_graph_mode);
        // Does nothing unless the graph is on, so a second call cannot remove views twice.
        if (!this.ai_graph_f) {
            return;
        }
        this.g_container.removeView(this.aiGraphLayout);
        if (this.commentLayout == null) {
            Log.e("Kakinoki", "*** commentLayout = null ");
        } else if (this.commentLayout.getParent() == null) {
            Log.e("Kakinoki", "*** commentLayout.getParent() = null ");
        }
        // A View that still has a parent makes addView throw IllegalStateException, so
        // commentLayout is detached from wherever it sits before it goes back into g_container.
        if (this.commentLayout != null && this.commentLayout.getParent() != null) {
            ((ViewGroup) this.commentLayout.getParent()).removeView(this.commentLayout);
        }
        Log.d("Kakinoki", "\u30b3\u30e1\u30f3\u30c8\u306e\u30b5\u30a4\u30ba\u3092\u901a\u5e38\u306b");
        this.ai_graph_f = false;
        if (this.isTimeGraphVisible()) {
            this.updateTimeGraph();
        }
        this.resizeComment(0, false);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        this.g_container.addView(this.commentLayout, new ViewGroup.LayoutParams(-1, -2));
        this.ai_graph_f = false;
        this.g_boardView.invalidate();
    }

    public final void aiGraphOn() {
        Log.w("Kakinoki", "");
        Log.w("Kakinoki", "=== ai_graph_on === ");
        ShogiLiveHelper.logFirebaseSelectContent(this, "AI\u30b0\u30e9\u30d5 ON");
        // The saved mode wins. The current field value is the default only when nothing is stored
        // yet.
        this.ai_graph_mode = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("ai_graph_mode", this.ai_graph_mode);
        Log.w("Kakinoki", "# ai_graph_mode=" + this.ai_graph_mode);
        if (this.isAiGraphModeAvailable()) {
            ShogiLiveHelper.logFirebaseSelectContent(this, "AI\u30b0\u30e9\u30d5 ON " + this.ai_graph_mode);
        } else {
            ShogiLiveHelper.logFirebaseSelectContent(this, "AI\u30b0\u30e9\u30d5 ON 1");
        }
        // Any open video pane is closed first, so it and the graph never share the container.
        this.closeVideo();
        this.ai_graph_f = true;
        // Layout offsets scale with screen width relative to 480, e.g. 1080 px gives 2.25.
        float scale = this.screenWidth / 480.0F;
        Log.d("Kakinoki", "scale=" + scale);
        this.calcCommentHeight();

        // The graph starts at the time graph's top. When the time graph is on, visible and
        // enabled, it starts at that graph's bottom instead.
        int graphTop = this.g_boardView.getTimeGraphTop();
        if (this.timeGraphOn && this.isTimeGraphVisible() && this.timeGraphEnabled) {
            graphTop = this.g_boardView.getTimeGraphBottom();
            Log.d("Kakinoki", "# getTimeGraphBottom=" + graphTop);
        }
        int view1Height = graphTop + 5;
        Log.d("Kakinoki", "# view1_height=" + view1Height);
        Log.w("Kakinoki", "# comment_height=" + this.comment_height_2);
        Log.w("Kakinoki", "# comment_height_1st=" + this.comment_height_1st);
        Log.w("Kakinoki", "# comment_height_1st_no_sg=" + this.comment_height_1st_no_sg);
        Log.d("Kakinoki", "# \u30b0\u30e9\u30d5\u306e\u9ad8\u3055 = \u30b3\u30e1\u30f3\u30c8\u306e\u9ad8\u3055\u306b");

        // Height selection. With the time graph shown, comment_height_1st is used. If that is 0,
        // comment_height_1st_no_sg plus the time graph's height is used. Without the time graph,
        // comment_height_1st_no_sg is used; if that is 0, comment_height_1st minus the time
        // graph's height. If both are 0 the height stays comment_height_2. Example: no_sg 600 and
        // a time graph spanning 100..180 give 600 + 80 = 680.
        int grHeight = this.comment_height_2;
        if (this.timeGraphOn && this.isTimeGraphVisible() && this.timeGraphEnabled) {
            if (this.comment_height_1st == 0) {
                Log.e("Kakinoki", "*** comment_height_1st=0");
                if (this.comment_height_1st_no_sg != 0) {
                    int top = this.g_boardView.getTimeGraphTop();
                    int timeGraphHeight = this.g_boardView.getTimeGraphBottom() - top;
                    Log.d("Kakinoki", "## getTimeGraphHeight h=" + timeGraphHeight);
                    grHeight = timeGraphHeight + this.comment_height_1st_no_sg;
                } else {
                    Log.e("Kakinoki", "*** comment_height_1st_no_sg=0");
                }
            } else {
                grHeight = this.comment_height_1st;
            }
        } else {
            if (this.comment_height_1st_no_sg == 0) {
                Log.e("Kakinoki", "*** comment_height_1st_no_sg=0");
                if (this.comment_height_1st != 0) {
                    int top = this.g_boardView.getTimeGraphTop();
                    int timeGraphHeight = this.g_boardView.getTimeGraphBottom() - top;
                    Log.d("Kakinoki", "## getTimeGraphHeight h=" + timeGraphHeight);
                    grHeight = this.comment_height_1st - timeGraphHeight;
                } else {
                    Log.e("Kakinoki", "*** comment_height_1st=0");
                }
            } else {
                grHeight = this.comment_height_1st_no_sg;
            }
        }
        Log.w("Kakinoki", "# gr_height=" + grHeight);

        // An unavailable mode falls back to 1. The analytics event above already reports "1" in
        // that case.
        if (!this.isAiGraphModeAvailable()) {
            this.ai_graph_mode = 1;
        }
        // mode 2 shows the comment together with the graph
        if (this.ai_graph_mode == 2) {
            Log.d("Kakinoki",
                    "# \u30b3\u30e1\u30f3\u30c8\u3068\u30b0\u30e9\u30d5\u3092\u8868\u793a\u3059\u308b\u305f\u3081\u3001\u30b0\u30e9\u30d5\u306e\u9ad8\u3055\u3092\u534a\u5206\u306b");
            // Example: 680 / 2 - 15 = 325 px for the graph.
            grHeight = grHeight / 2 - 15;
        }
        this.ai_graph_height = grHeight;
        Log.d("Kakinoki", "# ai_graph_height=" + this.ai_graph_height);

        this.aiGraphLayout = (LinearLayout) ((LayoutInflater) this.getSystemService("layout_inflater"))
                .inflate(R.layout.layout_ai_graph, null, false);
        View grView1 = this.aiGraphLayout.findViewById(R.id.view1);
        if (grView1 == null) {
            Log.e("Kakinoki", "*** gr_view1 == null");
            return;
        }
        // The spacer view is graphTop + 5 px tall, which pushes the graph frame below the board
        // (and the time graph when shown).
        grView1.setLayoutParams(new LinearLayout.LayoutParams(-1, view1Height));
        FrameLayout graphFrame = (FrameLayout) this.aiGraphLayout.findViewById(R.id.ai_graph_frame);
        graphFrame.setBackgroundResource(R.drawable.comment_ai_graph_frame_style);
        this.g_container.addView(this.aiGraphLayout, new ViewGroup.LayoutParams(-1, -2));

        // grHeight is passed both to the constructor and to the layout params, so the view and its
        // frame agree on height.
        this.aiGraphView = new AiGraphView(this, this, this.gameState, this.aiData, grHeight, graphFrame, this.ai_graph_mode);
        this.aiGraphView.setLayoutParams(new FrameLayout.LayoutParams(this.screenWidth, grHeight));
        graphFrame.addView(this.aiGraphView);

        this.menuButton = new TextView(this);
        this.menuButton.setTextColor(-16776961);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this.menuButton, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        this.menuButton.setBackgroundResource(R.drawable.ai_graph_frame_menu_style);
        this.menuButton.setText("Menu");
        int buttonHeight = this.g_boardView.buttonHeight;
        if (this.compact) {
            // Compact layouts use half the board's button height for the menu.
            buttonHeight /= 2;
        }
        Log.d("Kakinoki", " buttonHeight=" + buttonHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, buttonHeight);
        this.menuButton.setLayoutParams(params);
        this.menuButton.setX(scale * 50.0F);
        // The menu sits near the graph's bottom edge. Example: graphTop 900, grHeight 325,
        // buttonHeight 80, scale 2.25 gives 900 + 325 - 80 - 18 = 1127. Modes other than 2 lift it
        // a further 10 * scale.
        int menuY = (int) (graphTop + grHeight - buttonHeight - 8.0F * scale);
        if (this.ai_graph_mode != 2) {
            menuY = (int) (menuY - scale * 10.0F);
        }

        AiGraphView graphView = this.aiGraphView;
        // Sets the graph's scale and offsetY here, before layout. scale = viewHeight / 110 and
        // offsetY = scale * 50 + baseScale * 10. Example: viewHeight 220 gives scale 2 and offsetY
        // 100 + baseScale * 10. Mode 2 subtracts another 10.
        float offsetY = graphView.offsetY = (graphView.scale = graphView.viewHeight / 110.0F) * 50.0F + graphView.baseScale * 10.0F;
        if (graphView.mode == 2) {
            graphView.offsetY = offsetY - 10.0F;
        }
        float y0 = graphView.getY0(0);
        Log.w("Kakinoki", "get_y0 ret=" + y0);
        Log.w("Kakinoki", "menu_y ret=" + menuY + " y0=" + (int) y0);

        this.menuButton.setY(menuY);
        int buttonWidth = (int) (scale * 60.0);
        // Width is 60 * scale, or 75% of that in compact mode. Example: 135 px becomes 101 px.
        int menuWidth = this.compact ? (int) (buttonWidth * 0.75) : buttonWidth;
        this.menuButton.setWidth(menuWidth);
        this.menuButton.setGravity(17);
        this.menuButton.setPadding(4, 4, 4, 4);
        this.g_container.addView(this.menuButton);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Mode 2 keeps the comment on screen and resizes it to share the space. Every other mode
        // removes the comment, and the graph takes its place.
        if (this.ai_graph_mode == 2) {
            this.resizeComment(this.ai_graph_mode, false);
            return;
        }
        this.g_container.removeView(this.commentLayout);
    }

    public final void updateAiGraph() {
        // Only acts while the graph is on; aiGraphView is not used otherwise. It always redraws,
        // but recomputes only when needsUpdate is set.
        if (this.ai_graph_f) {
            AiGraphView graphView = this.aiGraphView;
            Log.d("Kakinoki", "KeiseiGraphView2 Update");
            graphView.invalidate();
            if (graphView.needsUpdate) {
                graphView.update();
            }
        }
    }

    public final void autoUpdate() {
        Log.d("Kakinoki", "==== auto_update ====");
        // The preference is stored as a string, so it is parsed. "1" is the default when unset.
        int update = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getString("pref_auto_update", "1"));
        Log.d("Kakinoki", "## update=" + update);
        // A 0 setting also clears liveMode, so later calls stop at the liveMode check below.
        if (update == 0) {
            Log.d("Kakinoki", "\u81ea\u52d5\u66f4\u65b0\u8a2d\u5b9a\u3067\u306a\u3044");
            this.liveMode = false;
            return;
        }
        if (!this.liveMode) {
            Log.d("Kakinoki", "live_mode\u3067\u306a\u3044");
            return;
        }
        // busy prevents a second fetch from starting while one is still running.
        if (this.busy) {
            Log.d("Kakinoki", "*** auto_update() http_doing ");
            return;
        }
        // A known kifUrl is fetched with MeijinHttpUpdateTask. Otherwise UpdateTask is used. A
        // failure to start the Meijin task is shown as a toast and UpdateTask is not tried.
        if (this.kifUrl != null) {
            Log.d("Kakinoki", "### MeijinStartGetKifu ---");
            try {
                new MeijinHttpUpdateTask(this, this.kifUrl).execute(new String[0]);
                return;
            } catch (Exception ex) {
                Log.d("Kakinoki", "*** MeijinStartGetKifu " + ex.getMessage());
                Toast.makeText(this, "error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }
        new UpdateTask().execute(new Integer[0]);
    }

    public final void closeYouTube() {
        // Safe to call repeatedly; it does nothing when YouTube is not shown.
        if (this.youtubeShown) {
            Log.d("Kakinoki", "## === close_YouTube === ");
            if (this.youtubePlayer != null) {
                ((YoutubePlayerImpl) this.youtubePlayer).release(true);
            }
            // The reference is dropped even when it was already null, so the next open always
            // creates a fresh player.
            this.youtubePlayer = null;
            this.g_container.removeView(this.youtubeLayout);
            if (this.commentLayout.getParent() != null) {
                ((ViewGroup) this.commentLayout.getParent()).removeView(this.commentLayout);
            }
            this.g_container.addView(this.commentLayout, new ViewGroup.LayoutParams(-1, -2));
            this.youtubeShown = false;
            // The video comment views belong to the removed pane and are cleared with it.
            this.videoCommentScroll = null;
            this.videoCommentView = null;
            this.g_boardView.invalidate();
            this.refreshLayout();
        }
    }

    public final void closeVideo() {
        if (this.videoPlayer != null) {
            Log.d("Kakinoki", "## === close_video === ");
            this.videoPlayer.release();
            this.videoPlayer = null;
            this.g_container.removeView(this.videoLayout);
            this.videoLayout = null;
            this.videoCommentView = null;
            this.g_container.addView(this.commentLayout, new ViewGroup.LayoutParams(-1, -2));
            this.g_boardView.invalidate();
            this.refreshLayout();
        }
    }

    public final AlertDialog buildCommentDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view;
        // Screens with screenSize 500 or less get the smaller "is03" layout.
        if (this.screenSize <= 500.0F) {
            view = inflater.inflate(R.layout.dialog_comment_is03, null);
        } else {
            view = inflater.inflate(R.layout.dialog_comment, null);
        }
        TextView textComment = (TextView) view.findViewById(R.id.textComment);
        textComment.setHorizontallyScrolling(false);
        // The custom font is applied only when it is enabled and a typeface has actually been
        // loaded.
        if (this.g_useCustomFont && this.g_customTypeface != null) {
            textComment.setTypeface(this.g_customTypeface);
        }
        textComment.setText(this.getComment());
        // The title number is the current move number, in Japanese or English depending on
        // language.
        String title = this.language.equals("ja")
                ? this.gameState.moveNumber + "\u624b\u306e\u30b3\u30e1\u30f3\u30c8"
                : "Comment for move No." + this.gameState.moveNumber;
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(title).setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
    }

    public final AlertDialog buildDeviceInfoDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        PackageInfo info = null;
        View view = inflater.inflate(R.layout.dialog_device_info, null);
        TextView view1 = (TextView) view.findViewById(R.id.dialog_view1);
        TextView view2 = (TextView) view.findViewById(R.id.dialog_view2);
        TextView view3 = (TextView) view.findViewById(R.id.dialog_view3);
        TextView view4 = (TextView) view.findViewById(R.id.dialog_view4);
        TextView view5 = (TextView) view.findViewById(R.id.dialog_view5);
        TextView view6 = (TextView) view.findViewById(R.id.dialog_view6);
        TextView view7 = (TextView) view.findViewById(R.id.dialog_view7);
        DisplayMetrics metrics = this.displayMetrics;
        Log.d("Kakinoki", "density=" + metrics.density);
        Log.d("Kakinoki", "densityDpi=" + metrics.densityDpi);
        Log.d("Kakinoki", "scaledDensity=" + metrics.scaledDensity);
        Log.d("Kakinoki", "widthPixels=" + metrics.widthPixels);
        Log.d("Kakinoki", "heightPixels=" + metrics.heightPixels);
        Log.d("Kakinoki", "xDpi=" + metrics.xdpi);
        Log.d("Kakinoki", "yDpi=" + metrics.ydpi);
        Log.d("Kakinoki", "android.os.Build.MODEL=" + Build.MODEL);
        try {
            // If the package lookup fails, info stays null and the version line keeps its layout
            // default.
            info = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        view1.setText("Width: " + this.screenWidth);
        view2.setText("Height: " + this.screenHeight);
        // Build.VERSION.SDK is the string form of the API level.
        view3.setText("Model: " + Build.MODEL + ", SDK" + Build.VERSION.SDK);
        view4.setText("density: " + metrics.density);
        view5.setText("densityDpi: " + metrics.densityDpi);
        view6.setText("\u5c06\u68cb\u30d5\u30a9\u30f3\u30c8\uff1a\u2617\u2616\u25b2\u25b3");
        if (info != null) {
            view7.setText("App Version: " + info.versionName);
        }
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                .setTitle(R.string.dialog_device_info_title).setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        Log.d("Kakinoki", "--- onActivityResult ---");
        String tesuuStr;
        int tesuu;

        // Request codes 0 and 1 are handled the same way. A "TESUU" extra holding a move number
        // jumps the board there and refreshes the navigation buttons.
        if ( requestCode == 0 && resultCode == RESULT_OK ) {
            Bundle extras = data.getExtras();
            if ( extras != null ) {
                try {
                    tesuuStr = extras.getString("TESUU");
                    if ( tesuuStr == null ) {
                        Log.d("Kakinoki", "*** tesuuStr == null");
                        return;
                    }
                    // A non-numeric value throws here; it is caught and logged, and the board
                    // stays where it was.
                    tesuu = Integer.parseInt(tesuuStr);
                    Log.d("Kakinoki", "onActivityResult tesuu=" + tesuu);
                    this.g_boardView.jumpToMove(tesuu);
                    KansenActivity.this.updateNavButtons();
                } catch (Exception ex) {
                    Log.d("Kakinoki", "*** onActivityResult " + ex.getMessage());
                    return;
                }
            }
        }

        if ( requestCode == 1 && resultCode == RESULT_OK ) {
            Bundle extras = data.getExtras();
            if ( extras != null ) {
                try {
                    tesuuStr = extras.getString("TESUU");
                    if ( tesuuStr == null ) {
                        Log.d("Kakinoki","*** tesuuStr == null");
                        return;
                    }
                    tesuu = Integer.parseInt(tesuuStr);
                    Log.d("Kakinoki","onActivityResult tesuu="+tesuu);

                    this.g_boardView.jumpToMove(tesuu);
                    KansenActivity.this.updateNavButtons();
                } catch (Exception ex) {
                    Log.d("Kakinoki", "*** onActivityResult " + ex.getMessage());
                }
            }
        }
    }
}
