package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Game viewer screen. It extends YouTubeBaseActivity because the YouTube Android Player API only
 * lets a YouTubePlayerView initialize inside that activity type. It also handles its own clicks
 * and touches.
 */
public class KansenActivity extends YouTubeBaseActivity implements View.OnClickListener, View.OnTouchListener {
    public static int startCount = 10;
    public boolean autoLoad;
    public int elapsedCounter;
    public ProgressDialog progressDialog;
    public long lastUpdateTime;
    public TextView dateView;
    public int selectedIndex;
    public CheckBox autoUpdateCheckBox;
    public boolean youTubeShowing;
    public GameLoader gameLoader;
    public LinearLayout youTubeLayout;
    public BoardView boardView;
    public YouTubePlayerView youTubePlayerView;
    public ClockPanel clockPanel;
    public video.VideoState videoState;
    public CommentPanel commentPanel;
    public TextView youTubeCommentView;
    public TextView senteView;
    public ScrollView youTubeCommentScroll;
    public TextView goteView;
    public boolean videoPaused;
    public MoveList moveList;
    public boolean commentBeside;
    public boolean youTubeFullScreen;
    public UpdateTimer updateTimer;
    public LinearLayout videoLayout;
    public KifuParser kifuParser;
    public media.MediaPlayerWrapper mediaPlayer;
    public SoundPlayer soundPlayer;
    public PlayerView playerView;
    public TextView statusView;
    public CheckBox soundCheckBox;
    public TextView titleView;
    public int searchAttempts;
    public ScrollView commentScroll;
    public CheckBox commentCheckBox;
    public FrameLayout rootFrame;
    public CheckBox graphCheckBox;
    public LinearLayout boardLayout;
    public CheckBox videoCheckBox;
    public LinearLayout mainLayout;
    public long lastSearchTime;
    public LinearLayout movingLayout;
    public int positionSearchIndex;
    public int buttonsHeight;
    public boolean searchFinished;
    public LinearLayout commentLayout;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    public int screenWidth;
    public int gameId;
    public int screenHeight;
    public SettingsData settings;
    public int boardWidth;
    public int boardHeight;
    public TextView timeView;
    public int cellSize;
    public int statusBarHeight;
    public boolean useLocalSearch;
    public int titleBarHeight;
    public int retryCount;
    public boolean layoutDone;
    public int textSize;
    public ImageButton firstButton;
    public ImageButton backButton;
    public int videoWidth;
    public int marginSize;
    public ImageButton forwardButton;
    public int videoHeight;
    public int pieceSize;
    public ImageButton lastButton;
    public int lastMoveIndex;
    public ImageButton reloadButton;
    public String gameTitle;
    public float density;
    public ImageButton menuButton;
    public boolean reloading;
    public ImageButton shareButton;
    public Button updateButton;
    public Button kifuButton;
    public long lastReloadTime;
    public String gameUrl;
    public int movingState;
    public NetworkState networkState;
    public KansenActivity thisActivity;
    public ProgressDialog progressDialog2;
    public KansenActivity activityRef;
    public String lastKifuText;
    public int moveCount;
    public int lastPosition = -1;
    public final boolean timeGraphEnabled;
    public boolean useCustomFont;
    public boolean activeFlag;
    public boolean commentAfterMove;
    public boolean showClock;
    public boolean animating;
    public int countG;
    public final Board boardPosition;
    public final Board goteData;
    public final Kifu gameState;
    public final KifuCache2 kifu;
    public boolean compactMode;
    public String kifUrl;
    public String currentGameId;
    public Typeface customTypeface;
    public final DisplayMetrics displayMetrics;
    public boolean videoHidden;
    public boolean isW480Or500;
    public boolean excludedFlag;
    public boolean isAquos;
    public boolean dellFlag;
    public boolean screenFlag;
    public boolean hasTimeLimit;
    public boolean isW680;
    public boolean allowAuto;
    public boolean isW580;
    public boolean isFhdFamily;
    public boolean layoutFlag;
    public boolean densityFlag;
    public boolean galaxyNoteFlag;
    public boolean sizeFlag;
    public boolean isW800Dpi240;
    public boolean isStrange810;
    public boolean isW810Dpi315;
    public boolean fhdFlag;
    public boolean flag1057;
    public boolean fhd400Flag;
    public boolean fhd420Flag;
    public boolean fhd540Flag;
    public boolean fhd360Flag;
    public boolean bbb100Flag;
    public boolean eml129Flag;
    public boolean fhd240Flag;
    public boolean hasSettings;
    public boolean flag1186;
    public boolean modelFlag;
    public boolean variantFlag;
    public boolean flag1080;
    public boolean flag1100;
    public boolean displayFlag;
    public boolean isNexus6;
    public boolean autoSearch;
    public boolean englishLocale;
    public boolean flag1430;
    public int loadCount;
    public boolean isCached;
    public final Runnable autoUpdateTask;
    public final Runnable dismissRunnable;
    public final Boolean trueValue;
    public boolean firstLoad;
    public boolean firstLayout;
    public final boolean debugMode;
    public int aiGraphMode;
    public AlertDialog dialog;
    public int bookmarkIndex;
    public int lastBookmarkIndex;
    public int twitterIndex;
    public boolean bookmarked;
    public AlertDialog menuDialog;

