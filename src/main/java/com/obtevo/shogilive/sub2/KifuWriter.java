/*
 * Turns an in-memory Kifu, together with its initial and current Board, into kifu text and writes
 * it to app-private storage or the cache directory. buildKifu emits header fields, an optional
 * board diagram with pieces in hand via appendHand, the player names and a move table. appendMoves
 * fills the move table by walking the main line and recursing into each variation, and formatClock
 * supplies each move's time column. The constructor must run before buildKifu, because it fills
 * the static packageInfo whose version name starts the text.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Locale;

import util.StringUtils;

/**
 * Takes some in-memory Kifu data and writes it into a kifu file.
 */
public final class KifuWriter {

    public final Kifu kifu;
    /**
     * Indexed by Board.teai, which must lie in 0 to 14; index 0 is an even game.
     */
    public static final String[] handicapNames = {
            "平手", "香落ち", "右香落ち", "角落ち", "飛車落ち",
            "飛香落ち", "二枚落ち", "三枚落ち", "四枚落ち", "五枚落ち",
            "左五枚落ち", "六枚落ち", "八枚落ち", "十枚落ち", "その他",
    };
    /**
     * Static, so all instances share it; each constructor call refreshes it, and a failed lookup
     * leaves the previous value in place.
     */
    public static PackageInfo packageInfo;
    public Context context;
    public final Board initialPosition;
    public final Board currentPosition;
    /**
     * Scratch fields that appendMoves overwrites for every move; after buildKifu they hold the
     * last move written.
     */
    public String moveText;
    public String timeText;

    /**
     * Saves game information to in-memory data structure. These data can subsequently be
     * written to a file using a saveToXxx method.
     */
    public KifuWriter(Context context, Kifu p_kifu, Board initialPosition, Board currentPosition) {

        this.context = context;
        this.initialPosition = initialPosition;
        this.currentPosition = currentPosition;

        kifu = p_kifu;
        // The field ends up holding the application context rather than the one passed in, and
        // both save methods use it.
        this.context = context.getApplicationContext();
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes every line of a comment with "*", so "a\nb" gives "*a\n*b\n". split drops trailing
     * empty lines, while an empty comment still yields a single "*" line.
     */
    public static void appendLines(final StringBuffer buf, final String cm) {
        String[] lines = cm.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String cmt = lines[i];
            buf.append("*");
            buf.append(cmt);
            buf.append("\n");
        }
    }

    /**
     * Add description of retained pieces ("Mochigoma") to the buffer.
     *
     * @param buf        The output.
     * @param position   The position from which to get the data.
     * @param playerSide Gote = 0; sente = 128.
     */
    public static void appendHand(StringBuffer buf, Board position, int playerSide) {

        int playerIndex = playerSide > 0 ? 1 : 0;
        String prefix;
        int teai = position.teai;
        int[][] hand = position.hands;

        // Even games (teai 0) label the sides 先 and 後, handicap games 上 and 下. Side 0 uses hand
        // row 0 and gets 後 or 上; any positive side uses row 1.
        if (teai == 0) {
            if (playerSide == 0) {
                prefix = "後";
            } else {
                prefix = "先";
            }

        } else {
            if (playerSide == 0) {
                prefix = "上";
            } else {
                prefix = "下";
            }
        }
        buf.append(prefix + "手の持駒：");

        // A zero in slot 0 of the hand row writes なし; otherwise piece kinds are listed from 7 down
        // to 1.
        if (hand[playerIndex][0] == 0) {
            buf.append("なし");
        } else {
            for (int pieceId = 7; pieceId >= 1; pieceId--) {
                int count = hand[playerIndex][pieceId];
                if (count != 0) {
                    buf.append(Kifu.pieceNames[pieceId]);
                    // A count of 1 writes only the piece name, and 2 to 9 add the numeral at that
                    // index. 10 adds 十, and above 10 adds 十 plus the remainder, so 12 gives 十
                    // followed by kanjiNumerals[2]. Each entry ends with a full-width space.
                    if (count > 1) {
                        String[] knums = Kifu.kanjiNumerals;
                        if (count >= 10) {
                            buf.append("十");
                            if (count > 10) {
                                count -= 10;
                                buf.append(knums[count]);
                            }
                        } else {
                            buf.append(knums[count]);
                        }
                    }
                    buf.append("　");
                }
            }
        }

        buf.append("\n");
    }

