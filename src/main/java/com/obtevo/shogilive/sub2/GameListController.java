/*
 * Reads a KIF game record and replays it into a Kifu tree and two boards. loadFile pulls the text
 * from the cache directory for parseKifu, which fills the header fields and feeds each move line
 * to storeLine; storeLine turns the text into a CounterRecord, and store records it and applies it
 * to board. A variation line calls backTo, which rebuilds board from startBoard along the tree
 * path so the next moves branch there. Parsing always ends with board and kifu back at the start
 * position.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;

import androidx.activity.b_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 棋譜ファイル（KIF形式）を読み込み、柿の木と盤面に設定する
 */
public final class GameListController {
    public final Kifu kifu;
    public final Board board;
    public final Board startBoard;

    /** 終局手の表記（添字が終局コード） */
    public static final String[] resultNames = {
        "投了", "中断", "反則負け", "不戦勝", "不戦敗", "持将棋", "反則勝ち", "千日手", "宣言勝ち", "切れ負け"
    };

    /**
     * Captures the minutes and seconds of the per-move time, e.g. "( 1:23/" gives 1 and 23.
     */
    public static final Pattern timePattern = Pattern.compile("\\(\\s*(\\d+):(\\d+)/");

    public GameListController(Kifu kifu, Board board, Board startBoard) {
        this.kifu = kifu;
        this.board = board;
        this.startBoard = startBoard;
    }

    /**
     * キャッシュディレクトリの棋譜ファイル（KifuWriter.saveToCache）を読み込む
     *
     * @return 0:正常 -1:エラー
     */
    public final int loadFile(Context context, String fileName) {
        String text;
        try (InputStream is = new FileInputStream(new File(context.getCacheDir(), fileName))) {
            byte[] data = new byte[is.available()];
            int size = is.read(data);
            is.close();
            text = new String(data, 0, Math.max(size, 0), "UTF-8");
        } catch (Exception e) {
            // A read or decoding failure returns -1 before parseKifu, so the kifu and boards are
            // left as they were.
            b_2.B(e, "*** loadFile ", "Kakinoki");
            return -1;
        }
        return parseKifu(text);
    }

    /**
     * KIF形式の棋譜を解析する。終了後は盤面・柿の木とも開始局面に戻す。
     *
     * @return 0:正常 -1:不正な指し手
     */
    public final int parseKifu(String text) {
        kifu.reset();
        board.clear();
        startBoard.clear();
        String[] lines = text.split("\r?\n");
        int ret = 0;
        for (String line : lines) {
            if (line.startsWith("*")) {                     // コメント
                kifu.appendComment(kifu.moveNumber, line.substring(1));
            } else if (line.startsWith("変化：")) {          // 変化の手数まで戻す
                // The number after "変化：" is the first move of the branch, and backTo(n - 1) sets
                // the position just before it, so "変化：23手" sets the tree back to move 22; a line
                // with no digits gives 0 and is skipped.
                int n = parseNumber(line, 3);
                if (n > 0) {
                    backTo(n - 1);
                }
            } else if (line.startsWith("先手：") || line.startsWith("下手：")) {
                kifu.senteName = kifu.senteBareName = line.substring(3);   // 名前は書かれたまま（段位・称号は別にない）
            } else if (line.startsWith("後手：") || line.startsWith("上手：")) {
                kifu.goteName = kifu.goteBareName = line.substring(3);
            } else if (line.startsWith("先手短縮名：") || line.startsWith("下手短縮名：")) {
                kifu.senteShortName = line.substring(6);
            } else if (line.startsWith("後手短縮名：") || line.startsWith("上手短縮名：")) {
                kifu.goteShortName = line.substring(6);
            } else if (line.startsWith("開始日時：")) {
                kifu.startDateTime = line.substring(5);
            } else if (line.startsWith("終了日時：")) {
                kifu.endDateTime = line.substring(5);
            } else if (line.startsWith("棋戦：")) {
                kifu.kisen = line.substring(3);
            } else if (line.startsWith("場所：")) {
                kifu.place = line.substring(3);
            } else if (line.startsWith("持ち時間：")) {
                // Only leading ASCII digits count, e.g. "持ち時間：120分" gives 120, while a full-width
                // number gives 0.
                kifu.timeLimit = parseNumber(line, 5);
            } else if (line.startsWith("消費時間：")) {
                String[] v = line.substring(5).split(",");
                if (v.length == 3) {
                    kifu.totalMoves = parseNumber(v[0], 0);
                    kifu.senteTimeUsed = parseNumber(v[1], 0);
                    kifu.goteTimeUsed = parseNumber(v[2], 0);
                }
            } else if (line.startsWith("対局ID：")) {
                kifu.mobileGameId = parseNumber(line, 5);
            } else if (line.startsWith("タブレットID：")) {
                kifu.tabletId = parseNumber(line, 8);
            } else if (line.startsWith("先後未定")) {
                kifu.sidesUndecided = true;
            } else if (line.trim().length() > 0 && isDigit(line.trim().charAt(0))) {
                if (storeLine(line.trim()) < 0) {
                    Log.e("Kakinoki", "*** parseKifu error move_no=" + kifu.moveNumber + " " + line);
                    ret = -1;
                    // The loop stops at the first bad move, but the reset to the start position
                    // below still runs.
                    break;
                }
            }
        }
        // Whatever the result, board ends equal to startBoard and the kifu at its start, so the
        // caller shows the opening position.
        board.copyFrom(startBoard);
        kifu.rewindToStart();
        return ret;
    }

