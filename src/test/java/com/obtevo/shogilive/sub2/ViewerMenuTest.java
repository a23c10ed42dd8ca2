package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.io.File;
import java.net.BindException;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The viewer's menu (the menu button under the board): move list and jump, play-on with its rules,
 * the AI rows behind the monthly subscription, the opening and position searches, and the other
 * rows (bookmark, game info, comment, tweet, device info, video, blog, contents, settings, help).
 * The viewer is opened the way the home list does, on the finished game 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerMenuTest {

    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    private static void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                StubServers.start();
                return;
            } catch (BindException e) {    // another test JVM on this machine holds the ports
                if (i > 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** As GamesActivity3.moveKansen: extras game_id and today_flg "0". */
    private static ActivityController<KansenActivity> open(int gameId) throws Exception {
        startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KansenActivity.class)
                .putExtra("game_id", "" + gameId).putExtra("today_flg", "0");
        ActivityController<KansenActivity> c = Robolectric.buildActivity(KansenActivity.class, intent).setup();
        StubServers.idleUntil(() -> c.get().gameState.totalMoves >= 20 && !c.get().busy);   // the header sets totalMoves before the moves are stored
        return c;
    }

    private static KansenActivity openViewer() throws Exception {
        return open(1002).get();
    }

    /** The monthly subscription as SubscriptionCheckTask stores it after the server confirmed it. */
    private static void paid(Context app) {
        AppPrefs.saveSubscriptionId(app, "monthly_subscription3");
        AppPrefs.putLongPref(app, "SubscriptionExpireLong", System.currentTimeMillis() + 30 * 86400000L);
        AppPrefs.putStringPref(app, "user_name", "viewer");
    }

    /** The home screen, which fetches the AI game list and today's news (videos) on start. */
    private static void home(Context app) throws Exception {
        startServer();
        Robolectric.buildActivity(GamesActivity3.class).setup();
        StubServers.idleUntil(() -> new File(app.getFilesDir(), "ai_game_list.txt").exists());
    }

    /** The rows of the menu the menu button opens; the dialog stays open. */
    private static List<String> menuRows(KansenActivity viewer) {
        viewer.menuButton2.performClick();
        return rows();
    }

    /** The rows of the latest list dialog. */
    private static List<String> rows() {
        ListAdapter adapter = latestList().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    /** Opens the menu and taps the row whose label starts with label. */
    private static void menu(KansenActivity viewer, String label) {
        List<String> rows = menuRows(viewer);
        int position = -1;
        for (int i = 0; i < rows.size() && position < 0; i++) {
            position = rows.get(i).startsWith(label) ? i : -1;
        }
        assertTrue(label + " in " + rows, position >= 0);
        latestList().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView latestList() {
        return (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A finger tap on a square (or a stand piece, 0x90 + kind for Black's). */
    private static void tap(KansenView view, int sq) {
        Rect r = view.getSquareRect(sq);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    /** A position with Black (128) to move: square, piece pairs, and Black's pawns in hand. */
    private static void position(Board b, int pawnsInHand, int... pieces) {
        Arrays.fill(b.squares, (short) 0);
        for (int i = 0; i < pieces.length; i += 2) {
            b.squares[pieces[i]] = (short) pieces[i + 1];
        }
        Arrays.fill(b.hands[0], 0);
        Arrays.fill(b.hands[1], 0);
        b.hands[1][1] = b.hands[1][0] = pawnsInHand;
        b.sideToMove = 128;
    }

    /** Menu 棋譜 lists every move; a tap on a row moves the board there. */
    @Test
    public void moveListJumpsToChosenMove() throws Exception {
        KansenActivity viewer = openViewer();
        menu(viewer, viewer.getString(R.string.menu_game_record));
        assertEquals(viewer.getString(R.string.dialog_kifu_list_jump_title), shadowOf(latestDialog()).getTitle());
        ListAdapter moves = latestList().getAdapter();
        assertEquals(viewer.gameState.totalMoves + 2, moves.getCount());    // start, 23 moves, 投了
        String row = ((TextView) moves.getView(10, null, latestList()).findViewById(R.id.move)).getText().toString();
        assertTrue(row, row.contains(" 10 ") && row.contains("４三銀"));

        latestList().performItemClick(null, 10, 10);
        assertEquals(10, viewer.gameState.moveNumber);
        assertFalse(latestDialog().isShowing());
        assertEquals(4, viewer.boardPosition.squares[43]);                 // 10手目 △4三銀
        assertEquals(0x88, viewer.boardPosition.squares[68]);
        assertTrue(viewer.backButton.isEnabled());
    }

    /** 指し継ぎ; legal and illegal moves, check, two pawns, pawn-drop mate, promotion. */
    @Test
    public void playOnChecksEachRule() throws Exception {
        KansenActivity viewer = openViewer();
        KansenView view = viewer.boardView;
        Board board = view.board;
        menu(viewer, viewer.getString(R.string.menu_play_start));
        assertEquals(1, view.playMode);

        tap(view, 27);
        tap(view, 25);                                  // a pawn can't move two squares
        assertEquals(0x81, board.squares[27]);
        assertEquals(128, board.sideToMove);
        tap(view, 27);
        tap(view, 26);                                  // ▲2六歩
        assertEquals(0x81, board.squares[26]);
        assertEquals(0, board.sideToMove);
        assertEquals(1, viewer.gameState.moveNumber);

        menu(viewer, viewer.getString(R.string.menu_play_end));
        assertEquals(0, view.playMode);
        assertEquals(0, viewer.gameState.moveNumber);
        assertEquals(0x81, board.squares[27]);
        assertEquals(0, board.squares[26]);

        menu(viewer, viewer.getString(R.string.menu_play_start));
        position(board, 0, 59, 0x88, 58, 0x85, 51, 7, 11, 8);    // the gold is pinned by △5一飛
        tap(view, 58);
        tap(view, 48);
        assertEquals("Check", ShadowToast.getTextOfLatestToast());
        assertEquals(0x85, board.squares[58]);

        position(board, 1, 59, 0x88, 55, 0x81, 11, 8);
        tap(view, 0x91);
        tap(view, 54);
        assertEquals("Two Pawns.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, board.squares[54]);

        position(board, 1, 59, 0x88, 11, 8, 21, 3, 22, 1, 13, 0x85);   // △1一玉 boxed in, ▲1三金
        tap(view, 0x91);
        tap(view, 12);
        assertEquals("Drop Pawn mate.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, board.squares[12]);
        assertEquals(1, board.hands[1][1]);

        position(board, 0, 59, 0x88, 51, 8, 34, 0x84);
        tap(view, 34);
        tap(view, 23);                                  // a silver entering the zone may promote
        assertEquals(viewer.getString(R.string.dialog_promote_title), shadowOf(latestDialog()).getTitle());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0x84 | 8, board.squares[23]);
        assertEquals(0, board.squares[34]);
        assertEquals(0, board.sideToMove);
    }

    /**
     * With the monthly subscription, win-rate labels, the move list with win rates
     * (JumpActivity) returns a move, the AI graph, the AI reading, and the win-rate history screen
     * (KeiseiGraphActivity) returns the tapped move, the graph's own menu shows the slider; once
     * the subscription has lapsed, no AI rows or labels.
     */
    @Test
    public void aiRowsNeedMonthlySubscription() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        paid(app);
        home(app);
        KansenActivity viewer = openViewer();
        viewer.jumpToMove(23);
        StubServers.idleUntil(() -> viewer.aiController.getRate(23) >= 0);
        assertEquals("57％", viewer.commentTopView.getText().toString());
        assertEquals("43％", viewer.bottomLabel.getText().toString());

        menu(viewer, viewer.getString(R.string.menu_game_record) + " / Win Rate");
        Intent jump = shadowOf(viewer).getNextStartedActivity();
        JumpActivity list = Robolectric.buildActivity(JumpActivity.class, jump).setup().get();
        assertEquals("Jump / AI Win Rate", list.getTitle().toString());
        ListView rates = (ListView) list.findViewById(R.id.listview);
        assertEquals(57, ((StringIntPair) rates.getAdapter().getItem(23)).count);
        rates.performItemClick(null, 5, 5);
        assertTrue(list.isFinishing());
        shadowOf(viewer).receiveResult(jump, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(5, viewer.gameState.moveNumber);

        menu(viewer, "💻 Show AI Score Graph");
        assertTrue(viewer.aiGraphVisible);
        assertNotNull(viewer.aiGraphView.getParent());
        viewer.menuButton.performClick();                                 // the graph's own Menu
        int slider = rows().indexOf("Show Slider");
        latestList().performItemClick(null, slider, slider);
        assertTrue(viewer.aiGraphView.seekBarShown);
        menu(viewer, "💻 Show AI Variation");
        assertEquals("5手（☗２五歩まで）のAIの読み", shadowOf(latestDialog()).getTitle().toString());
        assertEquals("☖３三角(22)", shadowOf(latestDialog()).getMessage().toString());
        menu(viewer, "💻 Hide AI Score Graph");
        assertNull(viewer.menuButton.getParent());                      // no stray graph Menu left

        Intent graph = new Intent(viewer, KeiseiGraphActivity.class).putExtra("game_id", "1002").putExtra("move_no", "5");
        KeiseiGraphActivity history = Robolectric.buildActivity(KeiseiGraphActivity.class, graph).setup().get();
        assertEquals(23, history.kifu.totalMoves);
        KeiseiGraphView graphView = (KeiseiGraphView) history.rootLayout.getChildAt(0);
        graphView.draw(new Canvas(Bitmap.createBitmap(graphView.getWidth(), graphView.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = graphView.leftMargin + 12.5f * graphView.pixelsPerMove;
        float y = graphView.rateToY(50);
        graphView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        graphView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(history.isFinishing());
        assertEquals("12", shadowOf(history).getResultIntent().getStringExtra("TESUU"));
        viewer.onActivityResult(1, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        assertEquals(12, viewer.gameState.moveNumber);

        AppPrefs.putLongPref(app, "SubscriptionExpireLong", System.currentTimeMillis() - 1000);   // lapsed
        KansenActivity free = openViewer();
        List<String> rows = menuRows(free);
        assertTrue(rows.toString(), rows.contains("Search Position"));
        assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("💻")));
        assertEquals("", free.commentTopView.getText().toString());
    }

    /**
     * "Search 雁木" and 局面検索 open the archive list with the games that match; the rows
     * work with the tweet row turned off too (settings), which moves them up by one.
     */
    @Test
    public void searchesOpenArchiveWithHits() throws Exception {
        KansenActivity viewer = openViewer();
        if (!WorkManager.isInitialized()) {     // on a device the manifest's startup provider does this
            WorkManager.initialize(viewer.getApplicationContext(), new Configuration.Builder().build());
        }
        viewer.jumpToMove(10);
        android.preference.PreferenceManager.getDefaultSharedPreferences(viewer).edit().putBoolean("pref_twitter_checkbox", false).commit();
        menu(viewer, "Search 雁木");
        Intent search = shadowOf(viewer).getNextStartedActivity();
        assertEquals("雁木", search.getStringExtra("keyword"));
        GameListActivity2 openings = Robolectric.buildActivity(GameListActivity2.class, search).setup().get();
        StubServers.idleUntil(() -> !openings.communicating);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, openings.gameListView.getAdapter().getCount());
        LabeledItem game = (LabeledItem) openings.gameListView.getAdapter().getItem(0);
        assertTrue(game.name, game.name.contains("王座戦五番勝負第2局"));
        assertEquals("雁木", game.extra);
        String senkei = viewer.gameState.senkei;
        viewer.gameState.senkei = "未定";        // no strategy row: Search Position follows the fixed rows
        menu(viewer, "Search Position");
        assertEquals(viewer.getString(R.string.dialog_search_position_title), shadowOf(latestDialog()).getTitle().toString());
        latestDialog().dismiss();
        viewer.gameState.senkei = senkei;

        android.preference.PreferenceManager.getDefaultSharedPreferences(viewer).edit().putBoolean("pref_twitter_checkbox", true).commit();
        menu(viewer, "Search Position");
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubServers.idleUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent hits = shadowOf(viewer).getNextStartedActivity();
        assertTrue(hits.getBooleanExtra("search_position", false));
        GameListActivity2 found = Robolectric.buildActivity(GameListActivity2.class, hits).setup().get();
        assertEquals(1, found.gameListView.getAdapter().getCount());
        LabeledItem hit = (LabeledItem) found.gameListView.getAdapter().getItem(0);
        assertTrue(hit.name, hit.name.contains("王座戦五番勝負第2局"));
        assertTrue(hit.extra, hit.extra.contains("11▲７八玉"));         // the move played next
    }

    /**
     * Bookmark add and delete (stored), game info, comment, tweet, device info, the video
     * row of today's video game, and blog, contents, settings and help.
     */
    @Test
    public void otherMenuRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        paid(app);
        KansenActivity viewer = openViewer();
        menu(viewer, viewer.getString(R.string.menu_bookmark_add));
        assertEquals("Registered to Favorite", ShadowToast.getTextOfLatestToast());
        BookMarkList stored = new BookMarkList(false);
        stored.loadMyBookmark(app);
        assertTrue(stored.contains(1002));
        FavoriteEntry entry = stored.entries[0];
        assertEquals("王座戦五番勝負第2局|森下翔七段王座|中田裕樹六段|雁木",
                entry.kisen + "|" + entry.sente + "|" + entry.gote + "|" + entry.senkei);
        menu(viewer, viewer.getString(R.string.menu_bookmark_delete));
        assertEquals("Deleted from Favorite", ShadowToast.getTextOfLatestToast());
        stored = new BookMarkList(false);
        stored.loadMyBookmark(app);
        assertFalse(stored.contains(1002));

        menu(viewer, viewer.getString(R.string.menu_game_info));
        String info = texts(latestDialog().getWindow().getDecorView());
        assertTrue(info, info.contains("Tournament: 王座戦五番勝負第2局") && info.contains("Opening: 雁木"));
        assertNotNull(((ImageView) latestDialog().findViewById(R.id.imageViewLeft)).getDrawable());    // photos
        assertNotNull(((ImageView) latestDialog().findViewById(R.id.imageViewRight)).getDrawable());
        viewer.jumpToMove(21);
        menu(viewer, viewer.getString(R.string.menu_comment));
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("飛車先を交換した。"));
        menu(viewer, viewer.getString(R.string.menu_twitter));
        String tweet = URLDecoder.decode(shadowOf(viewer).getNextStartedActivity().getData().getEncodedQuery(), "UTF-8");
        assertTrue(tweet, tweet.startsWith("text=#ShogiLive 王座戦五番勝負第2局 ☗") && tweet.endsWith("#21. "));
        menu(viewer, viewer.getString(R.string.menu_device_info));
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Model: robolectric"));

        menu(viewer, viewer.getString(R.string.menu_blog));
        assertEquals(BlogTodayActivity.class.getName(), started(viewer));
        menu(viewer, viewer.getString(R.string.button_contents));
        assertEquals(MobileActivity.class.getName(), started(viewer));
        menu(viewer, viewer.getString(R.string.menu_pref));
        assertEquals(PreferenceActivity2.class.getName(), started(viewer));
        menu(viewer, viewer.getString(R.string.menu_help));
        assertEquals(HelpView.class.getName(), started(viewer));

        // today's video is on the live game 1001 (news from the home screen)
        home(app);
        StubServers.idleUntil(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("today_video_game_n", 0) > 0);
        ActivityController<KansenActivity> live = open(1001);
        menu(live.get(), "🎥 Show video");
        String video = texts(latestDialog().getWindow().getDecorView());
        assertTrue(video, video.contains("About Video function") && video.contains("Video function is not official."));
        live.pause();
    }
}
