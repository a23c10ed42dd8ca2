package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * Favourites (home row -> BookmarkActivity3: list, ranking tab, gated open, delete, kept in step
 * with the server) and the contents menu (viewer menu -> MobileActivity: notices, blog list and
 * article, today's blog, blog links, columns with their search, news, tsume), driven the way a
 * user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndContentsTest {

    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    /** Runs the app's task to its end (its onPostExecute included) and returns its result. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static <R> R run(AsyncTask task) throws Exception {
        task.execute(new String[0]);
        StubServers.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return (R) task.get();
    }

    /** The activity that {@code from} started last, created and shown as Android would. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts the user sees in a view tree, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static void click(Activity activity, int text) {
        View root = activity.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(activity.getString(text)));
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
    }

    /** The date offset days from today as the lists show it. */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -6);   // the server's day runs from 06:00 to 06:00
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(c.getTime());
    }

    private static String html(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        StubServers.idleUntil(() -> shadow.getLastLoadDataWithBaseURL() != null && shadow.getLastLoadDataWithBaseURL().data != null);
        return shadow.getLastLoadDataWithBaseURL().data;
    }

    // ------------------------------------------------------------------ favourites

    private static BookmarkActivity3.GameListFragment section(BookmarkActivity3 activity, int number) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof BookmarkActivity3.GameListFragment && ((BookmarkActivity3.GameListFragment) f).sectionNumber == number) {
                return (BookmarkActivity3.GameListFragment) f;
            }
        }
        throw new AssertionError("no section " + number);
    }

    /** The favourites the app has stored on the device. */
    private BookMarkList stored(boolean meijin) {
        BookMarkList list = new BookMarkList(meijin);
        list.loadMyBookmark(app);
        return list;
    }

    /** The user's favourites on the server, fetched and stored the way the app does. */
    private BookMarkList serverFavorites(String user) throws Exception {
        run(new MultiTask(app, user, false));
        return stored(false);
    }

    /** Registers a favourite as the viewer's menu does (MultiTask with the user and the entry). */
    private static void register(String user, int id, String kisen, boolean meijin) throws Exception {
        FavoriteEntry entry = new FavoriteEntry();
        entry.gameId = id;
        entry.meijinId = meijin ? id : 0;
        entry.kifKey = meijin ? "m" + id + ".kif" : "";
        entry.date = "2026/12/16";
        entry.kisen = kisen;
        entry.sente = "先手" + id;
        entry.gote = "後手" + id;
        entry.senkei = "矢倉";
        entry.histCount = 1;
        MultiTask register = new MultiTask();
        register.extra = user;
        register.context = entry;
        register.busy = meijin;
        assertEquals(0, (int) run(register));
    }

    @Test
    public void favouritesListRankingGatedOpenAndDelete() throws Exception {
        String user = "favlist" + Long.toHexString(System.nanoTime());
        AppPrefs.putStringPref(app, "user_name", user);
        int first = 700000 + (int) (System.nanoTime() % 100000);
        register(user, first, "竜王戦", false);
        register(user, first + 1, "王座戦", false);

        // the home list's favourites row
        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).setup().get();
        StubServers.idleUntil(() -> home.todayGames.count > 0 && home.gameListView.getAdapter().getCount() > 8);
        ListAdapter rows = home.gameListView.getAdapter();
        int row = 0;
        while (!(rows.getItem(row) instanceof GameListItem && "お気に入り".equals(((GameListItem) rows.getItem(row)).name))) {
            row++;
        }
        shadowOf(home.gameListView).performItemClick(row);
        // opening the favourites fetches the user's list from the server (MultiTask) and stores it
        opened(home, BookmarkActivity3.class);
        // (as did the home's start) - the fetches run in turn on AsyncTask's serial executor
        java.util.concurrent.FutureTask<Object> fetched = new java.util.concurrent.FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched);
        StubServers.idleUntil(() -> fetched.isDone() && stored(false).count == 2);
        // the next visit lists them
        shadowOf(home.gameListView).performItemClick(row);
        BookmarkActivity3 favourites = opened(home, BookmarkActivity3.class);
        ListView mine = section(favourites, 1).listView;
        StubServers.idleUntil(() -> mine.getChildCount() == 2);
        // newest first, with date, kisen, players and opening
        assertEquals(Arrays.asList("2026/12/16　王座戦", "先手" + (first + 1) + " ─ 後手" + (first + 1), "矢倉",
                "2026/12/16　竜王戦", "先手" + first + " ─ 後手" + first, "矢倉"), texts(mine));
        assertEquals("あなたのお気に入り (2)", favourites.getSupportActionBar().getTabAt(0).getText());

        // the ranking tab: numbered rows counted by the server
        favourites.getSupportActionBar().selectTab(favourites.getSupportActionBar().getTabAt(1));
        assertEquals(1, favourites.viewPager.getCurrentItem());
        ListView ranking = section(favourites, 2).listView;
        String players = "先手" + (first + 1) + " ─ 後手" + (first + 1);
        StubServers.idleUntil(() -> texts(ranking).contains(players));
        List<String> ranked = texts(ranking);
        assertTrue(ranked.get(ranked.indexOf(players) - 1).matches("\\d+\\. 2026/12/16 王座戦"));

        // opening a game is gated: unpaid, the purchase dialog shows and no viewer opens
        shadowOf(mine).performItemClick(0);
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.need_purchase_message), shadowOf(gate).getMessage().toString());
        assertNull(shadowOf(favourites).getNextStartedActivity());
        gate.dismiss();

        // long press, confirm: the entry leaves the list, the tab count and the server
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(0), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the page is rebuilt with a new list
        StubServers.idleUntil(() -> section(favourites, 1).listView.getChildCount() == 1);
        assertEquals("2026/12/16　竜王戦", texts(section(favourites, 1).listView).get(0));
        assertEquals("あなたのお気に入り (1)", favourites.getSupportActionBar().getTabAt(0).getText());
        BookMarkList server = serverFavorites(user);
        assertEquals(1, server.count);
        assertEquals(first, server.entries[0].gameId);

        // the Meijin hub's favourites (meijin=1) open without the gate, by kif_key
        register(user, first + 2, "名人戦", true);
        Robolectric.buildActivity(MeijinActivity.class).setup();    // the hub's start fetches them
        StubServers.idleUntil(() -> stored(true).count == 1);
        Intent meijinIntent = new Intent(app, BookmarkActivity3.class).putExtra("meijin", 1);
        BookmarkActivity3 meijin = Robolectric.buildActivity(BookmarkActivity3.class, meijinIntent).setup().get();
        ListView meijinList = section(meijin, 1).listView;
        StubServers.idleUntil(() -> meijinList.getChildCount() == 1);
        shadowOf(meijinList).performItemClick(0);
        Intent viewer = shadowOf(meijin).getNextStartedActivity();
        assertEquals(KansenActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(String.valueOf(first + 2), viewer.getStringExtra("game_id"));
        assertEquals("/pay/kif/meijinsen/m" + (first + 2) + ".kif", viewer.getStringExtra("kif_key"));

        // the older favourites screen (no row starts it) keeps its pages 5 px clear of the bars
        BookmarkActivity older = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        View pages = ((ViewGroup) older.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(5, ((ViewGroup.MarginLayoutParams) pages.getLayoutParams()).topMargin);
    }

    // ------------------------------------------------------------------ contents

    @Test
    public void contentsMenuOpensNoticesBlogsColumnsNewsAndTsume() throws Exception {
        // the viewer's menu row "contents"
        MobileActivity menu = Robolectric.buildActivity(MobileActivity.class).setup().get();

        click(menu, R.string.mobile_announce);
        AnnounceActivity notices = opened(menu, AnnounceActivity.class);
        assertTrue(html(notices.webView).contains("竜王戦第3局を中継します"));
        // a secure link before a plain one, and a link ending the text, are both linked
        String linked = AnnounceActivity.makeLinks("中継 https://live.example/a 棋譜 http://kifu.example/b");
        assertTrue(linked, linked.contains("<a href=\"https://live.example/a\"") && linked.contains("<a href=\"http://kifu.example/b\""));

        // blog list; a tap is gated (unpaid: the check ends without an article)
        click(menu, R.string.mobile_blog);
        BlogActivity2 blog = opened(menu, BlogActivity2.class);
        StubServers.idleUntil(() -> blog.listView.getChildCount() == 4);
        assertEquals(Arrays.asList(day(0) + "  竜王戦", "竜王戦第3局 対局開始"), texts(blog.listView).subList(0, 2));
        shadowOf(blog.listView).performItemClick(0);
        StubServers.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(blog).getNextStartedActivity());
        // past the gate (onComplete with a valid subscription): the article with its image
        blog.openArticle(0);
        BlogArticleActivity article = opened(blog, BlogArticleActivity.class);
        String page = html(article.webView);
        assertTrue(page, page.contains("<H1 align=\"center\">竜王戦第3局 対局開始</H1><IMG src=\"blog1.120.png\""));
        assertTrue(page, page.contains("竜王戦七番勝負第3局が始まりました。"));
        File image = new File(app.getFilesDir(), "images/blog1.120.png");
        StubServers.idleUntil(image::isFile);

        // today's blog (the home list's row): the day's articles, each opening as above
        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).setup().get();
        StubServers.idleUntil(() -> home.todayGames.count > 0);
        GamesActivity3.showTodayBlog(home);
        BlogTodayActivity today = opened(home, BlogTodayActivity.class);
        StubServers.idleUntil(() -> today.listView.getChildCount() == 2);
        assertEquals(Arrays.asList(day(0) + "  竜王戦", "竜王戦第3局 対局開始", day(0) + "  竜王戦", "対局室の様子"),
                texts(today.listView));
        today.openArticle(1);
        assertTrue(html(opened(today, BlogArticleActivity.class).webView).contains("<H1 align=\"center\">対局室の様子</H1>"));

        // the 24 button on a phone without a market app stays on the menu
        shadowOf(menu.getApplication()).checkActivities(true);
        click(menu, R.string.mobile_24);
        shadowOf(menu.getApplication()).checkActivities(false);

        // blog links open the browser
        click(menu, R.string.mobile_web);
        BlogMenuActivity links = opened(menu, BlogMenuActivity.class);
        shadowOf(links.listView).performItemClick(4);
        Intent browser = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(links.blogUrls[4], browser.getDataString());

        // columns: list, article, search by writer
        click(menu, R.string.mobile_column);
        ColumnActivity columns = opened(menu, ColumnActivity.class);
        StubServers.idleUntil(() -> columns.listView.getChildCount() == 3);
        shadowOf(columns.listView).performItemClick(0);
        assertTrue(html(opened(columns, ColumnArticleActivity.class).webView).contains("本局の序盤を振り返ります。"));
        columns.searchButton.performClick();
        Intent searchIntent = shadowOf(columns).getNextStartedActivity();
        ColumnSearchActivity search = Robolectric.buildActivity(ColumnSearchActivity.class, searchIntent).setup().get();
        search.findViewById(R.id.textViewWriter).performClick();
        Intent writerIntent = shadowOf(search).getNextStartedActivity();
        ColumnSearchWriterActivity writers = Robolectric.buildActivity(ColumnSearchWriterActivity.class, writerIntent).setup().get();
        ListView writerList = writers.findViewById(R.id.listview);
        assertEquals(Arrays.asList("指定なし", "西条和也", "北野彩", "高橋悠斗"), texts(writerList));
        shadowOf(writerList).performItemClick(2);
        shadowOf(search).receiveResult(writerIntent, shadowOf(writers).getResultCode(), shadowOf(writers).getResultIntent());
        search.findViewById(R.id.button_done).performClick();
        shadowOf(columns).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        StubServers.idleUntil(() -> columns.listView.getChildCount() == 1);
        assertEquals(Arrays.asList(day(-2) + "  講座：北野彩", "矢倉の囲い方"), texts(columns.listView));
        assertEquals("Column 1 / 3", columns.getTitle().toString());
        shadowOf(columns.listView).performItemClick(0);
        assertTrue(html(opened(columns, ColumnArticleActivity.class).webView).contains("<H1 align=\"center\">矢倉の囲い方</H1>"));
        // a stamp from an earlier day: the saved columns show while the refresh runs
        AppPrefs.putLongPref(app, "ColumnUpdate", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ColumnActivity stale = Robolectric.buildActivity(ColumnActivity.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertEquals(3, stale.listView.getAdapter().getCount());

        // news and tsume rows open their pages in the in-app browser
        click(menu, R.string.mobile_news);
        assertEquals("https://www.games-federation.example/news/", opened(menu, WebActivity.class).getIntent().getStringExtra("url"));
        click(menu, R.string.mobile_tume);
        assertEquals("https://www.games-federation.example/tsume_shogi/today.php",
                opened(menu, WebActivity.class).getIntent().getStringExtra("url"));
        // the feed screens for news and tsume (no row starts them): list, tap, article
        app.deleteFile("news.dat");
        assertNotNull(Robolectric.buildActivity(NewsArticleActivity.class).setup().get().webView);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        StubServers.idleUntil(() -> news.listView.getChildCount() == 3);
        shadowOf(news.listView).performItemClick(0);
        assertTrue(html(opened(news, NewsArticleActivity.class).webView).contains("竜王戦第3局きょう開幕</H1>竜王戦七番勝負第3局が本日始まります。"));
        TumeActivity tume = Robolectric.buildActivity(TumeActivity.class).setup().get();
        StubServers.idleUntil(() -> tume.listView.getChildCount() == 3);
        shadowOf(tume.listView).performItemClick(0);
        page = html(opened(tume, TumeArticleActivity.class).webView);
        assertTrue(page, page.contains("今日の詰将棋（3手詰）</H1><IMG src=\"tsume1.320.png\""));
        assertTrue(page, page.contains("持ち駒は金と銀。"));
    }
}
