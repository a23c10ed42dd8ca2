package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The archive (GameListActivity2) opened from the home menu row: the whole game list from the
 * server, its subscription gate and read marks; the search form with its pickers; the win-rate and
 * opening tables; and the position-search data (daily update, search, stored hits in the list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ArchiveTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        AppPrefs.romanizeNames = false;   // a static: an earlier test's viewer may have set it
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at start, Robolectric doesn't: the startup provider sets WorkManager up
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        if (!WorkManager.isInitialized()) {     // the startup library ran already in this sandbox
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        GameListActivity2.lastOpenTime = 0;
    }

    @After
    public void tearDown() {
        SubscriptionDates.clear();
        StubServers.pauseScreens();
    }

    /** Home screen, menu row "棋譜一覧" (position: today's games + 5 rows + the Meijin row). */
    private ActivityController<GameListActivity2> openArchive() throws Exception {
        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).setup().get();
        StubServers.idleUntil(() -> home.todayGames.count == 4);
        int row = home.todayGames.count + 6;
        home.gameListView.performItemClick(null, row, row);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GameListActivity2.class.getName(), next.getComponent().getClassName());
        return loaded(Robolectric.buildActivity(GameListActivity2.class, next).setup());
    }

    private static ActivityController<GameListActivity2> loaded(ActivityController<GameListActivity2> c)
            throws InterruptedException {
        StubServers.idleUntil(() -> !c.get().communicating);
        return c;
    }

    /** Each row as "title|players|opening", plus "*" when the row carries the read mark. */
    private static List<String> rows(GameListActivity2 list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.gameListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            LabeledItem item = (LabeledItem) adapter.getItem(i);
            rows.add(item.name + "|" + item.value + "|" + item.extra + (item.readMark == 1 ? "*" : ""));
        }
        return rows;
    }

    private static int rowOf(GameListActivity2 list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    private static Intent click(GameListActivity2 list, String text) {
        int row = rowOf(list, text);
        list.gameListView.performItemClick(null, row, row);
        return shadowOf(list).getNextStartedActivity();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.text_view)).getText().toString();
    }

    @Test
    public void archiveListsAllGamesKeepsGateAndMarksRead() throws Exception {
        ActivityController<GameListActivity2> c = openArchive();
        GameListActivity2 list = c.get();
        assertEquals("棋譜一覧 6局", list.getTitle().toString());
        List<String> rows = rows(list);
        assertEquals(6, rows.size());
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches("2009/03/10 棋王戦挑戦者決定トーナメント\\|西条.* ─ 青山.*\\|角換わり")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches(".* 順位戦C級1組\\|高橋.* ─ 中田.*\\|その他の戦型")));
        GameList saved = new GameList(100);
        saved.load(app, "gamelist.dat");
        assertEquals(6, saved.count);

        // gate: a recent game needs a subscription; pre-2010 and 【無料】 games open the viewer
        assertNull(click(list, "棋聖戦挑戦者決定戦"));
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.need_purchase_title), shadowOf(gate).getTitle().toString());
        Intent old = click(list, "棋王戦挑戦者決定トーナメント");
        assertEquals(KansenActivity.class.getName(), old.getComponent().getClassName());
        assertEquals("1007", old.getStringExtra("game_id"));
        assertEquals("0", old.getStringExtra("today_flg"));
        GameListActivity2.lastOpenTime = 0;
        assertEquals("1004", click(list, "【無料】").getStringExtra("game_id"));

        // the mark the viewer stores for a viewed game shows on return
        assertTrue(rows(list).toString(), rows(list).stream().noneMatch(r -> r.endsWith("*")));
        KansenActivity viewer = Robolectric.buildActivity(KansenActivity.class, old).setup().get();
        StubServers.idleUntil(() -> viewer.gameState.totalMoves > 0 && !viewer.busy);
        c.pause().stop().restart().start().resume();
        assertTrue(rows(list).toString(), rows(list).get(rowOf(list, "棋王戦")).endsWith("*"));

        // a monthly subscriber, stored as the subscription check stores it: the list starts at the
        // contract's kifu start date (184 days before it), so the 2009 game goes
        long now = System.currentTimeMillis();
        AppPrefs.putLongPref(app, "SubscriptionExpireLong", now + 20 * 86400000L);
        AppPrefs.saveSubscriptionId(app, "monthly_subscription3");
        LongPair contract = new LongPair(0);
        contract.startTime = now - 10 * 86400000L;
        contract.endTime = now + 20 * 86400000L;
        SubscriptionDates.registerAndSave(app, contract);
        shadowOf(list).clickMenuItem(R.id.menu_update);
        loaded(c);
        assertEquals(5, rows(list).size());
        assertTrue(rows(list).toString(), rows(list).stream().noneMatch(r -> r.contains("棋王戦")));

        // with a stored list of that start date, Update fetches only the last days and merges them:
        // an older stored game stays; Full update replaces the whole list
        String stored = AppPrefs.readFileOrNull(app, "gamelist.dat");
        AppPrefs.saveFile(app, "gamelist.dat", stored + "game_id=999\nstart_date=202406011000\nkisen=保存済みの棋戦\n/\n");
        c.destroy();
        c = loaded(Robolectric.buildActivity(GameListActivity2.class, new Intent(app, GameListActivity2.class)).setup());
        list = c.get();
        shadowOf(list).clickMenuItem(R.id.menu_update);
        loaded(c);
        assertEquals(6, rows(list).size());
        assertTrue(rows(list).toString(), rows(list).contains("2024/06/01 保存済みの棋戦| ─ |"));
        shadowOf(list).clickMenuItem(R.id.menu_full_update);
        loaded(c);
        assertEquals(5, rows(list).size());
        assertTrue(rows(list).toString(), rows(list).stream().noneMatch(r -> r.contains("保存済み")));
    }

    private Intent request;

    /** Taps a form row (its android:onClick) and starts the picker it asks for. */
    private <T extends Activity> T picker(Activity form, android.view.View row, Class<T> type) {
        row.performClick();
        request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** The picker's result goes back to the form, as Android delivers it. */
    private void back(Activity form, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the row showing text (as a user would, on the row's view). */
    private static void choose(android.widget.ListView listView, String text) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            String shown = item instanceof StringHolder ? ((StringHolder) item).value
                    : item instanceof PlayerListItem ? ((PlayerListItem) item).name : String.valueOf(item);
            if (shown.equals(text)) {
                listView.performItemClick(listView.getChildAt(i - listView.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    private SearchActivity2 searchForm(GameListActivity2 list) {
        list.searchButton.performClick();
        request = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity2.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity2.class, request).setup().get();
    }

    private static android.view.View row(TextView field) {
        return (android.view.View) field.getParent();
    }

    private void date(SearchActivity2 form, TextView field, int y, int m, int d) {
        SearchDateActivity picker = picker(form, row(field), SearchDateActivity.class);
        picker.datePicker.updateDate(y, m - 1, d);
        picker.setButton.performClick();
        back(form, picker);
    }

    @Test
    public void searchFormPickersFilterTheList() throws Exception {
        GameListActivity2 list = openArchive().get();

        // opening and start date
        SearchActivity2 form = searchForm(list);
        Intent toForm = request;
        SearchSenkeiActivity senkei = picker(form, row(form.senkeiView), SearchSenkeiActivity.class);
        choose(senkei.list, "角換わり全般");
        back(form, senkei);
        date(form, form.startDateView, 2010, 1, 1);
        assertEquals("角換わり全般", form.senkeiView.getText().toString());
        assertEquals("2010/1/1", form.startDateView.getText().toString());
        form.doneButton.performClick();
        shadowOf(list).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("検索棋譜 1 / 6", list.getTitle().toString());
        assertTrue(rows(list).toString(), rows(list).get(0).contains("竜王戦七番勝負第3局"));
        assertTrue(list.allButton.isEnabled());

        // tournament and end date, in a new form
        form = searchForm(list);
        toForm = request;
        SearchKisenActivity kisen = picker(form, row(form.kisenView), SearchKisenActivity.class);
        choose(kisen.listView, "棋王戦コナミグループ杯");
        back(form, kisen);
        date(form, form.endDateView, 2009, 12, 31);
        assertEquals("2009/12/31", form.endDateView.getText().toString());
        form.doneButton.performClick();
        shadowOf(list).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).toString(), rows(list).get(0).startsWith("2009/03/10 棋王戦"));
        list.allButton.performClick();
        assertEquals("棋譜一覧 6局", list.getTitle().toString());

        // the tournament set back to "指定なし", and a player's full name: 青山真一's two games
        form = searchForm(list);
        toForm = request;
        for (String name : new String[] { "棋王戦コナミグループ杯", "指定なし" }) {
            kisen = picker(form, row(form.kisenView), SearchKisenActivity.class);
            choose(kisen.listView, name);
            back(form, kisen);
        }
        SearchPlayerActivity2 player = picker(form, row(form.player1View), SearchPlayerActivity2.class);
        StubServers.idleUntil(() -> player.playerItems.size() > 3 && !player.progressDialog.isShowing());
        choose(player.list, "青山　真一");
        back(form, player);
        form.doneButton.performClick();
        shadowOf(list).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("検索棋譜 2 / 6", list.getTitle().toString());
        list.analyzeButton.performClick();
        assertTrue(dialogText(), dialogText().contains("青山真一の勝率：1.0000  1勝0敗"));
        list.allButton.performClick();

        // a keyword that no game matches, as the viewer's search passes it: only the "not found"
        // row is left, and tapping it opens nothing
        GameListActivity2 none = loaded(Robolectric.buildActivity(GameListActivity2.class, new Intent(app, GameListActivity2.class)
                .putExtra("search", true).putExtra("keyword", "該当者なし")).setup()).get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(rows(none).toString(), 1, rows(none).size());
        int dialogs = ShadowDialog.getShownDialogs().size();
        Intent started = shadowOf(none).peekNextStartedActivity();
        none.gameListView.performItemClick(null, 0, 0);
        assertTrue(started == shadowOf(none).peekNextStartedActivity());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // the Meijin archive's form: tournament with season, and a player from the server's list
        form = Robolectric.buildActivity(SearchActivity2.class,
                new Intent(app, SearchActivity2.class).putExtra("meijin", "meijin")).setup().get();
        SearchMeijinKisenActivity meijin = picker(form, row(form.kisenView), SearchMeijinKisenActivity.class);
        choose(meijin.list, "順位戦");
        meijin.list2.performItemClick(meijin.list2.getChildAt(2), 2, 2);
        shadowOf(meijin).clickMenuItem(R.id.menu_set);
        back(form, meijin);
        int season = SearchMeijinKisenActivity.getSeasonYear() - 1;
        assertEquals("第" + (season - 1941) + "期順位戦", form.kisenView.getText().toString());
        // reopened on the chosen tournament, set alone keeps it
        meijin = picker(form, row(form.kisenView), SearchMeijinKisenActivity.class);
        shadowOf(meijin).clickMenuItem(R.id.menu_set);
        back(form, meijin);
        assertEquals("第" + (season - 1941) + "期順位戦", form.kisenView.getText().toString());
        SearchPlayerActivity2 players = picker(form, row(form.player1View), SearchPlayerActivity2.class);
        StubServers.idleUntil(() -> players.playerItems.size() > 3 && !players.progressDialog.isShowing());
        choose(players.list, "川村　健太");
        back(form, players);
        form.doneButton.performClick();
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("順位戦", result.getStringExtra("Kisen"));
        assertEquals(season, result.getIntExtra("year", 0));
        assertEquals("川村健太", result.getStringExtra("Player1"));
    }

    @Test
    public void statisticsShowResultsAndOpeningTable() throws Exception {
        GameListActivity2 list = openArchive().get();
        list.analyzeButton.performClick();
        String stats = dialogText();
        assertTrue(stats, stats.contains("先手勝ち：   1局\n後手勝ち：   2局\n千日手　：   1局"));
        assertTrue(stats, stats.contains("反　則　：   0局"));

        list.senkeiButton.performClick();
        String table = dialogText();
        assertTrue(table, table.contains(" 1 角換わり　　　　    2 33.33"));
        assertTrue(table, table.contains("その他の戦型"));
        assertEquals(table, 7, table.split("\n").length);
    }

    @Test
    public void dailyUpdateStoresRecordsAndHitsShowInArchive() throws Exception {
        // SampleWorker's daily update: the game list, then each game's moves into the kbk records
        SearchPositionController.lastUpdateCheck = 0;
        SearchPositionController.isDailyUpdating = false;
        // the records (the home screen loads them) were last saved five hours ago
        SearchPositionController.loadFile("kbk_file.kbk", false);
        SearchPositionController.updateTime = System.currentTimeMillis() - 5 * 3600 * 1000L;
        SearchPositionController.saveDefault();
        SearchPositionController.gameList.count = 0;
        SearchPositionController.gameList.lastUpdate = 0;
        SearchPositionController.dailyUpdate(true);
        StubServers.idleUntil(() -> SearchPositionController.indexOfGameId(1007) >= 0
                && SearchPositionController.indexOfGameId(1001) >= 0 && !SearchPositionController.isDailyUpdating);
        assertEquals(6, SearchPositionController.gameList.count);

        // ▲7六歩 △8四歩 ▲2六歩 △3四歩, as in games 1001 and 1007
        Board board = new Board();
        for (int[] m : new int[][] { { 77, 76 }, { 83, 84 }, { 27, 26 }, { 33, 34 } }) {
            CounterRecord move = new CounterRecord();
            move.left = (short) m[0];
            move.top = (short) m[1];
            move.right = board.pieceAt(m[0]);
            assertEquals(0, board.applyMove(move));
            board.nextTurn();
        }
        SearchResultStore hits = SearchPositionController.searchPositions(board, true, true, false, null, 0, 4);
        assertEquals(2, hits.results.size());
        hits.save();

        // the viewer's search opens the archive in position-search mode on the stored hits
        ActivityController<GameListActivity2> c = Robolectric.buildActivity(GameListActivity2.class,
                new Intent(app, GameListActivity2.class).putExtra("search_position", true)).setup();
        GameListActivity2 list = c.get();
        assertEquals("局面検索 2 / 6", list.getTitle().toString());
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("2009/03/10 棋王戦挑戦者決定トーナメント|")
                && r.endsWith("|角換わり　　5▲２二角成")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.endsWith("|角換わり　　5▲７八金　")));
        list.nextButton.performClick();
        String table = dialogText();
        assertTrue(table, table.contains("5▲２二角成"));
        assertTrue(table, table.contains("計　　　　　　   2 100.00"));

        // the Meijin hub loads its own records; the search and a viewed game's save keep to kbk_file.kbk
        ActivityController<MeijinActivity> hub = Robolectric.buildActivity(MeijinActivity.class).setup();
        StubServers.idleUntil(() -> !hub.get().loadingFromWeb);
        assertEquals(2, SearchPositionController.searchPositions(board, true, true, false, null, 0, 4).results.size());
        hub.pause().resume();
        KansenActivity viewer = Robolectric.buildActivity(KansenActivity.class, new Intent(app, KansenActivity.class)
                .putExtra("game_id", "1002").putExtra("today_flg", "0")).setup().get();
        StubServers.idleUntil(() -> viewer.gameState.totalMoves > 0 && !viewer.busy);
        SearchPositionController.loadFile("kbk_file.kbk", false);
        assertEquals(-1, SearchPositionController.indexOfGameId(20002));
    }
}