    /**
     * 1手の行（"   1 ７六歩(77)   ( 0:00/00:00:00)"）を柿の木に追加し、盤面を進める
     */
    public final int storeLine(String line) {
        int p = 0;
        while (p < line.length() && isDigit(line.charAt(p))) p++;
        String mv = line.substring(p).trim();
        CounterRecord move = new CounterRecord();
        int time = 0;
        Matcher m = timePattern.matcher(mv);
        if (m.find()) {
            // Time in seconds: "( 1:23/" gives 1*60+23 = 83; a line without the pattern gets 0.
            time = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
        }
        for (int code = 0; code < resultNames.length; code++) {
            if (mv.startsWith(resultNames[code])) {         // 終局手
                // A result move stores left = 1 and the result code in top; because every code is
                // below 11, store skips the piece check and the turn change for it.
                move.left = 1;
                move.top = (short) code;
                return store(move, time);
            }
        }
        int i = 0;
        int to;
        if (mv.startsWith("同")) {
            KifuNode prev = kifu.currentNode;
            // 同 reuses the previous move's destination, with 0x7f masking off the promotion bit;
            // with no current node, to is 0 and the move is rejected below.
            to = prev == null ? 0 : prev.to & 0x7f;
            i = 1;
            while (i < mv.length() && mv.charAt(i) == '　') i++;
        } else {
            if (mv.length() < 2) return -1;
            // Unknown file or rank characters become 0 through indexOf(-1)+1, e.g. "７六" gives 76
            // while a bad rank gives 70.
            int x = "１２３４５６７８９".indexOf(mv.charAt(0)) + 1;
            int y = "一二三四五六七八九".indexOf(mv.charAt(1)) + 1;
            to = x * 10 + y;
            i = 2;
        }
        if (to < 11 || to % 10 == 0) return -1;
        int kind = 0;
        // Every name from 1 to 7 is tried at position i, and the last one that matches wins.
        for (int k = 1; k <= 7; k++) {
            if (mv.startsWith(Kifu.pieceNames[k], i)) {
                kind = k;
            }
        }
        int promote = 0;
        int from = 0;
        int q = mv.indexOf('(', i);
        String rest = q < 0 ? mv.substring(i) : mv.substring(i, q);
        if (q >= 0 && q + 3 < mv.length() && isDigit(mv.charAt(q + 1)) && mv.charAt(q + 3) == ')') {
            from = Integer.parseInt(mv.substring(q + 1, q + 3));
        }
        // 駒名の後の「成」（「成香」などの駒名と「不成」を除く）
        int s = rest.indexOf('成', 1);
        // Searching from index 1 skips a piece name that begins with 成, and a preceding 不 marks
        // 不成, so "歩成" sets 0x80 and "銀不成" does not.
        if (s > 0 && rest.charAt(s - 1) != '不') {
            promote = 0x80;
        }
        if (rest.indexOf('打') >= 0 || from == 0) {          // 駒台から打つ
            if (kind == 0) return -1;
            // A drop is coded by side and kind, 0x80|kind when sideToMove is 0 and 0x90|kind
            // otherwise; a drop with no kind read fails.
            from = (board.sideToMove != 0 ? 0x90 : 0x80) | kind;
        }
        move.left = (short) from;
        move.top = (short) (to | promote);
        return store(move, time);
    }

    /**
     * right is the piece at the source square, and a real move (top at least 11) from an empty
     * square fails. The kifu is updated before the board, so a move it refuses never reaches the
     * board; only real moves pass the turn.
     */
    public final int store(CounterRecord move, int time) {
        move.right = board.pieceAt(move.left);
        if (move.top >= 11 && move.right == 0) return -1;
        int r = kifu.storeMove(board, startBoard, move, time, false, 0);
        if (r < 0) return r;
        if (board.applyMove(move) < 0) return -1;
        kifu.moveNumber++;
        if (move.top >= 11) {
            board.nextTurn();
        }
        return 0;
    }

    /**
     * 変化を読むため、柿の木と盤面を指定手数まで戻す
     */
    public final void backTo(int number) {
        KifuNode node = kifu.getNode(number);
        if (node == null) return;
        ArrayList<KifuNode> path = new ArrayList<>();
        for (KifuNode p = node; p != null && p != kifu.rootNode; p = kifu.getParent(p)) {
            path.add(0, p);
        }
        // The board is rebuilt from the start position instead of undoing moves, and the turn
        // flips only for real moves, as it does in store.
        board.copyFrom(startBoard);
        for (KifuNode p : path) {
            board.applyMove(p.toMove());
            if (p.to >= 11) {
                board.nextTurn();
            }
        }
        kifu.currentNode = node;
        kifu.moveNumber = number;
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Reads ASCII digits from start, skipping spaces and stopping at the first other character,
     * e.g. ("持ち時間： 90分", 5) gives 90; no digits gives 0.
     */
    public static int parseNumber(String s, int start) {
        int n = 0;
        for (int i = start; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') continue;
            if (!isDigit(c)) break;
            n = n * 10 + (c - '0');
        }
        return n;
    }
}