    /**
     * Renders the kifu data into text.
     *
     * @return The kifu text.
     */
    public StringBuffer buildKifu() {
        StringBuffer buf = new StringBuffer();

        buf.append("# 将棋連盟ライブ中継 for Android V");
        buf.append(packageInfo.versionName);
        buf.append(" 棋譜ファイル\n");
        if (kifu.startDateTime != null) {
            buf.append("開始日時：" + kifu.startDateTime + "\n");
        }
        if (kifu.endDateTime != null) {
            buf.append("終了日時：" + kifu.endDateTime + "\n");
        }
        if (kifu.kisen != null) {
            buf.append("棋戦：" + kifu.kisen + "\n");
        }
        // Optional header lines are skipped when null, or when the time limit is 0; the
        // consumed-time line is always written.
        if (kifu.timeLimit != 0) {
            buf.append("持ち時間：" + kifu.timeLimit + "分\n");
        }
        if (kifu.place != null) {
            buf.append("場所：" + kifu.place + "\n");
        }
        buf.append("消費時間：" + kifu.totalMoves + "," + kifu.senteTimeUsed + "," + kifu.goteTimeUsed + "\n");

        String handicapName = handicapNames[initialPosition.teai];
        buf.append("手合割：" + handicapName + "\n");

        // ### 駒落ちの盤面作成

        if (kifu.handicapB > 0) {
            // The diagram is drawn from currentPosition, not initialPosition, and only when
            // handicapB is positive.
            Board bd = currentPosition;
            StringBuilder builder = new StringBuilder("save_start_bd teai=");
            androidx.activity.b_2.w(builder.append(bd.teai).append(" teban="), bd.sideToMove, "Kakinoki");
            appendHand(buf, bd, 0);

            // 盤面 9
            buf.append("  ９ ８ ７ ６ ５ ４ ３ ２ １\n");
            buf.append("+---------------------------+\n");

            for (int iy = 1; iy <= 9; iy++) {        // Y
                buf.append("|");
                for (int ix = 9; ix >= 1; ix--) {    // X  右から左へ

                    // Squares are addressed as file*10+rank, with files 9 to 1 across each row and
                    // ranks 1 to 9 down the rows; file 7, rank 3 is index 73.
                    int idx = ix * 10 + iy;
                    short x = bd.squares[idx];
                    String pieceName;

                    if (x == 0) {
                        buf.append(" ・");

                    } else {
                        // 先手の駒は " "、後手の駒は "v" を前置する
                        if ((x & 0x80) > 0) {
                            buf.append(" ");
                        } else {
                            buf.append("v");
                        }
                        int p = x & 0xf;    // 駒の種類
                        pieceName = Kifu.pieceNames[p];
                        buf.append(pieceName);
                    }
                }
                buf.append("|" + Kifu.kanjiNumerals[iy] + "\n");           // 盤面１　～　９
            }
            buf.append("+---------------------------+\n");

            appendHand(buf, bd, 128);

            // Only two cases write a line: sideToMove 128 in a handicap game gives 下手番, and any
            // other side in an even game gives 後手番.
            if (bd.sideToMove == 128) {
                if (bd.teai > 0)
                    buf.append("下手番\n");
            } else {
                if (bd.teai == 0)
                    buf.append("後手番\n");
            }
        }

        if (kifu.senteName != null) {
            // In a handicap game names are labelled 下手 and 上手 instead of 先手 and 後手, and the short
            // names below follow the same rule.
            if (initialPosition.teai > 0) {
                buf.append("下手：" + kifu.senteName + "\n");
            } else {
                buf.append("先手：" + kifu.senteName + "\n");
            }
        }
        if (kifu.goteName != null) {
            if (initialPosition.teai > 0) {
                buf.append("上手：" + kifu.goteName + "\n");
            } else {
                buf.append("後手：" + kifu.goteName + "\n");
            }
        }
        if (kifu.senteShortName != null) {
            if (initialPosition.teai > 0) {
                buf.append("下手短縮名：" + kifu.senteShortName + "\n");
            } else {
                buf.append("先手短縮名：" + kifu.senteShortName + "\n");
            }
        }
        if (kifu.goteShortName != null) {
            if (initialPosition.teai > 0) {
                buf.append("上手短縮名：" + kifu.goteShortName + "\n");
            } else {
                buf.append("後手短縮名：" + kifu.goteShortName + "\n");
            }
        }

        if (kifu.sidesUndecided) {
            buf.append("先後未定\n");
        }

        buf.append("手数----指手---------消費時間--\n");

        // ### 開始局面の棋譜コメント
        String cmt = kifu.getComment(0);
        // The comment at index 0 belongs to the start position and is written before move 1.
        if (cmt != null) {
            appendLines(buf, cmt);
        }

        // Moves start at the node after the root, numbered 1; a game with no moves ends after the
        // table header.
        KifuNode movePtr = kifu.rootNode.next;
        if (movePtr != null) {
            appendMoves(buf, movePtr, (short) 1);   // 指手を再帰的に追加
        }

        return buf;
    }

