/*
 * Reads each of the server's game formats through the app's own loaders and download methods,
 * which the tests call directly on the test thread, and checks the decoded fields. Most tests then
 * read back what a download saved in the app's files through the matching reader class and compare
 * counts and field values. setUp must start the replacement server before any request is made. The
 * kifu test's second request depends on the lastModified value kept from its first one, and the
 * Meijin kifu test fetches the same text twice to see its second result.
 */
package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;


import java.net.HttpURLConnection;
import java.net.URL;

import app.elsavel.GameListLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game formats of the server, each read through the app's own loader with the arguments the
 * app passes: the binary record DB, the binary kifu, the AI list and data, the tablet kifu JSON,
 * the Meijin lists, a Meijin KIF text fetched again, and the player list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerGamesFormatsTest {

    /**
     * The Robolectric application; the files the downloads save go into its data folder, and the
     * readers here load them from there.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before the context is taken and before any request: the server must be listening,
        // and the lifecycle callbacks must be registered on this test's application.
        StubServers.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StubServers.pauseScreens();
    }

    /**
     * Scans only the first count entries by position; an absent id fails with that id named
     * instead of a null result failing later.
     */
    private static GameInfo find(GameList list, int gameId) {
        for (int i = 0; i < list.count; i++) {
            if (list.getGame(i).gameId == gameId) {
                return list.getGame(i);
            }
        }
        throw new AssertionError("game " + gameId + " not in list");
    }

    /** The record DB (p3=3) as GameListTask2 mode 3 fetches and saves it (no subscription: all dates). */
    @Test
    public void binaryRecordDb() throws Exception {
        // The task works on this static list, so its count is set to zero first and the run starts
        // from an empty list.
        SearchPositionController.gameList.count = 0;
        // doInBackground is called directly, so the fetch and the save finish before the next
        // line; 0 is the result on success.
        assertEquals(0, new GameListTask2(3).doInBackground(new Object[0]));
        // A capacity of 16000 is far above the 6 games saved, so the whole file fits when it is
        // read back.
        GameList saved = new GameList(16000);
        saved.load(context, "gamelist.dat");
        assertEquals(6, saved.count);
        assertEquals("200903101000", find(saved, 1007).startDate);
        assertEquals("棋王戦挑戦者決定トーナメント", find(saved, 1007).kisen);
    }

    /** KansenActivity's HttpTask: loadHttpKifu(gameId, playMode, lastModified), lastModified = loader.lastModified. */
    @Test
    public void binaryKifuAndLiveUpdate() throws Exception {
        Kifu kifu = new Kifu();
        HttpKifuLoader loader = new HttpKifuLoader(kifu, new Board(), new Board(), 1000);
        // A lastModified of 0 asks for the whole kifu of game 1001 in play mode 0; 1 means it was
        // loaded.
        assertEquals(1, loader.loadHttpKifu(1001, 0, 0));
        // Kept for the second request, which passes it back the same way the activity's task does.
        long lastModified = loader.lastModified;
        int moves = kifu.countNodes();
        // The count is held to a range and reused below, so the later checks depend only on the
        // game being one move longer.
        assertTrue("moves " + moves, moves >= 20 && moves < 35);
        assertEquals(moves, kifu.totalMoves);
        // Comment index 0 is the one before any move, and index 7 belongs to the 7th move.
        assertEquals("竜王戦七番勝負第3局。先手は青山竜王。", kifu.getComment(0));
        assertEquals("角交換から角換わりの将棋になった。", kifu.getComment(7));
        assertEquals("青山真一九段竜王", kifu.senteName);
        assertEquals("川村健太八段", kifu.goteName);
        assertEquals("青山竜王", kifu.senteShortName);
        assertEquals("▲７六歩", kifu.getMoveString(1, 1, 0));
        // No result at the end: the game is still going, so the next fetch can add moves.
        assertFalse(kifu.endsWithResult());

        // the live game has moved on by the next request
        assertEquals(1, loader.loadHttpKifu(1001, 0, lastModified));
        // The second fetch adds exactly one move, and the node count and totalMoves stay equal.
        assertEquals(moves + 1, kifu.countNodes());
        assertEquals(moves + 1, kifu.totalMoves);
        assertTrue(loader.lastModified > lastModified);
    }

    /** The AI list (GamesActivity3's AI_Task), a game's AI text (HttpAITask) and its tablet kifu JSON. */
    @Test
    public void aiListAiDataAndTabletJson() throws Exception {
        // Downloads the AI game list and writes it to the app's files; AiGameList.load reads that
        // file.
        assertEquals(0, new GameListDownloader(0).loadAiGameList(context));
        AiGameList aiGames = new AiGameList();
        aiGames.load(context);
        assertEquals(3, aiGames.count);
        assertTrue(aiGames.contains(1002));
        // Only games on the list are present: 1002 is and 1005 is not.
        assertFalse(aiGames.contains(1005));

        // The AI text must be downloaded before AiData can load it for the same game id.
        AppPrefs.downloadAiText(context, 1002);
        AiData ai = new AiData(1002);
        ai.load(context);
        assertEquals(50, ai.getRate(0));
        assertEquals("▲７六歩(77)", ai.evaluations[0].label);
        assertEquals("△３四歩(33)", ai.evaluations[1].label);
        assertEquals(43, ai.getRate(20));   // 後手が歩を取った
        assertEquals(57, ai.getRate(23));   // 先手が歩を2枚取り返した
        // With 24 moves in all, as maxMoveNum shows below, a later move has no rate and gives -1.
        assertEquals(-1, ai.getRate(24));   // 投了の後は無い

        AppPrefs.downloadTabletKifu(context, 1002);
        // The cast to KansenActivity picks the constructor overload for the null argument; loading
        // the JSON needs only the text.
        KifuStats stats = new KifuStats((KansenActivity) null, 1002);
        // readFileOrNull reads the JSON that downloadTabletKifu saved; 0 means it parsed.
        assertEquals(0, stats.loadJson(AppPrefs.readFileOrNull(context, "1002.json")));
        assertEquals(24, stats.maxMoveNum);
        assertTrue(stats.getMoveTime(1) > 0);
        // Move times are in milliseconds: 60000 ms is one minute between move 1 and move 2.
        assertEquals(60000L, stats.getMoveTime(2) - stats.getMoveTime(1));
        // A 40-minute lunch break: 40 × 60000 = 2,400,000 ms.
        assertEquals(40 * 60000L, stats.lunchEnd - stats.lunchStart);
        // The dinner break begins 5 h 50 min after lunch begins: (5 × 60 + 50) × 60000 =
        // 21,000,000 ms.
        assertEquals((5 * 60 + 50) * 60000L, stats.dinnerStart - stats.lunchStart);
        // No second lunch break in this game, so its start stays 0.
        assertEquals(0L, stats.lunchStart2);
    }

    /** The Meijin lists as MeijinActivity's tasks and GameListDownloadTask load them into GameRecordList. */
    @Test
    public void meijinGameLists() throws Exception {
        // Indexed by list type; types 0 and 4 are not loaded below, so their slots are empty and
        // their counts are 0.
        String[] files = { "", "meijin_today_game_list.txt", "meijin_week_game_list.txt",
            "meijin_all_game_list.txt", "", "meijin_recent_game_list.txt" };
        int[] counts = { 0, 1, 2, 3, 0, 1 };
        for (int type : new int[] { 1, 2, 3, 5 }) {
            assertEquals(0, new GameListDownloader(1).loadMeijinGameList(context, type));
            GameRecordList list = new GameRecordList(100);
            list.load(context, files[type]);
            // The file name is the failure message, so a wrong count names the list it came from.
            assertEquals(files[type], counts[type], list.count);
            // lastUpdate is set whenever a list is saved, so each of the four files has one.
            assertTrue(list.lastUpdate > 0);
        }
        GameRecordList today = new GameRecordList(100);
        today.load(context, "meijin_today_game_list.txt");
        GameFile game = today.getGame(0);
        assertEquals(2001, game.gameId);
        // gameId and id are two separate numbers (2001 and 20001), and the kifu path ends in the
        // id.
        assertEquals(20001, game.id);
        assertEquals("/pay/kif/league/meijin/20001.txt", game.path);
        assertEquals("名人戦七番勝負第1局", game.kisen);
        assertEquals("岡部", game.family1);
        assertEquals("名人", game.title1);
        assertEquals("西条", game.family2);
        assertEquals("０勝０敗", game.senteScore);
        // 0 for this game, against 1 for the finished game in the recent list below.
        assertEquals(0, game.result);

        GameRecordList recent = new GameRecordList(100);
        recent.load(context, "meijin_recent_game_list.txt");
        assertEquals(2002, recent.getGame(0).gameId);
        assertEquals(1, recent.getGame(0).result);
        assertEquals(2, recent.getGame(0).winner);   // 先手の投了で後手の勝ち
        // Ten moves, the same count the next test gets from kifu 20002.
        assertEquals(10, recent.getGame(0).tesuu);
    }

    /**
     * A Meijin kifu fetched again by MeijinHttpUpdateTask's call (KansenActivity.meijinGetKifu, with
     * the member cookie the login page sets): the same text again is "no change".
     */
    @Test
    public void meijinKifuUnchangedIsNoChange() throws Exception {
        // Only constructed, not set up, so no lifecycle method runs; fileCache is built here from
        // the activity's own fields before meijinGetKifu uses the activity.
        KansenActivity activity = Robolectric.buildActivity(KansenActivity.class).get();
        activity.fileCache = new GameListController(activity.gameState, activity.boardPosition, activity.goteData);
        // The kifu URL is the member host followed by the same path form as the list entries.
        String kifUrl = "https://member.kifu.example" + "/pay/kif/league/meijin/20002.txt";
        // A plain connection to the login page; reading a header field below makes the request.
        HttpURLConnection login = (HttpURLConnection) new URL("https://member.live-service.example/pay/index.html")
                .openConnection();
        // The login's cookie is put on record for the kifu URL, so the member cookie is there when
        // that URL is fetched.
        CookieManager.getInstance().setCookie(kifUrl, login.getHeaderField("Set-Cookie"));
        login.disconnect();
        // The first fetch loads the kifu and returns 1; the activity's game state then holds its
        // 10 moves.
        assertEquals(1, KansenActivity.meijinGetKifu(activity, kifUrl));
        assertEquals(10, activity.gameState.totalMoves);
        // The same text fetched again returns 0.
        assertEquals(0, KansenActivity.meijinGetKifu(activity, kifUrl));
    }

    /** SyncTask mode 9: PlayerImageInfo.downloadPlayerList(context, meijin) writes player(_m).dat, SearchPlayerActivity2 reads it. */
    @Test
    public void playerListFiles() throws Exception {
        // false gives the full list in player.dat; true, below, gives player_m.dat.
        new PlayerImageInfo().downloadPlayerList(context, false);
        PlayerNameInfo all = new PlayerNameInfo(context);
        all.loadFromText(context, "player.dat");
        assertEquals(8, all.count);
        assertTrue(all.lastUpdate > 0);
        boolean found = false;
        for (int i = 0; i < all.count; i++) {
            // found becomes true once any entry matches both label and value, and stays true.
            found |= "青山".equals(all.players[i].label) && "真一".equals(all.players[i].value);
        }
        assertTrue(found);

        new PlayerImageInfo().downloadPlayerList(context, true);
        PlayerNameInfo meijin = new PlayerNameInfo(context);
        meijin.loadFromText(context, "player_m.dat");
        // The Meijin list holds 6 players, against 8 in the full list.
        assertEquals(6, meijin.count);
    }
}
