/*
 * Runs the live-watching screen for one shogi game record. It loads the record over HTTP: by game
 * id through HttpKifuLoader or, when a kif_key extra is given, from a member kifu URL through
 * meijinGetKifu. The record is shown on a KansenView board with a comment pane, AI win-rate labels
 * and optional AI graph, time graph and video panes, all stacked in one FrameLayout. Each fetch
 * runs in an AsyncTask whose post step jumps the board, refreshes the navigation buttons and
 * comment, caches the record, registers it for position search and schedules an AI download.
 * gameState, boardPosition and goteData are shared by the board, the loaders and every task, and
 * busy is raised while a load task runs so autoUpdate does not start a second one. onCreate must
 * classify the device from pixel size and density before it inflates the comment layout, and
 * sizing that needs measured views waits for a global layout pass.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.b_2;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import app.elsavel.GameListLoader;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

/**
 * Game viewer screen. It extends YouTubeBaseActivity because the YouTube Android Player API only
 * lets a YouTubePlayerView initialize inside that activity type. It also handles its own clicks
 * and touches.
 *
 * Extends YouTubeBaseActivity so it can host the YouTube player view. The many boolean flags
 * describe the screen and pick hard-coded layout sizes below.
 *
 * Viewing screen built on YouTubeBaseActivity; it registers itself as click and touch listener.
 * Comment, AI graph, YouTube and video panes are all swapped in and out of container, and
 * leftPanel must have exactly one parent at a time.
 *
 * Viewer screen for a shogi game record that builds a menu with position-dependent indices and
 * handles replay and update buttons.
 *
 * Screen that hosts the board view, comment views and optional AI and time graphs. It also acts as
 * click and touch listener for its own views.
 *
 * 観戦モード
 *
 * Watch screen for one game. MeijinHttpTask does the initial load, and MeijinHttpUpdateTask or
 * UpdateTask do the refreshes. busy is true from a task's pre step until its post step.
 *
 * This activity hosts the YouTube player and runs three background tasks: two game list downloads,
 * each of which starts a position search, and the search itself.
 */
