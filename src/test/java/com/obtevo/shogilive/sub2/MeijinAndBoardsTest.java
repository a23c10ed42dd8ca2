package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ServerClient;

/**
 * The Meijin section and the all-today's-boards screens, each reached the way the user reaches
 * it: the home list's rows, then the Meijin hub's rows and menus, against the local server. The
 * WebView pages load nothing here; the login page is checked by the URL the code hands it, and
 * the member cookie the server sets on that page is stored for the kifu host as the WebView
 * would after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class MeijinAndBoardsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        CookieManager.getInstance().removeAllCookies(null);
        MeijinGameListActivity.last_click_time = 0;
        AppPrefs.romanizeNames = false;   // the viewer sets it from the (English) test locale
        SearchPositionController.lastUpdateCheck = 0;   // the hub's daily position-data update runs
    }

    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    /** Home row -> Meijin hub: lists, login, favourites, tweet image, 5-minute refresh. */
    @Test
    public void meijinHubLoginFavouritesTweetAndRefresh() throws Exception {
        AppPrefs.putStringPref(app, "user_name", "meijin_fan");
        get("https://dojo.example/cgi-bin/live/fav_reg_android.php?user_name=meijin_fan&meijin=1&game_id=2002&meijin_id=20002");
        // the favourites screen's fetch, which writes MeijinMyBookmark.dat
        assertEquals(1, new ServerClient(27, false).getFavorites(app, "meijin_fan", true));

        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).setup().get();
        StubServers.idleUntil(() -> home.todayGames.count == 4 && rows(home.gameListView).size() > 8);
        click(home.gameListView, "名人戦棋譜速報");
        ActivityController<MeijinActivity> controller =
                Robolectric.buildActivity(MeijinActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MeijinActivity meijin = controller.get();
        StubServers.idleUntil(() -> meijin.todayGameRecordList.count == 1 && meijin.weekGameRecordList.count == 1
                && !meijin.loadingFromWeb && rows(meijin.listView).stream().anyMatch(r -> r.contains("順位戦A級")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(meijin.loggedIn);
        assertTrue(meijin.getTitle().toString().contains("\u26D4"));
        List<String> rows = rows(meijin.listView);
        assertTrue(rows.toString(), rows.get(0).contains("Login") || rows.get(0).contains("ログインする"));
        assertTrue(rows.toString(), rows.get(2).contains("名人戦七番勝負第1局|岡部光名人 ─ 西条和也"));
        assertTrue(rows.toString(), rows.contains("|お気に入り"));
        assertTrue(rows.toString(), rows.get(rows.size() - 2).startsWith("\u2714 ") && rows.get(rows.size() - 2).contains("順位戦A級"));

        // favourites row -> the favourites screen for Meijin games
        click(meijin.listView, "お気に入り");
        Intent favourites = shadowOf(meijin).getNextStartedActivity();
        assertEquals(BookmarkActivity3.class.getName(), favourites.getComponent().getClassName());
        assertEquals(1, favourites.getIntExtra("meijin", 0));

        // login row -> login WebView; the finished member page returns "OK"
        click(meijin.listView, rows.get(0));
        ShadowActivity.IntentForResult login = shadowOf(meijin).getNextStartedActivityForResult();
        assertEquals(MeijinActivity.REQUEST_LOGIN, login.requestCode);
        MeijinLoginActivity loginScreen = Robolectric.buildActivity(MeijinLoginActivity.class, login.intent).setup().get();
        String loginUrl = shadowOf(loginScreen.webView).getLastLoadedUrl();
        assertEquals("https://member.live-service.example/pay/index.html", loginUrl);
        storeMemberCookie(loginUrl, "https://members.kifu-service.example/pay/");
        shadowOf(loginScreen.webView).getWebViewClient().onPageFinished(loginScreen.webView,
                "https://account.example/pay/index.html");
        assertTrue(loginScreen.isFinishing());
        shadowOf(meijin).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(),
                shadowOf(loginScreen).getResultIntent());
        controller.pause().resume();
        StubServers.idleUntil(() -> !meijin.loadingFromWeb);
        assertTrue(meijin.loggedIn);
        assertTrue(meijin.getTitle().toString().contains("\u2705"));
        assertTrue(rows(meijin.listView).get(1).contains("名人戦七番勝負第1局"));

        // tweet: today's rows as a PNG sent to the Twitter app
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/png");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, send);
        assertTrue(shadowOf(meijin).clickMenuItem(R.id.menu_tweet));
        Intent tweet = shadowOf(meijin).getNextStartedActivity();
        assertEquals(twitter, tweet.getComponent());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("#meijinsen"));
        Uri image = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().endsWith("twitter.png"));

        // the 5-minute timer runs while the hub is in front, and its tick reloads today's games
        assertNotNull(meijin.updateTimer);
        meijin.todayGameRecordList.count = 0;
        meijin.updateTimerTask.run();
        StubServers.idleUntil(() -> meijin.todayGameRecordList.count == 1);
        controller.pause();
        assertNull(meijin.updateTimer);
    }

    /**
     * Hub row -> Meijin archive: all games, search form, win-rate and opening tables,
     * position-search results with the next-move table; a row opens the viewer by kif_key, which
     * answers need_login without the member cookie and shows the game with it.
     */
    @Test
    public void meijinArchiveSearchStatsPositionSearchAndOpenByKifKey() throws Exception {
        MeijinActivity meijin = Robolectric.buildActivity(MeijinActivity.class).setup().get();
        StubServers.idleUntil(() -> meijin.todayGameRecordList.count == 1 && !meijin.loadingFromWeb);
        shadowOf(Looper.getMainLooper()).idle();
        click(meijin.listView, "棋譜一覧、検索");
        Intent open = shadowOf(meijin).getNextStartedActivity();
        assertEquals(0, open.getIntExtra("call_login", 1));
        MeijinGameListActivity archive = Robolectric.buildActivity(MeijinGameListActivity.class, open).setup().get();
        StubServers.idleUntil(() -> !archive.communicating && archive.gameList.count == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, archive.listView.getAdapter().getCount());
        assertTrue(archive.getTitle().toString().startsWith("\u26D4"));

        // search form: player picked -> filtered list
        archive.searchButton.performClick();
        ShadowActivity.IntentForResult search = shadowOf(archive).getNextStartedActivityForResult();
        assertEquals("meijin", search.intent.getStringExtra("meijin"));
        SearchActivity2 form = Robolectric.buildActivity(SearchActivity2.class, search.intent).setup().get();
        ((View) form.player2View.getParent()).performClick();
        assertEquals("meijin", shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("meijin"));
        form.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("ResultValue", "川村健太"));
        form.findViewById(R.id.button_done).performClick();
        shadowOf(archive).receiveResult(search.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(1, archive.viewDataCount);
        assertTrue(((LabeledItem) archive.listView.getAdapter().getItem(0)).name.endsWith("順位戦A級"));
        assertTrue(archive.allButton.isEnabled());

        // win rates: the searched player lost as the first mover
        archive.analyzeButton.performClick();
        String stats = dialogText();
        assertTrue(stats, stats.contains("White Win：1 games") || stats.contains("後手勝ち：   1局"));
        assertTrue(stats, stats.contains("川村健太") && (stats.contains("0 win 1 lose") || stats.contains("0勝1敗")));
        archive.senkeiButton.performClick();
        assertTrue(dialogText().contains("角換わり"));
        archive.allButton.performClick();
        assertEquals(3, archive.viewDataCount);

        // open by kif_key: need_login without the member cookie
        archive.listView.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(archive).getNextStartedActivityForResult().intent;
        assertEquals(KansenActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("/pay/kif/league/meijin/20001.txt", viewer.getStringExtra("kif_key"));
        assertEquals(1, viewer.getIntExtra("meijin", 0));
        KansenActivity refused = Robolectric.buildActivity(KansenActivity.class, viewer).setup().get();
        StubServers.idleUntil(refused::isFinishing);
        assertEquals("need_login", shadowOf(refused).getResultIntent().getStringExtra("ResultValue"));
        assertFalse(refused.progressDialog2.isShowing());   // the loading spinner goes with the screen
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(archive).receiveResult(viewer, shadowOf(refused).getResultCode(), shadowOf(refused).getResultIntent());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.equals("You need to login") || message.equals("ログインが必要です。"));
        // ... and the game with it
        storeMemberCookie("https://member.live-service.example/pay/index.html", "https://member.kifu.example/pay/");
        KansenActivity shown = Robolectric.buildActivity(KansenActivity.class, viewer).setup().get();
        StubServers.idleUntil(() -> shown.gameState.totalMoves > 0);
        assertFalse(shown.isFinishing());
        assertTrue(shown.gameState.senteName.startsWith("岡部光"));
        // its favourite, added from the menu, keeps the kif_key and both players on the server
        AppPrefs.putStringPref(app, "user_name", "kif_fan");
        shown.menuButton2.performClick();
        click((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView(), shown.getString(R.string.menu_bookmark_add));
        StubServers.idleUntil(() -> {
            try { return new ServerClient(27, false).getFavorites(app, "kif_fan", true) == 1; } catch (java.io.IOException e) { return false; }
        });
        BookMarkList favourite = new BookMarkList(true);
        assertEquals(0, favourite.loadMyBookmark(app));
        assertEquals("/pay/kif/league/meijin/20001.txt|岡部光名人|西条和也", favourite.entries[0].kifKey + "|"
                + favourite.entries[0].sente + "|" + favourite.entries[0].gote);

        // position search: the viewer saves its hits and opens the archive in search mode
        SearchResultStore hits = new SearchResultStore();
        Record hit = new Record();
        hit.index = 20002;
        hit.level = 5;
        hit.label = "▲２六歩";
        hits.results.add(hit);
        hits.save();
        MeijinGameListActivity found = Robolectric.buildActivity(MeijinGameListActivity.class,
                new Intent(app, MeijinGameListActivity.class).putExtra("search_position", true)).setup().get();
        assertEquals(1, found.viewDataCount);
        assertEquals(View.VISIBLE, found.nextButton.getVisibility());
        assertTrue(((LabeledItem) found.listView.getAdapter().getItem(0)).extra.endsWith("6▲２六歩"));
        found.nextButton.performClick();
        assertTrue(dialogText().contains("6▲２六歩"));
    }

    /**
     * Home row -> all today's boards: one live tile per game, the size, order and show
     * dialogs, and the settings screen; the Meijin hub's row opens the Meijin boards, which need
     * the member login.
     */
    @Test
    public void todaysBoardsTilesDialogsAndSettings() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).setup().get();
        StubServers.idleUntil(() -> home.todayGames.count == 4 && rows(home.gameListView).size() > 8);
        click(home.gameListView, "本日の対局一覧");
        ActivityController<MultiActivity> controller =
                Robolectric.buildActivity(MultiActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MultiActivity multi = controller.get();
        assertEquals(4, multi.gameCount);
        StubServers.idleUntil(() -> multi.shogiViews[0].kifu.totalMoves > 20 && multi.shogiViews[1].kifu.totalMoves == 23);
        assertEquals("竜王戦七番勝負第3局", multi.shogiViews[0].titleView.getText().toString());
        assertEquals(1, multi.boardSize);
        // the game that hasn't started draws
        for (int i = 0; i < multi.gameCount; i++) {
            multi.shogiViews[i].draw(new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888)));
        }

        // size: small boards, two a row, remembered
        shadowOf(multi).clickMenuItem(R.id.menu_size);
        ListView sizes = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertTrue(sizes.getAdapter().getItem(1).toString().endsWith("✔"));
        sizes.performItemClick(null, 0, 0);
        assertEquals(0, prefs.getInt("MultiBoardSize", -1));
        assertEquals(multi.width / 2, (int) multi.shogiViews[1].getX());
        assertEquals((int) multi.shogiViews[0].getY(), (int) multi.shogiViews[1].getY());

        // order: the second game moved up
        shadowOf(multi).clickMenuItem(R.id.menu_order);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((ListView) order.findViewById(R.id.list_view)).getAdapter().getItem(0).toString().contains("森下"));
        order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1002, ((GameInfo) multi.slots[0].s).gameId);
        // the tiles are rebuilt in the new order and load again
        StubServers.idleUntil(() -> multi.shogiViews[0].titleView.getText().toString().equals("王座戦五番勝負第2局"));

        // show: one game hidden
        shadowOf(multi).clickMenuItem(R.id.menu_show);
        AlertDialog show = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView shown = show.findViewById(R.id.list_view);
        assertEquals(4, shown.getCheckedItemCount());
        assertTrue(shown.getAdapter().getItem(0).toString().startsWith("森下"));   // rows in the new order
        shown.performItemClick(null, 2, 2);
        show.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, multi.showNo);
        assertTrue(multi.getTitle().toString().endsWith("3/4"));

        // settings: the image board switched on in MultiPref2 rebuilds the tiles on return
        shadowOf(multi).clickMenuItem(R.id.menu_pref);
        Intent settings = shadowOf(multi).getNextStartedActivity();
        MultiPref2 pref = Robolectric.buildActivity(MultiPref2.class, settings).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) pref.getSupportFragmentManager()
                .findFragmentById(R.id.multi_settings_container);
        CheckBoxPreference board = fragment.findPreference("multi_pref_board_checkbox");
        board.performClick();
        assertTrue(prefs.getBoolean("multi_pref_board_checkbox", false));
        controller.pause().resume();
        assertTrue(multi.imageBoardFlag);
        controller.pause();

        // the Meijin hub's "today's all games" row: login needed, then the Meijin tiles
        MeijinActivity meijin = Robolectric.buildActivity(MeijinActivity.class).setup().get();
        StubServers.idleUntil(() -> meijin.todayGameRecordList.count == 1 && !meijin.loadingFromWeb);
        shadowOf(Looper.getMainLooper()).idle();
        click(meijin.listView, "本日の対局一覧");
        Intent boards = shadowOf(meijin).getNextStartedActivity();
        MeijinMultiActivity refused = Robolectric.buildActivity(MeijinMultiActivity.class, boards).setup().get();
        StubServers.idleUntil(refused::isFinishing);
        assertEquals("need_login", shadowOf(refused).getResultIntent().getStringExtra("ResultValue"));
        storeMemberCookie("https://member.live-service.example/pay/index.html", "https://member.kifu-service.example/pay/");
        MeijinMultiActivity meijinBoards = Robolectric.buildActivity(MeijinMultiActivity.class, boards).setup().get();
        StubServers.idleUntil(() -> meijinBoards.shogiViews[0].kifu.totalMoves > 0);
        assertEquals(1, meijinBoards.gameCount);
        assertEquals("名人戦七番勝負第1局", meijinBoards.shogiViews[0].titleView.getText().toString());
        assertFalse(meijinBoards.isFinishing());
        // the size choice rebuilds the boards at the new size
        shadowOf(meijinBoards).clickMenuItem(R.id.menu_size);
        ((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, 2, 2);
        assertEquals(2, meijinBoards.shogiViews[0].layoutMode);

        // a day with more than 50 Meijin games still opens the boards screen
        GameRecordList many = new GameRecordList(100);
        many.load(app, "meijin_today_game_list.txt");
        while (many.count < 51) {
            many.register(many.getGame(0));
        }
        many.save(app, "meijin_today_game_list.txt");
        MeijinMultiActivity crowded = Robolectric.buildActivity(MeijinMultiActivity.class, boards).create().get();
        assertEquals(51, crowded.gameCount);
        assertNotNull(crowded.shogiViews[50]);
    }

    // ------------------------------------------------------------------

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof GameListItem) {
                rows.add(((GameListItem) item).title + "|" + ((GameListItem) item).name);
            } else {
                rows.add(String.valueOf(item));
            }
        }
        return rows;
    }

    /** Clicks the first row whose text contains the given text. */
    private static void click(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view)).getText().toString();
    }

    /** The member page sets the session cookie; the WebView keeps it for the kifu host. */
    private static void storeMemberCookie(String loginUrl, String kifuUrl) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(loginUrl).openConnection();
        String setCookie = login.getHeaderField("Set-Cookie");
        login.disconnect();
        assertNotNull(setCookie);
        CookieManager.getInstance().setCookie(kifuUrl, setCookie);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (java.io.InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