    /**
     * The constructor sets only defaults. Views, sizes and parsers are filled in later, so none of
     * them may be used from here.
     */
    public KansenActivity() {
        timeGraphEnabled = true;
        useCustomFont = false;
        activeFlag = true;
        commentAfterMove = false;
        showClock = true;
        animating = false;
        countG = 10;
        boardPosition = new Board();
        goteData = new Board();
        gameState = new Kifu();
        kifu = new KifuCache2(0, false);
        compactMode = false;
        kifUrl = null;
        currentGameId = null;
        customTypeface = null;
        displayMetrics = new DisplayMetrics();
        videoHidden = false;
        isW480Or500 = false;
        excludedFlag = false;
        isAquos = false;
        dellFlag = false;
        screenFlag = false;
        hasTimeLimit = false;
        isW680 = false;
        allowAuto = false;
        isW580 = false;
        isFhdFamily = false;
        layoutFlag = false;
        densityFlag = false;
        galaxyNoteFlag = false;
        sizeFlag = false;
        isW800Dpi240 = false;
        isStrange810 = false;
        isW810Dpi315 = false;
        fhdFlag = false;
        flag1057 = false;
        fhd400Flag = false;
        fhd420Flag = false;
        fhd540Flag = false;
        fhd360Flag = false;
        bbb100Flag = false;
        eml129Flag = false;
        fhd240Flag = false;
        hasSettings = false;
        flag1186 = false;
        modelFlag = false;
        variantFlag = false;
        flag1080 = false;
        flag1100 = false;
        displayFlag = false;
        isNexus6 = false;
        autoSearch = false;
        englishLocale = false;
        flag1430 = false;
        // this listener is created but never registered
        new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("KansenLog", "### OnRefreshListener ");
                throw null;
            }
        };
        loadCount = 0;
        isCached = false;
        // Logs the elapsed interval using countG and clears elapsedCounter, so counting starts
        // again from zero after each run.
        autoUpdateTask = new Runnable() {
            @Override
            public void run() {
                Log.d("KansenLog", "### " + KansenActivity.this.countG + "\u79d2\u7d4c\u904e");
                KansenActivity.this.elapsedCounter = 0;
            }
        };
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("KansenLog", "# 1.5\u79d2\u7d4c\u904e");
                KansenActivity activity = KansenActivity.this;
                if (activity.progressDialog2 != null) {
                    try {
                        activity.progressDialog.dismiss();
                        return;
                    } catch (Exception e) {
                        androidx.activity.b_2.s(e, "***dismiss Exception", "KansenLog");
                        return;
                    }
                }
            }
        };
        trueValue = Boolean.TRUE;
        firstLoad = true;
        firstLayout = true;
        debugMode = true;
        aiGraphMode = 2;
        dialog = null;
        // Reads the static startCount once, at construction. With the default of 10 this gives 11.
        // Changing startCount later does not move the value for an instance that already exists.
        bookmarkIndex = startCount + 1;
        lastBookmarkIndex = -1;
        twitterIndex = -1;
        bookmarked = false;
        menuDialog = null;
    }

    /**
     * Builds the label "date sente gote" for analytics events.
     */
    public static String getAnalyticsLabel(KansenActivity activity) {
        Kifu kifuInfo = activity.gameState;
        String dateTime = kifuInfo.startDateTime;
        String date;
        // The date is the text before the first space. If there is no space, or the space is at
        // index 0, the whole string is kept, so "A B" gives "A" and "AB" stays "AB". A null start
        // time gives an empty date.
        if (dateTime != null) {
            int indexOf = dateTime.indexOf(" ");
            date = indexOf > 0 ? kifuInfo.startDateTime.substring(0, indexOf) : kifuInfo.startDateTime;
        } else {
            date = "";
        }
        String sente;
        // A short name is used only when full names are off and the short name is non-empty.
        // Otherwise the full name is used. A null full name becomes the text "null" in the
        // concatenation.
        if (kifuInfo.useFullNames) {
            sente = kifuInfo.senteName;
        } else {
            String senteShort = kifuInfo.senteShortName;
            sente = senteShort != null && !senteShort.isEmpty() ? kifuInfo.senteShortName : kifuInfo.senteName;
        }
        String gote;
        if (kifuInfo.useFullNames) {
            gote = kifuInfo.goteName;
        } else {
            String goteShort = kifuInfo.goteShortName;
            gote = goteShort != null && !goteShort.isEmpty() ? kifuInfo.goteShortName : kifuInfo.goteName;
        }
        String label = date + " " + sente + " " + gote;
        Log.d("KansenLog", "GetAnalyticsLabel='" + label + "'");
        return label;
    }

    /**
     * Fetches kifu text from url, sending any WebView cookies for that address. It returns -4 when
     * the page is a login page, 0 when the text equals the last fetch, 1 when it parsed, and -1 on
     * a parse failure or any exception. It blocks, so it must run off the UI thread.
     */
    public static int meijinGetKifu(KansenActivity activity, String url) {
        Kifu kifuInfo = activity.gameState;
        Log.d("KansenLog", "### MeijinGetKifu " + url);
        long currentTimeMillis = System.currentTimeMillis();
        HttpURLConnection connection = null;
        InputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            String cookie = CookieManager.getInstance().getCookie(connection.getURL().toString());
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            } else {
                Log.d("KansenLog", "*** set cookie=null ");
            }
            connection.connect();
            Log.d("KansenLog", "res_code=" + connection.getResponseCode());
            int headerIndex = 0;
            // Walks the headers by index until both key and value are null, which marks the end of
            // the header list. Only then is the body read, so the body read sits inside this loop.
            while (true) {
                String headerFieldKey = connection.getHeaderFieldKey(headerIndex);
                String headerField = connection.getHeaderField(headerIndex);
                if (headerFieldKey == null && headerField == null) {
                    List<String> cookieList = connection.getHeaderFields().get("Set-Cookie");
                    if (cookieList != null) {
                        for (int index = 0; index < cookieList.size(); index++) {
                            String cookieValue = cookieList.get(index);
                        }
                    } else {
                        Log.d("KansenLog", "# cookieList=null ");
                    }
                    input = connection.getInputStream();
                    output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = input.read(buffer);
                        // End of stream. The streams are closed before decoding, since the bytes
                        // are already held in output.
                        if (read <= 0) {
                            output.close();
                            input.close();
                            connection.disconnect();
                            // The body is decoded as Shift_JIS. Any other charset would garble the
                            // Japanese kifu text.
                            String text = output.toString("SJIS");
                            Log.d("KansenLog",
                                    "\u68cb\u8b5c\u53d7\u4fe1 " + (System.currentTimeMillis() - currentTimeMillis)
                                    + "ms  length=" + text.length() + "\u6587\u5b57");
                            if (text.contains("<!--\u30ed\u30b0\u30a4\u30f3-->")) {
                                Log.e("KansenLog", "MeijinGetKifu *** \u30ed\u30b0\u30a4\u30f3\u753b\u9762");
                                return -4;
                            }
                            // Identical text is not parsed again. This is what produces the 0
                            // return that callers can treat as no change.
                            if (text.equals(activity.lastKifuText)) {
                                Log.d("KansenLog", "* \u5909\u5316\u7121\u3057");
                                return 0;
                            }
                            // The text is stored before parsing. A text that fails to parse is
                            // therefore not retried: the same text fetched next time returns 0
                            // rather than -1.
                            activity.lastKifuText = text;
                            int result = activity.kifuParser.parse(text);
                            Log.i("KansenLog", "### \u5bfe\u5c40ID=" + kifuInfo.mobileGameId);
                            // A mismatch between the game id and the mobile game id is only
                            // logged. The parse result still decides the return value.
                            if (activity.gameId >= 100000 && kifuInfo.mobileGameId != 0) {
                                Log.e("KansenLog",
                                        "*** \u5bfe\u5c40ID\u7570\u5e38 game_id=" + activity.gameId
                                        + " \u30e2\u30d0\u30a4\u30eb\u5bfe\u5c40ID=" + kifuInfo.mobileGameId);
                            }
                            Log.i("KansenLog", "### tablet_id=" + kifuInfo.tabletId);
                            if (result == 0) {
                                return 1;
                            }
                            return -1;
                        }
                        output.write(buffer, 0, read);
                    }
                }
                headerIndex++;
            }
        } catch (Exception e) {
            LogUtil.logException(e, "*** MeijinGetKifu e ", "KansenLog");
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception closeException) {
                androidx.activity.b_2.B(closeException, "*** MeijinGetKifu e2", "KansenLog");
            }
        }
        return -1;
    }

    /**
     * Toggles the embedded YouTube view. If it is already showing, it closes; if full screen is
     * chosen, a separate activity opens instead of the embedded view.
     */
    public static void menuYouTube(final KansenActivity activity) {
        LogUtil.logBoolean(new StringBuilder("## === menu_YouTube === "), activity.youTubeFullScreen, "KansenLog");
        if (activity.youTubeShowing) {
            activity.closeYouTube();
            return;
        }
        // decode the obfuscated string character by character
        String decoded = "";
        // Each output character is ((i % 13) + 126 - c) % 95 + 32. For c in 32..126 the inner
        // value stays between 0 and 106, so every result is printable, between 32 and 126. The
        // result is passed to initialize() as its first argument.
        for (int i = 0; i < 39; i++) {
            char encodedChar = "]V&@O*`^<tQuB+hi-?n`^eR3q:nYgtM@6MprpBC".charAt(i);
            decoded = util.StringUtil.concat(decoded, String.valueOf((char) (((char) (i % 13) + 126 - encodedChar) % 95 + 32)));
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        defaultSharedPreferences.getInt("today_game_id", 0);
        // An empty default means no id is stored, and loadVideo then gets an empty id.
        final String youtubeId = defaultSharedPreferences.getString("today_youtube_id", "");
        androidx.activity.b_2.u("### today_youtube_id=", youtubeId, "KansenLog");
        if (activity.youTubeFullScreen) {
            AppUtil.logEvent(activity, "YouTube\u5168\u753b\u9762\u52d5\u753b");
            AppUtil.logEvent(activity, "YouTube\u5168\u753b\u9762\u52d5\u753b " + activity.getGameLabel());
            activity.startActivity(new Intent(activity, YoutubeActivity.class));
            return;
        }
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int decorHeight = rect.bottom - rect.top;
        float decorWidth = rect.right - rect.left;
        Log.d("KansenLog", "# DecorViewHeight=" + decorHeight + " DecorViewWidth=" + decorWidth);
        // If the buttons view is missing, buttonsHeight keeps its earlier value.
        View buttons = (LinearLayout) activity.mainLayout.findViewById(R.id.buttons);
        if (buttons != null) {
            activity.buttonsHeight = buttons.getHeight();
            androidx.activity.b_2.w(new StringBuilder("# buttons \u9ad8\u3055="), activity.buttonsHeight, "KansenLog");
        }
        // The player area starts 5 px below the board. Its height is whatever is left of the
        // visible window after the board and the buttons.
        int videoY = activity.boardView.getBottomY() + 5;
        Log.d("KansenLog", "# video_y=" + videoY);
        float youTubeHeight = decorHeight - videoY - activity.buttonsHeight;
        Log.d("KansenLog", "# YouTubeHeight=" + youTubeHeight);
        float commRate = decorWidth / youTubeHeight;
        Log.d("KansenLog", "## comm_rate=" + commRate);
        AppUtil.logEvent(activity, "YouTube\u52d5\u753b");
        AppUtil.logEvent(activity, "YouTube\u52d5\u753b " + activity.getGameLabel());
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        activity.commentBeside = false;
        commentSetup: {
            // 1.776 is roughly 16:9. A narrower area puts the video at full width with the comment
            // below it. For example, width 1080 and height 900 give a video about 608 high and a
            // comment 292 high. A wider area puts the comment beside the video: width 1920 and
            // height 600 give a video about 1066 wide and a comment 854 wide.
            if (commRate < 1.776F) {
                activity.youTubeLayout = (LinearLayout) inflater.inflate(R.layout.youtube_layout3,
                        null, false);
                float commentHeight = youTubeHeight - decorWidth / 1.776F;
                Log.d("KansenLog", "## comment_height=" + commentHeight);
                // Under 100 px there is no room for comments, so the comment views are cleared and
                // the comment setup is skipped.
                if (commentHeight < 100.0F) {
                    activity.youTubeCommentScroll = null;
                    activity.youTubeCommentView = null;
                    break commentSetup;
                }
            } else {
                activity.youTubeLayout = (LinearLayout) inflater.inflate(R.layout.youtube_layout2,
                        null, false);
                float commentWidth = decorWidth - youTubeHeight * 1.776F;
                Log.d("KansenLog", "## comment_width=" + commentWidth);
                if (commentWidth < 100.0F) {
                    activity.youTubeCommentScroll = null;
                    activity.youTubeCommentView = null;
                    break commentSetup;
                }
                activity.commentBeside = true;
            }
            (activity.youTubeCommentScroll = (ScrollView) activity.youTubeLayout.findViewById(R.id.ScrollView01))
                    .setBackgroundResource(R.drawable.kansen_comment_frame_style);
            (activity.youTubeCommentView = (TextView) activity.youTubeLayout.findViewById(R.id.textview_comment))
                    .setTextColor(Color.rgb(0, 0, 0));
            activity.youTubeCommentView.setBackgroundColor(-1);
            activity.updateCommentView();
            activity.youTubeCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.updateCommentView();
                }
            });
        }
        // The spacer is as tall as videoY so the player lines up with the area just below the
        // board.
        activity.youTubeLayout.findViewById(R.id.view1)
                .setLayoutParams(new LinearLayout.LayoutParams(-1, videoY));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, decorHeight - activity.buttonsHeight);
        activity.youTubeLayout.setLayoutParams(params);
        YouTubePlayerView playerView = (YouTubePlayerView) activity.youTubeLayout.findViewById(R.id.youtube_player);
        activity.youTubePlayerView = playerView;
        // Returning here leaves youTubeShowing false even though youTubeLayout has already been
        // replaced.
        if (playerView == null) {
            Log.d("KansenLog", "*** youtubePlayerView == null");
            return;
        }
        YouTubePlayer.OnInitializedListener listener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // A restored player keeps its current video, so the video is loaded only on a
                // fresh initialization.
                if (!wasRestored) {
                    player.loadVideo(youtubeId);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                Log.e("KansenLog", "*** YouTube onInitializationFailure " + result);
            }
        };
        playerView.initialize(decoded, listener);
        activity.youTubeShowing = true;
        activity.boardView.invalidate();
        activity.onYouTubeShown();
        // The board layout is swapped out for the YouTube layout inside rootFrame. Closing the
        // view has to undo this swap.
        activity.rootFrame.removeView(activity.boardLayout);
        activity.rootFrame.addView(activity.youTubeLayout);
    }

    /**
     * Searches for the current position. The local path skips the game list entirely.
     */
    public static void searchPosition3(KansenActivity activity, boolean showProgress, boolean jumpToMove, boolean keepPosition) {
        if (activity.useLocalSearch) {
            activity.searchPositionLocal(showProgress, jumpToMove, keepPosition);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The counter is not reset here, so the five-try limit covers all calls until something
        // else clears it.
        activity.searchAttempts++;
        Log.i("KansenLog", "### === \u5c40\u9762\u691c\u7d22\u958b\u59cb3 === " + activity.searchAttempts + " \u56de\u76ee");
        GameListFile gameList = new GameListFile(16000);
        try {
            gameList.prepare(activity.thisActivity);
            gameList.read(activity.thisActivity, "gamelist.dat");
            // An empty or failed game list is retried while fewer than five attempts have been
            // made. From the fifth attempt on, it returns quietly.
            if (!AppUtil.hasData(gameList.data)) {
                if (activity.searchAttempts < 5) {
                    activity.retrySearchPosition();
                    return;
                }
                return;
            }
        } catch (Exception e) {
            LogUtil.logException(e, "*** search_position3 ", "KansenLog");
            if (activity.searchAttempts < 5) {
                activity.retrySearchPosition();
            }
            return;
        }
        long loadedTimeMillis = System.currentTimeMillis();
        LogUtil.logDuration(new StringBuilder("## gameList \u53d6\u5f97 "), loadedTimeMillis - currentTimeMillis, "ms", "KansenLog");
        // The search move is set before the task starts, because SearchTask3 runs against the
        // current move number.
        activity.setSearchMove(activity.gameState.moveNumber);
        activity.new SearchTask3(showProgress, jumpToMove, keepPosition).execute(new String[0]);
    }

    public final void showMovingLayout() {
        // The state is set to 1 even when the layout is already attached, so restoreMainLayout
        // still removes it.
        movingState = 1;
        // Adding a view that already has a parent throws IllegalStateException, so a second call
        // does nothing.
        if (movingLayout.getParent() != null) {
            Log.d("KansenLog", "*** movingLayout \u89aa\u3042\u308a");
            return;
        }
        rootFrame.addView(movingLayout, new ViewGroup.LayoutParams(-1, -2));
    }

    /**
     * mainLayout must not already be in a parent when this is called, or addView throws. The
     * moving layout is removed only when state 1 says it was added.
     */
    public final void restoreMainLayout() {
        if (movingState == 1) {
            rootFrame.removeView(movingLayout);
        }
        movingState = 0;
        rootFrame.addView(mainLayout, new ViewGroup.LayoutParams(-1, -2));
    }
}