public class KansenActivity extends YouTubeBaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Seed for the constructor's first bookmarkIndex, which becomes 11. The main menu overwrites
     * bookmarkIndex every time it is built, so this value only matters before the first menu
     * opens.
     */
    public static int startCount = 10;
    public boolean autoLoad;
    /**
     * Throttle marker for the update button. A manual update with a positive waitSec sets it to 1
     * and posts autoUpdateTask, which resets it to 0 after waitSec seconds. While it is non-zero,
     * a tap on the update button only shows a short spinner and fetches nothing. onCreate and
     * onRestart also clear it, so returning to the screen reopens the button at once.
     */
    public int elapsedCounter;
    /**
     * Spinner shown when the update button is tapped inside the waitSec window; dismissRunnable
     * closes it 1.5 seconds after that tap.
     */
    public ProgressDialog progressDialog;
    public long lastUpdateTime;
    public TextView dateView;
    public int selectedIndex = -1;
    public CheckBox autoUpdateCheckBox;
    /**
     * True from the moment menuYouTube has attached the YouTube pane until closeYouTube detaches
     * it. While true, menuYouTube and showVideoConfirm close the pane instead of opening one, and
     * showComment writes into the pane's comment view when that view exists.
     */
    public boolean youTubeShowing;
    /**
     * Chosen by the video menu item: true when today_youtube_id, copied for this game by the menu,
     * is non-empty. showVideoConfirm then opens the YouTube pane; when false it plays
     * today_video_url through ExoPlayer.
     */
    public boolean useYouTube;
    /**
     * Toggled by taps on the YouTube pane's comment view. Its value decides which layout params
     * the next tap applies, so it has to stay in step with the params actually set on the comment
     * scroller and the player view.
     */
    public boolean videoCommentVisible;
    /**
     * Mirrors variationCheckBox while play mode runs. It is also the checked state given to that
     * checkbox when play starts again, so the choice carries over between play sessions.
     */
    public boolean autoPromote;
    public int searchResultIndex;
    /**
     * Position-search dialog checkboxes. Their initial states come from the
     * search_position_check_* preferences, and the dialog's OK handler reads them back, saves them
     * and passes them to searchPosition.
     */
    public CheckBox tebanCheckBox;
    public CheckBox sengoCheckBox;
    public CheckBox hasifuCheckBox;
    public HttpKifuLoader gameLoader;
    /**
     * Root of the YouTube pane inflated by menuYouTube; it takes leftPanel's place in container
     * and closeYouTube removes it again.
     */
    public LinearLayout youTubeLayout;
    /**
     * The board view. Besides the board it draws the info strip under it and owns the play mode,
     * replay direction, timers and player images that many methods here read and set.
     */
    public KansenView boardView;
    /**
     * Player view found inside youTubeLayout. menuYouTube returns before any pane swap when the
     * inflated layout has none.
     */
    public YouTubePlayerView youTubePlayerView;
    public Object clockPanel;
    public Object videoState;
    public Object commentPanel;
    public TextView senteView;
    public TextView goteView;
    public boolean videoPaused;
    public MoveListAdapter moveList;
    /**
     * Set by menuYouTube when the space below the board is wider than about 16:9, so the comment
     * sits beside the player. The comment tap handler then restores 1:2 width weights for comment
     * and player instead of equal height weights.
     */
    public boolean commentBeside;
    /**
     * Full-screen choice from the video dialog's checkbox, persisted under video_full_flg. When
     * true, both video paths start a separate full-screen activity instead of inserting a pane
     * into container.
     */
    public boolean youTubeFullScreen;
    public Timer updateTimer;
    /**
     * ExoPlayer pane inflated by showVideoConfirm; closeVideo removes it from container and sets
     * it back to null.
     */
    public LinearLayout videoLayout;
    public MediaPlayer mediaPlayer;
    public android.media.SoundPool soundPlayer;
    public PlayerView playerView;
    public TextView statusView;
    public CheckBox soundCheckBox;
    public TextView titleView;
    /**
     * Counts position-search starts for this activity. A missing or stale game list triggers a
     * download only while the count, after its increment, is under 5, which bounds the cycle in
     * which a successful download calls the search again: at most four downloads.
     */
    public int searchAttempts;
    public CheckBox commentCheckBox;
    public CheckBox graphCheckBox;
    public CheckBox videoCheckBox;
    public long lastSearchTime;
    /**
     * Replay control row (start, pause, end) that replaces buttonLayout during rapid replay.
     * showMovingLayout adds it and restoreMainLayout removes it; movingState records whether it is
     * attached.
     */
    public LinearLayout movingLayout;
    /**
     * Menu position of the position-search item, or -1 when its preference hides it. Like the
     * other index fields it is recomputed each time the main menu opens, and the item handler
     * compares the tapped position with it.
     */
    public int positionSearchIndex;
    /**
     * Refreshed from the R.id.buttons row in menuYouTube, setCommentViewSizeSub,
     * computeBoardHeight and onWindowFocusChanged. It reads 0 until that row has been laid out, so
     * any size computed before the first layout still includes the row's height.
     */
    public int buttonsHeight; //<Button> ボタン列
    public boolean searchFinished;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Raw display size in pixels from Display.getWidth and getHeight in onCreate. Device
     * classification, the fixed layout tables and the AI graph scale (screenWidth / 480) all
     * derive from this value and screenHeight.
     */
    public int screenWidth;
    /**
     * Game number parsed from the game_id extra; it stays 0 when the extra is absent, and
     * MeijinHttpTask then adopts the record's mobileGameId when that is positive. It names the
     * cache file <gameId>.kif and selects AI data, timestamps and bookmarks.
     */
    public int gameId;
    public int screenHeight;
    public Object settings;
    public int boardWidth;
    public int boardHeight;
    public TextView timeView;
    public int cellSize;
    public int statusBarHeight;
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
    public TextView menuButton;
    public boolean reloading;
    public ImageButton shareButton;
    public Button updateButton;
    public Button kifuButton;
    public long lastReloadTime;
    public String gameUrl;
    /**
     * 1 while movingLayout has been attached by showMovingLayout, 0 after restoreMainLayout.
     * restoreMainLayout removes movingLayout only when this is 1.
     */
    public int movingState;
    public Object networkState;
    /**
     * Set to this in onCreate together with activity and activityCopy; the tasks and menu handlers
     * pass it as their Context.
     */
    public KansenActivity thisActivity;
    /**
     * Spinner owned by the initial load tasks (HttpTask and MeijinHttpTask): it is created in
     * their pre step and dismissed in their post step, with dismiss failures only logged.
     */
    public ProgressDialog progressDialog2;
    /**
     * Body of the last response meijinGetKifu accepted. An identical body on the next poll returns
     * 0 without parsing, which is how an unchanged record is detected for kif_key games.
     */
    public String lastKifuText;
    public int moveCount;
    public int lastPosition = -1;
    /**
     * Whether the time-consumption graph is shown, reread from pref_time_graph_checkbox in several
     * places. It decides which of commentHeight1st and commentHeight1stNoSg a measured comment
     * height is stored into, and which fixed table setupTimeGraph applies.
     */
    public boolean timeGraphEnabled;
    public boolean useCustomFont;
    /**
     * When true, ▲ and △ become ☗ and ☖ in comments, move lists and AI text. onResume sets it to
     * the inverse of the shogi-mark preference, so the piece marks are used while that box is
     * unchecked.
     */
    public boolean showShogiMarks;
    /**
     * When false, getComment drops everything from the first ※ onwards. onResume reads it from
     * pref_comment_after_chekbox with a default of true.
     */
    public boolean commentAfterMove;
    public boolean showClock;
    /**
     * Read from pref_manual_forward_chekbox. When true, an update keeps the board on the current
     * move even when it is the newest one, instead of jumping to the newest move.
     */
    public boolean animating;
    /**
     * Seconds figure written into the autoUpdateTask log line; the delay itself comes from
     * waitSec.
     */
    public int countG;
    /**
     * Game state shared by reference: the board view, HttpKifuLoader, GameListController and
     * KifuWriter are all built on these same objects and gameState, so a parse by any loader is
     * seen at once by the board and every method here.
     */
    public final Board boardPosition;
    public final Board goteData;
    public final Kifu gameState;
    /**
     * Index of game ids whose record is stored as <gameId>.kif. The initial load tasks read the
     * cached file before going to the network, and every successful load adds the id again.
     */
    public final KifuCache2 kifuCache;
    /**
     * Set in onCreate when smallestScreenWidthDp is 600 or more. It makes isWideScreen return true
     * without measuring, halves the AI graph's Menu button height and narrows that button to three
     * quarters.
     */
    public boolean compactMode;
    /**
     * Member kifu URL built from the kif_key extra, or null for games identified only by game_id.
     * Non-null selects the Meijin tasks for the first load, updates and game-list download,
     * changes the bookmark key and turns slot 6 of the menu into the board page.
     */
    public String kifUrl;
    /**
     * The raw kif_key extra; GameFile.parseFileId turns it into the file id used as meijinId and
     * as the key when the record is registered for position search.
     */
    public String currentGameId;
    public Typeface customTypeface;
    /**
     * Filled by Display.getMetrics in onCreate; its density and densityDpi split devices with the
     * same pixel size into different layout classes.
     */
    public final DisplayMetrics displayMetrics;
    public boolean videoHidden;
    /**
     * From here on, most boolean flags describe the device class. onCreate sets them once from
     * pixel size, density and model; several can be true together (the widest class also sets
     * every narrower width flag), and setCommentTextSize, setupTimeGraph, isTimeGraphTarget and
     * the layout choice each test them in their own fixed order where the first match wins.
     */
    public boolean isW480Or500;
    public boolean is03Flag;
    public boolean isAquos;
    public boolean dellFlag;
    public boolean screenFlag;
    public boolean nexusFlag;
    public boolean isW680;
    public boolean isW720Dpi300;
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
    public boolean modelFlag;
    public boolean variantFlag;
    public boolean flag1080;
    public boolean flag1100;
    public boolean displayFlag;
    public boolean isNexus6;
    public boolean isW1440Dpi240;
    public boolean isW1536x1952;
    public int loadCount;
    public boolean isW500;
    /**
     * Posted by the update button with a delay of waitSec seconds. It only logs and clears
     * elapsedCounter, which lets the next tap fetch again.
     */
    public final Runnable autoUpdateTask;
    /**
     * Posted 1.5 seconds ahead when a throttled update tap shows its spinner; it closes that
     * spinner.
     */
    public final Runnable dismissRunnable;
    public final Boolean trueValue;
    public boolean firstLoad;
    public boolean firstLayout;
    /**
     * Fixed at true. computeBoardHeight combines it with timeGraphEnabled, so there the graph's
     * bottom edge is used whenever the graph preference is on, without the device check that
     * setCommentViewSizeSub and aiGraphOn apply.
     */
    public final boolean debugMode;
    /**
     * 1 shows the AI graph in place of the comment pane; 2 shows a half-height graph with the
     * comment below it. It starts at 2, is reread from the ai_graph_mode preference by aiGraphOn,
     * and is forced to 1 there when isWideScreen is false.
     */
    public int aiGraphMode;
    /**
     * The menu dialog currently open. Both the main menu and the AI graph menu store their dialog
     * here, and their item handlers dismiss it after acting.
     */
    public AlertDialog dialog;
    /**
     * Menu position of the bookmark item, or -1 when there is no user name or neither an ordered
     * subscription nor a kif_key game. When present it takes the first free slot after the fixed
     * items and the optional Twitter item: 9 or 10.
     */
    public int bookmarkIndex;
    public int lastBookmarkIndex;
    /**
     * Menu position of the Twitter item: 9 when the Twitter preference is on when the menu is
     * built, otherwise -1.
     */
    public int twitterIndex;
    /**
     * True when the last menu built contains a bookmark item; the click handler requires it
     * together with a match on bookmarkIndex.
     */
    public boolean bookmarked;
    public AlertDialog menuDialog;
    /**
     * Last-modified value from boardController, passed back on the next load. HttpTask copies it
     * only when the load did not return an error code of 1000 or more. UpdateTask treats 0 as no
     * previous load and then jumps straight to the newest move without a notice sound.
     */
    public long lastModified;
    /**
     * End-of-play button built in code when play starts from the menu; discardVariation removes it
     * from container again.
     */
    public TextView gameInfoView;
    /**
     * Move number where play was started. During play mode getComment shows this move's comment
     * rather than the comment of the board's current move.
     */
    public int currentMoveNo;
    /**
     * Auto-promotion checkbox shown under the end-of-play button during play mode; each tap copies
     * its state into autoPromote.
     */
    public CheckBox variationCheckBox;
    /**
     * AI data for this game: getRate returns a negative value when a move has no rate, and
     * evaluations holds the reading label per move number. onCreate loads it only when AI or
     * next-time display is enabled, and HttpAITask reloads it after each download.
     */
    public AiData aiController;
    /**
     * List of game ids that have AI data; every AI and next-time check requires the current gameId
     * to be in it.
     */
    public AiGameList aiChecker;
    public TextView commentView;
    /**
     * Label just right of the board's ninth column near the top; with bottomLabel it shows each
     * side's AI rate or points. When AI was enabled at creation, taps open the AI reading and long
     * presses toggle the AI graph.
     */
    public TextView commentTopView;
    /**
     * Label at the container's left edge, 50 pixels above the board's seventh row; showAiRates
     * writes the other side's figure into it.
     */
    public TextView bottomLabel;
    public Object timeGraph;
    /**
     * Main comment text view inside leftPanel; showComment writes here unless a video pane with
     * its own comment view is open.
     */
    public TextView commentView2;
    /**
     * Root FrameLayout and content view. Board, comment pane, AI labels, button row and optional
     * panes are all direct children drawn in the order added, so each swap removes one child
     * before adding its replacement, and bringToFront keeps the buttons above a newly added video
     * pane.
     */
    public FrameLayout container;
    /**
     * Normal button row (update, step, rapid step, menu). restoreMainLayout attaches it to
     * container and the rapid-replay buttons detach it.
     */
    public LinearLayout buttonLayout;
    /**
     * Height given to the AI graph by aiGraphOn. In mode 2, setCommentViewSizeSub subtracts it
     * plus 10 from the comment area and moves the comment down by it plus 15.
     */
    public int aiGraphHeight;
    /**
     * One-shot global layout listener from setCommentViewSize, kept in a field so the listener can
     * unregister itself after its first call.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public int commentHeight2; //comment_height 計測後の値
    public int commentHeight1st; //comment_height 計測前の値 time_graph あり
    /**
     * True when a kif_key extra was given. It selects the Meijin search path, the pref_ai source
     * for AI checks and the Meijin search index file.
     */
    public boolean isMeijin;
    public int commentHeight1stNoSg; //comment_height 計測前の値 time_graph なし
    public boolean dialog_visible;
    public ImageButton replayEndButton; // 最終面へ
    /**
     * Language of the default Locale; "ja" selects the Japanese strings throughout and any other
     * value the English ones.
     */
    public String language;
    /**
     * activity, activityCopy and thisActivity are all set to this in onCreate. SearchTask3 checks
     * activityCopy for isDestroyed and isFinishing before it touches the UI.
     */
    public KansenActivity activity;
    public KansenActivity activityCopy;
    public int responseCode3;
    public boolean debug_flg;
    public int counter; // 更新ボタンの実行回数
    public boolean flagV0b;
    public int countL2;
    private static final String DEBUG_TAG = "Kakinoki";
    public CommentOverlay ai_graph;
    public TextView ai_comment;
    public CheckBox scroll_check_box;
    public int callGameList;
    public int b_yomi;
    public boolean auto_update_flag;
    public long jumpExecTime; // 手数ジャンプ画面を開いた 時刻
    public android.graphics.Point guide = new android.graphics.Point();
    public boolean game_over_flag;
    public boolean auto_search_flag;
    public boolean mContinueSearch;
    public int reloadIntervalMSec;
    /**
     * Move-list dialog built by showKifuListDialog; its item handler dismisses it after jumping to
     * the chosen move.
     */
    public AlertDialog moveListDialog;
    /**
     * Comment pane inflated in onCreate from one of several device layouts. It holds a view1
     * spacer, whose height sets where the comment starts, and the ScrollView01 scroller. A view
     * can be added to only one parent, so the AI, YouTube and video code detach it from container
     * before adding their own pane and put it back when they close.
     */
    public LinearLayout leftPanel;
    /**
     * Scroller around commentView2. timeGraphSetupSub sets its height and 6-pixel side margins,
     * and showComment scrolls it back to the top for each new comment.
     */
    public ScrollView commentScroll2;
    /**
     * Spacer height last applied by timeGraphSetupSub, after the pref_comment_y adjustment and the
     * floor of 10.
     */
    public int commentY;
    /**
     * Update button height measured by setupTimeGraph. It stays 0 when setupTimeGraph ran before
     * layout, and onWindowFocusChanged then runs setupTimeGraph again on devices without auto
     * sizing.
     */
    public int timeGraphButtonHeight;
    public boolean autoPauseFlag;
    /**
     * Time of the last AI download started by updateAI. A new request within 45 to 90 seconds of
     * it, depending on the auto-update level, is skipped when the current move already has a rate.
     */
    public long lastUpdateMillis;
    /**
     * Parser that turns downloaded or cached kifu text into gameState, boardPosition and goteData;
     * meijinGetKifu treats a parseKifu result of 0 as success.
     */
    public GameListController fileCache;
    /**
     * The user's bookmarks, keyed by meijinId for kif_key games and by gameId otherwise; reloaded
     * each time the main menu opens.
     */
    public BookMarkList bookmarks;
    /**
     * Per-move timestamps and break times loaded from <index>.json. showRealTime reads the latest
     * move time and the break windows from it, and updateTabletKifu compares its maxMoveNum with
     * the record's move number.
     */
    public KifuStats kifuStats;
    /**
     * True while the game is treated as live and eligible for auto update. onStart and the load
     * tasks set it from endsWithResult, and autoUpdate clears it when the auto-update preference
     * is 0.
     */
    public boolean liveMode;
    /**
     * YouTube player received on successful initialization; closeYouTube releases it and sets it
     * to null.
     */
    public YouTubePlayer youtubePlayer;
    /**
     * Comment view inside the open YouTube or ExoPlayer pane, or null. menuYouTube leaves it null
     * when the spare space is under 100 pixels, and closeYouTube and closeVideo null it so
     * showComment writes to the main pane again.
     */
    public TextView videoCommentView;
    public ScrollView videoCommentScroll;
    public Object sgLibrary;
    /**
     * ExoPlayer behind the inline video pane, non-null while that pane is shown; closeVideo
     * releases it.
     */
    public ExoPlayer videoPlayer;
    /**
     * Full-screen checkbox of the video dialog; its state is read only when the user confirms.
     */
    public CheckBox g_videoFullChk;
    /**
     * AI graph layout added to container by aiGraphOn; its view1 spacer pushes the graph frame
     * below the board.
     */
    public LinearLayout aiGraphLayout;
    public int comment_y;
    /**
     * Graph drawn inside aiGraphLayout. aiGraphOn creates a new one each time, and it is
     * invalidated after moves, updates and AI downloads while the graph is visible.
     */
    public CommentOverlay aiGraphView;
    public ImageButton aiButton;
    public float screenSize;
    /**
     * Raised in the pre step of HttpTask, MeijinHttpTask, MeijinHttpUpdateTask and UpdateTask and
     * lowered in their post steps; autoUpdate skips its fetch while it is true.
     */
    public boolean busy;
    /**
     * The menu index of the strategy search item, and -1 means none.
     */
    public static int strategySearchIndex = 10;
    /**
     * File id parsed from kif_key. It is the bookmark key for kif_key games and is stored in new
     * bookmark entries.
     */
    public int meijinId;
    /**
     * Parsed from the today_flg extra. A positive value gives HttpKifuLoader 30 instead of 1000 as
     * its fourth argument, and any non-zero value makes the next button open the purchase popup
     * from move 30 on.
     */
    public int freeTrialMode;
    /**
     * Reset to -1 only here and when the menu adds a Twitter item. The menu uses it as the last
     * fallback when placing the position-search and AI graph items.
     */
    public int extraItemIndex;
    /**
     * Menu position of the AI graph toggle, or -1 when AI is disabled or play mode is on.
     */
    public int aiGraphIndex;
    /**
     * Menu position of the AI reading item, always one after aiGraphIndex, or -1.
     */
    public int variationIndex;
    /**
     * Menu position of the video item, or -1 when no video is available for this game.
     */
    public int videoIndex;
    public boolean drawingMode;
    /**
     * True while the AI graph pane is attached. aiGraphOn sets it before building the pane and
     * aiGraphOff clears it.
     */
    public boolean aiGraphVisible;
    /**
     * Read from pref_twitter_checkbox each time the main menu opens; when true the Twitter item
     * takes position 9.
     */
    public boolean twitterEnabled;
    /**
     * user_name preference read when the main menu opens; non-null is required for bookmarks and
     * for the video item.
     */
    public String userName;
    /**
     * Loader that fetches the record by game id for HttpTask and UpdateTask. Its loading flag
     * blocks the navigation buttons, and its lastModified and focusNode are read after each fetch.
     */
    public HttpKifuLoader boardController;
    /**
     * Menu button of the normal button row; onClick builds the main menu when this view is tapped.
     */
    public Button menuButton2;
    public ImageButton nextButton;
    public ImageButton backRapidButton;
    public ImageButton nextRapidButton;
    public ImageButton pauseButton;
    public ImageButton replayStartButton;
    /**
     * Move number passed in by the position-search result list. When 0 or more, the first load
     * jumps here instead of to the saved or default move.
     */
    public int psearchTesuu = -1;
    /**
     * Seconds after a manual update during which another tap only shows a spinner. Read from
     * wait_sec in the app's private preferences with a default of 10; 0 disables the throttle.
     */
    public int waitSec;
    public boolean boardTouchEnabled;
    /**
     * Writes the current record into the local cache file after each successful load.
     */
    public KifuWriter commentStore;
    public float screenHeightDp;
    /**
     * pref_comment_height as read in onCreate, and again in onResume when auto sizing runs.
     */
    public int commentHeight;
    public boolean menuOpen;
    // 端末の画面サイズ・密度ごとのフラグ
    public boolean nexus7Flag;
    public boolean tablet2Flag;
    public boolean nexus7_2013Flag;
    public boolean gemFlag;
    public boolean xhdpiFlag;
    public boolean tablet1Flag;
    public boolean w1200Flag;
    public boolean w1600Flag;
    public boolean w1200Dpi360Flag;
    public boolean w1200Dpi500Flag;
    public boolean fhd2Flag;
    public boolean w1440Flag;
    public boolean w1000Flag;
    public Object replayController;
    public FrameLayout rootLayout;
    public ImageButton firstImageButton;
    public ImageButton secondImageButton;
    /**
     * Popup shown when a free-trial viewer tries to go past move 30. continueViewing removes it,
     * and loadMoreMoves adds it only while none is shown.
     */
    public Free30OverPopView analysisView;
    public boolean menuFlag;
    public AlertDialog alertDialog;
    public int cycleCounter;
    /** 盤の描画（KansenView）が使う端末区分。onCreate で上の端末フラグから決める */
    public boolean w810;
    public boolean w540;
    public boolean w1080;
    public boolean w800x1280;
    public boolean w480Tall;
    public boolean w1200Tall;
    public boolean wideTablet;
    public boolean largeScreen;
    public boolean smallScreen;
    public boolean tallScreen;
    public boolean largeText;
    public boolean doubleMarks;
    public boolean smallMarks;
    public boolean compactLayout;
    public boolean tabletLayout;
    public boolean foldLayout;
    public boolean extraGraphMargin;
    public static int kifuPageSize = 10;
    public String titleText;
    public KifuStats ksStats;
    public TextView headerLabel;
    public AiData aiAnalyzer;
    public int viewIndex;
    public int viewMode;
    public boolean paused;
    public boolean started;
    public boolean loaded;
    public CheckBox checkBox;

    /**
     * Sets the defaults later code relies on: the board, kifu and cache objects are created once
     * and shared, aiGraphMode starts at 2, bookmarkIndex at startCount + 1 = 11, and the Twitter
     * and extra menu indices at -1 so no menu slot matches them before the first menu is built.
     */
    public KansenActivity() {
        timeGraphEnabled = true;
        useCustomFont = false;
        showShogiMarks = true;
        commentAfterMove = false;
        showClock = true;
        animating = false;
        countG = 10;
        boardPosition = new Board();
        goteData = new Board();
        gameState = new Kifu();
        kifuCache = new KifuCache2(0, false);
        compactMode = false;
        kifUrl = null;
        currentGameId = null;
        customTypeface = null;
        displayMetrics = new DisplayMetrics();
        videoHidden = false;
        isW480Or500 = false;
        is03Flag = false;
        isAquos = false;
        dellFlag = false;
        screenFlag = false;
        nexusFlag = false;
        isW680 = false;
        isW720Dpi300 = false;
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
        w1200Flag = false;
        modelFlag = false;
        variantFlag = false;
        flag1080 = false;
        flag1100 = false;
        displayFlag = false;
        isNexus6 = false;
        isW1440Dpi240 = false;
        isW1536x1952 = false;
        // this listener is created but never registered
        new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("KansenLog", "### OnRefreshListener ");
                throw null;
            }
        };
        loadCount = 0;
        isW500 = false;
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
                // Nothing to close when no spinner was created; an exception from dismiss is
                // logged and ignored.
                if (activity.progressDialog != null) {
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
        bookmarkIndex = startCount + 1;
        lastBookmarkIndex = -1;
        twitterIndex = -1;
        extraItemIndex = -1;
        bookmarked = false;
        menuDialog = null;
    }

    /**
     * Builds the label "<date> <sente> <gote>" used in analytics events. The date is the part of
     * startDateTime before its first space; the whole value is kept when there is no space or the
     * space is at index 0, and a null value gives an empty date. Short player names are preferred
     * when non-empty, except when the sides are undecided, where the full names are always used.
     */
    public static String getAnalyticsLabel(KansenActivity activity) {
        Kifu kifuInfo = activity.gameState;
        String dateTime = kifuInfo.startDateTime;
        String date;
        if (dateTime != null) {
            int indexOf = dateTime.indexOf(" ");
            date = indexOf > 0 ? kifuInfo.startDateTime.substring(0, indexOf) : kifuInfo.startDateTime;
        } else {
            date = "";
        }
        String sente;
        if (kifuInfo.sidesUndecided) {
            sente = kifuInfo.senteName;
        } else {
            String senteShort = kifuInfo.senteShortName;
            sente = senteShort != null && !senteShort.isEmpty() ? kifuInfo.senteShortName : kifuInfo.senteName;
        }
        String gote;
        if (kifuInfo.sidesUndecided) {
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
     * Downloads the record for a kif_key game synchronously, so it must run off the main thread,
     * and feeds it to fileCache. Returns -4 when the page carries the login marker, 0 when the
     * body equals lastKifuText, 1 when parseKifu returned 0, and -1 on a parse failure or any
     * exception. The body is read in 1 KiB chunks and decoded as Shift_JIS.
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
            // Attaches the cookies that the WebView CookieManager holds for this URL, so the
            // request shares that session.
            String cookie = CookieManager.getInstance().getCookie(connection.getURL().toString());
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            } else {
                Log.d("KansenLog", "*** set cookie=null ");
            }
            connection.connect();
            Log.d("KansenLog", "res_code=" + connection.getResponseCode());
            int headerIndex = 0;
            // Walks the header fields by index until both key and value are null, which marks the
            // end of the header list; the body is read only after that point.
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
                        // read returns -1 at end of stream; the buffer is never empty, so this
                        // test acts as the end-of-data check.
                        if (read <= 0) {
                            output.close();
                            input.close();
                            connection.disconnect();
                            // Converting after close still works, because closing a
                            // ByteArrayOutputStream has no effect on its contents.
                            String text = output.toString("SJIS");
                            Log.d("KansenLog",
                                    "\u68cb\u8b5c\u53d7\u4fe1 " + (System.currentTimeMillis() - currentTimeMillis)
                                    + "ms  length=" + text.length() + "\u6587\u5b57");
                            // The login marker means the server sent its login page instead of the
                            // record; the callers react to -4 by finishing the activity with
                            // need_login.
                            if (text.contains("<!--\u30ed\u30b0\u30a4\u30f3-->")) {
                                Log.e("KansenLog", "MeijinGetKifu *** \u30ed\u30b0\u30a4\u30f3\u753b\u9762");
                                return -4;
                            }
                            // An unchanged body skips parsing and returns 0, which the update task
                            // treats as no new moves.
                            if (text.equals(activity.lastKifuText)) {
                                Log.d("KansenLog", "* \u5909\u5316\u7121\u3057");
                                return 0;
                            }
                            // Stored before parsing, so the same body is reported as unchanged on
                            // the next poll even when this parse fails.
                            activity.lastKifuText = text;
                            int result = activity.fileCache.parseKifu(text);
                            Log.i("KansenLog", "### \u5bfe\u5c40ID=" + kifuInfo.mobileGameId);
                            if (activity.gameId >= 100000 && kifuInfo.mobileGameId != 0) {
                                Log.e("KansenLog",
                                        "*** \u5bfe\u5c40ID\u7570\u5e38 game_id=" + activity.gameId
                                        + " \u30e2\u30d0\u30a4\u30eb\u5bfe\u5c40ID=" + kifuInfo.mobileGameId);
                            }
                            Log.i("KansenLog", "### tablet_id=" + kifuInfo.tabletId);
                            // parseKifu returns 0 on success; any other value becomes -1.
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
            MiscUtils.logError(e, "*** MeijinGetKifu e ", "KansenLog");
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
     * Toggles the inline YouTube pane for the id stored in today_youtube_id. In full-screen mode
     * it only starts YoutubeActivity. Otherwise it measures the space between the board's graph
     * area and the button row, picks a below-or-beside layout from its aspect ratio, sizes the
     * pane, initializes the player and swaps leftPanel for the pane in container.
     */
    public static void menuYouTube(final KansenActivity activity) {
        MiscUtils.appendBoolAndLog(new StringBuilder("## === menu_YouTube === "), activity.youTubeFullScreen, "KansenLog");
        if (activity.youTubeShowing) {
            activity.closeYouTube();
            return;
        }
        // decode the obfuscated string character by character
        String decoded = "";
        for (int i = 0; i < 39; i++) {
            char encodedChar = "]V&@O*`^<tQuB+hi-?n`^eR3q:nYgtM@6MprpBC".charAt(i);
            decoded = util.StringUtils.concat(decoded, String.valueOf((char) (((char) (i % 13) + 126 - encodedChar) % 95 + 32)));
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        defaultSharedPreferences.getInt("today_game_id", 0);
        final String youtubeId = defaultSharedPreferences.getString("today_youtube_id", "");
        androidx.activity.b_2.u("### today_youtube_id=", youtubeId, "KansenLog");
        if (activity.youTubeFullScreen) {
            AppPrefs.logFirebaseSelectContent(activity, "YouTube\u5168\u753b\u9762\u52d5\u753b");
            AppPrefs.logFirebaseSelectContent(activity, "YouTube\u5168\u753b\u9762\u52d5\u753b " + getAnalyticsLabel(activity));
            activity.startActivity(new Intent(activity, YoutubeActivity.class));
            return;
        }
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int decorHeight = rect.bottom - rect.top;
        float decorWidth = rect.right - rect.left;
        Log.d("KansenLog", "# DecorViewHeight=" + decorHeight + " DecorViewWidth=" + decorWidth);
        View buttons = (LinearLayout) activity.buttonLayout.findViewById(R.id.buttons);
        if (buttons != null) {
            activity.buttonsHeight = buttons.getHeight();
            androidx.activity.b_2.w(new StringBuilder("# buttons \u9ad8\u3055="), activity.buttonsHeight, "KansenLog");
        }
        int videoY = activity.boardView.getTimeGraphTop() + 5;
        Log.d("KansenLog", "# video_y=" + videoY);
        float youTubeHeight = decorHeight - videoY - activity.buttonsHeight;
        Log.d("KansenLog", "# YouTubeHeight=" + youTubeHeight);
        float commRate = decorWidth / youTubeHeight;
        Log.d("KansenLog", "## comm_rate=" + commRate);
        AppPrefs.logFirebaseSelectContent(activity, "YouTube\u52d5\u753b");
        AppPrefs.logFirebaseSelectContent(activity, "YouTube\u52d5\u753b " + getAnalyticsLabel(activity));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity.commentBeside = false;
        commentSetup: {
            if (commRate < 1.776F) {
                activity.youTubeLayout = (LinearLayout) inflater.inflate(R.layout.youtube_layout3,
                        null, false);
                float commentHeight = youTubeHeight - decorWidth / 1.776F;
                Log.d("KansenLog", "## comment_height=" + commentHeight);
                if (commentHeight < 100.0F) {
                    activity.videoCommentScroll = null;
                    activity.videoCommentView = null;
                    break commentSetup;
                }
            } else {
                activity.youTubeLayout = (LinearLayout) inflater.inflate(R.layout.youtube_layout2,
                        null, false);
                float commentWidth = decorWidth - youTubeHeight * 1.776F;
                Log.d("KansenLog", "## comment_width=" + commentWidth);
                if (commentWidth < 100.0F) {
                    activity.videoCommentScroll = null;
                    activity.videoCommentView = null;
                    break commentSetup;
                }
                activity.commentBeside = true;
            }
            (activity.videoCommentScroll = (ScrollView) activity.youTubeLayout.findViewById(R.id.ScrollView01))
                    .setBackgroundResource(R.drawable.kansen_comment_frame_style);
            (activity.videoCommentView = (TextView) activity.youTubeLayout.findViewById(R.id.textview_comment))
                    .setTextColor(Color.rgb(0, 0, 0));
            activity.videoCommentView.setBackgroundColor(Color.WHITE);
            activity.showComment();
            activity.videoCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showComment();
                    MiscUtils.appendBoolAndLog(new StringBuilder("### videoCommentTextView onClick "), activity.videoCommentVisible, "Kakinoki");
                    if (activity.videoCommentVisible) {
                        // When hiding, both views get the same params: wrap width, full height and weight 0.
                        // Weight 0 keeps the pane from taking spare width.
                        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F);
                        activity.videoCommentScroll.setLayoutParams(layoutparams);
                        activity.youTubePlayerView.setLayoutParams(layoutparams);
                        activity.videoCommentVisible = false;
                    } else {
                        if (activity.commentBeside) {
                            activity.videoCommentScroll.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
                            activity.youTubePlayerView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0F));
                        } else {
                            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0F);
                            activity.videoCommentScroll.setLayoutParams(layoutparams);
                            activity.youTubePlayerView.setLayoutParams(layoutparams);
                        }
                        activity.videoCommentVisible = true;
                    }
                }
            });
        }
        activity.youTubeLayout.findViewById(R.id.view1)
                .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoY));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, decorHeight - activity.buttonsHeight);
        activity.youTubeLayout.setLayoutParams(params);
        YouTubePlayerView playerView = (YouTubePlayerView) activity.youTubeLayout.findViewById(R.id.youtube_player);
        activity.youTubePlayerView = playerView;
        if (playerView == null) {
            Log.d("KansenLog", "*** youtubePlayerView == null");
            return;
        }
        YouTubePlayer.OnInitializedListener listener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                Log.d("Kakinoki", "## YoutubePlayerView 初期化成功");
                // Stored first, because closeYouTube releases the player through the activity.
                activity.youtubePlayer = player;
                if (!wasRestored) {
                    player.loadVideo(youtubeId);
                }
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onAdStarted() {
                        Log.d("Kakinoki", "# onAdStarted");
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason youtubeerror) {
                        Log.d("Kakinoki", (new StringBuilder("*** onError ")).append(youtubeerror).toString());
                        Toast.makeText(activity, "" + youtubeerror, Toast.LENGTH_LONG).show();
                        float f = activity.youTubePlayerView.getHeight();
                        float f1 = activity.youTubePlayerView.getWidth();
                        Log.d("Kakinoki", "# youtube_height=" + f + " width=" + f1);
                        // Errors are matched by their string form, and an overlay error closes the
                        // player before the video is reopened.
                        if (("" + youtubeerror).contains("UNAUTHORIZED_OVERLAY")) {
                            Log.d("Kakinoki", "### UNAUTHORIZED_OVERLAY ");
                            activity.closeYouTube();
                            KansenActivity.menuYouTube(activity);
                        }
                    }

                    @Override
                    public void onLoaded(String s) {
                        androidx.activity.b_2.u("# onLoaded ", s, "Kakinoki");
                    }

                    @Override
                    public void onLoading() {
                        Log.d("Kakinoki", "# onLoading");
                    }

                    @Override
                    public void onVideoEnded() {
                        Log.d("Kakinoki", "# onVideoEnded");
                    }

                    @Override
                    public void onVideoStarted() {
                        Log.d("Kakinoki", "# onVideoStarted");
                        float f = activity.youTubePlayerView.getHeight();
                        float f1 = activity.youTubePlayerView.getWidth();
                        Log.d("Kakinoki", "# youtube_height=" + f + " width=" + f1);
                        Log.d("Kakinoki", (new StringBuilder("## video_rate=")).append(f1 / f).toString());
                    }
                });
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                Log.e("KansenLog", "*** YouTube onInitializationFailure " + result);
                String s = util.StringUtils.concat("ERROR ", result.toString());
                Log.d("Kakinoki", (new StringBuilder("*** YoutubePlayerView 初期化失敗：")).append(s).toString());
                Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
            }
        };
        playerView.initialize(decoded, listener);
        activity.youTubeShowing = true;
        activity.showComment();
        activity.boardView.invalidate();
        activity.onYouTubeShown();
        activity.container.removeView(activity.leftPanel);
        activity.container.addView(activity.youTubeLayout);
    }

    /**
     * Searches for the current position. A Meijin game takes the Meijin path, which skips gamelist.dat.
     */
    public static void searchPosition(KansenActivity activity, boolean teban, boolean sengo, boolean hasifu) {
        if (activity.isMeijin) {
            activity.startSearchTask(teban, sengo, hasifu);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        activity.searchAttempts++;
        Log.i("KansenLog", "### === \u5c40\u9762\u691c\u7d22\u958b\u59cb3 === " + activity.searchAttempts + " \u56de\u76ee");
        GameList gameList = new GameList(16000);
        try {
            gameList.persistRanks(activity.thisActivity);
            gameList.load(activity.thisActivity, "gamelist.dat");
            if (gameList.count <= 0) {
                if (activity.searchAttempts < 5) {
                    activity.updateGameList();
                    return;
                }
                return;
            }
        } catch (Exception e) {
            MiscUtils.logError(e, "*** search_position3 ", "KansenLog");
            if (activity.searchAttempts < 5) {
                activity.updateGameList();
            }
            return;
        }
        long loadedTimeMillis = System.currentTimeMillis();
        MiscUtils.appendLongAndLog(new StringBuilder("## gameList \u53d6\u5f97 "), loadedTimeMillis - currentTimeMillis, "ms", "KansenLog");
        // The search is logged with the current move number before the task starts.
        activity.logPositionSearch(activity.gameState.moveNumber);
        activity.new SearchTask3(teban, sengo, hasifu).execute(new String[0]);
    }

    public final void showMovingLayout() {
        movingState = 1;
        if (movingLayout.getParent() != null) {
            Log.d("KansenLog", "*** movingLayout \u89aa\u3042\u308a");
            return;
        }
        container.addView(movingLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * buttonLayout must not already be in a parent when this is called, or addView throws. The
     * moving layout is removed only when state 1 says it was added.
     */
    public final void restoreMainLayout() {
        if (movingState == 1) {
            container.removeView(movingLayout);
        }
        movingState = 0;
        container.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void openBlog() {
        if (kifUrl != null) {
            AppPrefs.logFirebaseSelectContent(activity, "観戦中、掲示版");
            String start_str = gameState.startDateTime;
            try {
                Log.d("KifuLog", "startStr= " + start_str);
                // startDateTime must begin with "yyyy/MM/dd HH:mm". If parsing fails, the catch below
                // logs and nothing is opened.
                DateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
                sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                Date start_dt = sdf2.parse(start_str);
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                cal.setTime(start_dt);
                int syear = cal.get(Calendar.YEAR);
                int smon = cal.get(Calendar.MONTH);
                smon++;                                 //加算処理
                int sday = cal.get(Calendar.DAY_OF_MONTH);
                int shour = cal.get(Calendar.HOUR_OF_DAY);
                Log.d("KifuLog", "# start " + syear + "/" + smon + "/" + sday + " " + shour);
                if (shour < 6) {
                    cal.add(Calendar.HOUR, -24);
                    syear = cal.get(Calendar.YEAR);
                    smon = cal.get(Calendar.MONTH);
                    smon++;                                 //加算処理
                    sday = cal.get(Calendar.DAY_OF_MONTH);
                    Log.d("KifuLog", "# yesterday " + syear + "/" + smon + "/" + sday);
                }
                String url = String.format(Locale.US, "http://member.live-board.example/pay/bbs/board/%d/%02d/%02d/1.html", syear, smon, sday);
                Log.d("KifuLog", "url=" + url);
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return;
            } catch (Exception e) {
                androidx.activity.b_2.B(e, "*** parse ", "KifuLog");
                return;
            }
        }
        AppPrefs.logFirebaseSelectContent(activity, "観戦中、本日の中継ブログ");
        int start_date = 0;
        int e_year, e_month, e_day;
        try {
            String date_str;
            int idx;
            Log.d("KifuLog", "date=" + gameState.startDateTime);
            // The date is the text before the first space in startDateTime. With no space, a toast is
            // shown and nothing opens.
            idx = gameState.startDateTime.indexOf(" ");
            if (idx >= 0) {
                date_str = gameState.startDateTime.substring(0, idx);
                Log.d("KifuLog", "date_str=" + date_str);
                String[] parts = date_str.split("/");
                if (parts.length >= 3) {
                    e_year = Integer.parseInt(parts[0]);
                    e_month = Integer.parseInt(parts[1]);
                    e_day = Integer.parseInt(parts[2]);
                    start_date = MiscUtils.multiplyAdd(e_month, 100, e_year * 10000, e_day);
                    Log.d("KifuLog", "start=" + start_date);
                }
            } else {
                Toast.makeText(this, "date error 1", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, androidx.activity.b_2.m("Exception ", e, "KifuLog", "date error 2 ", e), Toast.LENGTH_LONG).show();
        }
        androidx.activity.b_2.x(new StringBuilder("end_date="), gameState.endDateTime, "KifuLog");
        // 終了日が取れなければ開始日と同じ日とする
        int end_date = start_date;
        // endDateTime is read here as an end date in the same "y/m/d ..." form. If it is null,
        // end_date stays equal to start_date.
        if (gameState.endDateTime != null) {
            try {
                int idx = gameState.endDateTime.indexOf(" ");
                if (idx >= 0) {
                    String date_str;
                    date_str = gameState.endDateTime.substring(0, idx);
                    Log.d("KifuLog", "date_str=" + date_str);
                    String[] parts = date_str.split("/");
                    if (parts.length >= 3) {
                        e_year = Integer.parseInt(parts[0]);
                        e_month = Integer.parseInt(parts[1]);
                        e_day = Integer.parseInt(parts[2]);
                        end_date = MiscUtils.multiplyAdd(e_month, 100, e_year * 10000, e_day);
                        Log.d("KifuLog", "end=" + end_date);
                    }
                } else {
                    Toast.makeText(this, "date error 3", Toast.LENGTH_LONG).show();
                    Log.d("KifuLog", "*** date error 3 end_date=" + gameState.endDateTime);
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(this, androidx.activity.b_2.m("Exception ", e, "KifuLog", "date error 4 ", e), Toast.LENGTH_LONG).show();
            }
        }
        Intent intent = new Intent(this, BlogTodayActivity.class);
        AppPrefs.putIntPref(this.getApplicationContext(), "BlogStartDate", start_date);
        AppPrefs.putIntPref(this.getApplicationContext(), "BlogEndDate", end_date);
        AppPrefs.putIntPref(this.getApplicationContext(), "BlogTodayFlg", 1);
        startActivity(intent);
    }

    public final void toggleAiGraph() {
        if (aiGraphVisible) { // 表示されているので、隠す
            aiGraphOff();
        } else { // 非表示なので、表示する
            aiGraphOn();
        }
    }

    public final void discardVariation() {
        androidx.activity.b_2.w(new StringBuilder("### 指し継ぎ終了 "), gameState.moveNumber, "KifuLog");
        boardView.gameEnd();
        // 変化の自動削除 後ろのKifuNodeを削除する
        androidx.activity.b_2.w(new StringBuilder("### delete_henka move_no="), gameState.moveNumber, "KifuLog");
        KifuNode n = gameState.getNode(gameState.moveNumber + 1);
        int n_no = gameState.moveNumber;
        while (true) {
            n_no++;
            if (n == null) {
                Log.d("KifuLog", "### n=" + n_no + " null 終了");
                break;
            }
            if (n.added) { // 追加された手
                Log.d("KifuLog", "### clear_kifu_kp " + n_no);
                Kifu.clearTree(n);
                KifuNode n2 = gameState.getNode(n_no - 1);
                if (n2 != null)
                    n2.next = null;
            } else {
                androidx.activity.b_2.t("### 変化でない ", n_no, "KifuLog");
            }
            n = n.next;
        }
        updateNavButtons();
        container.removeView(gameInfoView);
        container.removeView(variationCheckBox);
    }

    public final void openSettings() {
        AppPrefs.logFirebaseSelectContent(this, "観戦中設定メニュー");
        Intent intent = new Intent(this, PreferenceActivity2.class);
        if (isTimeGraphTarget()) {
            intent.putExtra("spendGraph", "1");
        } else {
            intent.putExtra("spendGraph", "0");
        }
        startActivity(intent);
    }

    public final void saveAiGraphMode() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putInt("ai_graph_mode", aiGraphMode);
        edit.apply();
        Log.w("KifuLog", "# save ai_graph_mode=" + aiGraphMode);
    }

    public final void logPositionSearch(int move_no) {
        try {
            String players = getPlayerNames();
            String msg = players + " " + move_no + "手";
            AppPrefs.logFirebaseSelectContent(activity, "局面検索");
            AppPrefs.logFirebaseSelectContent(activity, "局面検索/" + msg);
        } catch (Exception e) {
            androidx.activity.b_2.B(e, "*** search_event Exception", "KifuLog");
        }
    }

    public final void startSearchTask(boolean teban, boolean sengo, boolean hasifu) {
        long startMillis = System.currentTimeMillis();
        searchAttempts++;
        Log.d("KifuLog", "### === 局面検索開始3 名人版 === " + searchAttempts);
        boolean update = false;
        GameRecordList gameRecordList = new GameRecordList(16000);
        try {
            gameRecordList.load(this.activity, "meijin_all_game_list.txt");
            if (gameRecordList.count == 0) {
                Log.e("KifuLog", "*** game_n == 0 なので更新 ");
                update = true;
            }
            if (!AppPrefs.isSameDayAfter6am(gameRecordList.lastUpdate) || update) {
                if (searchAttempts < 5) // 回数を制限する
                    updateGameList();
                return;
            }
        } catch (Exception e) {
            MiscUtils.logError(e, "*** search_position3_meijin ", "KifuLog");
            if (searchAttempts < 5) // 回数を制限する
                updateGameList();
            return;
        }

        long endMillis = System.currentTimeMillis();
        MiscUtils.appendLongAndLog(new StringBuilder("## gameList 取得 "), endMillis - startMillis, "ms", "KifuLog");
        logPositionSearch(gameState.moveNumber);
        KansenActivity.SearchTask3 searchTask3 = new SearchTask3(teban, sengo, hasifu);
        searchTask3.execute(new String[0]);
    } // startSearchTask

    public final void setCommentTextSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String comment_size_s = prefs.getString("pref_comment_size", "4");
        int comment_size = Integer.parseInt(comment_size_s);
        androidx.activity.b_2.t("--- setCommentTextSize --- # comment_size=", comment_size, "KifuLog");
        float text_size;
        if (w1600Flag) {
            text_size = 25.0f;
        } else if (isW1536x1952) {
            text_size = 22.0f;
        } else if (w1440Flag) {
            if (isW1440Dpi240) {
                text_size = 40.0f;
            } else {
                text_size = 20.0f;
            }
        } else if (tablet1Flag || nexus7_2013Flag) {
            text_size = 24.0f;
        } else if (flagV0b) {
            text_size = 20.0f;
        } else if (w1200Flag) {
            Log.d("KifuLog", " setCommentTextSize w1200_flg");
            if (flag1080 || flag1100) {
                text_size = 25.0f;
            } else {
                text_size = 30.0f;
            }
        } else if (fhdFlag) {
            if (flag1057 || fhd240Flag) {
                text_size = 25.0f;
            } else {
                text_size = 18.0f;
            }
        } else if (nexus7Flag) {
            commentView2.setTextSize(25.0f);
            text_size = 25.0f;
        } else if (tablet2Flag) {
            text_size = 32.0f;
        } else if (dellFlag) {
            text_size = 24.0f;
            commentView2.setTextSize(24.0f);
        } else if (isW680) {
            commentView2.setTextSize(20.0f);
            text_size = 20.0f;
        } else {
            text_size = 16.0f;
        }
        if (comment_size == 1) {
            text_size *= 0.7f;
        } else if (comment_size == 2) {
            text_size *= 0.8f;
        } else if (comment_size == 3) {
            text_size *= 0.9f;
        } else if (comment_size == 4) {
            text_size *= 1.0f;
        } else if (comment_size == 5) {
            text_size *= 1.1f;
        } else if (comment_size == 6) {
            text_size *= 1.2f;
        } else if (comment_size == 7) {
            text_size *= 1.3f;
        }
        commentView2.setTextSize(text_size);
        if (commentView != null)
            commentView.setTextSize(text_size * 0.8f);
        float ai_text_size = text_size * 18.0f / 25.0f;
        if (flag1100)
            ai_text_size *= 0.75;
        Log.d("KifuLog", "--- setCommentSize --- # ai_text_size=" + ai_text_size);
        if (commentTopView != null)
            commentTopView.setTextSize(ai_text_size);
        if (bottomLabel != null)
            bottomLabel.setTextSize(ai_text_size);
        Log.d("KifuLog", "--- setCommentSize --- # text_size=" + text_size);
    }

    public final void setCommentViewSize(int m, boolean load_kifu) {
        Log.w("KifuLog", "### ===== setCommentViewSize ===== ai_graph_mode=" + m);
        if (checkAutoSetting() || m == 2) {
            // レイアウト確定後にコメント欄の大きさを決める
            // One-shot: after the first layout pass it sizes the comment with the given mode and
            // flag, then removes itself, so later passes do not repeat it.
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.w("Kakinoki", "");
                    Log.d("Kakinoki", "### === onGlobalLayout ===");
                    setCommentViewSizeSub(m, load_kifu);
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };
            container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public final void setCommentViewSizeSub(int m, boolean load_kifu) {
        Log.w("KifuLog", "### ===== setCommentViewSizeSub ===== ai_graph_mode=" + m);
        int full_height = getVisibleHeight();
        int comment_top;
        int view1_height = boardView.getTimeGraphTop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        timeGraphEnabled = prefs.getBoolean("pref_time_graph_checkbox", true);
        MiscUtils.appendBoolAndLog(new StringBuilder("# time_graph="), timeGraphEnabled, "KifuLog");
        if (timeGraphEnabled && isTimeGraphTarget()) {
            int bottom = boardView.getTimeGraphBottom();
            view1_height = bottom;
            androidx.activity.b_2.t("# getTimeGraphBottom=", bottom, "KifuLog");
        }
        view1_height += 5;
        if (dateView != null) {
            int height = dateView.getHeight();
            Log.d("KifuLog", "### dateTextView あり 高さ=" + height);
            view1_height = view1_height - height;
            comment_top = height;
        } else {
            comment_top = 0;
        }
        LinearLayout buttons = (LinearLayout) buttonLayout.findViewById(R.id.buttons);
        if (buttons != null) {
            buttonsHeight = buttons.getHeight();
            if (buttonsHeight == 0)
                Log.e("KifuLog", "*** buttons 高さ=" + buttonsHeight);
            else
                androidx.activity.b_2.w(new StringBuilder("# buttons 高さ="), buttonsHeight, "KifuLog");
        }
        int comm_height = full_height - view1_height - buttonsHeight + 5;
        comm_height = comm_height - comment_top;
        androidx.activity.b_2.q(view1_height, comm_height, "### view1_height=", " comm_height=", "KifuLog");
        if (m == 2 && aiGraphVisible) {
            int board_height;
            int area_height;
            if (timeGraphEnabled) {
                if (commentHeight1st == 0) {
                    Log.e("KifuLog", "*** comment_height_1st=" + commentHeight1st);
                    board_height = computeBoardHeight();
                    Log.w("KifuLog", "get_ai_graph_height()=" + board_height);
                    area_height = board_height;
                } else {
                    Log.w("KifuLog", "comment_height_1st に comm_height=" + comm_height);
                    Log.w("KifuLog", "comment_height_1st=" + commentHeight1st);
                    area_height = commentHeight1st;
                }
            } else {
                if (commentHeight1stNoSg == 0) {
                    Log.e("KifuLog", "*** comment_height_1st_no_sg=" + commentHeight1stNoSg);
                    board_height = computeBoardHeight();
                    Log.w("KifuLog", "get_ai_graph_height()=" + board_height);
                    area_height = board_height;
                } else {
                    Log.w("KifuLog", "comment_height_1st_no_sg に comm_height=" + comm_height);
                    Log.w("KifuLog", "comment_height_1st_no_sg=" + commentHeight1stNoSg);
                    area_height = commentHeight1stNoSg;
                }
            }
            Log.d("KifuLog", "# ai_graph_height=" + aiGraphHeight);
            Log.w("KifuLog", "### AIグラフとコメントを表示するためコメント高さを小さく");
            comm_height = area_height - aiGraphHeight;
            comm_height -= 10;
            Log.w("KifuLog", "new_comm_height=" + comm_height);
            timeGraphSetupSub(view1_height + aiGraphHeight + 15, true, comm_height);
        } else {
            timeGraphSetupSub(view1_height, false, comm_height);
            if (load_kifu) {
                if (timeGraphEnabled) {
                    commentHeight1st = commentHeight2;
                    Log.w("KifuLog", "### comment_height_1st=" + commentHeight1st);
                } else {
                    commentHeight1stNoSg = commentHeight2;
                    Log.w("KifuLog", "### comment_height_1st_no_sg=" + commentHeight1stNoSg);
                }
            }
        }
    }

    public final void showAiRates() {
        boolean show_ai = false;
        if (isMeijin) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String ai_s = prefs.getString("pref_ai", "1");
            int ai = Integer.parseInt(ai_s);
            if (ai == 1) {
                if (aiChecker.contains(gameId))
                    show_ai = true;
            }
        } else { // not isMeijin
            int ai = AppPrefs.getAiMode(this.activity);
            if (ai == 1) {
                if (aiChecker.contains(gameId))
                    show_ai = true;
            }
        }
        androidx.activity.b_2.v("# show_ai ", "KifuLog", show_ai);
        if (show_ai) {
            if (boardView.playMode == 1 || boardView.playMode == 2) {
                clearComments();
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String flipKey = getString(R.string.pref_flip_checkbox);
            boolean flipped = prefs.getBoolean(flipKey, false);
            short[] s = boardPosition.piecePositions;
            if ((s[39] % 10) <= 3 && (s[40] % 10) >= 7) {
                // この局面では率ではなく点数を表示する
                commentTopView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                bottomLabel.setBackgroundColor(Color.argb(200, 255, 255, 255));
                if (flipped) {
                    commentTopView.setText(boardPosition.getPoints(0) + "点");
                    bottomLabel.setText(boardPosition.getPoints(0x80) + "点");
                } else {
                    commentTopView.setText(boardPosition.getPoints(0x80) + "点");
                    bottomLabel.setText(boardPosition.getPoints(0) + "点");
                }
                return;
            }

            int rate = aiController.getRate(gameState.moveNumber);
            if (rate < 0 && gameState.moveNumber > 0) {
                CounterRecord counterRecord = gameState.getCurrentMove();
                if (counterRecord.left == 1 && counterRecord.top < 11) {
                    rate = aiController.getRate(gameState.moveNumber - 1);
                }
            }
            Log.d("KifuLog", "## showAI move_no=" + gameState.moveNumber + " rate=" + rate);
            if (rate < 0) {
                clearComments();
            } else {
                String msg = getCurrentMoveText();
                if (msg == null) {
                    commentTopView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                    bottomLabel.setBackgroundColor(Color.argb(200, 255, 255, 255));
                } else {
                    commentTopView.setBackgroundColor(Color.argb(200, 148, 255, 185));
                    bottomLabel.setBackgroundColor(Color.argb(200, 148, 255, 185));
                }
                if (flipped) {
                    commentTopView.setText((100 - rate) + "％");
                    bottomLabel.setText(rate + "％");
                    if (rate >= 80) {
                        bottomLabel.setBackgroundColor(Color.argb(200, 148, 255, 175));
                        commentTopView.setBackgroundColor(Color.argb(200, 255, 148, 148));
                    } else {
                        if (rate > 60) {
                            bottomLabel.setBackgroundColor(Color.argb(200, 205, 255, 205));
                            commentTopView.setBackgroundColor(Color.argb(200, 255, 215, 215));
                        } else {
                            if (rate >= 40) {
                                bottomLabel.setBackgroundColor(Color.argb(200, 255, 255, 255));
                                commentTopView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                            } else {
                                if (rate > 20) {
                                    commentTopView.setBackgroundColor(Color.argb(200, 205, 255, 205));
                                    bottomLabel.setBackgroundColor(Color.argb(200, 255, 215, 215));
                                } else {
                                    commentTopView.setBackgroundColor(Color.argb(200, 148, 255, 175));
                                    bottomLabel.setBackgroundColor(Color.argb(200, 255, 148, 148));
                                }
                            }
                        }
                    }
                } else { // !flipped
                    commentTopView.setText(rate + "％");
                    bottomLabel.setText((100 - rate) + "％");
                    if (rate >= 80) {
                        commentTopView.setBackgroundColor(Color.argb(200, 148, 255, 175));
                        bottomLabel.setBackgroundColor(Color.argb(200, 255, 148, 148));
                    } else {
                        if (rate > 60) {
                            commentTopView.setBackgroundColor(Color.argb(200, 205, 255, 205));
                            bottomLabel.setBackgroundColor(Color.argb(200, 255, 215, 215));
                        } else {
                            if (rate >= 40) {
                                commentTopView.setBackgroundColor(Color.argb(200, 255, 255, 255));
                                bottomLabel.setBackgroundColor(Color.argb(200, 255, 255, 255));
                            } else {
                                if (rate > 20) {
                                    bottomLabel.setBackgroundColor(Color.argb(200, 205, 255, 205));
                                    commentTopView.setBackgroundColor(Color.argb(200, 255, 215, 215));
                                } else {
                                    bottomLabel.setBackgroundColor(Color.argb(200, 148, 255, 175));
                                    commentTopView.setBackgroundColor(Color.argb(200, 255, 148, 148));
                                }
                            }
                        }
                    }
                }
            }
        } else { // !show_ai
            clearComments();
        }
    }

    //------------------------------------------
    // 検討メニュー
    //------------------------------------------
    public final void showAIMenuDialog() {
        Log.w(DEBUG_TAG, "# showAIMenuDialog ");
        Log.w(DEBUG_TAG, "# ai_graph_mode=" + aiGraphMode);

        boolean slider_show = aiGraphView.seekBarShown;
        //リスト
        List<String> list = new ArrayList<String>();
        if(language.equals("ja")){
            list.add("AI グラフを消す");
            if(aiGraphMode == 2){
                list.add("コメントを表示しない");
            } else if(isWideScreen()){
                list.add("コメントも表示する");
            }
            if(slider_show){
                list.add("スライダを消す");
            }else{
                list.add("スライダを表示する");
            }
        }else{ // english
            list.add("Hide AI Graph");
            if(aiGraphMode == 2){
                list.add("Hide Comment");
            } else if(compactMode){
                list.add("Show Comment");
            }
            if(slider_show){
                list.add("Hide Slider");
            }else{
                list.add("Show Slider");
            }
        }

        // ListView を作成
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.menu_list_item, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterview, View view0, int i, long l) {
                androidx.activity.b_2.t("AI Menu onItemClick position=", i, "Kakinoki");
                if (list.size() == 2 && i == 1) i = 2;  // コメントの項目がないときは 1 がスライダ
                if (i == 0) {
                    // Position 0 hides the AI graph without changing aiGraphMode.
                    aiGraphOff();
                }
                if (i == 1) {
                    if (aiGraphMode == 2) {
                        Log.w("Kakinoki", "# コメントを表示しない ");
                        aiGraphOff();
                        aiGraphMode = 1;
                        saveAiGraphMode();
                        aiGraphOn();
                    } else {
                        Log.w("Kakinoki", "# コメントも表示する ");
                        aiGraphOff();
                        aiGraphMode = 2;
                        saveAiGraphMode();
                        aiGraphOn();
                    }
                }
                if (i == 2) {
                    CommentOverlay overlay = aiGraphView;
                    if (overlay.seekBarShown) {
                        overlay.container.removeView(overlay.seekBar);
                        overlay.seekBarShown = false;
                    } else {
                        overlay.showSeekBar();
                    }
                }
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_menu_title)
            .setPositiveButton(R.string.dialog_cancel, null)
            .setView(listView).setIcon(R.drawable.icon).create();
        dialog.show();

    }

    public final void showComment() {
        try{
            if((videoPlayer != null || videoHidden || youTubeShowing) && videoCommentView != null){
                commentView2.setText("");

                if(videoCommentScroll != null){

                    videoCommentScroll.scrollTo(0, 0); //上へ

                }else{
                    Log.d(DEBUG_TAG,"*** videoCommentScrollView = null ");
                }

                if(videoCommentView != null){
                    String comment = getComment();
                    if(comment != null){
                        videoCommentView.setText(comment);
                    }else{
                        Log.d(DEBUG_TAG,"# comment = null");
                        videoCommentView.setText("");
                    }
                }else{
                    Log.d(DEBUG_TAG,"*** videoCommentTextView = null ");
                }
            }else{
                commentScroll2.scrollTo(0, 0); //上へ
                // 再生中でないとき
                String comment = getComment();
                if(comment != null){
                    commentView2.setText(comment);
                }else{
                    commentView2.setText("");
                }

            }

        }catch(Exception e){
            androidx.activity.b_2.B(e, "showComment ", DEBUG_TAG);
        }

    }

    public final void showDate() {
        // 日付欄の再描画
        if(boardView != null){
            int top = boardView.sq_size_y * 9 + boardView.y0 + boardView.BOARD_MARGIN_Y + boardView.ONP_MARGIN_Y;
            boardView.invalidate(new Rect(0, top, boardView.INFO_LABEL_X - 5, boardView.INFO_LABEL_HEIGHT + top));
        }

        try {
            String formated_date = gameState.startDateTime;
            if(formated_date != null){
                String[] arr = formated_date.split("/");
                if(arr.length >= 3){

                    int y= 0;
                    int m = 0;
                    int d = 0;

                    try {
                        y = Integer.parseInt(arr[0]);
                        m = Integer.parseInt(arr[1]);

                        String day_str = arr[2];
                        int p = day_str.indexOf(" ");
                        if(p > 0){
                            day_str = day_str.substring(0, p);
                        }
                        d = Integer.parseInt(day_str);

                        //時刻を読み捨て
                        formated_date = String.format(Locale.JAPAN,"%d/%02d/%02d ", y,m,d);

                    } catch (NumberFormatException e) {
                        Log.e(DEBUG_TAG,"showDate " + e);
                    }

                }
            }
        } catch (Exception e) {
            androidx.activity.b_2.B(e, "*** showDate ", DEBUG_TAG);
        }


    }

    public final void showKifuListDialog() {
        Log.d(DEBUG_TAG, "--- showKifuListDialog ");

        if(isAiEnabled()){
            // AIが利用可能な環境
            long now = System.currentTimeMillis();
            long last_show = now - jumpExecTime;
            //前回表示ジャンプ表示からの経過時間
            Log.d(DEBUG_TAG, "前回実行から " + last_show + "ms");
            if(last_show < 1000){
                Log.d(DEBUG_TAG, "* 前回実行から " + last_show + "ms で実行しない");
                return;
            }
            jumpExecTime = now;
            Intent intent = new Intent(KansenActivity.this, JumpActivity.class);
            intent.putExtra("kifu", gameState);
            intent.putExtra("game_id", "" + gameId);
            intent.putExtra("call_game_list", callGameList);

            int play_mode = boardView.playMode;
            boolean sasitugi = false;
            if(play_mode == 1 || play_mode == 2){
                sasitugi = true;
            }
            intent.putExtra("sasitugi", sasitugi);
            intent.putExtra("meijin", isMeijin);
            startActivityForResult(intent, 0);

        }else{
            // 全棋譜の棋譜リスト表示
            ArrayList<StringHolder2> items = new ArrayList<StringHolder2>(); //項目の一覧
            boolean b_yomi2 = gameState.hasSecondsInMainLine();
            // 開始局面
            String title = gameState.getComment(0); //開始局面のコメントから
            String mark = "";
            if(title != null && !title.isEmpty()){
                if(title.contains("※")){ //研究記号を含む
                    mark = "#";
                } else {
                    mark = "*"; //コメントあり
                }
            }
            String comment0;
            if(language.equals("ja")){
                if(!gameState.hasMoveTimes()){
                    comment0 = mark + " === 開始局面 ===";
                } else if (b_yomi2) {
                    comment0 = mark + "開始局面 消費時間（１手/累積）";
                } else {
                    comment0 = mark + "開始局面 消費時間（１手/累積）分";
                }
            }else{
                if(!gameState.hasMoveTimes()){
                    comment0 = mark + " === Initial ===";
                } else {
                    comment0 = mark + "Initial Time(Move/Total)";
                }
            }
            items.add(new StringHolder2(comment0));
            int move_count2 = 1;
            for (; ; ++move_count2) {
                KifuNode node_data = gameState.getNode(move_count2);
                if (node_data == null) {
                    break;
                }
                String label;
                //------------------
                title = gameState.getComment(move_count2); //コメント
                mark = " ";
                if (title != null && !title.isEmpty() ) {
                    if(title.contains("※")){ //研究記号を含む
                        mark = "#";
                    } else {
                        mark = "*"; //コメントあり
                    }
                }
                label = gameState.formatMoveDetail(0, 1, node_data, 5);
                if(showShogiMarks || (useCustomFont && customTypeface != null)){ //▲を☗に
                    label = label.replaceAll("▲", "☗");
                    label = label.replaceAll("△", "☖");
                }

                String index_s =  String.format(Locale.JAPAN, "%3d ", move_count2);
                if(gameState.hasMoveTimes()){
                    String sp = " ";
                    short v = node_data.time; //個別の考慮時間
                    int t2 = 0; // 累積の考慮時間
                    KifuNode next = gameState.getNode(move_count2);
                    if (next != null) {
                        t2  = gameState.sumSideTimes(next);
                    }
                    String time_s;
                    if(b_yomi2){
                        time_s = AppPrefs.formatMinutesSeconds(v) + " / " + AppPrefs.formatMinutesSeconds(t2);
                    } else{
                        time_s = (v==0) ? "" :
                                AppPrefs.formatMinutes(v) + " / " + AppPrefs.formatMinutes(t2);
                    }
                    //-----------------------------------------------
                    label = mark + index_s + label + sp + time_s;
                    items.add(new StringHolder2(label));

                }else{
                    label = MiscUtils.concat3(mark, index_s, label).toString();
                    items.add(new StringHolder2(label));
                }

            }
            // The ListView of information
            ListView listView = new ListView(this);
            listView.setAdapter(new MoveListAdapter(this, items, gameState));
            listView.setScrollingCacheEnabled(false);
            listView.setSelection(gameState.moveNumber);

            if (gameState.hasMoveTimes() == false) {
                listView.setFastScrollEnabled(true);
            }

            // Move-list tap: the list position is used directly as the move index, and the
            // buttons refresh before the dialog closes.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    boardView.jumpToMove(position);
                    updateNavButtons();
                    moveListDialog.dismiss();
                }
            });

            moveListDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_kifu_list_jump_title)
            .setPositiveButton(R.string.dialog_cancel, null)
            .setView(listView)
            .setIcon(R.drawable.icon)
            .create();
            moveListDialog.show();
            //-------------
            return;

        }

    }

    //------------------------------------------
    // 最新の局面の経過時間（休憩時間を考慮）を盤に表示
    //------------------------------------------
    public final void showRealTime() {
        Log.d(DEBUG_TAG, "### showRealTime");
        boardView.nowSpendSec = 0L;
        if(gameState.isGameOver()){
            Log.d(DEBUG_TAG, "* 最新の局面でない ");
            return;
        }
        int x = guide.x;
        String file_name = androidx.activity.b_2.o(new StringBuilder(""), kifuStats.index, ".json");
        Log.d(DEBUG_TAG, "## TabletKifu load '" + file_name + "'");
        String str = AppPrefs.readFileOrNull((Context) kifuStats.owner, file_name);
        int r = -1;
        if(str == null){
            androidx.activity.b_2.u("*** str== null ", file_name, DEBUG_TAG);
        }else{
            try {
                int c = kifuStats.loadJson(str);
                Log.d(DEBUG_TAG, "## load " + file_name + " ");
                r = c;
            } catch (NumberFormatException e) {
                Log.e(DEBUG_TAG, "*** load NumberFormatException " + e.getMessage());
            } catch (Exception e) {
                androidx.activity.b_2.s(e, "*** TabletKifu load ", DEBUG_TAG);
            }
        }
        if(r == 0){
            int move_no = gameState.moveNumber;
            Log.d(DEBUG_TAG, "### --- GetSpendTime  move_no=" + move_no);
            long move_time = kifuStats.getMoveTime(move_no);
            long elapsed; // 経過秒数
            calc: {
                if(move_time == 0L){
                    androidx.activity.b_2.t("### tablet_time1 == 0  move_no=", move_no, DEBUG_TAG);
                    elapsed = 0L;
                    break calc;
                }
                Log.d(DEBUG_TAG, "### " + move_no + "手 時刻=" + AppPrefs.formatDateTime(move_time));
                long now = new Date().getTime();
                androidx.activity.b_2.u("# NowTimeStr=", AppPrefs.formatDateTime(now), DEBUG_TAG);
                if(kifuStats.sealedMoveNum > 0){
                    androidx.activity.b_2.w(new StringBuilder("### 封じ手手数=").append(kifuStats.sealedMoveNum)
                            .append(" tesuu="), kifuStats.maxMoveNum, DEBUG_TAG);
                    if(kifuStats.maxMoveNum == kifuStats.sealedMoveNum){
                        Log.d(DEBUG_TAG, "### 封じ手後");
                        if(kifuStats.maxMoveNum == kifuStats.sealedMoveNum){
                            Log.d(DEBUG_TAG, "### 封じ手は、考慮時間なし\n");
                        }
                        elapsed = 0L;
                        break calc;
                    }
                }
                // 昼食休憩
                if(kifuStats.lunchStart > 0L && now >= kifuStats.lunchStart
                        && kifuStats.getMoveTime(move_no) <= kifuStats.lunchStart){
                    int before = (int) (kifuStats.lunchStart - move_time) / 1000;
                    int before_min = before / 60;
                    androidx.activity.b_2.r(before_min, "### 昼食休憩後  休憩前=", "分", DEBUG_TAG);
                    if(now >= kifuStats.lunchEnd){
                        int passed = (int) (now - kifuStats.lunchEnd) / 1000 + before;
                        Log.d(DEBUG_TAG, "### 昼食休憩後で、指してない  経過=" + passed / 60 + "分");
                        elapsed = passed;
                        break calc;
                    }
                    androidx.activity.b_2.r(before_min, "### 昼食休憩中  経過=", "分", DEBUG_TAG);
                    elapsed = before;
                    break calc;
                }
                // 夕食休憩
                if(kifuStats.dinnerStart > 0L && now >= kifuStats.dinnerStart
                        && kifuStats.getMoveTime(move_no) <= kifuStats.dinnerStart){
                    int before = (int) (kifuStats.dinnerStart - move_time) / 1000;
                    int before_min = before / 60;
                    androidx.activity.b_2.r(before_min, "### 夕食休憩後  休憩前=", "分", DEBUG_TAG);
                    if(now >= kifuStats.dinnerEnd){
                        int passed = (int) (now - kifuStats.dinnerEnd) / 1000 + before;
                        Log.d(DEBUG_TAG, "#### 夕食休憩後で、指してない  経過=" + passed / 60 + "分");
                        elapsed = passed;
                        break calc;
                    }
                    androidx.activity.b_2.r(before_min, "#### 夕食休憩中  経過=", "分", DEBUG_TAG);
                    elapsed = before;
                    break calc;
                }
                // ２日目昼食休憩
                if(kifuStats.lunchStart2 > 0L && now >= kifuStats.lunchStart2
                        && kifuStats.getMoveTime(move_no) <= kifuStats.lunchStart2){
                    int before = (int) (kifuStats.lunchStart2 - move_time) / 1000;
                    int before_min = before / 60;
                    androidx.activity.b_2.r(before_min, "### ２日目昼食休憩後  休憩前=", "分", DEBUG_TAG);
                    if(now >= kifuStats.lunchEnd2){
                        int passed = (int) (now - kifuStats.lunchEnd2) / 1000 + before;
                        Log.d(DEBUG_TAG, "#### ２日目昼食休憩後で、指してない  経過=" + passed / 60 + "分");
                        elapsed = passed;
                        break calc;
                    }
                    androidx.activity.b_2.r(before_min, "#### ２日目昼食休憩中  経過=", "分", DEBUG_TAG);
                    elapsed = before;
                    break calc;
                }
                // ２日目夕食休憩
                if(kifuStats.dinnerStart2 > 0L && now >= kifuStats.dinnerStart2
                        && kifuStats.getMoveTime(move_no) <= kifuStats.dinnerStart2){
                    int before = (int) (kifuStats.dinnerStart2 - move_time) / 1000;
                    int before_min = before / 60;
                    androidx.activity.b_2.r(before_min, "### ２日目夕食休憩後  休憩前=", "分", DEBUG_TAG);
                    if(now >= kifuStats.dinnerEnd2){
                        int passed = (int) (now - kifuStats.dinnerEnd2) / 1000 + before;
                        Log.d(DEBUG_TAG, "#### ２日目夕食休憩後で、指してない  経過=" + passed / 60 + "分");
                        elapsed = passed;
                        break calc;
                    }
                    androidx.activity.b_2.r(before_min, "#### ２日目夕食休憩中  経過=", "分", DEBUG_TAG);
                    elapsed = before;
                    break calc;
                }
                elapsed = (now - move_time) / 1000L;
            }
            // ６時間以上は表示しない
            if(elapsed >= 21600L){
                elapsed = 0L;
            }
            long min = elapsed / 60L;
            long sec = elapsed % 60L;
            MiscUtils.appendLongAndLog(new StringBuilder("### 経過時間=").append(min).append("分"), sec, "秒", DEBUG_TAG);
            if(min != 0L){
                boardView.nowSpendSec = elapsed;
                boardView.invalidate();
            }
        }else{
            androidx.activity.b_2.t("*** showRealTime tabletKifu.load() r=", r, DEBUG_TAG);
        }
    }

    public final boolean isWideScreen() {
        if(!compactMode){
            float rate = (float) computeBoardHeight() / screenWidth;
            Log.w(DEBUG_TAG, "width_height_rate=" + rate);
            if(rate < 0.5){
                return false;
            }
        }
        return true;
    }

    public final void showAiYomi() {
        Log.d(DEBUG_TAG, "# show_ai_yomi ");
        String yomi = getCurrentMoveText();
        if(yomi == null) {
            Log.w(DEBUG_TAG, "***  yomi == null ");
            return;
        }

        if(showShogiMarks || (useCustomFont && customTypeface != null)){ //▲を☗に
            yomi = yomi.replaceAll("▲", "☗");
            yomi = yomi.replaceAll("△", "☖");
        }
        int move_no = gameState.moveNumber;
        String moveText = "";
        //--------------------------------------------
        if(move_no == 0){
            moveText = "（開始局面）";
        }else{
            KifuNode node = gameState.getNode(move_no);
            if(node != null){
                moveText = androidx.activity.b_2.o(new StringBuilder("（"), gameState.formatMoveDetail(2, 1, node, 0),
                        "まで）");

                if(showShogiMarks){ //▲を☗に
                    moveText = moveText.replaceAll("▲", "☗");
                    moveText = moveText.replaceAll("△", "☖");
                }
            }
        }
        String title = gameState.moveNumber +"手" + moveText + "のAIの読み";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(yomi);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setPositiveButton("OK", listener);
        Dialog dialog = builder.create();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // ここではアラートダイアログを下部に配置
        layoutParams.gravity = Gravity.BOTTOM;
        // 下部からのマージンを指定
        layoutParams.y = 150;
        // オプションを指定
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    public final boolean isAiEnabled() {
        if (isMeijin) {
            return Integer.parseInt(
                    PreferenceManager.getDefaultSharedPreferences(this).getString("pref_ai", "1"))
                    >= 1 && aiChecker.contains(gameId);
        } else {
            return AppPrefs.getAiMode(activity) >= 1 && aiChecker.contains(gameId);
        }
    }

    public final boolean isNextTimeEnabled() {
        if (isMeijin) {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_next_time_chekbox", true)
                    && aiChecker.contains(gameId);
        } else {
            return AppPrefs.isNextTimeCheckboxOn(activity)
                    && aiChecker.contains(gameId);
        }
    }

    public final void setupTimeGraph() {
        Log.d("Kakinoki", "# === timeGraphSetup ===");
        int h;

        if (isTimeGraphTarget()) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            timeGraphEnabled = sharedPreferences.getBoolean("pref_time_graph_checkbox", true);

            if (buttonLayout != null) {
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
            // flag matches, or tablet1Flag matches, the comment layout is left as it was.
            if (timeGraphEnabled) {
                if (isW810Dpi315) {
                    Log.d("Kakinoki", "## time_graph w810_dpi315_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(775, false, 500);
                } else if (isStrange810) {
                    Log.d("Kakinoki", "## time_graph strange_810_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(822, false, 350);
                } else if (w1600Flag) {
                    timeGraphSetupSub(1430, false, 800);
                } else if (isW1536x1952) {
                    timeGraphSetupSub(1415, false, 325);
                } else if (isW1440Dpi240) {

                    timeGraphSetupSub(1450, false, 400);
                } else if (w1440Flag) {
                    int oom_h = 550;
                    if (isNexus6) {
                        oom_h = 560;
                    }
                    if (screenHeight > 2560) {
                        oom_h += screenHeight - 2560;
                    }
                    Log.d("Kakinoki", "# oom_h=" + oom_h);
                    timeGraphSetupSub(1376, false, oom_h);
                } else if (nexus7_2013Flag) {
                    Log.d("Kakinoki", "## time_graph nexus7_2013_flg =" + timeGraphEnabled);
                    timeGraphSetupSub(1180, false, 430);
                } else if (flag1100) {
                    timeGraphSetupSub(1178, false, 1000);
                } else if (flag1080) {
                    timeGraphSetupSub(1178, false, 390);
                } else if (w1200Flag) {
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
                } else if (nexus7Flag) {
                    timeGraphSetupSub(780, false, 278);
                } else if (tablet2Flag) {
                    timeGraphSetupSub(770, false, 320);
                } else if (isW580) {
                    timeGraphSetupSub(600, false, 380);
                } else if (nexusFlag) {
                    timeGraphSetupSub(698, false, 280);
                } else if (isW680) {
                    timeGraphSetupSub(699, false, 366);
                } else if (tablet1Flag) {
                    Log.e("Kakinoki", "*** 対象外");
                } else if (isAquos) {
                    timeGraphSetupSub(548, false, 189);
                } else if (isW500) {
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
                } else if (w1600Flag) {
                    timeGraphSetupSub(1340, false, 870);
                } else if (isW1536x1952) {
                    timeGraphSetupSub(1305, false, 426);
                } else if (isW1440Dpi240) {
                    timeGraphSetupSub(1320, false, 480);
                } else if (w1440Flag) {
                    h = 700;
                    if (screenHeight > 2560)
                        h = screenHeight - 1860;
                    timeGraphSetupSub(1250, false, h);
                } else if (nexus7_2013Flag) {
                    timeGraphSetupSub(1090, false, 520);
                } else if (flag1100) {
                    timeGraphSetupSub(1100, false, 1000);
                } else if (flag1080) {
                    timeGraphSetupSub(1080, false, 500);
                } else if (w1200Flag) {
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
                } else if (nexus7Flag) {
                    timeGraphSetupSub(715, false, 336);
                } else if (tablet2Flag) {
                    timeGraphSetupSub(705, false, 380);
                } else if (isW580) {
                    timeGraphSetupSub(550, false, 430);
                } else if (this.nexusFlag) {
                    timeGraphSetupSub(637, false, 335);
                } else if (isW680) {
                    timeGraphSetupSub(639, false, 420);
                } else if (tablet1Flag) {
                    Log.e("Kakinoki", "*** 対象外");
                } else if (isAquos) {
                    timeGraphSetupSub(485, false, 250);
                } else if (isW500) {
                    Log.d("Kakinoki", "w500_flg");
                    timeGraphSetupSub(438, false, 223);
                } else if (isW480Or500) {
                    Log.d("Kakinoki", "w480_flg");
                    timeGraphSetupSub(428, false, 223);
                }
            }
        }
    }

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
        ViewGroup.MarginLayoutParams lmp2 = new LinearLayout.LayoutParams(commentScroll2 // 左右に6ドットのマージン
                .getLayoutParams());

        lmp2.setMargins(6, 0, 6, 0);
        commentScroll2.setLayoutParams(lmp2);
    }

    public final void updateAI(final int mode) {
        long interval;
        long now = System.currentTimeMillis(); // 現在時刻取得
        interval = (now - lastUpdateMillis) / 1000;
        int sec = 90;
        Log.d("Kakinoki", "## updateAI mode=" + mode + " 前回から " + interval + "秒");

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
            if (aiController.getRate(gameState.moveNumber) >= 0) { // 評価あり
                Log.d("Kakinoki", "** 評価値あり、前回から" + sec + "秒以下、取得しない");
                if (isNextTimeEnabled())
                    updateTabletKifu();
                return;
            }

            if (gameState.moveNumber > 0) {
                KifuNode n = gameState.getNode(gameState.moveNumber);
                if (n != null && n.from == 1 && n.to < 11) {
                    // 終局
                    if (aiController.getRate(gameState.moveNumber - 1) >= 0) { // 評価あり
                        Log.d("Kakinoki", "** 終局、評価値あり、前回から90秒以下、取得しない");
                        return;
                    }
                }
            }
        }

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
        if (update_i == 0) {
            Log.d("Kakinoki", "* 自動更新設定でない");
            return;
        }
        if (this.gameState.endsWithResult()) {
            Log.d("Kakinoki", "* 終局している ");
            return;
        } else if (this.gameState.isGameOver() || this.gameState.moveNumber == 0) {
            Log.d("Kakinoki", "* 最新の局面でない ");
            return;
        }

        if (this.gameState.hasMoveTimes()) {
            int t = 0;
            KifuNode n = gameState.getNode(gameState.moveNumber);
            if (n != null) {
                KifuNode n2 = gameState.getNode(gameState.moveNumber - 1);
                if (n2 != null)
                    t = gameState.sumSideTimes(n2);
                // Stops polling once the summed move weights up to the previous move reach
                // timeLimit*60. For example, timeLimit=360 gives a limit of 21600. The check is
                // skipped when the current node is missing.
                int l = gameState.timeLimit * 60;
                if (t >= l) {
                    Log.d("Kakinoki", "*、秒読み ");
                    return;
                }
            }
            if (this.kifuStats.maxMoveNum > this.gameState.moveNumber) {
                Log.w("Kakinoki", "*タブレットがモバイルより進んでいる tablet=" + this.kifuStats.maxMoveNum
                        + " モバイル=" + this.gameState.moveNumber);
                return;
            } else if (this.kifuStats.maxMoveNum >= this.gameState.moveNumber) {
                // ２日制１日目の18時台は手数が同じでも取得する
                boolean firstDayAt18 = false;
                try {
                    if (this.gameState.startDateTime.contains("竜王戦七番")
                            || this.gameState.startDateTime.contains("名人戦七番")
                            || this.gameState.startDateTime.contains("王位戦七番")
                            || this.gameState.startDateTime.contains("王将戦七番")) {

                        Date date = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                        String strDate = sdf.format(date);
                        Log.d("Kakinoki", "Now=" + strDate);

                        sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                        String day_str = sdf.format(date);
                        Log.d("Kakinoki", "day_str=" + day_str);

                        Log.d("Kakinoki", "kifu.date=" + gameState.startDateTime);
                        if (gameState.startDateTime.contains(day_str)) {
                            Log.d("Kakinoki", "### ２日制１日目 kifu.date=" + gameState.startDateTime);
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
                    showRealTime();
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
     * 800 and is03Flag exclusions can apply. nexus7Flag and tablet2Flag are checked before
     * isFhdFamily, so they win when both are set.
     */
    public final boolean isTimeGraphTarget() {
        if (isW800Dpi240) {
            Log.d("Kakinoki", "### w800_240_flg");
            return true;
        }
        if (isStrange810 || isW810Dpi315 || w1440Flag || isW500)
            return true;
        if (screenHeight < 800 || is03Flag) {
            Log.d("Kakinoki", "display_height= " + screenHeight + " 対象外");
            return false;
        }
        if (nexus7_2013Flag) {
            return true;
        } else if (w1200Flag) {
            return true;
        } else if (flag1057) {
            return true;
        } else if (fhdFlag) {
            return true;
        } else if (galaxyNoteFlag) {
            Log.d("Kakinoki", "TimeGraph galaxy_note_flg 対象");
            return true;
        } else if (tablet1Flag) {
            Log.d("Kakinoki", "TimeGraph tablet1_flg 対象外");
            return false;
        } else if (nexus7Flag) {
            return true;
        } else if (tablet2Flag) {
            return true;
        } else if (isFhdFamily) {
            Log.d("Kakinoki", "TimeGraph w800_flg 対象外");
            return false;
        } else if (nexusFlag) {
            return true;
        } else if (isW680) {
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

    public final void showVideoConfirm() {
        Log.d("Kakinoki", "# === VideoConfirm === ");
        if (this.youTubeShowing) {
            this.closeYouTube();
            return;
        }
        boolean videoFull = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getBoolean("video_full_flg", false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_video, null);
        this.g_videoFullChk = (CheckBox) view.findViewById(R.id.checkBoxFull);
        this.g_videoFullChk.setChecked(videoFull);

        String title = this.language.equals("ja") ? "\u52d5\u753b\u914d\u4fe1\u306b\u3064\u3044\u3066" : "About Video function";
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20.0F);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(Color.parseColor("#4169E1"));
        titleView.setPadding(20, 20, 20, 20);
        titleView.setGravity(Gravity.CENTER);

        String msg;
        if (this.language.equals("ja")) {
            msg = "\u30fb\u52d5\u753b\u3092\u8868\u793a\u3059\u308b\u3068\u901a\u4fe1\u91cf\u304c\u5897\u3048\u307e\u3059\u3002\n\n\u3000\u3000\u3000\u4e86\u89e3\u3057\u307e\u3059\u304b\uff1f";
        } else {
            msg = "Video function is not official.\nThis is a experiment.\nOK ?";
        }
        TextView msgView = new TextView(this);
        msgView.setText(msg);
        msgView.setTextSize(16.0F);
        msgView.setTextColor(Color.WHITE);
        msgView.setPadding(20, 20, 40, 20);
        msgView.setBackgroundColor(Color.BLACK);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCustomTitle(titleView);
        builder.setMessage(msg);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final KansenActivity activity = KansenActivity.this;
                activity.youTubeFullScreen = activity.g_videoFullChk.isChecked();
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                editor.putBoolean("video_full_flg", activity.youTubeFullScreen);
                editor.apply();
                if (activity.useYouTube) {
                    KansenActivity.menuYouTube(activity);
                } else {
                    Log.d("Kakinoki", "## === menu_aws_video === " + activity.youTubeFullScreen);
                    String s = PreferenceManager.getDefaultSharedPreferences(activity).getString("today_video_url", "");
                    androidx.activity.b_2.u("### today_video_url=", s, "Kakinoki");
                    if (s == null || s.isEmpty()) {
                        Log.e("Kakinoki", "*** today_video_url=" + s);
                    } else if (activity.youTubeFullScreen) {
                        AppPrefs.logFirebaseSelectContent(activity, "AWS全画面動画");
                        AppPrefs.logFirebaseSelectContent(activity, "AWS全画面動画 " + getAnalyticsLabel(activity));
                        Intent intent = new Intent(activity, ExoPlayerActivity.class);
                        intent.putExtra("video_url", s);
                        activity.startActivity(intent);
                    } else {
                        AppPrefs.logFirebaseSelectContent(activity, "AWS動画");
                        AppPrefs.logFirebaseSelectContent(activity, "AWS動画 " + getAnalyticsLabel(activity));
                        Rect rect = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int j = rect.bottom - rect.top;
                        float f = (rect.right - rect.left);
                        Log.d("Kakinoki", "# DecorViewHeight=" + j + " DecorViewWidth=" + f);
                        Log.d("Kakinoki", "# DecorView 高さ=" + (rect.bottom - rect.top));
                        float f1 = 0.0F;
                        View view = activity.buttonLayout;
                        if (view != null) {
                            Log.d("Kakinoki", "# replayLayout y=" + view.getY());
                            if (activity.buttonLayout != null) {
                                f1 = activity.buttonLayout.getHeight();
                                Log.d("Kakinoki", "# button_h=" + f1);
                            }
                        }
                        int k = activity.boardView.getTimeGraphTop() + 5;
                        Log.d("Kakinoki", "# video_y=" + k);
                        androidx.activity.b_2.w(new StringBuilder("# comment_height="), activity.commentHeight, "Kakinoki");
                        int l = (rect.bottom - rect.top - k - ((int) f1)) - 14;
                        androidx.activity.b_2.t("# video_height=", l, "Kakinoki");
                        float f2 = f / (float) l;
                        Log.d("Kakinoki", "## comm_rate=" + f2);
                        new SurfaceView(activity);
                        LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (f2 < 1.776F) {
                            Log.d("Kakinoki", "## 動画の下にコメント");
                            activity.videoLayout = (LinearLayout) layoutinflater.inflate(R.layout.video_layout2, null, false);
                            activity.playerView = (PlayerView) activity.videoLayout.findViewById(R.id.playerView);
                            activity.videoLayout.findViewById(R.id.view1).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, k));
                            // Full width, with a height of the visible height minus the buttons' height.
                            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, j - activity.buttonsHeight);
                            activity.videoLayout.setLayoutParams(layoutparams);
                        } else {
                            activity.videoLayout = (LinearLayout) layoutinflater.inflate(R.layout.video_layout, null, false);
                            activity.playerView = (PlayerView) activity.videoLayout.findViewById(R.id.playerView);
                            activity.videoLayout.findViewById(R.id.view1).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, k));
                            LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, j - activity.buttonsHeight);
                            activity.videoLayout.setLayoutParams(layoutparams1);
                        }
                        activity.videoCommentScroll = (ScrollView) activity.videoLayout.findViewById(R.id.ScrollView01);
                        activity.videoCommentScroll.setBackgroundResource(R.drawable.kansen_comment_frame_style);
                        activity.videoCommentView = (TextView) activity.videoLayout.findViewById(R.id.textview_comment);
                        activity.videoCommentView.setTextColor(Color.rgb(0, 0, 0));
                        activity.videoCommentView.setBackgroundColor(Color.WHITE);
                        activity.showComment();
                        if (activity.playerView == null) {
                            Log.d("Kakinoki", "*** playerView == null");
                        }
                        activity.boardView.invalidate();
                        // The comment layout is removed before the video layout is added, so only one of
                        // them is attached to the container.
                        activity.container.removeView(activity.leftPanel);
                        activity.container.addView(activity.videoLayout);
                        activity.videoPlayer = new ExoPlayer.Builder(activity).build();
                        activity.videoPlayer.addListener(new Player.Listener() {
                            @Override
                            public void onPlaybackParametersChanged(PlaybackParameters playbackparameters) {
                                Log.d("Kakinoki", "### onPlaybackParametersChanged " + playbackparameters);
                                activity.videoPlayer.setVolume(playbackparameters.speed == 1.0f ? 1.0f : 0.0F);
                            }
                        });
                        Uri uri = null;
                        if (s.length() > 0) {
                            uri = Uri.parse(s);
                        }
                        activity.playerView.setPlayer(activity.videoPlayer);
                        activity.videoPlayer.setMediaItem(MediaItem.fromUri(uri));
                        activity.videoPlayer.prepare();
                        activity.videoPlayer.setPlayWhenReady(true);
                        activity.onVideoLayoutShown();
                    }
                }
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
        Log.w("Kakinoki", "# ai_graph_mode=" + this.aiGraphMode);
        if (!this.aiGraphVisible) {
            return;
        }
        this.container.removeView(this.aiGraphLayout);
        this.container.removeView(this.menuButton);
        if (this.leftPanel == null) {
            Log.e("Kakinoki", "*** commentLayout = null ");
        } else if (this.leftPanel.getParent() == null) {
            Log.e("Kakinoki", "*** commentLayout.getParent() = null ");
        }
        // A View that still has a parent makes addView throw IllegalStateException, so
        // leftPanel is detached from wherever it sits before it goes back into container.
        if (this.leftPanel != null && this.leftPanel.getParent() != null) {
            ((ViewGroup) this.leftPanel.getParent()).removeView(this.leftPanel);
        }
        Log.d("Kakinoki", "\u30b3\u30e1\u30f3\u30c8\u306e\u30b5\u30a4\u30ba\u3092\u901a\u5e38\u306b");
        this.aiGraphVisible = false;
        if (this.isTimeGraphTarget()) {
            this.setupTimeGraph();
        }
        this.setCommentViewSize(0, false);
        this.container.addView(this.leftPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.aiGraphVisible = false;
        this.boardView.invalidate();
    }

    public final void aiGraphOn() {
        Log.w("Kakinoki", "");
        Log.w("Kakinoki", "=== ai_graph_on === ");
        AppPrefs.logFirebaseSelectContent(this, "AI\u30b0\u30e9\u30d5 ON");
        this.aiGraphMode = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("ai_graph_mode", this.aiGraphMode);
        Log.w("Kakinoki", "# ai_graph_mode=" + this.aiGraphMode);
        if (this.isWideScreen()) {
            AppPrefs.logFirebaseSelectContent(this, "AI\u30b0\u30e9\u30d5 ON " + this.aiGraphMode);
        } else {
            AppPrefs.logFirebaseSelectContent(this, "AI\u30b0\u30e9\u30d5 ON 1");
        }
        this.closeVideo();
        this.aiGraphVisible = true;
        float scale = this.screenWidth / 480.0F;
        Log.d("Kakinoki", "scale=" + scale);
        this.calcCommentHeight();

        int graphTop = this.boardView.getTimeGraphTop();
        if (this.timeGraphEnabled && this.isTimeGraphTarget()) {
            graphTop = this.boardView.getTimeGraphBottom();
            Log.d("Kakinoki", "# getTimeGraphBottom=" + graphTop);
        }
        int view1Height = graphTop + 5;
        Log.d("Kakinoki", "# view1_height=" + view1Height);
        Log.w("Kakinoki", "# comment_height=" + this.commentHeight2);
        Log.w("Kakinoki", "# comment_height_1st=" + this.commentHeight1st);
        Log.w("Kakinoki", "# comment_height_1st_no_sg=" + this.commentHeight1stNoSg);
        Log.d("Kakinoki", "# \u30b0\u30e9\u30d5\u306e\u9ad8\u3055 = \u30b3\u30e1\u30f3\u30c8\u306e\u9ad8\u3055\u306b");

        int grHeight = this.commentHeight2;
        if (this.timeGraphEnabled && this.isTimeGraphTarget()) {
            if (this.commentHeight1st == 0) {
                Log.e("Kakinoki", "*** comment_height_1st=0");
                if (this.commentHeight1stNoSg != 0) {
                    int top = this.boardView.getTimeGraphTop();
                    int timeGraphHeight = this.boardView.getTimeGraphBottom() - top;
                    Log.d("Kakinoki", "## getTimeGraphHeight h=" + timeGraphHeight);
                    grHeight = timeGraphHeight + this.commentHeight1stNoSg;
                } else {
                    Log.e("Kakinoki", "*** comment_height_1st_no_sg=0");
                }
            } else {
                grHeight = this.commentHeight1st;
            }
        } else {
            if (this.commentHeight1stNoSg == 0) {
                Log.e("Kakinoki", "*** comment_height_1st_no_sg=0");
                if (this.commentHeight1st != 0) {
                    int top = this.boardView.getTimeGraphTop();
                    int timeGraphHeight = this.boardView.getTimeGraphBottom() - top;
                    Log.d("Kakinoki", "## getTimeGraphHeight h=" + timeGraphHeight);
                    grHeight = this.commentHeight1st - timeGraphHeight;
                } else {
                    Log.e("Kakinoki", "*** comment_height_1st=0");
                }
            } else {
                grHeight = this.commentHeight1stNoSg;
            }
        }
        Log.w("Kakinoki", "# gr_height=" + grHeight);

        if (!this.isWideScreen()) {
            this.aiGraphMode = 1;
        }
        // mode 2 shows the comment together with the graph
        if (this.aiGraphMode == 2) {
            Log.d("Kakinoki",
                    "# \u30b3\u30e1\u30f3\u30c8\u3068\u30b0\u30e9\u30d5\u3092\u8868\u793a\u3059\u308b\u305f\u3081\u3001\u30b0\u30e9\u30d5\u306e\u9ad8\u3055\u3092\u534a\u5206\u306b");
            grHeight = grHeight / 2 - 15;
        }
        this.aiGraphHeight = grHeight;
        Log.d("Kakinoki", "# ai_graph_height=" + this.aiGraphHeight);

        this.aiGraphLayout = (LinearLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_ai_graph, null, false);
        View grView1 = this.aiGraphLayout.findViewById(R.id.view1);
        if (grView1 == null) {
            Log.e("Kakinoki", "*** gr_view1 == null");
            return;
        }
        grView1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view1Height));
        FrameLayout graphFrame = (FrameLayout) this.aiGraphLayout.findViewById(R.id.ai_graph_frame);
        graphFrame.setBackgroundResource(R.drawable.comment_ai_graph_frame_style);
        this.container.addView(this.aiGraphLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.aiGraphView = new CommentOverlay(this, this, this.gameState, this.aiController, grHeight, graphFrame, this.aiGraphMode);
        this.aiGraphView.setLayoutParams(new FrameLayout.LayoutParams(this.screenWidth, grHeight));
        graphFrame.addView(this.aiGraphView);

        this.menuButton = new TextView(this);
        this.menuButton.setTextColor(Color.BLUE);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this.menuButton, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        this.menuButton.setBackgroundResource(R.drawable.ai_graph_frame_menu_style);
        this.menuButton.setText("Menu");
        int buttonHeight = this.boardView.INFO_LABEL_HEIGHT;
        if (this.compactMode) {
            buttonHeight /= 2;
        }
        Log.d("Kakinoki", " buttonHeight=" + buttonHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        this.menuButton.setLayoutParams(params);
        this.menuButton.setX(scale * 50.0F);
        int menuY = (int) (graphTop + grHeight - buttonHeight - 8.0F * scale);
        if (this.aiGraphMode != 2) {
            menuY = (int) (menuY - scale * 10.0F);
        }

        CommentOverlay graphView = this.aiGraphView;
        float offsetY = graphView.centerY = (graphView.stepY = graphView.viewHeight / 110.0F) * 50.0F + graphView.scale * 10.0F;
        if (graphView.mode == 2) {
            graphView.centerY = offsetY - 10.0F;
        }
        float y0 = graphView.rateToY(0);
        Log.w("Kakinoki", "get_y0 ret=" + y0);
        Log.w("Kakinoki", "menu_y ret=" + menuY + " y0=" + (int) y0);

        this.menuButton.setY(menuY);
        int buttonWidth = (int) (scale * 60.0);
        int menuWidth = this.compactMode ? (int) (buttonWidth * 0.75) : buttonWidth;
        this.menuButton.setWidth(menuWidth);
        this.menuButton.setGravity(Gravity.CENTER);
        this.menuButton.setPadding(4, 4, 4, 4);
        this.container.addView(this.menuButton);
        // Forwards any tap on the graph's Menu button to the AI menu.
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAIMenuDialog();
            }
        });

        if (this.aiGraphMode == 2) {
            this.setCommentViewSize(this.aiGraphMode, false);
            return;
        }
        this.container.removeView(this.leftPanel);
    }

    public final void updateAiGraph() {
        if (this.aiGraphVisible) {
            CommentOverlay graphView = this.aiGraphView;
            Log.d("Kakinoki", "KeiseiGraphView2 Update");
            graphView.invalidate();
            if (graphView.seekBarShown) {
                graphView.showSeekBar();
            }
        }
    }

    public final void autoUpdate() {
        Log.d("Kakinoki", "==== auto_update ====");
        int update = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getString("pref_auto_update", "1"));
        Log.d("Kakinoki", "## update=" + update);
        if (update == 0) {
            Log.d("Kakinoki", "\u81ea\u52d5\u66f4\u65b0\u8a2d\u5b9a\u3067\u306a\u3044");
            this.liveMode = false;
            return;
        }
        if (!this.liveMode) {
            Log.d("Kakinoki", "live_mode\u3067\u306a\u3044");
            return;
        }
        if (this.busy) {
            Log.d("Kakinoki", "*** auto_update() http_doing ");
            return;
        }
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
        if (this.youTubeShowing) {
            Log.d("Kakinoki", "## === close_YouTube === ");
            if (this.youtubePlayer != null) {
                this.youtubePlayer.release();
            }
            this.youtubePlayer = null;
            this.container.removeView(this.youTubeLayout);
            if (this.leftPanel.getParent() != null) {
                ((ViewGroup) this.leftPanel.getParent()).removeView(this.leftPanel);
            }
            this.container.addView(this.leftPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.youTubeShowing = false;
            this.videoCommentScroll = null;
            this.videoCommentView = null;
            this.boardView.invalidate();
            this.refreshLayout();
        }
    }

    public final void closeVideo() {
        if (this.videoPlayer != null) {
            Log.d("Kakinoki", "## === close_video === ");
            this.videoPlayer.release();
            this.videoPlayer = null;
            this.container.removeView(this.videoLayout);
            this.videoLayout = null;
            this.videoCommentView = null;
            this.container.addView(this.leftPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.boardView.invalidate();
            this.refreshLayout();
        }
    }

    public final AlertDialog buildCommentDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view;
        if (this.screenSize <= 500.0F) {
            view = inflater.inflate(R.layout.dialog_comment_is03, null);
        } else {
            view = inflater.inflate(R.layout.dialog_comment, null);
        }
        TextView textComment = (TextView) view.findViewById(R.id.textComment);
        textComment.setHorizontallyScrolling(false);
        if (this.useCustomFont && this.customTypeface != null) {
            textComment.setTypeface(this.customTypeface);
        }
        textComment.setText(this.getComment());
        String title = this.language.equals("ja")
                ? this.gameState.moveNumber + "\u624b\u306e\u30b3\u30e1\u30f3\u30c8"
                : "Comment for move No." + this.gameState.moveNumber;
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(title).setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Kakinoki","OK\n");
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
            info = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        view1.setText("Width: " + this.screenWidth);
        view2.setText("Height: " + this.screenHeight);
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
                        Log.d("Kakinoki","OK\n");
                    }
                }).create();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        Log.d("Kakinoki", "--- onActivityResult ---");
        String tesuuStr;
        int tesuu;

        if ( requestCode == 0 && resultCode == RESULT_OK ) {
            Bundle extras = data.getExtras();
            if ( extras != null ) {
                try {
                    tesuuStr = extras.getString("TESUU");
                    if ( tesuuStr == null ) {
                        Log.d("Kakinoki", "*** tesuuStr == null");
                        return;
                    }
                    tesuu = Integer.parseInt(tesuuStr);
                    Log.d("Kakinoki", "onActivityResult tesuu=" + tesuu);
                    this.boardView.jumpToMove(tesuu);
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

                    this.boardView.jumpToMove(tesuu);
                    KansenActivity.this.updateNavButtons();
                } catch (Exception ex) {
                    Log.d("Kakinoki", "*** onActivityResult " + ex.getMessage());
                }
            }
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == null) {
            openSettings();
            return;
        }
        if (v == menuButton2) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            twitterEnabled = pref.getBoolean("pref_twitter_checkbox", true);

            try {
                // A failed load is only logged, and the menu is built from whatever bookmarks
                // already holds.
                bookmarks.loadMyBookmark(this);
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
            int next = 9;
            twitterIndex = -1;
            if (twitterEnabled) {
                items.add(getString(R.string.menu_twitter));
                twitterIndex = next++;
                // extraItemIndex is reset only here and at construction. When Twitter is off it
                // keeps whatever value it already had.
                extraItemIndex = -1;
            }
            bookmarkIndex = next;

            boolean lifetime = AppPrefs.hasOrderedSubscription(getApplicationContext());
            if (kifUrl != null) {
                lifetime = true;
            }
            userName = AppPrefs.getStringPref(activity, "user_name");
            bookmarked = false;
            if (userName != null && lifetime) {
                bookmarked = true;
                if (kifUrl != null) {
                    // A kifUrl game is bookmarked by meijinId, and any other game by gameId.
                    if (bookmarks.contains(meijinId)) {
                        s = getString(R.string.menu_bookmark_delete);
                    } else {
                        s = getString(R.string.menu_bookmark_add);
                    }
                } else {
                    if (bookmarks.contains(gameId)) {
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
            videoIndex = -1;
            String text = "";
            if (gameState.senkei == null
                    || gameState.senkei.isEmpty()
                    || gameState.senkei.equals("未定")
                    || gameState.senkei.equals("戦型未定")
                    || gameState.senkei.equals("振り駒前")
                    || gameState.senkei.equals("先後決定")) {
                MiscUtils.appendBoolAndLog(new StringBuilder("戦型検索なし bookmark="), bookmarked, "LiveBoard");
                // The static strategySearchIndex is the menu index of the strategy search item,
                // and -1 means no search item. It is overwritten each time the menu opens.
                strategySearchIndex = -1;
                if (bookmarked) {
                    videoIndex = bookmarkIndex + 1;
                } else if (twitterEnabled) {
                    videoIndex = 10;
                } else {
                    videoIndex = 9;
                }
            } else {
                if (language.equals("ja")) {
                    text = gameState.senkei + " を検索";
                } else {
                    text = "Search " + gameState.senkei;
                }
                items.add(text);

                if (userName != null && lifetime) {
                    strategySearchIndex = bookmarkIndex + 1;
                } else {
                    strategySearchIndex = next;
                }
                videoIndex = strategySearchIndex + 1;
            }
            Log.d("LiveBoard", "bookmark_index=" + bookmarkIndex);

            boolean NEW_RIGHT = AppPrefs.hasMonthlySubscription(this);
            Log.d("LiveBoard", "# new_right=" + NEW_RIGHT);

            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("today_youtube_id", "");
            preferencesEditor.putString("today_video_url", "");
            preferencesEditor.apply();

            boolean gameMatch = false;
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
                    gameMatch = true;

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
            String KANSEN_MOVIE_URL = pref.getString("today_video_url", "");
            b_2.u("# today_video_url=", KANSEN_MOVIE_URL, "LiveBoard");
            String YOUTUBE_LIVE_GAME_ID = pref.getString("today_youtube_id", "");

            boolean USE_VIDEO = userName != null
                    && NEW_RIGHT
                    && (YOUTUBE_LIVE_GAME_ID != null && YOUTUBE_LIVE_GAME_ID.length() > 0
                    || KANSEN_MOVIE_URL != null && KANSEN_MOVIE_URL.length() > 0);
            Log.i("LiveBoard", "# USE_VIDEO=" + USE_VIDEO);
            Log.i("LiveBoard", "# gameMatch=" + gameMatch);

            if (USE_VIDEO && gameMatch) {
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
                videoIndex = -1;
            }
            b_2.w(new StringBuilder("video_index="), videoIndex, "LiveBoard");

            // 局面検索
            boolean posiSearch = pref.getBoolean("pref_posi_search_chekbox", true);
            positionSearchIndex = -1;
            if (posiSearch) {
                if (videoIndex >= 0) {
                    positionSearchIndex = videoIndex + 1;
                } else if (strategySearchIndex >= 0) {
                    positionSearchIndex = strategySearchIndex + 1;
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
            if (isAiEnabled()) {
                if (boardView.playMode == 1
                        || boardView.playMode == 2) {
                } else {
                    if (posiSearch) {
                        aiGraphIndex = positionSearchIndex + 1;
                    } else if (videoIndex >= 0) {
                        aiGraphIndex = videoIndex + 1;
                    } else if (strategySearchIndex >= 0) {
                        aiGraphIndex = strategySearchIndex + 1;
                    } else if (bookmarkIndex >= 0) {
                        aiGraphIndex = bookmarkIndex + 1;
                    } else if (twitterIndex >= 0) {
                        aiGraphIndex = twitterIndex + 1;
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

            // Handles taps in the menu list. Positions 0 to 8 are fixed slots. Later items are
            // matched against the index fields set above, in the order written, and the first match
            // wins.
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final KansenActivity kansenActivity = KansenActivity.this;
                    androidx.activity.b_2.t("onItemClick position=", position, "Kakinoki");
                    if (position == 0) {
                        kansenActivity.openSettings();
                    } else if (position == 1) {
                        Kifu kifu = kansenActivity.gameState;

                        // A play mode of 1 or 2 means play was already started, so the same item ends
                        // play instead of starting it again.
                        int mode = kansenActivity.boardView.playMode;
                        if( mode == 1 || mode == 2 )
                        {
                            kansenActivity.discardVariation();
                        }
                        else
                        {
                            Log.d("Kakinoki", "### 指し継ぎ開始 " + kifu.moveNumber);
                            kansenActivity.resume();

                            // currentMoveNo records the move number that play continues from. It is set after
                            // resume() and appears in the tracking label below.
                            kansenActivity.currentMoveNo = kifu.moveNumber;
                            KansenView board = kansenActivity.boardView;
                            KansenActivity boardActivity = board.activity;
                            Kifu boardKifu = board.kifu;
                            // When the board's current move number is under 11, the selection goes back to
                            // square (0, 0) and board.activity's currentMoveNo is taken from the board's own
                            // kifu instead.
                            if (boardKifu.getCurrentMove().top < 11) {
                                board.selectedMove.left = board.selectedMove.top = 0;
                                boardActivity.currentMoveNo = boardKifu.moveNumber;
                                board.invalidate();
                            }
                            androidx.activity.b_2.w(new StringBuilder("### == gameStart 手数=").append(boardKifu.moveNumber)
                                    .append(" 手番="), board.board.sideToMove, "Kakinoki");
                            // Setting playMode to 1 here sends the next tap on this item into the end-of-play
                            // branch above.
                            board.playMode = 1;
                            board.invalidate();
                            boardActivity.prepareSasitugi();
                            boardActivity.updateSasitugi();

                            int labelHeight = kansenActivity.boardView.INFO_LABEL_HEIGHT;
                            Log.d("Kakinoki", "### label_h=" + labelHeight);
                            // The end-of-play button is built in code and added to container, just under
                            // the board.
                            kansenActivity.gameInfoView = new TextView(kansenActivity);
                            kansenActivity.gameInfoView.setTextColor(Color.rgb(255, 255, 255));
                            // The checkbox below uses the same colour.
                            kansenActivity.gameInfoView.setBackgroundColor(Color.DKGRAY);
                            kansenActivity.gameInfoView.setText(R.string.play_end_button);
                            Log.d("Kakinoki", " buttonHeight=" + labelHeight);
                            // The height matches the board's label height.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
                            kansenActivity.gameInfoView.setLayoutParams(params);
                            kansenActivity.gameInfoView.setX(kansenActivity.boardView.getWidth() / 2 - 10);
                            KansenView board1 = kansenActivity.boardView;
                            kansenActivity.gameInfoView.setY(board1.sq_size_y * 9 + board1.y0 + board1.BOARD_MARGIN_Y + board1.ONP_MARGIN_Y);
                            int boardWidth = kansenActivity.boardView.getWidth();
                            kansenActivity.gameInfoView.setWidth(boardWidth - (boardWidth / 2 - 10));
                            kansenActivity.gameInfoView.setGravity(Gravity.CENTER);
                            ViewGroup.LayoutParams layoutParams = kansenActivity.gameInfoView.getLayoutParams();
                            new LinearLayout.LayoutParams(layoutParams).setMargins(0, 0, 0, 0);
                            kansenActivity.container.addView(kansenActivity.gameInfoView);
                            kansenActivity.gameInfoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view0) {
                                    kansenActivity.discardVariation();
                                }
                            });

                            kansenActivity.variationCheckBox = new CheckBox(kansenActivity);
                            kansenActivity.variationCheckBox.setText(R.string.auto_promote_checkbox);
                            KansenView board2 = kansenActivity.boardView;
                            kansenActivity.variationCheckBox.setY(board2.sq_size_y * 9 + board2.y0 + board2.BOARD_MARGIN_Y + board2.ONP_MARGIN_Y + labelHeight + 6);
                            kansenActivity.variationCheckBox.setBackgroundColor(Color.DKGRAY);
                            kansenActivity.variationCheckBox.setChecked(kansenActivity.autoPromote);
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
                            kansenActivity.variationCheckBox.setLayoutParams(params1);
                            kansenActivity.container.addView(kansenActivity.variationCheckBox);
                            kansenActivity.variationCheckBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view0) {
                                    kansenActivity.autoPromote = kansenActivity.variationCheckBox.isChecked();
                                    MiscUtils.appendBoolAndLog(new StringBuilder("## 大駒・歩成 "), kansenActivity.autoPromote, "Kakinoki");
                                }
                            });

                            try {
                                String label = getAnalyticsLabel(kansenActivity) + " " + kansenActivity.currentMoveNo + "手";
                                AppPrefs.logFirebaseSelectContent(kansenActivity.thisActivity, "指し継ぎ");
                                AppPrefs.logFirebaseSelectContent(kansenActivity.thisActivity, "指し継ぎ/" + label);
                            } catch (Exception e) {
                                androidx.activity.b_2.B(e, "***tracker Exception", "Kakinoki");
                            }
                        }
                    } else if (position == 2) {
                        kansenActivity.startActivity(new Intent(kansenActivity, MobileActivity.class));
                    } else if (position == 3) {
                        kansenActivity.createGameInfoDialog().show();
                    } else if (position == 4) {
                        kansenActivity.showKifuListDialog();
                    } else if (position == 5) {
                        kansenActivity.buildCommentDialog().show();
                    } else if (position == 6) {
                        kansenActivity.openBlog();
                    } else if (position == 9 && kansenActivity.twitterEnabled) {
                        Log.d("Kakinoki", "## === menu_twitter2 ===");
                        Kifu kifu = kansenActivity.gameState;
                        if( kifu != null ) {
                            String s = kifu.kisen;
                            if( s != null ) {
                                s = s.replaceAll("【無料】","");
                                int idx = s.indexOf("】");
                                if( idx >= 0 ){
                                    s = s.substring(idx+1);
                                }
                                s = s.replaceAll("\u3000","");
                                String s2 = util.StringUtils.joinWith("#ShogiLive ", s, " ");
                                // A kifu with sides undecided uses the bare name, rank and title of the two sides.
                                // Otherwise senteName and goteName are used, each after its own
                                // prefix character.
                                if (kifu.sidesUndecided) {
                                    s2 += kifu.senteBareName + kifu.senteRank + kifu.senteTitle;
                                    s2 += "\uff0d";
                                    s2 += kifu.goteBareName + kifu.goteRank + kifu.goteTitle;
                                } else {
                                    s2 += "\u2617" + kifu.senteName;
                                    s2 += "\uff0d";
                                    s2 += "\u2616" + kifu.goteName;
                                }
                                s2 += " ";
                                s2 = util.StringUtils.concat(s2, "#");
                                String msg;
                                if( kansenActivity.language.equals("ja") ){
                                    msg = androidx.activity.b_2.o(new StringBuilder(s2), kifu.moveNumber, "手 ");
                                }else{
                                    msg = androidx.activity.b_2.o(new StringBuilder(s2), kifu.moveNumber,  ". ");
                                }
                                if( kansenActivity.twitterEnabled ) {
                                    Log.d("Kakinoki", "## === menu_twitter3 ===");
                                    Log.d("Kakinoki", "msg=" + msg);
                                    final String encodedResult = URLEncoder.encode(msg);
                                    Log.d("Kakinoki", "encodedResult=" + encodedResult);
                                    Uri twitterUri = Uri.parse("http://twitter.com/intent/tweet?text=" + encodedResult);
                                    kansenActivity.startActivity(new Intent(Intent.ACTION_VIEW, twitterUri));
                                }
                            }
                        }
                    } else if (position == 7) {
                        AppPrefs.logFirebaseSelectContent(kansenActivity, "観戦ヘルプ");
                        kansenActivity.startActivity(new Intent(kansenActivity, HelpView.class));
                    } else if (position == 8) {
                        kansenActivity.buildDeviceInfoDialog().show();
                    } else if (position == kansenActivity.bookmarkIndex && kansenActivity.bookmarked) {
                        Kifu kifu = kansenActivity.gameState;
                        if( kansenActivity.userName != null ){
                            if (kansenActivity.kifUrl != null && kansenActivity.bookmarks.contains(kansenActivity.meijinId) ) {
                                int id0 = GameFile.parseFileId(kansenActivity.kifUrl);
                                kansenActivity.bookmarks.removeEntry(kansenActivity.thisActivity, kansenActivity.gameId, id0);
                                if( kansenActivity.language.equals("ja") ){
                                    Toast.makeText(kansenActivity.thisActivity,"お気に入りから削除しました。",Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(kansenActivity.thisActivity,"Deleted from Favorite",Toast.LENGTH_LONG).show();
                                }
                            } else if ( kansenActivity.bookmarks.contains(kansenActivity.gameId)) {
                                kansenActivity.bookmarks.removeEntry(kansenActivity.thisActivity, kansenActivity.gameId, 0);
                                if( kansenActivity.language.equals("ja") ){
                                    Toast.makeText(kansenActivity.thisActivity,"お気に入りから削除しました。",Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(kansenActivity.thisActivity,"Deleted from Favorite",Toast.LENGTH_LONG).show();
                                }
                            }else {
                                FavoriteEntry entry = new FavoriteEntry();
                                entry.gameId = kansenActivity.gameId;
                                if (kansenActivity.kifUrl != null) {
                                    String s = kansenActivity.kifUrl;
                                    if (s != null) {
                                        // The member prefix that kifUrl was built with is cut off, leaving
                                        // the kif_key; a shorter name is stored whole.
                                        int prefix = "https://member.kifu.example".length();
                                        if (s.length() < prefix) {
                                            entry.kifKey = s;
                                        } else {
                                            entry.kifKey = s.substring(prefix);
                                        }
                                    } else {
                                        entry.kifKey = null;
                                    }
                                    // meijinId holds the kifu file id, or 0 when no file is open.
                                    entry.meijinId = kansenActivity.meijinId;
                                } else {
                                    entry.meijinId = 0;
                                }
                                String date = kifu.startDateTime;
                                if( date != null && date.length() > 10 ){
                                    date = kifu.startDateTime.substring(0,10);
                                    androidx.activity.b_2.u("## date=", date, "Kakinoki");
                                    entry.date = date;
                                }
                                entry.kisen = kifu.kisen;
                                entry.sente = kifu.senteBareName + kifu.senteRank + kifu.senteTitle;
                                entry.gote = kifu.goteBareName + kifu.goteRank + kifu.goteTitle;
                                entry.senkei = kifu.senkei;
                                entry.histCount = 1;

                                int ret = kansenActivity.bookmarks.addEntry(entry);
                                if( ret == -1 ){
                                    if( kansenActivity.language.equals("ja") ){
                                        AppPrefs.showMessageDialog(kansenActivity,"上限 100局 に達しています。","削除して下さい。");
                                    }else{
                                        AppPrefs.showMessageDialog(kansenActivity,"Over the limit","Please delete.");
                                    }
                                }else {
                                    kansenActivity.bookmarks.saveMyBookmark(kansenActivity.thisActivity);
                                    kansenActivity.bookmarks.show();
                                    BookMarkList favoriteList = kansenActivity.bookmarks;
                                    KansenActivity obj = kansenActivity.thisActivity;
                                    String userName = AppPrefs.getStringPref(obj, "user_name");
                                    if (userName != null) {
                                        boolean meijinFlag = favoriteList.meijinFlag;
                                        MultiTask t = new MultiTask();
                                        t.extra = userName;
                                        t.context = entry;
                                        t.busy = meijinFlag;
                                        t.execute(new String[0]);
                                        favoriteList.show();
                                    }

                                    if (kansenActivity.language.equals("ja")) {
                                        Toast.makeText(kansenActivity.thisActivity, "お気に入りに登録しました。", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(kansenActivity.thisActivity, "Registered to Favorite", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else if (position == kansenActivity.videoIndex) {
                        Log.d("Kakinoki", "## === menu_video === ");

                        kansenActivity.resume();

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(kansenActivity);
                        prefs.getInt("today_game_id", 0);
                        androidx.activity.b_2.u("## today_video_url=", prefs.getString("today_video_url", ""), "Kakinoki");
                        String youtube_id = prefs.getString("today_youtube_id", "");
                        androidx.activity.b_2.u("## today_youtube_id=", youtube_id, "Kakinoki");
                        if( youtube_id != null && youtube_id.length() > 0){
                            kansenActivity.useYouTube = true;
                        }else{
                            kansenActivity.useYouTube = false;
                        }
                        MiscUtils.appendBoolAndLog(new StringBuilder("## UseYouTube="), kansenActivity.useYouTube, "Kakinoki");
                        if( kansenActivity.useYouTube ){
                            kansenActivity.showVideoConfirm();
                        }
                        else {
                            if (kansenActivity.videoPlayer != null) {
                                kansenActivity.closeVideo();
                            } else {
                                kansenActivity.showVideoConfirm();
                            }
                        }
                    } else if (position == KansenActivity.strategySearchIndex) {
                        Kifu kifu = kansenActivity.gameState;
                        Log.d("Kakinoki"," === menu_search === " + kifu.senkei);
                        AppPrefs.logFirebaseSelectContent(kansenActivity, "観戦検索");
                        Intent intent = new Intent(kansenActivity, GameListActivity2.class);
                        intent.putExtra("search", true);
                        intent.putExtra("keyword",kifu.senkei);
                        kansenActivity.startActivity(intent);
                    } else if( position == kansenActivity.positionSearchIndex ){
                        Log.d("Kakinoki","### === menu_search_position ");

                        if( kansenActivity.isMeijin ){
                            MeijinKbkDatas.daily_update(false);
                        }else {
                            SearchPositionController.dailyUpdate(false);
                        }

                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(kansenActivity.getApplicationContext());
                        boolean search_position_check_teban = prefs.getBoolean("search_position_check_teban",true);
                        boolean search_position_check_sengo = prefs.getBoolean("search_position_check_sengo",true);
                        boolean search_position_check_hasifu = prefs.getBoolean("search_position_check_hasifu",false);

                        final View inflatedView = LayoutInflater.from(kansenActivity).inflate(R.layout.dialog_search_position, null);

                        kansenActivity.tebanCheckBox = (CheckBox)inflatedView.findViewById(R.id.checkBoxTeban);
                        kansenActivity.tebanCheckBox.setChecked(search_position_check_teban);

                        kansenActivity.sengoCheckBox = (CheckBox)inflatedView.findViewById(R.id.checkBoxSengo);
                        kansenActivity.sengoCheckBox.setChecked(search_position_check_sengo);

                        kansenActivity.hasifuCheckBox = (CheckBox)inflatedView.findViewById(R.id.checkBoxHasifu);
                        kansenActivity.hasifuCheckBox.setChecked(search_position_check_hasifu);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(kansenActivity);
                        alertDialog.setTitle(R.string.dialog_search_position_title);
                        alertDialog.setMessage(kansenActivity.getString(R.string.dialog_search_position_message));
                        alertDialog.setView(inflatedView);
                        alertDialog.setIcon(R.drawable.icon);
                        // OK（肯定）ボタンの情報をセット
                        alertDialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialoginterface, int i) {
                                boolean flag = kansenActivity.tebanCheckBox.isChecked();
                                boolean flag1 = kansenActivity.sengoCheckBox.isChecked();
                                boolean flag2 = kansenActivity.hasifuCheckBox.isChecked();
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(kansenActivity.getApplicationContext()).edit();
                                editor.putBoolean("search_position_check_teban", flag);
                                editor.putBoolean("search_position_check_sengo", flag1);
                                editor.putBoolean("search_position_check_hasifu", flag2);
                                editor.apply();
                                kansenActivity.searchResultIndex = 0;
                                KansenActivity.searchPosition(kansenActivity, flag, flag1, flag2);
                            }
                        });
                        alertDialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialoginterface, int i) {
                                Log.d("Kakinoki", "No");
                            }
                        });
                        alertDialog.create();
                        alertDialog.show();
                    }
                    else if( position == kansenActivity.aiGraphIndex ){
                        kansenActivity.toggleAiGraph();
                    }
                    else if( position == kansenActivity.variationIndex ){
                        kansenActivity.showAiYomi();
                    }

                    kansenActivity.dialog.dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(KansenActivity.this);
            builder.setPositiveButton(R.string.dialog_cancel, null);
            builder.setView(listView1);
            dialog = builder.create();
            dialog.show();
        } else {
            if (boardController.loading) {
                Log.d("LiveBoard", "* onClick  kifu_making");
                return;
            }

            if (v == backRapidButton) {
                // 高速逆再生
                Log.d("LiveBoard", "replay_bak_repeat");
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
                AppPrefs.setKansenReplayTesuu(activity, gameId, gameState.moveNumber);
            } else if (v == nextButton) {
                if (!gameState.isGameOver()) {
                    if (freeTrialMode != 0 && gameState.moveNumber >= 30) {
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
                AppPrefs.setKansenReplayTesuu(activity, gameId, gameState.moveNumber);
            } else if (v == pauseButton) {
                // 一時停止
                boardView.replayDirection = 0;

                container.removeView(movingLayout);
                restoreMainLayout();
            } else if (v == replayStartButton) {
                // 開始局面へ移動
                boardView.resetToStart();
                container.removeView(movingLayout);
                restoreMainLayout();
            } else if (v == replayEndButton) {
                // 最後に進む
                boardView.goToLatest();
                container.removeView(movingLayout);
                restoreMainLayout();
            } else if (v == updateButton) {
                Log.d("LiveBoard", "## 手動更新");
                if (elapsedCounter != 0) {
                    Log.d("LiveBoard", "## " + waitSec + "秒内");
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
                b_2.w(new StringBuilder("## wait_sec="), waitSec, "LiveBoard");
                if (waitSec > 0) {
                    Handler handler = new Handler();
                    long delayMillis = (long) (waitSec * 1000);
                    handler.postDelayed(autoUpdateTask, delayMillis);
                    elapsedCounter = 1;
                }

                boolean ended = gameState.endsWithResult();
                boolean oldLiveMode = liveMode;
                if (kifUrl != null) {
                    new MeijinHttpUpdateTask(this, kifUrl).execute(new String[0]);
                } else {
                    new UpdateTask().execute();
                }
                if (ended && !oldLiveMode) {
                    liveMode = false;
                }
            }
        }
    }


    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        Log.w("KansenLog", "");
        Log.w("KansenLog", "===== KansenActivity onCreate =====");
        elapsedCounter = 0;

        FreeTrial.loadWatched(this);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = activityCopy = thisActivity = this;

        compactMode = false;
        Log.w("KansenLog", "# smallestScreenWidthDp=" + getResources().getConfiguration().smallestScreenWidthDp);
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600)
            compactMode = true;

        Log.d("KansenLog", "MODEL='" + Build.MODEL + "'");
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
        Log.d("KansenLog", "width=" + screenWidth + " height=" + screenHeight);

        Display display2 = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = this.displayMetrics;
        display2.getMetrics(displayMetrics);
        androidx.activity.b_2.w(new StringBuilder("densityDpi="), displayMetrics.densityDpi, "KansenLog");
        this.screenHeightDp = screenHeight / displayMetrics.density;
        this.container = new FrameLayout(this);
        this.rootLayout = this.container;
        this.container.setBackgroundColor(Color.rgb(255, 255, 255));
        this.setContentView(this.container);

        this.lastModified = 0L;
        Locale locale = Locale.getDefault();
        this.language = locale.getLanguage();

        final Intent intentX = this.getIntent();
        String gameIdStr = intentX.getStringExtra("game_id");
        if (gameIdStr != null) {
            this.gameId = Integer.parseInt(gameIdStr);
            androidx.activity.b_2.C(new StringBuilder("## call game_id="), this.gameId, "KansenLog");
        } else
            Log.d("KansenLog", "*** game_id_str == null");
        String psearchTesuuStr = intentX.getStringExtra("psearch_tesuu");
        if (psearchTesuuStr != null) {
            psearchTesuu = Integer.parseInt(psearchTesuuStr);
            androidx.activity.b_2.w(new StringBuilder("# psearch_tesuu="), psearchTesuu, "KansenLog");
        } else
            Log.d("KansenLog", "psearch_tesuu_str == null");

        String todayStr = intentX.getStringExtra("today_flg");
        Log.w("KansenLog", "## today_str=" + todayStr);
        this.freeTrialMode = 0;

        if (todayStr != null) {
            this.freeTrialMode = Integer.parseInt(todayStr);
        }

        this.callGameList = intentX.getIntExtra("call_game_list", 0);
        androidx.activity.b_2.w(new StringBuilder("## call_game_list="), this.callGameList, "KansenLog");

        this.isMeijin = false;
        currentGameId = intentX.getStringExtra("kif_key");
        androidx.activity.b_2.x(new StringBuilder("### call kif_key="), this.currentGameId, "KansenLog");
        if (currentGameId != null && !currentGameId.isEmpty()) {
            this.kifUrl = "https://member.kifu.example" + currentGameId;
            this.isMeijin = true;

            this.meijinId = GameFile.parseFileId(this.currentGameId);
        } else
            this.kifUrl = null;

        Log.d("KansenLog", "## kif_url=" + this.kifUrl);
        Log.d("KansenLog", "## meijin_flg=" + this.isMeijin);

        this.bookmarks = new BookMarkList(this.isMeijin);
        this.boardController = new HttpKifuLoader(this.gameState, this.boardPosition, this.goteData, (this.freeTrialMode > 0) ? 30 : 1000);
        try {
            this.kifuCache.load(this);
        } catch (Exception e) {
            Log.d("KansenLog", e.getMessage());
        }
        this.commentStore = new KifuWriter(this, this.gameState, this.boardPosition, this.goteData);
        this.fileCache = new GameListController(this.gameState, this.boardPosition, this.goteData);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SharedPreferences sp = this.getSharedPreferences("ShogiLive", Activity.MODE_PRIVATE);
        this.waitSec = sp.getInt("wait_sec", 10);
        Log.d("KansenLog", "### wait_sec=" + this.waitSec);

        this.aiChecker = new AiGameList();
        this.aiChecker.load(this);
        this.aiController = new AiData(this.gameId);

        if (this.isAiEnabled() || this.isNextTimeEnabled()) {
            Log.d("KansenLog", "## AI 対象");
            this.aiController.load(this);
        }

        this.kifuStats = new KifuStats(this.activity, this.gameId);

        // 画面サイズと密度から端末の種類を判定する
        if (this.screenWidth >= 1600 && this.screenHeight >= 2300) {
            this.w1600Flag = true;
            Log.d("KansenLog", "## w1600_flg");
            this.w1440Flag = true;
            this.w1200Flag = true;
            this.fhdFlag = true;
            this.isFhdFamily = true;
            this.xhdpiFlag = true;
        } else if (this.screenWidth >= 1440 && this.screenHeight >= 1952) {
            this.w1440Flag = true;
            Log.d("KansenLog", "## w1440_flg");
            this.w1200Flag = true;
            this.fhdFlag = true;
            this.isFhdFamily = true;
            this.xhdpiFlag = true;
            if (displayMetrics.densityDpi == 560) {
                this.isNexus6 = true;
                Log.d("KansenLog", "### nexus6_flg");
            }
            if (displayMetrics.densityDpi >= 200 && displayMetrics.densityDpi <= 300) {
                this.isW1440Dpi240 = true;
                Log.d("KansenLog", "### w1440_240_flg");
            }
            // isW1536x1952 is set only for an exact 1536x1952 screen. At
            // layout selection it picks the w1440 layout ahead of every check except isStrange810.
            if (this.screenWidth == 1536 && this.screenHeight == 1952) {
                this.isW1536x1952 = true;
                Log.d("KansenLog", "### ZenPadS8_flg");
            }
        } else if (this.screenWidth >= 1200 && this.screenHeight >= 1700) {
            this.w1200Flag = true;
            Log.d("KansenLog", "## w1200_flg");
            this.fhdFlag = true;
            this.isFhdFamily = true;
            this.xhdpiFlag = true;
            if (displayMetrics.density == 2.0f) {
                this.nexus7_2013Flag = true;
                Log.d("KansenLog", "### nexus7_2013_flg");
            } else if (displayMetrics.density == 2.5f) {
                this.gemFlag = true;
                Log.d("KansenLog", "### gem_flg");
            } else if (displayMetrics.densityDpi == 360) {
                this.w1200Dpi360Flag = true;
                Log.d("KansenLog", "### w1200_360_flg");
            } else if (displayMetrics.densityDpi >= 500) {
                this.w1200Dpi500Flag = true;
                Log.d("KansenLog", "### w1200_500_flg");
            }
        } else if (this.screenWidth >= 960 && this.screenHeight >= 1464) {
            this.fhdFlag = true;
            Log.d("KansenLog", "## fhd_flg");
            if (this.screenWidth < 1070) {
                this.w1000Flag = true;
                Log.d("KansenLog", "### w1000_flg 縮小");
            } else if (this.screenHeight >= 1930) {
                this.eml129Flag = true;
                Log.d("KansenLog", "### eml_l29_flg");
            } else if (displayMetrics.density == 2.0f) {
                this.fhd2Flag = true;
                Log.d("KansenLog", "### fhd2_flg");
            } else if (displayMetrics.densityDpi == 420) {
                this.fhd420Flag = true;
                Log.d("KansenLog", "### fhd420_flg");
                if (this.screenHeight <= 1620) {
                    this.bbb100Flag = true;
                    Log.d("KansenLog", "### bbb100_flg");
                }
            } else if (displayMetrics.densityDpi == 360) {
                this.fhd360Flag = true;
                Log.d("KansenLog", "### fhd360_flg");
            } else if (displayMetrics.density >= 2.4 && displayMetrics.density <= 2.6) {
                this.fhd400Flag = true;
                Log.d("KansenLog", "### fhd400_flg");
            } else if (displayMetrics.density >= 3.35) {
                this.fhd540Flag = true;
                Log.d("KansenLog", "### fhd540_flg");
            } else if (displayMetrics.densityDpi == 240) {
                this.fhd240Flag = true;
                Log.d("KansenLog", "### fhd240_flg");
            }
            this.isFhdFamily = true;
            this.xhdpiFlag = true;
        }

        if (this.screenWidth >= 800 && this.screenHeight >= 1100 && displayMetrics.densityDpi <= 480) {
            if (this.screenWidth == 800 && displayMetrics.densityDpi >= 240 && displayMetrics.densityDpi <= 300) {
                this.isW800Dpi240 = true;
                Log.d("KansenLog", "### w800_240_flg");
            } else if (this.screenWidth == 810 && (displayMetrics.densityDpi >= 315 && displayMetrics.densityDpi <= 350)) {
                this.isW810Dpi315 = true;
                Log.d("KansenLog", "### w810_dpi315_flg");
            } else if (this.screenWidth == 810 && (displayMetrics.densityDpi == 360)) {
                this.isStrange810 = true;
                Log.d("KansenLog", "### strange_810_flg");
            } else if (displayMetrics.densityDpi >= 160 && displayMetrics.densityDpi <= 200) {
                this.tablet2Flag = true;
                Log.d("KansenLog", "### tablet2_flg");
            } else if (displayMetrics.density >= 1.3 && displayMetrics.density <= 1.4) {
                this.nexus7Flag = true;
                Log.d("KansenLog", "### nexus7_flg");
            } else {
                this.galaxyNoteFlag = true;
                Log.d("KansenLog", "### galaxy_note_flg");
            }
            this.isFhdFamily = true;
            this.xhdpiFlag = true;
        } else if (this.screenWidth >= 768 && this.screenHeight >= 1100) {
            Log.d("KansenLog", "## Nexus4");
            this.xhdpiFlag = true;
            this.nexusFlag = true;
            if (displayMetrics.density == 1.0f) {
                this.tablet2Flag = true;
                Log.d("KansenLog", "# L-06C tablet2_flg");
            }
        } else if (this.screenWidth >= 600 && this.screenHeight >= 900 && displayMetrics.density >= 0.9 && displayMetrics.density <= 1.1) {
            this.tablet1Flag = true;
            Log.d("KansenLog", "### tablet1_flg");
        } else if (this.screenWidth > 480) {
            this.isW500 = true;
            this.isW480Or500 = true;
            Log.d("KansenLog", "### w500_flg");
        } else if (this.screenWidth == 480) {
            this.isW480Or500 = true;
            Log.d("KansenLog", "### w480_flg");
        } else {
            Log.d("KansenLog", "### その他1");
        }

        if (this.screenWidth == 720 && this.screenHeight >= 1280 && displayMetrics.densityDpi == 320) {
            this.xhdpiFlag = true;
            MiscUtils.appendBoolAndLog(new StringBuilder("### xhdpi_flg="), this.xhdpiFlag, "KansenLog");
        } else if (this.screenWidth == 720 &&  this.screenHeight >= 1100) {
            this.nexusFlag = true;
            this.xhdpiFlag = true;
            MiscUtils.appendBoolAndLog(new StringBuilder("## nexus_flg="), this.nexusFlag, "KansenLog");
            if (displayMetrics.densityDpi >= 280 && displayMetrics.densityDpi < 320) {
                this.isW720Dpi300 = true;
                MiscUtils.appendBoolAndLog(new StringBuilder("### w720_dpi300_flg="), this.isW720Dpi300, "KansenLog");
            }
        }

        if (this.screenWidth >= 500 && this.screenWidth < 720 && this.screenHeight >= 1080 && displayMetrics.densityDpi >= 230 && displayMetrics.densityDpi <= 280) {
            this.xhdpiFlag = true;
            this.isW580 = true;
            Log.w("KansenLog", "### w580_flg=" + this.isW580);
        } else if (this.screenWidth >= 680 && this.screenWidth <= 720 && this.screenHeight >= 1280 && displayMetrics.densityDpi >= 280 && displayMetrics.densityDpi <= 320) {
            this.xhdpiFlag = true;
            this.isW680 = true;
            MiscUtils.appendBoolAndLog(new StringBuilder("### w680_flg="), this.isW680, "KansenLog");
        } else if (this.screenWidth == 480 && (this.screenHeight == 800 || this.screenHeight == 854) && displayMetrics.densityDpi == 160) {
            this.dellFlag = true;
            MiscUtils.appendBoolAndLog(new StringBuilder("### dell_flg="), this.dellFlag, "KansenLog");
        } else if (Build.MODEL.contentEquals("IS03") || this.screenWidth == 640 && displayMetrics.densityDpi == 320) {
            this.is03Flag = true;
            MiscUtils.appendBoolAndLog(new StringBuilder("### is03_flg="), this.is03Flag, "KansenLog");
        } else if (this.screenWidth == 540 && this.screenHeight > 880 && displayMetrics.densityDpi == 240) {
            this.isAquos = true;
            MiscUtils.appendBoolAndLog(new StringBuilder("### aquos_flg="), this.isAquos, "KansenLog");
        } else if (Build.MODEL.contentEquals("GALAXY_Tab")) {
            this.isAquos = true;
            MiscUtils.appendBoolAndLog(new StringBuilder("### GALAXY_Tab aquos_flg="), this.isAquos, "KansenLog");
        } else if (this.tablet1Flag) {
            this.isAquos = true;
            MiscUtils.appendBoolAndLog(new StringBuilder("### tablet1 tablet1_flg="), this.tablet1Flag, "KansenLog");
        } else {
            this.is03Flag = false;
            Log.d("KansenLog", "### その他2");
        }

        // 盤の描画用の端末区分
        this.w810 = this.isW810Dpi315 || this.isStrange810;
        this.w540 = this.screenWidth == 540;
        this.w1080 = this.screenWidth == 1080;
        this.w800x1280 = this.isW800Dpi240;
        this.w480Tall = this.screenWidth == 480 && this.screenHeight > 800;
        this.w1200Tall = this.w1200Dpi360Flag || this.w1200Dpi500Flag || this.gemFlag;
        this.wideTablet = this.nexus7_2013Flag;
        this.largeScreen = this.galaxyNoteFlag || this.nexus7Flag;
        this.smallScreen = this.isW480Or500;
        this.tallScreen = this.eml129Flag;
        this.largeText = this.isW1440Dpi240;
        this.doubleMarks = this.isNexus6;
        this.smallMarks = this.isW1536x1952;
        this.compactLayout = this.is03Flag;
        this.tabletLayout = this.tablet1Flag || this.tablet2Flag;
        this.foldLayout = this.w1000Flag;
        this.extraGraphMargin = this.isW680;

        // Layout priority follows this order: isStrange810, isW1536x1952, w1440Flag, then the
        // height ≥ 800 group unless is03Flag is set, and otherwise the is03 layout. Every
        // inflated layout must contain textview_comment and ScrollView01, since both are used
        // without a null check. textViewDate may be absent.
        if (this.isStrange810) {
            Log.d("KansenLog", "### layout_kansen_fhd3");
            this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_fhd3, null, false);
        } else if (this.isW1536x1952) {
            Log.d("KansenLog", "### layout_kansen_w1440");
            this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_w1440, null, false);
        } else if (this.w1440Flag) {
            if (this.isNexus6) {
                Log.d("KansenLog", "### layout_kansen_nexus6");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_nexus6, null, false);
            } else {
                Log.d("KansenLog", "### layout_kansen_w1440");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_w1440, null, false);
            }
        } else if (this.screenHeight >= 800 && !this.is03Flag) {
            if (this.nexus7_2013Flag) {
                Log.d("KansenLog", "### layout_kansen_nexus7_2013");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_nexus7_2013, null, false);
            } else if (this.w1200Flag) {
                Log.d("KansenLog", "### layout_kansen_w1200");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_w1200, null, false);
            } else if (this.fhdFlag) {
                if (this.fhd360Flag || this.fhd420Flag || this.fhd240Flag) {
                    Log.d("KansenLog", "### FHD3 layout_kansen_fhd3");
                    this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_fhd3, null, false);
                } else if (this.fhd2Flag) {
                    Log.d("KansenLog", "### FHD2 layout_kansen_fhd2");
                    this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_fhd2, null, false);
                } else {
                    Log.d("KansenLog", "## FHD layout_kansen_fhd");
                    this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_fhd, null, false);
                }
            } else if (this.tablet1Flag) {
                Log.d("KansenLog", "### layout_kansen_tablet1");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_tablet1, null, false);
            } else if (this.galaxyNoteFlag) {
                Log.d("KansenLog", "### layout_kansen_galaxy_note");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_galaxy_note, null, false);
            } else if (this.nexus7Flag) {
                Log.d("KansenLog", "### layout_kansen_nexus7");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_nexus7, null, false);
            } else if (this.tablet2Flag) {
                Log.d("KansenLog", "## layout_kansen_tablet2");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_tablet2, null, false);
            } else if (this.isAquos) {
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_aquos, null, false);
            } else if (this.dellFlag) {
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_dell, null, false);
            } else if (this.nexusFlag) {
                Log.d("KansenLog", "## layout_kansen_nexus");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_nexus, null, false);
            } else if (this.xhdpiFlag) {
                Log.d("KansenLog", "## layout_kansen_xhdpi");
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_xhdpi, null, false);
            } else
                this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen, null, false);
        } else {
            this.leftPanel = (LinearLayout) inflater.inflate(R.layout.layout_kansen_is03, null, false);
        }
        this.commentView2 = (TextView) this.leftPanel.findViewById(R.id.textview_comment);
        this.commentView2.setTextColor(Color.rgb(0, 0, 0));
        this.commentView2.setBackgroundColor(Color.WHITE);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String KEY_TYPE = getApplicationContext().getString(R.string.pref_font_checkbox);
        this.useCustomFont = pref.getBoolean(KEY_TYPE, false);
        if (this.useCustomFont) {
            // フォントが無かったらfalseに戻す処理が必要
            this.customTypeface = Typeface.createFromAsset(getAssets(), "ipag.ttf");
            if (customTypeface != null) {
                this.commentView2.setTypeface(customTypeface);
            } else {
                Log.e("KansenLog", "*** tf == null");
                this.useCustomFont = false;
            }
        }

        this.dateView = (TextView) this.leftPanel.findViewById(R.id.textViewDate);
        if (dateView != null)
            this.dateView.setVisibility(View.INVISIBLE);
        this.commentScroll2 = (ScrollView) this.leftPanel.findViewById(R.id.ScrollView01);

        if (this.w1440Flag || this.w1200Flag || this.eml129Flag || this.isW810Dpi315 || this.tablet2Flag || this.isW800Dpi240 || this.isW720Dpi300
                || this.nexusFlag || this.fhdFlag || this.isW580) {
            // 枠線付けるてみる
            commentScroll2.setBackgroundResource(R.drawable.kansen_comment_frame_style);
        }

        this.boardView = new KansenView(this, this, this.gameState, this.boardPosition, this.goteData);
        this.container.addView(boardView);
        this.container.addView(leftPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final int padding = this.boardView.BOARD_LEFT - this.boardView.x0;

        // 盤の右側・上寄りのラベル
        this.commentTopView = new TextView(this);
        this.commentTopView.setX(this.boardView.BOARD_LEFT + this.boardView.sq_size_x * 9 + this.boardView.x0 + 4);
        this.commentTopView.setY(this.boardView.y0 + this.boardView.sq_size_y * 2 + this.boardView.sq_size_y / 2 - 50);
        this.commentTopView.setTextSize(18);
        this.commentTopView.setTextColor(Color.BLACK);
        this.commentTopView.setGravity(Gravity.CENTER);
        this.commentTopView.setLayoutParams(new FrameLayout.LayoutParams(padding, 50));
        this.commentTopView.setBackgroundColor(Color.argb(0,0,0,0));
        this.container.addView(commentTopView);

        // 盤の下寄りのラベル
        this.bottomLabel = new TextView(this);
        this.bottomLabel.setY(this.boardView.y0 + this.boardView.sq_size_y * 7 - 50);
        this.bottomLabel.setLayoutParams(new FrameLayout.LayoutParams(padding, 50));
        this.bottomLabel.setTextSize(18);
        this.bottomLabel.setTextColor(Color.BLACK);
        this.bottomLabel.setBackgroundColor(Color.argb(0,0,0,0));
        this.bottomLabel.setGravity(Gravity.CENTER);
        this.container.addView(bottomLabel);

        setCommentTextSize();
        // Label taps are wired only outside play modes 1 and 2 and when AI is enabled. Both
        // labels share onAiTextClick on a tap; a long press toggles the AI graph. Returning true
        // consumes the event, so no normal click follows it.
        if (this.boardView.playMode != 1 && this.boardView.playMode != 2 && this.isAiEnabled()) {
            this.commentTopView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.d("Kakinoki", "# AI_R_TextView onClick");
                    KansenActivity.this.onAiTextClick();
                }
            });
            this.bottomLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.d("Kakinoki", "# AI_L_TextView onClick");
                    KansenActivity.this.onAiTextClick();
                }
            });
            this.commentTopView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    KansenActivity.this.toggleAiGraph();
                    return true;
                }
            });
            this.bottomLabel.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    KansenActivity.this.toggleAiGraph();
                    return true;
                }
            });
        }

        final int sdkNum = Build.VERSION.SDK_INT;
        this.buttonLayout = ((LinearLayout)inflater.inflate(R.layout.layout_replay, null, false));
        this.updateButton = (Button)this.buttonLayout.findViewById(R.id.button_update);
        this.updateButton.setOnClickListener(this);
        this.backRapidButton = ((ImageButton)this.buttonLayout.findViewById(R.id.button_backr));
        this.backRapidButton.setOnClickListener(this);
        this.backButton = ((ImageButton)this.buttonLayout.findViewById(R.id.button_back));
        this.backButton.setOnClickListener(this);
        this.nextButton = ((ImageButton)this.buttonLayout.findViewById(R.id.button_next));
        this.nextButton.setOnClickListener(this);
        this.nextRapidButton = ((ImageButton)this.buttonLayout.findViewById(R.id.button_nextr));
        this.nextRapidButton.setOnClickListener(this);
        this.menuButton2 = (Button)this.buttonLayout.findViewById(R.id.button_menu);
        this.menuButton2.setOnClickListener(this);

        this.movingLayout = (LinearLayout)inflater.inflate(R.layout.layout_moving, null, false);
        this.replayStartButton = (ImageButton)this.movingLayout.findViewById(R.id.button_replay_top);
        this.replayStartButton.setOnClickListener(this);
        this.pauseButton = (ImageButton)this.movingLayout.findViewById(R.id.button_replay_pause);
        this.pauseButton.setOnClickListener(this);
        this.replayEndButton = (ImageButton)this.movingLayout.findViewById(R.id.button_replay_end);
        this.replayEndButton.setOnClickListener(this);
        if (this.w1600Flag) {
            this.updateButton.setTextSize(20);
        } else if (!this.w1440Flag && this.w1200Flag) {
            this.updateButton.setTextSize(23);
        }
        restoreMainLayout();

        if (isTimeGraphTarget()) {
            setupTimeGraph();
        }

        CrashReporter.install(this);
        if (pref.getBoolean(getString(R.string.pref_bug_report_checkbox), true)) {
            CrashReporter.showBugReport(this);
        }

        Log.d("KansenLog", "# 最初の棋譜読み込み");

        if (kifUrl != null) {
            Log.d("KansenLog", "### meijinLoadFromWebAsync ---");
            try {
                final KansenActivity activity = this;
                final String url = this.kifUrl;
                new MeijinHttpTask(activity, url).execute(new String[0]);
            } catch (Exception e) {
                Toast.makeText(this, androidx.activity.b_2.m("*** meijinLoadFromWebAsync ", e, "KansenLog", "error: ", e),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            new HttpTask().execute(new String[0]);
        }

        if (sdkNum >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View contentView = getWindow().getDecorView();
            final InsetsMarginListener insetsMarginListener = new InsetsMarginListener(this, 16);
            ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsMarginListener);
        }

        pref.getBoolean("pref_time_graph_checkbox", true);
        this.commentHeight = pref.getInt("pref_comment_height", 0);
        androidx.activity.b_2.w(new StringBuilder("### start_comment_height_adjust="), this.commentHeight, "KansenLog");
        setCommentViewSize(0, true);
        if (this.timeGraphEnabled) {
            this.commentHeight1st = this.commentHeight2;
            Log.w("KansenLog", "### onCreate 最後 comment_height_1st=" + this.commentHeight1st);
        } else {
            this.commentHeight1stNoSg = this.commentHeight2;
            Log.w("KansenLog", "### onCreate 最後 comment_height_1st_no_sg=" + this.commentHeight1stNoSg);
        }
        Log.w("KansenLog", "");
    }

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
        this.boardView.soundPool.release();
        this.closeVideo();
        this.closeYouTube();
    }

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
                AppPrefs.logFirebaseSelectContent(this, "\u89b3\u6226\u30d8\u30eb\u30d7");
                Intent intent = new Intent(this, HelpView.class);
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
                this.showKifuListDialog();
                break;
            }
            case 3: {
                this.createGameInfoDialog().show();
                break;
            }
            case 2: {
                Intent intent = new Intent(this, MobileActivity.class);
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
        // tasks, so onResume must create fresh ones. FLAG_KEEP_SCREEN_ON is re-added in onResume
        // only when the preference asks for it.
        super.onPause();
        Log.w("Kakinoki", "### === KansenActivity onPause ===");
        KansenView boardView = this.boardView;
        Log.d("Kakinoki", "stopUpdateTimer");
        Timer timer = boardView.update_timer;
        if (timer != null) {
            timer.cancel();
            boardView.update_timer = null;
        }
        KansenView boardView2 = this.boardView;
        Log.d("Kakinoki", "stopReplayTimer");
        Timer timer2 = boardView2.replay_timer;
        if (timer2 != null) {
            timer2.cancel();
            boardView2.replay_timer = null;
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("Kakinoki", "clear FLAG_KEEP_SCREEN_ON");
        AppPrefs.setKansenReplayTesuu(this.activity, this.gameId, this.gameState.moveNumber);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        Log.d("Kakinoki", "=== KansenActivity onRestart ===");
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
        this.autoUpdate();
        this.elapsedCounter = 0;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.w("Kakinoki", "");
        Log.w("Kakinoki", "=== KansenActivity onResume ===");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int speed = sharedPreferences.getInt("pref_speed2", 500);
        this.boardView.replayInterval = speed;
        if (sharedPreferences.getBoolean("pref_unlock_checkbox", false)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d("Kakinoki", "FLAG_KEEP_SCREEN_ON");
        }
        this.boardTouchEnabled = sharedPreferences.getBoolean("pref_touch_checkbox", true);
        this.animating = sharedPreferences.getBoolean("pref_manual_forward_chekbox", false);
        this.showShogiMarks = !sharedPreferences.getBoolean(this.getString(R.string.pref_shogi_mark_checkbox), false);
        this.timeGraphEnabled = sharedPreferences.getBoolean("pref_time_graph_checkbox", true);
        Log.w("Kakinoki", "## pref_time_graph_checkbox time_graph=" + this.timeGraphEnabled);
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
        if (!this.isNextTimeEnabled()) {
            KansenView boardView2 = this.boardView;
            boardView2.nowSpendSec = 0L;
            boardView2.invalidate();
        }
        this.boardView.startUpdateTimer();
        this.boardView.startReplayTimer();
        AppPrefs.loadRomaji(this);
        this.timeGraphEnabled = sharedPreferences.getBoolean("pref_time_graph_checkbox", true);
        Log.w("Kakinoki", "### pref_time_graph_checkbox time_graph=" + this.timeGraphEnabled);
        int adjust = sharedPreferences.getInt("pref_comment_height", 0);
        androidx.activity.b_2.t("### pref_comment_height adjust=", adjust, "Kakinoki");
        if ((!this.aiGraphVisible || this.aiGraphMode != 2) && this.checkAutoSetting()) {
            Log.d("Kakinoki", "onResumet \u306e\u6700\u5f8c\u306b setCommentViewSizeSub \u5b9f\u884c");
            this.setCommentViewSizeSub(0, true);
            this.commentHeight = adjust;
        }
        if (this.aiGraphVisible) {
            if (this.checkAutoSetting()) {
                this.aiGraphOff();
                this.aiGraphOn();
            } else {
                this.aiGraphOff();
                this.aiGraphOn();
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
        if (view == this.boardView.rightImageView) {
            Log.d("Kakinoki", "# rightImagedView onTouch  ");
            KansenView boardView = this.boardView;
            if (boardView.rightImageShown) {
                boardView.activity.container.removeView(boardView.rightImageView);
                boardView.rightImageShown = false;
            }
        }
        if (view == this.boardView.leftImageView) {
            Log.d("Kakinoki", "# leftImagedView onTouch  ");
            KansenView boardView = this.boardView;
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

    public final void addAnalysisView() {
        Free30OverPopView analysisView;
        this.analysisView = analysisView = new Free30OverPopView(this);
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
        boolean english = AppPrefs.romanizeNames;
        Kifu kifu = this.gameState;
        if (!english) {
            MiscUtils.appendToView(new StringBuilder("\u6226\u578b\uff1a"), kifu.senkei, textView8);
        } else {
            MiscUtils.appendToView(new StringBuilder("Opening: "), kifu.senkei, textView8);
        }
        // Time values are in minutes: 360 shows as 6 hours, 90 as 1 hour 30 minutes. Remaining
        // time defaults to the limit minus senteTimeUsed or goteTimeUsed. Over the limit gives a
        // negative value, and both /60 and %60 then come out negative: -90 gives -1 and -30.
        int timeLimit = kifu.timeLimit;
        int senteLeft = timeLimit - kifu.senteTimeUsed;
        int goteLeft = timeLimit - kifu.goteTimeUsed;
        if (kifu.hasMoveTimes()) {
            KifuNode kifuMove = kifu.getNode(kifu.moveNumber);
            if (kifuMove != null) {
                int current = kifu.sumSideTimes(kifuMove);
                int moveNumber = kifu.moveNumber;
                KifuNode previousMove;
                int previous;
                if (moveNumber > 0 && (previousMove = kifu.getNode(moveNumber - 1)) != null) {
                    previous = kifu.sumSideTimes(previousMove);
                } else {
                    previous = 0;
                }
                // on an even move number the current move is gote's
                if ((kifu.moveNumber & 1) == 0) {
                    int swap = previous;
                    previous = current;
                    current = swap;
                }
                int limit = kifu.timeLimit;
                senteLeft = limit - current / 60;
                goteLeft = limit - previous / 60;
            }
        }
        Log.w("Kakinoki", "### sente_score=" + kifu.senteScore);
        Log.w("Kakinoki", "### gote_score=" + kifu.goteScore);
        if (!AppPrefs.romanizeNames) {
            // There are three header styles: records with sides undecided, handicap games
            // (boardPosition.handicap > 0), and normal games. Normal games append the score only
            // while the game has no result and the score is non-empty.
            if (kifu.sidesUndecided) {
                textView.setText("\u5bfe\u5c40\u8005\uff11\uff1a" + kifu.senteName);
                MiscUtils.appendToView(new StringBuilder("\u5bfe\u5c40\u8005\uff12\uff1a"), kifu.goteName, textView2);
            } else if (this.boardPosition.teai > 0) {
                textView.setText("\u4e0b\u624b\uff1a" + kifu.senteName);
                MiscUtils.appendToView(new StringBuilder("\u4e0a\u624b\uff1a"), kifu.goteName, textView2);
            } else {
                String senteScore;
                if (!kifu.endsWithResult() && (senteScore = kifu.senteScore) != null && !senteScore.isEmpty()) {
                    textView.setText("\u5148\u624b\uff1a" + kifu.senteName + "\uff08" + kifu.senteScore + "\uff09");
                } else {
                    MiscUtils.appendToView(new StringBuilder("\u5148\u624b\uff1a"), kifu.senteName, textView);
                }
                String goteScore;
                if (!kifu.endsWithResult() && (goteScore = kifu.goteScore) != null && !goteScore.isEmpty()) {
                    textView2.setText("\u5f8c\u624b\uff1a" + kifu.goteName + "\uff08" + kifu.goteScore + "\uff09");
                } else {
                    MiscUtils.appendToView(new StringBuilder("\u5f8c\u624b\uff1a"), kifu.goteName, textView2);
                }
            }
            textView3.setText("\u958b\u59cb\u65e5\u6642\uff1a" + kifu.startDateTime);
            textView4.setText("\u68cb\u6226\uff1a" + kifu.kisen);
            MiscUtils.appendToView(new StringBuilder("\u5834\u6240\uff1a"), kifu.place, textView5);
            if (kifu.timeLimit % 60 == 0) {
                textView6.setText("\u6301\u3061\u6642\u9593\uff1a" + kifu.timeLimit / 60 + "\u6642\u9593");
            } else {
                textView6.setText("\u6301\u3061\u6642\u9593\uff1a" + kifu.timeLimit / 60 + "\u6642\u9593" + kifu.timeLimit % 60 + "\u5206");
            }
            String senteText = androidx.activity.b_2.o(new StringBuilder().append(senteLeft / 60).append("\u6642\u9593"), senteLeft % 60, "\u5206");
            String goteText = androidx.activity.b_2.o(new StringBuilder().append(goteLeft / 60).append("\u6642\u9593"), goteLeft % 60, "\u5206");
            StringBuilder builder = new StringBuilder("\u6b8b\u308a\u6642\u9593\uff1a");
            androidx.activity.b_2.y(builder, "" + kifu.totalMoves, "\u624b \u5148\u624b\uff1a", senteText, "\u3001\u5f8c\u624b\uff1a");
            textView7.setText(builder.append(goteText).toString());
            if (kifu.hasMoveTimes()) {
                StringBuilder builder1 = new StringBuilder("\u6b8b\u308a\u6642\u9593\uff1a");
                androidx.activity.b_2.y(builder1, "" + kifu.moveNumber, "\u624b \u5148\u624b\uff1a", senteText, "\u3001\u5f8c\u624b\uff1a");
                MiscUtils.appendToView(builder1, goteText, textView7);
            }
        } else {
            textView.setText("Black: " + AppPrefs.romanizeName(kifu.senteBareName + kifu.senteRank) + " / " + kifu.senteName);
            textView2.setText("White: " + AppPrefs.romanizeName(kifu.goteBareName + kifu.goteRank) + " / " + kifu.goteName);
            textView3.setText("Start: " + kifu.startDateTime);
            textView4.setText("Tournament: " + kifu.kisen);
            MiscUtils.appendToView(new StringBuilder("Place: "), kifu.place, textView5);
            if (kifu.timeLimit % 60 == 0) {
                textView6.setText("Time Limit: " + kifu.timeLimit / 60 + " hour");
            } else {
                textView6.setText("Time Limit: " + kifu.timeLimit / 60 + " hour " + kifu.timeLimit % 60 + " minute");
            }
            String senteText = androidx.activity.b_2.o(new StringBuilder().append(senteLeft / 60).append(" hour "), senteLeft % 60, " minute");
            String goteText = androidx.activity.b_2.o(new StringBuilder().append(goteLeft / 60).append(" hour "), goteLeft % 60, " minute");
            StringBuilder builder = new StringBuilder("Time left: ");
            androidx.activity.b_2.y(builder, "" + kifu.totalMoves, " moves Black:", senteText, ", White:");
            textView7.setText(builder.append(goteText).toString());
            if (kifu.hasMoveTimes()) {
                StringBuilder builder1 = new StringBuilder("Time left: ");
                androidx.activity.b_2.y(builder1, "" + kifu.moveNumber, " moves Black:", senteText, ", White:");
                MiscUtils.appendToView(builder1, goteText, textView7);
            }
        }
        PlayerImageInfo playerImageInfo = new PlayerImageInfo(3);
        try {
            playerImageInfo.load(this.activity);
        } catch (Exception exception) {
            androidx.activity.b_2.s(exception, "*** gameInfoDialog playerImageInfo.load ", "Kakinoki");
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewLeft);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.imageViewRight);
        AssetManager assetManager = this.getResources().getAssets();
        String leftPath = playerImageInfo.getImagePath(kifu.goteBareName, kifu.goteRank, kifu.kisen, true);
        Log.d("Kakinoki", "### getImagePath left_path=" + leftPath);
        TextView leftText = (TextView) view.findViewById(R.id.textViewLeft);
        leftImage: {
            try {
                try (InputStream in = assetManager.open(leftPath + "@2x.jpg")) {
                    imageView.setImageBitmap(BitmapFactory.decodeStream(in));
                }
            } catch (Exception exception) {
                androidx.activity.b_2.B(exception, "*** getImagePath Exception ", "Kakinoki");
                try {
                    Bitmap bitmap;
                    try (InputStream in = assetManager.open(leftPath + ".jpg")) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    bitmap.getWidth();
                    bitmap.getHeight();
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true));
                } catch (Exception exception2) {
                    Log.e("Kakinoki", "*** getImagePath Exception " + exception2);
                    leftText.setText("");
                    break leftImage;
                }
            }
            if (kifu.sidesUndecided) {
                MiscUtils.appendToView(new StringBuilder("").append(kifu.goteBareName).append(kifu.goteRank), kifu.goteTitle, leftText);
            } else {
                MiscUtils.appendToView(new StringBuilder("\u2616"), kifu.goteName, leftText);
            }
        }
        TextView rightText = (TextView) view.findViewById(R.id.textViewRight);
        String rightPath = playerImageInfo.getImagePath(kifu.senteBareName, kifu.senteRank, kifu.kisen, false);
        androidx.activity.b_2.u("### getImagePath right_path=", rightPath, "Kakinoki");
        rightImage: {
            try {
                try (InputStream in = assetManager.open(rightPath + "@2x.jpg")) {
                    imageView2.setImageBitmap(BitmapFactory.decodeStream(in));
                }
            } catch (Exception exception) {
                try {
                    Bitmap bitmap;
                    try (InputStream in = assetManager.open(rightPath + ".jpg")) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    bitmap.getWidth();
                    bitmap.getHeight();
                    imageView2.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true));
                } catch (Exception exception3) {
                    Log.e("Kakinoki", "*** getImagePath Exception " + exception3);
                    rightText.setText("");
                    break rightImage;
                }
            }
            if (kifu.sidesUndecided) {
                MiscUtils.appendToView(new StringBuilder("").append(kifu.senteBareName).append(kifu.senteRank), kifu.senteTitle, rightText);
            } else {
                MiscUtils.appendToView(new StringBuilder("\u2617"), kifu.senteName, rightText);
            }
        }
        // The OK listener only logs, because an AlertDialog button already dismisses the dialog.
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                .setTitle(R.string.dialog_game_info_title).setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Kakinoki","OK\n");
                    }
                }).create();
    }

    public class HttpTask extends AsyncTask<String, Void, Integer> {

        private final Runnable delayFunc = new Runnable() {
            @Override
            public void run() {
                Log.d("KansenLog", "## 遅延実行");
                updateAI(1);
            }
        };

        private HttpTask() {}

        @Override
        public void onPreExecute() {
            try {
                if (kifuCache.indexOf(gameId) >= 0) {
                    String filename = gameId + ".kif";
                    Log.d("KansenLog", "キャッシュあり " + filename);
                    int loadResult = fileCache.loadFile(activity, filename);
                    int prevMoveNo = AppPrefs.getKansenReplayTesuu(activity, gameId);
                    Log.d("KansenLog", "前回手数=" + prevMoveNo);
                    if (loadResult >= 0 && prevMoveNo >= 0) {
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
            progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog2.setTitle(getString(R.string.message_communicating));
            progressDialog2.show();
        }

        @Override
        public Integer doInBackground(String... params) {
            int r;
            Log.d("KansenLog", "## HttpTask doInBackground");
            try {
                r = boardController.loadHttpKifu(gameId, boardView.playMode, lastModified);
                Log.d("KansenLog", "r=" + r);
                if (r >= 1000)
                    return r;

                lastModified = boardController.lastModified;
                if (r == 0) {
                    return 0;
                }
            } catch (UnknownHostException ex) {
                Log.e("KansenLog", "*** UnknownHostException " + ex);
                return -2;

            } catch (Exception e) {
                Log.e("KansenLog", "*** HttpTask httpKifu.load " + e);
                String errmsg = "" + e.getMessage();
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

            if (gameState != null && gameState.endsWithResult()) {
                liveMode = false;
                Log.d("KansenLog", "終局　自動更新しない");
            } else {
                liveMode = true;
            }

            AppPrefs.setKifuReadMark(activity, gameId, 1);
            int prevMoveNo = AppPrefs.getKansenReplayTesuu(activity, gameId);
            Log.d("KansenLog", "前回手数=" + prevMoveNo);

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

            updateNavButtons();
            showDate();
            showComment();

            try {
                progressDialog2.dismiss();
            } catch (Exception e) {
                Log.e("KansenLog", "*** dismiss Exception", e);
            }
            setProgressBarIndeterminateVisibility(false);

            if (result >= 1000) {
                Log.d("KansenLog", "*** error");
                busy = false;
                return;
            }
            if (gameState == null) {
                busy = false;
                return;
            }

            if (result >= 0) {
                String filename = gameId + ".kif";
                commentStore.saveToCache(filename);
                kifuCache.addKifu(activity, gameId);//キャッシュに登録

                SearchPositionController.use("kbk_file.kbk");
                SearchPositionController.registerKifu(gameId, gameState);
                SearchPositionController.saveDefault();
                AppPrefs.hasOrderedSubscription(KansenActivity.this);
                AppPrefs.loadKansenState(getApplicationContext());
                Context context2 = getApplicationContext();
                int gameIdTemp = gameId;
                int[] watchedIds = AppPrefs.kansenWatchedIds;
                if (AppPrefs.didTrial) {
                    boolean f = false;
                    if (AppPrefs.kansenWatchedCount >= 0) {
                        int i = 0;
                        while (i < AppPrefs.kansenWatchedCount && i < 100) {
                            if (gameIdTemp == watchedIds[i]) {
                                f = true;
                                break;
                            }
                            i++;
                        }
                    }

                    if (!f) {
                        int index = AppPrefs.kansenWatchedCount;
                        if (index < 100) {
                            if (index < 0) {
                                AppPrefs.saveKansenState(context2);
                            } else {
                                watchedIds[index] = gameIdTemp;
                                AppPrefs.kansenWatchedCount = index + 1;
                                AppPrefs.saveKansenState(context2);
                                AppPrefs.registerPurchaseEvent(context2);
                            }
                        }
                    }
                }
            }

            if (isAiEnabled()) {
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

        String comment = gameState.getComment(gameState.moveNumber);
        if ((comment == null || comment.isEmpty()) && gameState.moveNumber > 0) {
            CounterRecord currentQm = gameState.getCurrentMove();
            if (currentQm.left == 1 && currentQm.top < 11) {
                comment = gameState.getComment(gameState.moveNumber - 1);
            }
        }

        if (boardView.playMode == 1 || boardView.playMode == 2) {
            comment = gameState.getComment(currentMoveNo);
            if (comment != null && !comment.isEmpty()) {
                String tesuuLabel;
                if (currentMoveNo == 0) {
                    tesuuLabel = "開始局面";
                    comment = tesuuLabel + "のコメント：" + gameState.getComment(currentMoveNo);
                } else {
                    tesuuLabel = gameState.getMoveString(1, currentMoveNo, 0);
                    StringBuilder sb = new StringBuilder("");
                    sb.append(currentMoveNo).append("手（").append(tesuuLabel).append("）のコメント：");
                    comment = sb.append(gameState.getComment(currentMoveNo)).toString();
                }
            }
        }

        if (comment == null) {
            return comment;
        }

        // Plain triangles are swapped for shogi piece marks when showShogiMarks is set or a custom
        // typeface is loaded.
        if (showShogiMarks || (useCustomFont && customTypeface != null)) {
            comment = comment.replaceAll("▲", "☗").replaceAll("△", "☖");
        }

        if (!commentAfterMove) {
            int index = comment.indexOf("\u203B");
            if (index >= 0) {
                return comment.substring(0, index);
            }
        }

        return comment;
    }//getComment()

    public final String getPlayerNames() {
        if (gameState == null || gameState.kisen == null)
            return "";

        String kisenHead = gameState.kisen;
        // kisenHead is the title up to the first space. A space at position 0 keeps the whole
        // title.
        int spPos = kisenHead.indexOf(" ");
        if (spPos > 0) {
            kisenHead = gameState.kisen.substring(0, spPos);
        }

        String senteName;
        if (gameState.senteShortName == null || gameState.senteShortName.length() <= 0 || gameState.senteShortName.equals("未定"))
            senteName = gameState.senteName;
        else
            senteName = gameState.senteShortName;

        String goteName;
        if (gameState.goteShortName == null || gameState.goteShortName.length() <= 0 || gameState.goteShortName.equals("未定"))
            goteName = gameState.goteName;
        else
            goteName = gameState.goteShortName;

        return kisenHead + " " + senteName + " " + goteName;
    }

    public final int computeBoardHeight() {
        int view1_height = boardView.getTimeGraphTop();
        if (timeGraphEnabled && debugMode) {
            view1_height = boardView.getTimeGraphBottom();
            Log.d("KansenLog", "# getTimeGraphBottom=" + view1_height);
        }
        view1_height += 5;
        Log.d("KansenLog", "# view1_height=" + view1_height);

        int screenH = getVisibleHeight();
        LinearLayout buttons = buttonLayout.findViewById(R.id.buttons);
        if (buttons != null) {
            buttonsHeight = buttons.getHeight();
            Log.d("KansenLog", "# buttons 高さ=" + buttonsHeight);
        }
        int result = screenH - view1_height - buttonsHeight;

        if (isW1536x1952) {
            result = 444;
        } else if (fhdFlag) {
            result += 14;
        } else if (nexusFlag) {
            result += 14;
        }
        return result;
    }

    public final String getCurrentMoveText() {
        String label = aiController.evaluations[gameState.moveNumber].label;
        if (label == null && gameState.moveNumber > 0) {
            CounterRecord currentQm = gameState.getCurrentMove();
            if (currentQm.left == 1 && currentQm.top < 11) {
                label = aiController.evaluations[gameState.moveNumber - 1].label;
            }
        }
        return label;
    }

    public final void clearComments() {
        commentTopView.setText("");
        bottomLabel.setText("");
        commentTopView.setBackgroundColor(Color.TRANSPARENT);
        bottomLabel.setBackgroundColor(Color.TRANSPARENT);
    }

    public final boolean hasMoveComment() {
        if (boardView.playMode == 1 || boardView.playMode == 2)
            return false;
        if (!isAiEnabled())
            return false;

        int rate = aiController.getRate(gameState.moveNumber);
        if (rate < 0 && gameState.moveNumber > 0) {
            CounterRecord currentQm = gameState.getCurrentMove();
            if (currentQm.left == 1 && currentQm.top < 11) {
                rate = aiController.getRate(gameState.moveNumber - 1);
            }
        }
        return rate >= 0;
    }

    public final boolean checkAutoSetting() {            // 自動設定機種チェック
        if (isW720Dpi300 || nexusFlag || xhdpiFlag) {
            //ok
        } else if (w1200Flag || w1600Flag || galaxyNoteFlag) {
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
        if (gameState.isGameOver()) {
            nextRapidButton.setEnabled(true);
            nextButton.setEnabled(true);
        } else {
            nextRapidButton.setEnabled(false);
            nextButton.setEnabled(false);
            if (freeTrialMode != 0 && gameState.moveNumber == 30) {
                nextButton.setEnabled(true);
            }
        }
    }


    /**
     * 設定画面などから戻ったとき、読み直した設定でコメント・ボタン・盤を表示し直す
     */
    public final void applyLayoutSettings() {
        Log.d("Kakinoki", "# applyLayoutSettings");
        showComment();
        updateNavButtons();
        boardView.invalidate();
    }

    /**
     * 動画を閉じて盤の下にコメント欄を戻したあと、ボタンを前面に出して表示し直す
     */
    public final void refreshLayout() {
        Log.d("Kakinoki", "# refreshLayout");
        buttonLayout.bringToFront();
        showComment();
        updateNavButtons();
    }

    /**
     * YouTube を表示したあと、ボタンが動画に隠れないよう前面に出す
     */
    public final void onYouTubeShown() {
        Log.d("Kakinoki", "# onYouTubeShown");
        buttonLayout.bringToFront();
        updateNavButtons();
    }

    /**
     * 動画（ExoPlayer）を表示したあと、ボタンが動画に隠れないよう前面に出す
     */
    public final void onVideoLayoutShown() {
        Log.d("Kakinoki", "# onVideoLayoutShown");
        buttonLayout.bringToFront();
        updateNavButtons();
    }

    /**
     * AIグラフの高さの元になるコメント欄の高さ。まだ計測されていなければ盤の下の残りの高さとする
     */
    public final void calcCommentHeight() {
        if (commentHeight2 <= 0) {
            commentHeight2 = computeBoardHeight();
        }
        Log.d("Kakinoki", "# calcCommentHeight comment_height=" + commentHeight2);
    }

    /**
     * AI 勝率ラベルのタップ：AI の読み筋を表示する
     */
    public final void onAiTextClick() {
        if (!isAiEnabled()) {
            return;
        }
        showAiYomi();
    }

    /**
     * 指し継ぎ・動画の前に、表示中の動画を閉じて盤とコメントの表示に戻す
     */
    public final void resume() {
        closeYouTube();
        closeVideo();
    }

    /**
     * 指し継ぎ開始：AI 勝率は指し継ぎ中は出さない
     */
    public final void prepareSasitugi() {
        Log.d("Kakinoki", "# prepareSasitugi move_no=" + gameState.moveNumber);
        clearComments();
    }

    /**
     * 指し継ぎ開始後のボタンとコメントの表示
     */
    public final void updateSasitugi() {
        updateNavButtons();
        showComment();
    }

    /**
     * 無料観戦の案内を閉じて観戦を続ける
     */
    public final void continueViewing() {
        if (analysisView != null) {
            container.removeView(analysisView);
            analysisView = null;
        }
    }

    /**
     * 盤で手を進めた・戻したあと、その手のコメント・AI 勝率・AI グラフを表示し直す
     */
    public final void updateMoveList() {
        showComment();
        showAiRates();
        updateAiGraph();
    }

    /**
     * 盤の反転や指し継ぎ終了のあと、上下の AI 勝率ラベルを表示し直す
     */
    public final void updateBranchView() {
        showAiRates();
    }

    /**
     * 無料観戦で読み込んだ手の先へ進もうとしたとき、購入・お試しの案内を出す
     */
    public final void loadMoreMoves() {
        if (freeTrialMode != 0 && analysisView == null) {
            Log.d("KansenLog", "## 無料で30手");
            addAnalysisView();
        }
    }

    /**
     * 盤の下の指し手表示欄のタップ：棋譜一覧（手数ジャンプ）を表示する
     */
    public final void showLinkView() {
        showKifuListDialog();
    }

    /**
     * 対局者の写真を盤に出さない設定のとき、駒台の角のタップで対局情報（対局者・残り時間）を出す
     */
    public final boolean hasPlayerPanel() {
        return !boardView.showPlayerImage;
    }

    public final void showPlayerPanel() {
        createGameInfoDialog().show();
    }

    public final void togglePlayerPanel() {
        showPlayerPanel();
    }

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

                int seq = kifuCache.indexOf(gameId);

                if (seq >= 0) {

                    String fname = gameId + ".kif";

                    Log.d("ShogiLive", "キャッシュあり " + fname);

                    int n = fileCache.loadFile(activity, fname);

                    int m = AppPrefs.getKansenReplayTesuu(activity, gameId);
                    Log.d("ShogiLive", "前回手数=" + m);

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
            int result = meijinGetKifu(KansenActivity.this, urlStr);
            return result;
        }

        @Override
        public void onPostExecute(final Integer result) {
            MiscUtils.logInteger("--- MeijinHttpTask onPostExecute --- result=", result, "ShogiLive");

            busy = false;

            setProgressBarIndeterminateVisibility(false);

            if (result==-4) {
                try {
                    progressDialog2.dismiss();
                }
                catch (Exception e) {
                    androidx.activity.b_2.s(e, "*** dismiss Exception", "ShogiLive");
                }
                if (language.equals("ja")) {
                    Toast.makeText(app, "ログインが必要です。", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(app, "You need to login", Toast.LENGTH_LONG).show();
                }

                if (language.equals("ja")) {
                    AppPrefs.showMessageDialog(KansenActivity.this, "", "ログインが必要です。");
                }
                else {
                    AppPrefs.showMessageDialog(KansenActivity.this, "", "You need to login");
                }

                Intent intent = new Intent();
                intent.putExtra("ResultValue", "need_login");
                KansenActivity.this.setResult(Activity.RESULT_OK, intent);
                KansenActivity.this.finish();

                return;
            }

            if (gameState!=null && gameState.endsWithResult()) {
                liveMode = false;
                Log.d("ShogiLive", "終局　自動更新しない");
            }
            else liveMode = true;

            // gameId が 0 の場合の対応
            if (result>=0 && gameId==0) {
                if (gameState.mobileGameId>0) {
                    gameId = gameState.mobileGameId;
                    androidx.activity.b_2.w(new StringBuilder("### game_id 設定"), gameId, "ShogiLive");
                    aiController.gameId = gameId;
                    kifuStats.index = gameId;
                }
            }

            AppPrefs.setKifuReadMark(activity, gameId, 1);

            int n = AppPrefs.getKansenReplayTesuu(activity, gameId);
            Log.d("ShogiLive", "前回手数=" + n);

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

            showDate();
            showComment();

            try {
                progressDialog2.dismiss();
            }
            catch (Exception e) {
                androidx.activity.b_2.s(e, "*** dismiss Exception", "ShogiLive");
            }

            if (result>=0) {

                String fname_comment= gameId + ".kif";
                commentStore.saveToCache(fname_comment);

                kifuCache.addKifu(activity, gameId);

                SearchPositionController.use("meijin_kbk_file.kbk");
                SearchPositionController.registerKifu(GameFile.parseFileId(currentGameId), gameState);
                GameRecordList gameLog = MeijinKbkDatas.gameList2;
                SearchPositionController.saveFile("meijin_kbk_file.kbk", false);

            }

            if (gameId>0 && isAiEnabled()) {
                final Handler handler = new Handler();
                handler.postDelayed(delayFunc, 800);
            }
            else Log.d("ShogiLive", "** AI対象外");

            String ai_desc = getAnalyticsLabel(KansenActivity.this);

            AppPrefs.logFirebaseSelectContent(KansenActivity.this, "名人 " + ai_desc);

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
        private KifuNode new_current_p;

        private boolean henka_at_start;


        public MeijinHttpUpdateTask(KansenActivity app, String url) {
            this.urlStr = url;
            this.app = app;
            this.error_str = "";
        }

        @Override
        public void onPreExecute() {
            busy = true;
            counter++;

            KifuNode node = gameState.getNode(gameState.moveNumber);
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

            int result = meijinGetKifu(KansenActivity.this, urlStr);

            return result;

        }

        @Override
        public void onPostExecute(final Integer result) {

            MiscUtils.logInteger("--- MeijinHttpUpdateTask onPostExecute --- result=", result, "ShogiLive");

            busy = false;

            if (result==-2) {
                Log.e("ShogiLive", "*** error result=" + result);
                Toast.makeText(KansenActivity.this, getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
                return;
            }


            if (result==-4) {
                Log.e("ShogiLive", "*** ログイン画面 result=" + result);

                if (language.equals("ja")) {
                    AppPrefs.showMessageDialog(KansenActivity.this, "", "ログインが必要です。");
                }
                else {
                    AppPrefs.showMessageDialog(KansenActivity.this, "", "You need to login");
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

                showDate();
                showComment();


                if (result>=0) {
                    String fname_comment= gameId + ".kif";
                    commentStore.saveToCache(fname_comment);
                    kifuCache.addKifu(activity, gameId);
                    SearchPositionController.use("meijin_kbk_file.kbk");
                    SearchPositionController.registerKifu(GameFile.parseFileId(currentGameId), gameState);
                    GameRecordList gameLog = MeijinKbkDatas.gameList2;
                    SearchPositionController.saveFile("meijin_kbk_file.kbk", false);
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

        private int start_kifu_size;
        private int update_tesuu;
        private int ai_mode;
        private KifuNode new_current_p;
        private boolean henka_at_start;

        private UpdateTask() {}

        @Override
        public void onPreExecute() {
            busy = true;
            counter++;

            KifuNode node = gameState.getNode(gameState.moveNumber);
            henka_at_start = node.added;

        }

        @Override
        public Integer doInBackground(Integer... params) {
            start_kifu_size = gameState.countBranches();
            androidx.activity.b_2.w(androidx.activity.b_2.p(new StringBuilder("doInBackground---> start_kifu_size="),
                    start_kifu_size, "ShogiLive", "kifu.move_no="), gameState.moveNumber, "ShogiLive");

            update_tesuu = -1;

            if (lastModified==0) update_tesuu = -2;

            else {
                int n = gameState.moveNumber;

                if (n<start_kifu_size) update_tesuu = n;
                else if (animating) {
                    update_tesuu = n;
                }
            }

            androidx.activity.b_2.w(new StringBuilder("update_tesuu="), update_tesuu, "ShogiLive");

            try {
                int n0 = boardController.loadHttpKifu(gameId, boardView.playMode, lastModified);
                // lastModified is replaced with boardController.lastModified after every fetch, and that
                // value is passed to the next fetchUpdate call.
                lastModified = boardController.lastModified;
                new_current_p = boardController.focusNode;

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

                showDate();
                showComment();


                if (result>=0) {
                    String fname_comment= gameId + ".kif";
                    commentStore.saveToCache(fname_comment);
                    kifuCache.addKifu(activity, gameId);
                    SearchPositionController.use("kbk_file.kbk");
                    SearchPositionController.registerKifu(gameId, gameState);
                    SearchPositionController.saveDefault();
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
                updateAI(ai_mode);
            }
        };

    }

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

                gameList.load(activity,gameListFileName);
                Date date = new Date();
                gameList.lastUpdate = date.getTime();
                gameList.save(activity,gameListFileName);
            } catch (UnknownHostException e){
                Log.e("KifuViewer", "*** MeijinHttpGameListTask UnknownHostException " + e);
                return -2;
            } catch (Exception e) {
                String s = MiscUtils.logAndFormatError("*** MeijinHttpGameListTask ", e, "KifuViewer", "", e);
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
                GameListLoader downloader =
                        new GameListLoader(gameList, getApplicationContext());

                downloader.fetchAll(3, 0);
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
        private SearchResultStore sresult;
        private boolean DestroyedFlg;

        public SearchTask3(boolean teban_flg, boolean sengo_flg,boolean hasifu_flg) {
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
                    Board board = boardPosition;
                    boolean teban = teban_flg;
                    boolean sengo = sengo_flg;
                    boolean hasifu = hasifu_flg;
                    int cur_tesuu = gameState.moveNumber;

                    GameRecordList gameList = MeijinKbkDatas.gameList2;
                    SearchPositionController.use("meijin_kbk_file.kbk");

                    Log.d("KifuViewer", "### === Meijin_KBK_Datas search2 kifu_no="+
                            SearchPositionController.kifuCount + " cur_tesuu=" + cur_tesuu);
                    Log.d("KifuViewer", "cu_game_id="+cu_game_id);
                    long time2 = System.currentTimeMillis();
                    SearchPositionController.errorCount = 0;
                    GameRecordList kifudir = new GameRecordList(16000);
                    SearchResultStore results;
                    search:
                    {
                        try {
                            kifudir.load(SearchPositionController.context, "meijin_all_game_list.txt");
                        } catch (Exception e) {
                            MiscUtils.logError(e, "*** search2 ", "KifuViewer");
                            try{
                                // 棋譜一覧を取り直し、今回の検索結果はなし
                                new GameListTask(4).execute(new String[0]);
                                results = new SearchResultStore();
                                break search;
                            }catch(Exception ee) {
                                Log.e("KifuViewer", "*** search2 "+ee);
                                e.printStackTrace();
                            }
                        }
                        int final_count = kifudir.count;
                        if (final_count == 0) {
                            Log.d("KifuViewer", "* gameList 棋譜=0 ");
                        }
                        results = new SearchResultStore();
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
                            if(info==null) {
                                androidx.activity.b_2.t("*** info == null i=", j, "KifuViewer");
                            } else {
                                int game_id = info.gameId;
                                int meijin_id = info.id;
                                int idx = SearchPositionController.indexOfGameId(meijin_id);
                                if(idx < 0) {
                                    // 未登録の棋譜は読み込みを依頼してエラーとして数える
                                    androidx.activity.b_2.q(idx, meijin_id, "** search2 index=", " meijin_id=", "KifuViewer");
                                    SearchPositionController.errorCount++;
                                    String kif_key = info.path;
                                    Log.d("KifuViewer", "# kif_key="+kif_key);
                                    MeijinKbkDatas.load_kifu_from_web_async(meijin_id, "https://member.example" + kif_key, false);
                                } else {
                                    short tesuu = SearchPositionController.records[idx].kifuSize;
                                    short count = info.tesuu;
                                    if ((count <= 0 || tesuu < count) && (count != 0 || tesuu != 1) && game_id != cu_game_id) {
                                        // 読み込み済みの手数が足りない棋譜は読み込み直す
                                        if (cur_tesuu > 0 && count >= cur_tesuu && tesuu < count) {
                                            SearchPositionController.errorCount++;
                                            androidx.activity.b_2.w(util.StringUtils.joinInts(game_id, count, "** game_id=", " tesuu=",
                                                    " kifu_size="), tesuu, "KifuViewer");
                                        } else {
                                            wrn_n++;
                                            androidx.activity.b_2.w(util.StringUtils.joinInts(game_id, count, "* game_id=", " tesuu=",
                                                    " kifu_size="), tesuu, "KifuViewer");
                                        }
                                        String kif_key = info.path;
                                        Log.d("KifuViewer", "# kif_key="+kif_key);
                                        MeijinKbkDatas.load_kifu_from_web_async(meijin_id, "https://member.example" + kif_key, false);
                                    }
                                    Record result = SearchPositionController.records[idx].findNextMove(kifu, board, teban, sengo, hasifu);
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
                    int cur_id = gameId;
                    Board board = boardPosition;
                    boolean teban = teban_flg;
                    boolean sengo = sengo_flg;
                    boolean hasifu = hasifu_flg;
                    int current_position = gameState.moveNumber;

                    SearchResultStore results = SearchPositionController.searchPositions(board, teban, sengo, hasifu,
                            null, cur_id, current_position);

                    // 局面検索結果を保存
                    sresult = results;
                }
                Log.d("KifuViewer", "### 局面検索結果 " + sresult.results.size() + "局 " +
                        " error_n="+SearchPositionController.errorCount+
                        " i="+i);
                if(SearchPositionController.errorCount == 0) {
                    break;
                }
                try {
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
                if(isDestroyed()) {
                    Log.w("KifuViewer", "*** isDestroyed ");
                }
                else {
                    Log.d("KifuViewer", "* SearchTask3 dismiss ");
                    mSeaProgressDialog.dismiss();
                }
                mSeaProgressDialog = null;
            }

            if (serch_n <= 0) {  // 該当なし
                Log.d("KifuViewer", "### 局面検索結果なし ");
                if (language.equals("ja")) {
                    AppPrefs.showMessageDialog(KansenActivity.this, "", "同一・類似局面は検索されませんでした。");
                } else {
                    AppPrefs.showMessageDialog(KansenActivity.this, "", "No match position found.");
                }
                return;
            }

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

    public class SearchTask extends AsyncTask<String, Void, Integer> {
        private ProgressDialog mSeaProgressDialog;
        private final boolean dialogFlg;
        private boolean teban_flg;
        private boolean sengo_flg;
        private boolean hasifu_flg;
        private SearchResultStore sresult;

        public SearchTask(boolean teban_flg, boolean sengo_flg, boolean hasifu_flg) {
            super();
            dialogFlg = true;
            this.teban_flg = teban_flg;
            this.sengo_flg = sengo_flg;
            this.hasifu_flg = hasifu_flg;
            Log.d("Kakinoki", "# === SearchTask === teban_flg=" + this.teban_flg);
        }

        @Override
        public void onPreExecute() {
            setProgressBarIndeterminateVisibility(true);
            mSeaProgressDialog = new ProgressDialog(activity);
            mSeaProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mSeaProgressDialog.setTitle(getString(R.string.message_searching));
            mSeaProgressDialog.show();
        }

        @Override
        public Integer doInBackground(String... params) {
            Log.d("Kakinoki", "--- SearchTask doInBackground ");
            int gamenumber = gameId;
            sresult = SearchPositionController.searchPositions(boardPosition, teban_flg, sengo_flg, hasifu_flg, KansenActivity.this,
                    gamenumber, gameState.moveNumber);
            int error_n = SearchPositionController.errorCount;
            Log.d("Kakinoki", "### 局面検索結果 " + sresult.results.size() + "局  error_n=" + error_n);
            return Integer.valueOf(0);
        }

        @Override
        public void onPostExecute(Integer result) {
            Log.d("Kakinoki", "onPostExecute--- result=" + result);
            int result_size = sresult.results.size();
            sresult.save();
            if (result_size <= 0) {
                Log.d("Kakinoki", "### 局面検索結果なし ");
                setProgressBarIndeterminateVisibility(false);
                if (mSeaProgressDialog != null && mSeaProgressDialog.isShowing()) {
                    mSeaProgressDialog.dismiss();
                    mSeaProgressDialog = null;
                }

                if (language.equals("ja"))
                    AppPrefs.showMessageDialog(KansenActivity.this, "", "同一・類似局面は検索されませんでした。");
                else
                    AppPrefs.showMessageDialog(KansenActivity.this, "", "No match position found.");
                return;
            }

            Intent intent = new Intent(activity, GameListActivity2.class);
            intent.putExtra("search_position", true);
            startActivity(intent);

            setProgressBarIndeterminateVisibility(false);
            if (mSeaProgressDialog != null && mSeaProgressDialog.isShowing()) {
                mSeaProgressDialog.dismiss();
                mSeaProgressDialog = null;
            }

        }
    }

    public static class AlertDialogFragment extends DialogFragment {

        private AlertDialog.Builder alert;
        private AlertDialog dialog;

        private void setMassage(String message) {
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            alert = new AlertDialog.Builder(getActivity());
            final View view = getActivity().getLayoutInflater().inflate(R.layout.free30over_alert, null);

            ImageView bag1 = view.findViewById(R.id.bag_1);
            bag1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Kakinoki", "bag1 clicked");
                }
            });

            ImageView bag2 = view.findViewById(R.id.bag_2);
            bag2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("debug", "bag2 clicked");
                    AlertDialogFragment.this.getDialog().dismiss();
                }
            });

            alert.setView(view);
            dialog = alert.create();

            Window window = dialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            return dialog;
        }
    }

    /**
     * http通信で棋譜を取得するAsyncTask
     *
     */
    public class HttpTabletKifuTask extends AsyncTask<String, Void, Integer> {
        int game_id;
        Context context;
        public boolean communicationFlg; // flag for http connect now ?

        public HttpTabletKifuTask(Context context0, int game_id) {
            super();
            Log.d("Kakinoki", "### === HttpTabletKifuTask === " + game_id);
            if (context0 == null) {
                Log.d("Kakinoki", "*** context0 == null ");
            }
            context = context0;
            this.game_id = game_id;
        }

        @Override
        public void onPreExecute() {
            communicationFlg = true;
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public Integer doInBackground(String... params) {
            Log.d("Kakinoki", "--- HttpTabletKifuTask doInBackground ");
            try {
                Context c = getApplicationContext();
                AppPrefs.downloadTabletKifu(c, game_id);
            } catch (UnknownHostException ex) {
                Log.d("Kakinoki", "*** HttpTabletKifuTask UnknownHostException " + ex);
                return -2; // not found. network error ?
            } catch (Exception e) {
                Log.d("Kakinoki", "*** HttpTabletKifuTask " + e);
                e.printStackTrace();
                String msg = e + "";
                if (msg.indexOf("Network is unreachable") >= 0) {
                    return -2;
                }
                return -1;
            }
            return 0;
        }

        // HTTP通信完了時に呼ばれるコールバックメソッド
        @Override
        public void onPostExecute(Integer result) {
            Log.d("Kakinoki", "HttpTabletKifuTask onPostExecute--- result=" + result);
            setProgressBarIndeterminateVisibility(false);
            communicationFlg = false;

            if (result == -2) {
                String s = getString(R.string.msg_network_unreachable);
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
            if (result == 0) {
                // ダウンロード完了
                int max_moves = kifuPageSize;
                showRealTime();
            }
        }
    }

    /**
     * Twitterのタイムラインを検索するAsyncTask
     *
     */
    public class TimelineTask4j extends AsyncTask<String, Void, Integer> {
        private boolean doing;
        private ProgressDialog mTimelineProgressDialog;
        private boolean dialogFlg = true;
        QueryResult gresult;
        private String queryStr;
        private String error_msg; // http access error message

        public TimelineTask4j(String queryStr) {
            super();
            Log.d("Kakinoki", "=== TimelineTask4j ===");
            this.queryStr = queryStr;
            doing = false;
        }

        @Override
        public void onPreExecute() {
            if (doing) {
                Log.d("Kakinoki", "*** TimelineTask onPreExecute doing");
                return;
            }
            doing = true;
            int max_moves = kifuPageSize;
            throw null;
        }

        @Override
        public Integer doInBackground(String... params) {
            try {
                // Twitterのタイムライン取得
                long start_time = System.currentTimeMillis();
                Twitter twitter = TwitterFactory.getSingleton();
                if (twitter == null) {
                    Log.d("Kakinoki", "*** twitter == null");
                }
                long end_time = System.currentTimeMillis();
                Log.d("Kakinoki", "Twitter.initialize " + (end_time - start_time) + "ms");
                Query tquery = new Query(queryStr);
                try {
                    tquery.setCount(100);
                    gresult = twitter.search(tquery);
                    Log.d("Kakinoki", "ヒット数 : " + gresult.getTweets().size());
                } catch (TwitterException e) {
                    error_msg = e + "";
                    e.printStackTrace();
                    Log.d("Kakinoki", "*** TimelineTask4j " + e);
                    return -3;
                }
                end_time = System.currentTimeMillis();
                Log.d("Kakinoki", "Twitter search " + (end_time - start_time) + "ms");
            } catch (Exception e) {
                error_msg = MiscUtils.logAndFormatError("TimelineTask4j ", e, "Kakinoki", "", e);
                if (error_msg.indexOf("Network is unreachable") >= 0)
                    return -2;
                else
                    return -1;
            }
            return 0;
        }

        // Twitterのタイムライン取得完了時に呼ばれるコールバックメソッド
        @Override
        public void onPostExecute(Integer result) {
            Log.d("Kakinoki", "TimelineTask onPostExecute ---");
            if (result == 0) {
                if (gresult.getTweets().size() != 0) {
                    parseTimeline(gresult);
                } else {
                    Log.d("Kakinoki", "* no Tweet ");
                    String s = KansenActivity.this.getString(R.string.no_tweet_on_timeline);
                    throw null;
                }
            } else {
                setProgressBarIndeterminateVisibility(false);
                if (mTimelineProgressDialog != null && mTimelineProgressDialog.isShowing()) {
                    mTimelineProgressDialog.dismiss();
                    mTimelineProgressDialog = null;
                }
                if (result < 0) {
                    Toast.makeText(activity, "取得に失敗しました。" + error_msg, Toast.LENGTH_LONG).show();
                    throw null;
                } else
                    doing = false;
            }
        }

        private void parseTimeline(QueryResult gresult) {
            Log.d("Kakinoki", "=== timelineSetList size=" + gresult.getTweets().size());
            throw null;
        }

    }

    public class HttpAITask extends AsyncTask<String, Void, Integer> {
        public boolean communicationFlg; // flag for http connect now ?

        @Override
        public void onPreExecute() {
            communicationFlg = true;

            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public Integer doInBackground(String... params) {
            Log.d("Kakinoki", "--- HttpAITask doInBackground ");
            try {
                Context c = getApplicationContext();
                AppPrefs.downloadAiText(c, gameId);
            } catch (UnknownHostException ex) {
                Log.d("Kakinoki", "*** HttpAITask UnknownHostException " + ex);
                return -2; // not found. network error ?
            } catch (Exception ex) {
                String s = MiscUtils.logAndFormatError("*** HttpAITask ", ex, "Kakinoki", "", ex);
                if (s.indexOf("Network is unreachable") >= 0) {
                    return -2;
                }
                return -1;
            }
            return 0;
        }

        // HTTP通信完了時に呼ばれるコールバックメソッド
        @Override
        public void onPostExecute(Integer result) {
            Log.d("Kakinoki", "HttpAITask onPostExecute--- result=" + result);
            setProgressBarIndeterminateVisibility(false);
            communicationFlg = false;

            if (result == -2) {
                String s = KansenActivity.this.getString(R.string.msg_network_unreachable);
                Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
            }
            if (result == 0) {
                // ダウンロード完了
                aiController.load(activity);
                showAiRates();
                if (aiGraphVisible) {
                    aiGraphView.invalidate();
                }
                if (isNextTimeEnabled()) {
                    updateTabletKifu();
                }
            }
        }
    }

    static class VimeoVideoRunnable
            implements Runnable {
        final KansenActivity activity;
        final String stream;

        public VimeoVideoRunnable(KansenActivity kansenactivity0, String s) {
            activity = kansenactivity0;
            stream = s;
        }

        @Override
        public void run() {
            Log.d("Kakinoki", "*** vimeoVideoView == null)");
        }

        /**
         * MediaPlayer prepare listener that keeps a reference to a VimeoVideoRunnable instance.
         */
        static class VimeoPreparedListener implements MediaPlayer.OnPreparedListener {
            final VimeoVideoRunnable parent;

            public VimeoPreparedListener(VimeoVideoRunnable runnable) {
                parent = runnable;
            }

            @Override
            public void onPrepared(MediaPlayer mediaplayer) {
                Log.d("Kakinoki", "## onPrepared");
                throw null;
            }
        }

        static class VimeoCompletionListener implements MediaPlayer.OnCompletionListener {
            final VimeoVideoRunnable parent;

            public VimeoCompletionListener(VimeoVideoRunnable runnable) {
                parent = runnable;
            }

            @Override
            public void onCompletion(MediaPlayer mediaplayer) {
                Log.d("Kakinoki", "## Video Finish");
            }
        }

        static class VimeoTouchListener implements View.OnTouchListener {
            final VimeoVideoRunnable parent;

            public VimeoTouchListener(VimeoVideoRunnable runnable) {
                parent = runnable;
            }

            @Override
            public boolean onTouch(View view0, MotionEvent motionevent) {
                Log.d("Kakinoki", "## vimeoVideoView onTouch");
                return true;
            }
        }
    }

    static class KansenResponseCallback {
        final KansenActivity activity;

        public KansenResponseCallback(KansenActivity kansenactivity0) {
            activity = kansenactivity0;
        }

        public void onFailure(Throwable throwable) {
            Log.d("Kakinoki", "*** onFailure ");
        }

        public void onSuccess(Object responsedata) {
            throw null;
        }
    }

    static class TrialBuyClickListener implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public TrialBuyClickListener(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            Log.d("Kakinoki", "Buy click");
            Log.d("Kakinoki", "go_bill");
            AppPrefs.logFirebaseSelectContent(kansenActivity, "観戦-購入画面へ");
            kansenActivity.startActivity(new Intent(kansenActivity, BillingActivity5.class));
        }
    }

    static class TrialStartClickListener implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public TrialStartClickListener(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            Log.d("Kakinoki", "YES click");
            FreeTrial.addWatched(kansenActivity.getApplicationContext(), kansenActivity.gameId);
            Intent data = new Intent();
            data.putExtra("ResultValue", "to_trial");
            data.putExtra("game_id", "" + kansenActivity.gameId);
            // Activityの結果とデータ（あれば）をセットして、終了
            kansenActivity.setResult(Activity.RESULT_OK, data);
            kansenActivity.finish();
        }
    }

    static class TrialContinueClickListener implements DialogInterface.OnClickListener {
        final KansenActivity kansenActivity;

        public TrialContinueClickListener(KansenActivity activity) {
            kansenActivity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            kansenActivity.continueViewing();
        }
    }
} // KansenActivity
