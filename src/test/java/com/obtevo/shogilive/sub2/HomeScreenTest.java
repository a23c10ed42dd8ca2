package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import favregister.FavRegisterClient;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start (MainApplication loads the position-search data, then the manifest's launcher) and
 * the home screen (GamesActivity3) on the stub server's games: the rows of today's and last week's
 * games, the refresh paths, the menu rows and options menu, and opening a game from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class HomeScreenTest {

    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the home screen like the launcher and waits until today's, the week's and the news tasks are done. */
    private static GamesActivity3 startHome(Intent intent) throws Exception {
        StubServers.start();
        AppPrefs.romanizeNames = false;   // a static: an earlier test's viewer may have set it
        return startHome(Robolectric.buildActivity(GamesActivity3.class, intent).setup());
    }

    private static GamesActivity3 startHome(ActivityController<GamesActivity3> screen) throws Exception {
        GamesActivity3 home = screen.get();
        StubServers.idleUntil(() -> home.todayGames.count == 4 && home.weekGames.count == 2 && !home.todayLoading
                && !home.newsLoading && home.gameListView.getAdapter() != null && home.gameListView.getAdapter().getCount() > 12);
        // onCreate and onResume both start the today/week/news chain: let the second one end too
        Thread.sleep(300);
        StubServers.idleUntil(() -> !home.todayLoading && !home.newsLoading);
        return home;
    }

    private static int row(GamesActivity3 home, String text) {
        ListAdapter adapter = home.gameListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            GameListItem item = (GameListItem) adapter.getItem(i);
            if (item.title.contains(text) || item.name.equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static GameListItem item(GamesActivity3 home, String text) {
        return (GameListItem) home.gameListView.getAdapter().getItem(row(home, text));
    }

    private static String shown(GamesActivity3 home, int position) {
        return texts(home.gameListView.getAdapter().getView(position, null, home.gameListView));
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Taps a row and returns the activity it started (null when none). */
    private static Intent tap(GamesActivity3 home, int position) {
        home.gameListView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        assertNotNull("nothing started", intent);
        return intent.getComponent().getClassName();
    }

    @Test
    public void listShowsTodayAndWeekGamesWithStatusTimeOpeningAndReadMarks() throws Exception {
        // 1002 was watched to its end before (the viewer stores the read mark)
        AppPrefs.setKifuReadMark(app(), 1002, 1);
        assertSame(app(), MainApplication.getInstance());
        assertTrue(new File(app().getFilesDir(), "kbk_file.kbk").length() > 32);
        assertTrue(new File(app().getFilesDir(), "meijin_kbk_file.kbk").length() > 32);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        assertEquals(GamesActivity3.class.getName(), app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        GamesActivity3 home = startHome(main);

        assertEquals("本日の対局　4局　（未観戦 3局）|", shown(home, 0));
        GameListItem live = item(home, "竜王戦七番勝負第3局");
        assertTrue(live.title, live.title.matches("\\d{1,2}/\\d{1,2} \\d{1,2}:\\d\\d 竜王戦七番勝負第3局"));
        assertEquals("対局中", live.status);
        assertEquals("挑戦者が2勝目を挙げるか　角換わり　封じ手は18時30分", live.info);
        assertEquals(0, live.kind);
        GameListItem finished = item(home, "王座戦五番勝負第2局");
        assertEquals("終　局", finished.status);
        assertEquals(1, finished.kind);
        assertEquals("対局前", item(home, "新人王戦決勝三番勝負第1局").status);
        assertEquals("対局中", item(home, "【無料】叡王戦").status);
        assertEquals("　矢倉　", item(home, "【無料】叡王戦").info);

        int week = row(home, "week");
        assertEquals("過去１週間の対局　2局|", shown(home, week));
        GameListItem weekGame = (GameListItem) home.gameListView.getAdapter().getItem(week + 1);
        assertTrue(weekGame.title, weekGame.title.matches("\\d{1,2}/\\d{1,2} 10:00 棋聖戦挑戦者決定戦"));
        assertEquals("相掛かり", weekGame.info);
        assertTrue(shown(home, week + 1), shown(home, week + 1).contains(weekGame.name + "|相掛かり|"));
        assertTrue(item(home, "順位戦C級1組").title.contains("13:00"));
    }

    @Test
    public void listRefreshesByPullMenuUpdateTimerAndFavourites() throws Exception {
        // a signed-in user who added 1001 to the favourites in the viewer before
        StubServers.start();
        FavoriteEntry favourite = new FavoriteEntry();
        favourite.gameId = 1001;
        favourite.date = favourite.kisen = favourite.sente = favourite.gote = favourite.senkei = favourite.kifKey = "";
        assertEquals(0, FavRegisterClient.register(new FavRegisterClient(), "refresh_user", favourite, false));
        AppPrefs.putStringPref(app(), "user_name", "refresh_user");
        ActivityController<GamesActivity3> screen = Robolectric.buildActivity(GamesActivity3.class).setup();
        GamesActivity3 home = startHome(screen);

        // pull-to-refresh and the Update menu reload today's and (manual) the week's list
        long today = home.todayGames.lastUpdate;
        long week = home.weekGames.lastUpdate;
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        Thread.sleep(5);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.swipeRefresh)).onRefresh();
        StubServers.idleUntil(() -> home.weekGames.lastUpdate > week && !home.newsLoading);
        assertTrue(home.todayGames.lastUpdate > today);
        assertFalse(home.swipeRefresh.isRefreshing());

        long today2 = home.todayGames.lastUpdate;
        long week2 = home.weekGames.lastUpdate;
        assertNotNull(shadowOf(home).getOptionsMenu().findItem(R.id.menu_update));
        Thread.sleep(5);
        shadowOf(home).clickMenuItem(R.id.menu_update);
        StubServers.idleUntil(() -> home.weekGames.lastUpdate > week2 && !home.newsLoading);
        assertTrue(home.todayGames.lastUpdate > today2);

        // the 5-minute timer reloads today's list; the week list stays (updated within the hour),
        // and the chain goes on to today's news, which stores today's video games afresh
        assertNotNull(home.updateTimer);
        PreferenceManager.getDefaultSharedPreferences(home).edit().putInt("today_video_game_n", 7).commit();
        long today3 = home.todayGames.lastUpdate;
        long week3 = home.weekGames.lastUpdate;
        Thread.sleep(5);
        home.updateTimerTask.run();
        StubServers.idleUntil(() -> home.todayGames.lastUpdate > today3 && !home.todayLoading && !home.newsLoading
                && PreferenceManager.getDefaultSharedPreferences(home).getInt("today_video_game_n", 7) != 7);
        assertEquals(week3, home.weekGames.lastUpdate);

        // the background alarm relays "Update" to the screen
        long today4 = home.todayGames.lastUpdate;
        Thread.sleep(5);
        new GamesActivity3.AlarmReceiver().onReceive(home, new Intent());
        StubServers.idleUntil(() -> home.todayGames.lastUpdate > today4 && !home.todayLoading);

        // returning to the screen after more than 10 minutes reloads the list and fetches the
        // favourites from the server; the next time the list is shown they carry the ✔ mark
        File favourites = new File(home.getFilesDir(), "MyBookmark.dat");
        favourites.delete();
        home.todayGames.lastUpdate -= 11 * 60 * 1000;
        screen.pause().resume();
        StubServers.idleUntil(() -> favourites.exists() && !home.todayLoading && !home.newsLoading);
        screen.pause().resume();
        assertTrue(item(home, "竜王戦七番勝負第3局").title.startsWith("✔ "));
        assertFalse(item(home, "王座戦五番勝負第2局").title.contains("✔"));
    }

    @Test
    public void menuRowsAndOptionsMenuOpenTheirScreens() throws Exception {
        // a signed-in user also gets the favourites row
        AppPrefs.putStringPref(app(), "user_name", "home_user");
        AppPrefs.putStringPref(app(), "password", "home_pass");
        GamesActivity3 home = startHome(new Intent());

        assertEquals(MultiActivity.class.getName(), started(tap(home, row(home, "本日の対局一覧"))));
        assertEquals(BlogTodayActivity.class.getName(), started(tap(home, row(home, "本日の中継ブログ"))));
        assertEquals(1, AppPrefs.getIntPref(home, "BlogTodayFlg", 0));
        assertEquals(Integer.parseInt(home.todayGames.getGame(0).startDate.substring(0, 8)), AppPrefs.getIntPref(home, "BlogStartDate", 0));
        assertEquals(MeijinActivity.class.getName(), started(tap(home, row(home, "名人戦棋譜速報"))));
        Intent relay = tap(home, row(home, "モバイル中継予定"));
        assertEquals(WebActivity.class.getName(), started(relay));
        assertEquals("https://www.relay-info.example/m/mobile.php?tab=wy", relay.getStringExtra("url"));
        assertEquals(GameListActivity2.class.getName(), started(tap(home, row(home, "棋譜一覧、検索"))));
        assertEquals(BookmarkActivity3.class.getName(), started(tap(home, row(home, "お気に入り"))));
        assertEquals(GameListActivity2.class.getName(), started(tap(home, home.gameListView.getAdapter().getCount() - 1)));

        ShadowActivity screen = shadowOf(home);
        screen.clickMenuItem(R.id.menu_pref);
        assertEquals(PreferenceActivity2.class.getName(), started(screen.getNextStartedActivity()));
        screen.clickMenuItem(R.id.menu_help);
        assertEquals(HelpView.class.getName(), started(screen.getNextStartedActivity()));

        // tweet the list: the captured list goes to the X(Twitter) app as a shared image
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(twitter, send);
        assertNotNull(screen.getOptionsMenu().findItem(R.id.menu_tweet));
        StubServers.resetFileProvider();
        screen.clickMenuItem(R.id.menu_tweet);
        Intent tweet = screen.getNextStartedActivity();
        assertEquals(twitter, tweet.getComponent());
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("#ShogiLive"));
        assertEquals("content", ((Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void openGameChoosesFullViewerFreeViewOrBuyDialog() throws Exception {
        GamesActivity3 home = startHome(new Intent());

        // a 【無料】 game opens the full viewer
        Intent free = tap(home, row(home, "【無料】叡王戦"));
        assertEquals(KansenActivity.class.getName(), started(free));
        assertEquals("1004", free.getStringExtra("game_id"));
        assertEquals("0", free.getStringExtra("today_flg"));

        // a plain game of today without subscription opens the free view (30 moves); the viewer's
        // answer "to_trial" (one of the 5 trial games) reopens it in the full viewer
        home.gameListView.performItemClick(null, row(home, "竜王戦七番勝負第3局"), 0);
        ShadowActivity.IntentForResult trial = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(KansenActivity.class.getName(), started(trial.intent));
        assertEquals(0, trial.requestCode);
        assertEquals("1001", trial.intent.getStringExtra("game_id"));
        assertEquals("1", trial.intent.getStringExtra("today_flg"));
        shadowOf(home).receiveResult(trial.intent, Activity.RESULT_OK,
                new Intent().putExtra("ResultValue", "to_trial").putExtra("game_id", "1001"));
        Intent full = shadowOf(home).getNextStartedActivity();
        assertEquals("1001", full.getStringExtra("game_id"));
        assertEquals("0", full.getStringExtra("today_flg"));

        // a plain game of last week without subscription shows the buy dialog
        shadowOf(home).clearNextStartedActivities();
        assertNull(tap(home, row(home, "棋聖戦挑戦者決定戦")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.need_purchase_title), shadowOf(dialog).getTitle().toString());

        // deep link (notification): a game already watched in the trial opens the full viewer, an
        // unwatched plain game the free view
        FreeTrial.addWatched(home, 1002);
        GamesActivity3 linked = Robolectric.buildActivity(GamesActivity3.class,
                new Intent().putExtra("game_id", "1002")).setup().get();
        Intent watched = shadowOf(linked).getNextStartedActivity();
        assertEquals("1002", watched.getStringExtra("game_id"));
        assertEquals("0", watched.getStringExtra("today_flg"));
        GamesActivity3 linked2 = Robolectric.buildActivity(GamesActivity3.class,
                new Intent().putExtra("game_id", "1003")).setup().get();
        Intent plain = shadowOf(linked2).getNextStartedActivity();
        assertEquals("1003", plain.getStringExtra("game_id"));
        assertEquals("1", plain.getStringExtra("today_flg"));
    }

}