    /**
     * 指手の消費時間と累計の消費時間を書式化する。
     *
     * @param move 指手
     */
    public String formatClock(KifuNode move) {

        // The per-move time is in seconds, shown as minutes:seconds; 125 gives " 2:05", and a null
        // move shows " 0:00".
        short time1 = (move == null) ? 0 : move.time;

        String formatted = String.format(Locale.US, "%2d:%02d",
                time1 / 60, time1 % 60);

        // The running total from sumSideTimes is split into hours, minutes and seconds; 3725 gives
        // 01:02:05.
        long time2 = kifu.sumSideTimes(move);
        short hh = (short) (time2 / 3600);
        short mm = (short) ((time2 % 3600) / 60);
        short ss = (short) ((time2 % 3600) % 60);

        return StringUtils.joinWith(formatted, "/", String.format(Locale.US, "%02d:%02d:%02d", hh, mm, ss));
    }

    /**
     * Save kifu data to specified file.
     *
     * @param fileName target file, relative to the app's internal storage. This will be overwritten if it already exists.
     */
    public void saveToFile(String fileName) {
        try {
            StringBuffer buf = buildKifu();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = buf.toString().getBytes();
            OutputStream fos = null;
            try {
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                fos.write(bytes, 0, bytes.length);
                fos.close();

            } catch (Exception e) {
                androidx.activity.b_2.s(e, "data_to_file ", "Kakinoki");
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e1) {
                        androidx.activity.b_2.s(e1, "data_to_file ", "Kakinoki");
                    }
                }
                // Rethrown after closing so the outer handler logs it; the caller sees no
                // exception either way.
                throw e;
            }
        } catch (Exception e) {
            MiscUtils.logError(e, "*** save ", "Kakinoki");
        }
    }

    /**
     * Save kifu data to file in application's cache
     *
     * @param filename target file, relative to the app's cache directory. This will be overwritten if it already exists.
     */
    public void saveToCache(String filename) {
        String path = context.getCacheDir().getAbsolutePath() + "/" + filename;
        androidx.activity.b_2.u("# saveCache ", path, "Kakinoki");
        try {
            StringBuffer buf = buildKifu();
            // try-with-resources closes the writer even when the write fails; any error is only
            // logged.
            try (Writer writer = new FileWriter(path)) {
                writer.write(buf.toString());
            }
        } catch (Exception e) {
            MiscUtils.logError(e, "*** saveCache ", "Kakinoki");
        }
    }

    /**
     * With each recursion, add the next move to buf.
     *
     * @param buf      Buffer that collects the kifu text data, will be returned when finished.
     * @param movePtr  First move to be added.
     * @param moveNumr The next move's number in the game.
     */
    public void appendMoves(StringBuffer buf, KifuNode movePtr, short moveNumr) {
        short mvNum = moveNumr;
        Kifu kifuRef = kifu;
        KifuNode ptr = movePtr;

        moveText = kifuRef.formatMove(ptr);    // 指手
        timeText = formatClock(ptr);    // 消費時間

        // n手目の着手
        buf.append(String.format(Locale.JAPAN, "%4d %s (%s)\n",
                mvNum, moveText, timeText));

        // 指手にコメントがあれば
        String cmt = ptr.comment;
        if (cmt != null) {
            appendLines(buf, cmt);
        }

        // Follows a straight run by iteration rather than recursion, stopping at the first node
        // that has a branch or at the end. Recursion depth therefore grows with the number of
        // branch points, not moves.
        for (; ; ) {

            // 分岐があればここで止める
            if (ptr.branch != null)
                break;

            KifuNode next = ptr.next;
            if (next == null)
                break;
            ptr = next;

            mvNum = (short) (mvNum + 1);
            moveText = kifuRef.formatMove(ptr);    // 指手
            timeText = formatClock(ptr);    // 消費時間

            // n手目の着手
            buf.append(String.format(Locale.JAPAN, "%4d %s (%s)\n",
                    mvNum, moveText, timeText));

            // 指手にコメントがあれば
            cmt = ptr.comment;
            if (cmt != null) {
                appendLines(buf, cmt);
            }
        }

        // The rest of the main line after the branch point, including its own variations, is
        // written before this point's variation.
        KifuNode branchMove = ptr.next;
        if (branchMove != null) {
            appendMoves(buf, branchMove, (short) (mvNum + 1));    // 指手を再帰的に追加　本譜の次手
        }
        branchMove = ptr.branch;
        if (branchMove == null) {
            return;
        }

        // The branch is an alternative to move mvNum, so the header and the recursion reuse that
        // number. A branch at move 5 writes "変化：5手" and numbers its first move 5.
        buf.append(String.format(Locale.JAPAN, "\n変化：%d手\n", mvNum));

        appendMoves(buf, branchMove, mvNum); // 指手を再帰的に追加　変化の先手
    }
}
