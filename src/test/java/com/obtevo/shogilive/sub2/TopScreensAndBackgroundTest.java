/*
 * Robolectric tests drive the older top screens and the work the system starts, all against
 * StubServers. The first test builds Top2018Activity and Top2018Activity2 and waits on their
 * loading flags through StubServers.idleUntil. It then taps rows through the shared tap helper and
 * checks the class or viewer extras of the intent that each tap starts. The second test crashes a
 * background thread and reads the report offered on the next start. It then swaps in a WorkManager
 * that runs tasks on the calling thread, so the scheduled refresh and the alarm-driven reload can
 * be observed.
 */
package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older top screens, started by an intent (nothing in the app starts them), and the work the
 * system starts: crash report on the next start, background refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class TopScreensAndBackgroundTest {

    /**
     * Runs after every test, passed or failed, so the StubServers cleanup still happens when an
     * assertion throws midway.
     */
    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    @Test
    public void olderTopScreensListGamesAndRouteTaps() throws Exception {
        StubServers.start();
        Top2018Activity top = Robolectric.buildActivity(Top2018Activity.class, new Intent()).setup().get();
        // Waiting on isLoading alone could read a list that is not yet rebuilt, so the row count
        // is checked too: 1 header + 4 games + 1 separator + 3 links + 1 week header + 2 week
        // games + 1 search row = 13.
        StubServers.idleUntil(() -> !top.isLoading && top.weekGames.count == 2
                && top.gameListView.getAdapter().getCount() == 13);
        // header, 4 today's games, separator, 3 links, week header, 2 week games, search
        GameListItem playing = (GameListItem) top.gameListView.getAdapter().getItem(1);
        assertTrue(playing.title, playing.title.endsWith("竜王戦七番勝負第3局"));
        assertEquals("Playing", playing.status);
        assertTrue(row(top.gameListView, 10).title.endsWith("棋聖戦挑戦者決定戦"));

        // Positions follow that layout: 1–4 are today's games, 6 and 7 the first two links, 10 the
        // first week game, 12 the search row.
        assertEquals("1004/0", viewer(tap(top, top.gameListView, 4)));          // 【無料】 opens
        assertEquals("1001/1", viewer(tap(top, top.gameListView, 1)));          // free view
        assertEquals(BlogTodayActivity.class.getName(), tap(top, top.gameListView, 6).getComponent().getClassName());
        assertEquals("https://www.board-league.example/m/schedule.php", tap(top, top.gameListView, 7).getStringExtra("url"));
        assertEquals(GameListActivity2.class.getName(), tap(top, top.gameListView, 12).getComponent().getClassName());
        // tap returns null here because the row shows a dialog instead of starting an activity.
        assertEquals(null, tap(top, top.gameListView, 10));                     // week game: trial offer
        AlertDialog trial = (AlertDialog) ShadowDialog.getLatestDialog();
        trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action is posted to the main looper, so the looper is idled before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1005/0", viewer(shadowOf(top).getNextStartedActivity()));
        ListView drawer = top.findViewById(R.id.left_drawer);
        assertEquals(BillingActivity5.class.getName(), tap(top, drawer, 1).getComponent().getClassName());
        // The drawer row is found by its label, so added or reordered drawer rows do not shift the
        // index.
        int schedule = 0;
        while (!"中継予定".equals(drawer.getAdapter().getItem(schedule))) {
            schedule++;
        }
        assertEquals("https://www.board-league.example/game/schedule/", tap(top, drawer, schedule).getStringExtra("url"));

        // the game_id extra opens that game from the lists the first screen saved
        Top2018Activity deep = Robolectric.buildActivity(Top2018Activity.class,
                new Intent().putExtra("game_id", "1004")).setup().get();
        // No wait is needed because the game list from the first screen is already saved, and the
        // viewer starts during setup itself.
        assertEquals("1004/0", viewer(shadowOf(deep).getNextStartedActivity()));

        // one date per page: today's games, then back through the week
        Top2018Activity2 day = Robolectric.buildActivity(Top2018Activity2.class, new Intent()).setup().get();
        StubServers.idleUntil(() -> !day.loading && day.weekGames.count == 2);
        assertTrue(day.titleView.getText().toString().endsWith("日の対局"));
        assertTrue(row(day.gameListView, 1).title.endsWith("王座戦五番勝負第2局"));
        assertEquals("1002/1", viewer(tap(day, day.gameListView, 1)));
        // At most 7 back presses walk the week one day at a time until the first row is that game.
        for (int i = 0; i < 7 && !row(day.gameListView, 0).title.endsWith("棋聖戦挑戦者決定戦"); i++) {
            day.backButton.performClick();
        }
        assertEquals("1005/1", viewer(tap(day, day.gameListView, 0)));
        // back from the first of a month goes to the last day of the one before, next steps over
        // a month's end
        day.selectedDate = 20240301;
        day.backButton.performClick();
        assertEquals("2月29日の対局", day.titleView.getText().toString());
        day.nextButton.performClick();
        assertEquals("3月1日の対局", day.titleView.getText().toString());
    }

    @Test
    public void crashReportAndBackgroundRefresh() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();

        // crash report: an uncaught exception is written down, the next start offers to mail it
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // This first start puts the app's crash handling in place before the thread throws.
            // The finally block restores the previous default handler so later tests keep the
            // runner's own handler.
            Robolectric.buildActivity(BlogArticleActivity.class).setup();
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash in the background");
            });
            crash.start();
            // join makes the handler finish before the BUG file is checked.
            crash.join();
            assertTrue(new File(app.getFilesDir(), "BUG").exists());
            BlogArticleActivity next = Robolectric.buildActivity(BlogArticleActivity.class).setup().get();
            // the report by its title: a late task of an earlier test may show a dialog of its own
            AlertDialog report = null;
            // Every shown dialog is scanned, and the last one whose title is the bug_report string
            // is kept.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && app.getString(R.string.bug_report).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    report = (AlertDialog) d;
                }
            }
            assertNotNull(report);
            report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent mail = shadowOf(next).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[BUG][" + app.getPackageName() + "]"));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("crash in the background"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        // background refresh: the archive screen schedules SampleWorker, which runs the daily update
        Executor now = Runnable::run;
        Configuration config = new Configuration.Builder().setExecutor(now).setTaskExecutor(now).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(now), true));
        try {
            // Zeroing both fields and deleting gamelist.dat makes the update due, so updateTime >
            // 0 and a non-empty file can only come from a fresh run.
            SearchPositionController.lastUpdateCheck = 0;
            SearchPositionController.updateTime = 0;
            new File(app.getFilesDir(), "gamelist.dat").delete();
            Robolectric.buildActivity(GameListActivity2.class).setup();
            StubServers.idleUntil(() -> SearchPositionController.updateTime > 0);
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag("SampleWorkerTAG").get();
            // get(0) requires at least one work item with the SampleWorkerTAG tag; an empty list
            // fails with an exception rather than an assertion.
            assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
            assertTrue(new File(app.getFilesDir(), "gamelist.dat").length() > 0);
        } finally {
            WorkManagerImpl.setDelegate(null);
        }

        // the alarm receiver relays "Update" to the home screen, which reloads today's games
        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).setup().get();
        StubServers.idleUntil(() -> home.todayGames.count == 4 && !home.todayLoading);
        long loaded = home.todayGames.lastUpdate;
        // The pause lets a reload's lastUpdate be strictly greater than loaded, which the wait
        // below needs.
        Thread.sleep(5);
        app.sendBroadcast(new Intent(app, GamesActivity3.AlarmReceiver.class));
        StubServers.idleUntil(() -> home.todayGames.lastUpdate > loaded && !home.todayLoading);
        assertEquals(4, home.todayGames.count);
    }

    /**
     * Casts the adapter item, so it only works on rows that hold a GameListItem, not on headers.
     */
    private static GameListItem row(ListView list, int position) {
        return (GameListItem) list.getAdapter().getItem(position);
    }

    /**
     * Clicks with a null view and id 0, then idles the main looper so the click's posted work
     * runs. It returns the next started intent, or null when nothing was started.
     */
    private static Intent tap(Activity activity, ListView list, int position) {
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** "game_id/today_flg" of a viewer start. */
    private static String viewer(Intent intent) {
        assertNotNull(intent);
        assertEquals(KansenActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("game_id") + "/" + intent.getStringExtra("today_flg");
    }
}
