package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Position search: a viewed game is registered as a KBK record, and a board position from the
 * viewer finds that game, the move number and the next move. The cached .kif file the viewer wrote
 * reads back with its moves, comments and variation.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSearchTest {

    // ▲7六歩 △3四歩 ▲2二角成 △同銀 ▲4五角打 (from, to; to+0x80 promotes, from 0x90+kind drops)
    private static final int[][] GAME = {
        { 77, 76 }, { 33, 34 }, { 88, 22 | 0x80 }, { 31, 22 }, { 0x90 | 6, 45 },
    };

    /** Stores the moves the way HttpKifuLoader.replayMoves does, and plays them on board. */
    private static Kifu play(Board board, int[][] moves, int count) {
        Kifu kifu = new Kifu();
        Board start = new Board();
        for (int i = 0; i < count; i++) {
            CounterRecord move = new CounterRecord();
            move.left = (short) moves[i][0];
            move.top = (short) moves[i][1];
            move.right = board.pieceAt(moves[i][0]);
            assertEquals(0, kifu.storeMove(board, start, move, 0, false, 0));
            assertEquals(0, board.applyMove(move));
            kifu.moveNumber++;
            board.nextTurn();
        }
        return kifu;
    }

    @Test
    public void searchFindsViewedGameAndNextMove() {
        KifuRecord record = new KifuRecord();
        record.loadKifu(1234, play(new Board(), GAME, GAME.length));
        assertEquals(5, record.kifuSize);

        Board afterThree = new Board();
        play(afterThree, GAME, 3);
        Record hit = record.findNextMove(new Kifu(), afterThree, true, true, false);
        assertNotNull(hit);
        assertEquals(1234, hit.index);
        assertEquals(3, hit.level);
        assertEquals("△２二同銀", hit.label);

        Board afterFour = new Board();
        play(afterFour, GAME, 4);
        hit = record.findNextMove(new Kifu(), afterFour, true, true, false);
        assertNotNull(hit);
        assertEquals(4, hit.level);
        assertEquals("▲４五角　", hit.label);

        // ▲7六歩 △8四歩 never occurs in the game
        Board other = new Board();
        play(other, new int[][] { { 77, 76 }, { 83, 84 } }, 2);
        assertNull(record.findNextMove(new Kifu(), other, true, true, false));
        assertEquals(0, record.errorCode);
    }

    @Test
    public void cachedKifReloadsMovesCommentsAndVariation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String kif = "先手：先手名\n後手：後手名\n手数----指手---------消費時間--\n*開始\n"
                + "   1 ７六歩(77)   ( 0:10/00:00:10)\n*初手の解説\n"
                + "   2 ３四歩(33)   ( 1:05/00:01:05)\n"
                + "   3 ２二角成(88) ( 0:01/00:00:11)\n"
                + "   4 同銀(31)     ( 0:01/00:01:06)\n"
                + "   5 投了\n"
                + "\n変化：4手\n"
                + "   4 同　飛(82)   ( 0:00/00:00:00)\n";
        FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "1234.kif"));
        out.write(kif.getBytes("UTF-8"));
        out.close();

        Kifu kifu = new Kifu();
        Board board = new Board();
        GameListController reader = new GameListController(kifu, board, new Board());
        assertEquals(0, reader.loadFile(context, "1234.kif"));

        assertEquals("先手名", kifu.senteName);
        assertEquals("開始", kifu.getComment(0));
        assertEquals("初手の解説", kifu.getComment(1));
        assertEquals("△２二同銀", kifu.getMoveString(1, 4, 0));
        assertEquals(65, kifu.getNode(2).time);
        KifuNode branch = kifu.getNode(4).branch;
        assertNotNull(branch);
        assertEquals(82, branch.from);
        assertEquals(true, kifu.endsWithResult());
        // the reader leaves the board at the start position
        assertEquals(0x81, board.squares[77]);
    }
}
