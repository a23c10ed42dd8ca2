/*
 * Records a shogi game as a tree of moves held in a fixed pool of 800 KifuNode objects. Each
 * node's next link points to the move at the following ply and its branch link to an alternative
 * move at the same ply, with nodes[0] as the start position. storeMove checks a CounterRecord
 * against a Board, reuses or allocates a node under currentNode, moves the cursor there and
 * computes the position-relation code used to tell identical pieces apart; advance, getNode and
 * getParent walk the same links, and the formatters turn a node back into Japanese move text. A
 * node whose from and to are both 0 counts as free, which is how reset, clearTree and allocateNode
 * share the pool. Destinations 11 to 99 are squares written as file times ten plus rank, with 0x80
 * as the promotion flag, while values up to 10 are ending codes such as 0 (投了) and 1 (中断); getNode
 * assumes moveNumber equals currentNode's ply, and storeMove and advance move the cursor without
 * changing moveNumber.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;

import util.DebugLog;

import java.io.Serializable;
import java.util.Locale;

/**
 * 柿の木（棋譜）管理クラス
 */

public final class Kifu implements Serializable {

    /** 全角数字（0-9）+「10」「11」「12」「13」 */
    public static final String[] fullWidthDigits = {
        "０", "１", "２", "３", "４", "５", "６", "７", "８", "９",
        "10", "11", "12", "13"
    };

    /** 漢数字 */
    public static final String[] kanjiNumerals = {
        "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
    };

    /** 駒名（駒種の下位4ビットで引く） */
    public static final String[] pieceNames = {
        "　", "歩", "香", "桂", "銀", "金", "角", "飛",
        "玉", "と", "杏", "圭", "全", "金", "馬", "龍"
    };

    public String startDateTime;
    public String endDateTime;
    public String kisen;
    public String place;
    public String senkei;
    public int strategy;
    public int timeLimit;
    public int handicapB;
    public int senteTimeUsed;
    public String openingCode;
    public String openingName;
    public int goteTimeUsed;
    public String senteScore;
    public String goteScore;
    public String senteName = "";
    public String goteName = "";
    public String senteBareName = "";
    public String goteBareName = "";
    public String senteRank = "";
    public String goteRank = "";
    public String senteTitle = "";
    public String goteTitle = "";
    public String senteShortName = "";
    public String goteShortName = "";

    /** 柿の木データ保存用ノード配列 (800) */
    public final KifuNode[] nodes = new KifuNode[800];

    /** ルートノードへの参照 */
    public KifuNode rootNode;
    /** 現在の手順ノード */
    public KifuNode currentNode;

    /** 現在の手数 */
    public int moveNumber;
    public int totalMoves;
    public boolean sidesUndecided = false;
    /** 名人戦棋譜の対局ID（「対局ID：」）とタブレット版の対局ID（「タブレットID：」） */
    public int mobileGameId;
    public int tabletId;

    /** 指し手の位置関係（右・左・上・引・寄等）判定用の方向テーブル */
    public final byte[][] directionTable = {
            { -12, -11, -10, -9, -1, 1, 8, 9, 10, 11 },
            { 0 },
            { -11, -1, 9, 0 },
            { -11, -1, 9, 0 },
            { 11, 1, -9, 0 },
            { -1, 0 },
            { -10, 10, 0 },
            { 8, 9, 10, 11, -1, 1, 0 },
            { -9, -10, -11, -12, -1, 1, 0 },
            { 11, 0 },
            { 10, 0 },
            { 9, 0 },
            { -9, 0 },
            { -10, 0 },
            { -11, 0 }
    };

    /** findSquares で見つかった1個目のマス */
    public int firstFoundSquare;
    /** findSquares で見つかった2個目のマス */
    public int secondFoundSquare;

    /*****************************************************************************************************************/

    /**** 柿の木（棋譜）クラス領域初期化処理 ****/

    public Kifu() {
        // 柿の木保存配列初期化（800）
        for (int i=0; i<800; i++) {
            // Every node object is created once here; later clears only reset fields, so the pool
            // is never reallocated.
            nodes[i] = new KifuNode();
        }
        // reset marks every node free and puts the cursor on nodes[0] at move 0.
        reset();
    }

    /**
     * 2マス間の方向を求める
     *
     * @param from 判断元座標
     * @param to   判断先座標（成りフラグは無視する）
     * @return     座標差分による方向値 直線・斜めにない場合は100
     */
    public static int directionBetween(int from, int to) {
        int vec;    // 座標差分
        // The promotion flag is stripped so a raw destination can be passed; a value above 99 is
        // only logged and the classification still runs.
        to = to & 0x007f;
        if (to > 99) {
            DebugLog.log("*** caldir error t=", to, "Kakinoki");
        }
        vec = to - from;    // 座標差分
        // Knight offsets are ±8 or ±12, one file and two ranks. 12 is tested first because it can
        // never occur within one file, while 8 is tested after the same-file check so that, for
        // example, 11 to 19 (same file, eight ranks apart) gives 1 rather than 8.
        if (Math.abs(vec) == 12 ) {
            return vec;           // 桂利き
        } else if (from/10 == to/10) {
            return vec >0 ? 1 : -1;   // 同じ筋
        } else if (Math.abs(vec) == 8) {
            return vec;           // 桂利き
        } else if (from%10 == to%10) {
            return vec > 0 ? 10 : -10;   // 同じ段
        } else if (from/10 + from%10 == to/10 + to%10) {
            return vec > 0 ? 9 : -9; // 斜め
        } else if (from/10 - from%10 == to/10 - to%10) {
            return vec > 0 ? 11 : -11;// 斜め
        } else {
            return 100;   // 該当なし
        }
    }

    /*********************** 柿の木（棋譜）初期化処理まわり **********************/

    /**
     * 柿の木（棋譜）のクリア処理
     * @param kp      クリアを開始するノード
     */
    public static void clearTree(KifuNode kp) {
        // Clears depth-first, taking the whole following line and every later sibling in the
        // branch chain before this node, so one call frees kp's entire subtree. Recursion depth
        // grows with the length of the line.
        if (kp == null) return;
        Log.d("Kakinoki", "### clear_kifu_kp ");
        // 次手あり
        if (kp.next != null) {
            clearTree(kp.next);
            kp.next = null;
        }
        // 枝あり
        if (kp.branch != null) {
            clearTree(kp.branch);
            kp.branch = null;
        }
        // Zeroing from and to is what lets allocateNode hand the node out again; time, flags,
        // promote and extra keep their old values.
        kp.to = 0;
        kp.from = 0;
        kp.comment = null;
        kp.branch = null;
        kp.next = null;
    }

    /**
     *  棋譜ノードから指し手レコードを生成する
     * @param kp 棋譜ノード
     * @return 指し手レコード
     */
    public static CounterRecord toMoveRecord (KifuNode kp) {
        // CounterRecord's four fields carry a move here: left is the origin, top the destination
        // with promotion flag, right the flags and bottom the promote value, matching storeMove,
        // which reads left, top and right.
        CounterRecord rec = new CounterRecord();
        rec.left = kp.from;
        rec.top = kp.to;
        rec.right = kp.flags;
        rec.bottom = kp.promote;
        return rec;
    }

    /*********************** 柿の木（棋譜）まわり ***********************/

    /**
     * 柿の木に指し手を保存
     *
     * @param BS
     *          現在の盤面
     * @param ISM
     *          手番判定に使う盤面
     * @param MR
     *          指し手レコード
     * @param time
     *          消費時間
     * @param add
     *          変化保存／上書き識別
     * @param mode
     *          5の場合は指し手の位置関係を求めない
     * @return  結果コード（0:正常 -1:不正な指し手 -2:ノード確保失敗）
     */
    public final int storeMove(Board BS, Board ISM, CounterRecord MR, int time, boolean add, int mode) {
        // 不正指し手検出
        short f = MR.left;
        // An origin of 0 is never stored, which keeps every used node distinguishable from a free
        // one whose from and to are both 0.
        if (f == 0) {
            Log.e("Kakinoki", "*** store_kifu f=0 t=" + MR.top + " move_no=" + moveNumber);
            return -1;
        }
        short[] board = BS.squares;
        short t = MR.top;
        // The destination is read before the move is applied; for a board move this value later
        // becomes pk.promote.
        short m = board[t & 0x007f];   // 移動先の駒
        // 打ちの場合
        if (f > 99) {
            // Origins above 99 are drops: the target must be empty and the promotion bit must be
            // clear.
            if (m != 0) {
                Log.e("Kakinoki", "*** store_kifu 駒に打つ f=" + MR.left + " t=" + MR.top + " move_no=" + moveNumber);
                return -1;
            }
            // 打って成るは不正
            if ((t & 0x0080) != 0) {
                Log.e("Kakinoki", "*** store_kifu 打って成る f=" + MR.left + " t=" + MR.top + " move_no=" + moveNumber);
                return -1;
            }
        } else if (t > 10 && m != 0 && ((board[f] & 0x0080) == (m & 0x0080))) {
            // 自分の駒を取る場合
            Log.e("Kakinoki", "*** 自分の駒を取る kt=" + m + " t=" + MR.top + " f=" + MR.left);
            return -1;
        }
        // The time is narrowed to a short, so values beyond 32767 wrap.
        short shortTime = (short) time;

        // 棋譜の先頭で中断の場合は保存しない
        if (moveNumber == 0 && t == 1) {
            return 0;
        }

        // 現在柿の木ＰＴＲの確認
        if (currentNode == null) return -2;

        // 置換え・追加位置の確認
        KifuNode pk = currentNode.next;   // 次の柿の木ポイント
        // No node after the cursor means this ply is new, so a node is taken from the pool and
        // becomes the main continuation.
        if (pk == null) {             // 次の手がなければ新規追加
            pk = allocateNode();
            if (pk == null) {
                return -2;            // 柿の木の追加に失敗
            }
            currentNode.next = pk;           // コネクト
        } else {
            short nextTo = pk.to;
            // 次が中断、または共に終局手の場合はそのまま置き換える
            if (nextTo != 1 && (nextTo >= 11 || t >= 11)) {
                if (pk.from != f || nextTo != t) {
                    // An incoming interruption that differs from the existing continuation is
                    // dropped rather than added as a variation.
                    if (t == 1) {
                        return 0;
                    }
                    // 各枝の中から手を探し、なければ枝を追加
                    KifuNode branch;
                    // Walks the sibling chain: a sibling with the same from and to is reused and
                    // overwritten below, otherwise a fresh node is linked at the tail. pk trails
                    // one node behind so the tail's branch link can be set.
                    while (true) {
                        branch = pk.branch;
                        if (branch == null) {
                            branch = allocateNode();
                            if (branch == null) {
                                return -2;
                            }
                            pk.branch = branch;           // コネクト
                            break;
                        }
                        if (branch.from == f && branch.to == t) {
                            break;
                        }
                        pk = branch;
                    }
                    pk = branch;
                } else if (add) {
                    // フラグがオンの時は新規保存せず、ヘッドを移動するだけ
                    androidx.activity.b_2.w(new StringBuilder("### 変化なら同じ手は書き換えない "),
                            moveNumber, "Kakinoki");
                    // If the same move is already the continuation and add is set, nothing is
                    // rewritten and only the cursor moves; with add false the same node is
                    // overwritten below.
                    currentNode = pk;
                    return 0;
                }
            }
        }
        //---------------------------
        // 実際の設定値を格納
        pk.from = f;
        pk.to = t;
        // For a board move, flags come from the record and promote keeps what stood on the
        // destination square before the move, 0 when empty.
        if (t > 10) {
            pk.flags = MR.right;
            pk.promote = board[t & 0x007f];
            currentNode = pk;       // 現在位置を移す
        } else {
            pk.promote = 0;
            // 終局手の手番（0:先手 128:後手）
            if (ISM.sideToMove != 0) {
                if (moveNumber % 2 != 0) {
                    MR.right = 0;
                } else {
                    MR.right = 128;
                }
            } else {
                if (moveNumber % 2 != 0) {
                    MR.right = 128;
                } else {
                    MR.right = 0;
                }
            }
            pk.flags = MR.right;
            currentNode = pk;       // 現在位置を移す
        }

        // 指し手の位置関係（右・左・上・引・寄・直等）を求める
        if (mode != 5) {
            int[] k1 = new int[20];        // 同じ駒種で移動先に利く駒のマス
            short rf = MR.left;           // 移動元
            short piece = BS.pieceAt(rf);      // 動かす駒
            // ag is 1 for pieces whose low three bits are 6 or 7, i.e. kinds 6, 7, 14 and 15 (角,
            // 飛, 馬, 龍 in pieceNames), and it changes which modifier rows are tried.
            int ag = (piece & 7) != 7 && (piece & 7) != 6 ? 0 : 1;
            int move_colr = piece & 0x0080;       // 動かす駒の先後
            short hi = MR.top;
            int ht = hi & 0x007f;     // 移動先マス
            int k;
            // Bit 0x40 marks a move that Board.canPromote allows to promote but whose destination
            // lacks the promotion flag; formatMoveDetail prints it as 不成.
            if (Board.canPromote(rf, ht, piece) != 0 && (hi & 0x0080) == 0) {
                k = 64;             // 不成マーク
            } else {
                k = 0;
            }
            int mx = ht / 10;
            int my = ht % 10;
            int wrp;       // 歩が移動先に利くマス
            // A same-side pawn can reach ht only from ht+1 when the colour bit is set, and only
            // from ht-1 otherwise.
            if (move_colr != 0) {
                wrp = ht + 1;
            } else {
                wrp = ht - 1;
            }

            // Collects into k1[1..] the squares of same-side board pieces, other than one on ht,
            // that can move to ht. The moving piece itself is normally included because the board
            // still shows it on rf. Cheap per-kind filters run first; pawns, knights and 馬 or 龍
            // adjacent to ht are accepted on geometry alone, and the rest are confirmed by
            // stepping along Board.directionVectors.
            int sts = 0;
            search:
            for (int i = 1; i <= 40; i++) {     // 駒を全て検索
                short sq = BS.piecePositions[i];
                // 0 and values above 99 are not board squares and are skipped.
                if (sq != 0 && sq != ht && sq <= 99) { // 盤上の駒
                    short att = board[sq];
                    if ((att & 0x0080) == move_colr) {   // 先後が同じか
                        int kind = att & 0x000f;
                        int col = sq / 10;
                        int row = sq % 10;
                        int dx = col - mx;
                        int adx = Math.abs(dx);
                        if (kind == 1) {             // 歩
                            if (sq == wrp) {
                                k1[++sts] = sq;
                            }
                        } else {
                            if (kind == 2) {             // 香
                                // A lance must be on the same file and on the side it moves from:
                                // a larger rank number than my when the colour bit is set, a
                                // smaller one otherwise.
                                if (col != mx || (move_colr != 0 ? row <= my : row >= my)) {
                                    continue;
                                }
                            } else if (kind == 7) {
                                if (col != mx && row != my) {
                                    continue;
                                }
                            } else if (kind == 15) {
                                if (adx <= 1 && Math.abs(row - my) <= 1) {
                                    k1[++sts] = sq;     // 1マス以内
                                    continue;
                                }
                                if (col != mx && row != my) {
                                    continue;
                                }
                            } else if (kind == 6) {
                                // A bishop must share a diagonal with ht, meaning the file
                                // difference equals the rank difference in absolute value.
                                if (dx != row - my && dx != my - row) {
                                    continue;
                                }
                            } else if (kind == 14) {
                                if (adx <= 1 && Math.abs(row - my) <= 1) {
                                    k1[++sts] = sq;     // 1マス以内
                                    continue;
                                }
                                if (dx != row - my && dx != my - row) {
                                    continue;
                                }
                            } else {
                                if (kind == 3) {                      // 桂の場合
                                    // A knight qualifies when it is one file and two ranks away on
                                    // its own side; since it jumps, no step check follows.
                                    if (adx != 1 || (move_colr != 0 ? row - my != 2 : my - row != 2)) {
                                        continue;
                                    }
                                    k1[++sts] = sq;
                                    continue;
                                }
                                // All remaining kinds reach at most one square, so only neighbours
                                // of ht go on to the step check.
                                if (adx > 1 || Math.abs(row - my) > 1) {
                                    continue;
                                }
                            }
                            // 実際に移動先へ利くか調べる
                            if (sq <= 99) {
                                short sp = board[sq];
                                int colr = sp & 0x0080;
                                int type = sp & 0x000f;
                                int dirs = Board.directionCounts[type];
                                // Each step is negated for the colour-bit side. A direction marked
                                // as sliding in vectors[1] continues over empty squares until it
                                // leaves 11 to 99, hits ht or meets an occupied square.
                                for (int d = 0; d < dirs; d++) {
                                    int[][] vectors = Board.directionVectors[type];
                                    int step = vectors[0][d];
                                    if (colr != 0) {
                                        step = -step;
                                    }
                                    int ps = sq + step;
                                    boolean reach = ps == ht;
                                    if (!reach && vectors[1][d] != 0 && board[ps] == 0) {
                                        // 走り駒は空きマスをたどる
                                        do {
                                            ps += step;
                                            if (ps > 99 || ps < 11) {
                                                break;
                                            }
                                            if (ps == ht) {
                                                reach = true;
                                                break;
                                            }
                                        } while (board[ps] == 0);
                                    }
                                    if (reach) {
                                        k1[++sts] = sq;
                                        // Collection stops after ten confirmed pieces.
                                        if (sts >= 10) {
                                            break search;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // k1[0] keeps the count so the uniqueness test below can loop over the candidates.
            k1[0] = sts;
            // With the promotion flag set, the comparison value keeps only the colour bit and the
            // low three bits of the moving piece; another square must hold exactly this value to
            // count as the same piece.
            int target = (0x0080 & hi) != 0 ? piece & 0x87 : (int) piece;
            int for_p = 1;
            // Only the first other same piece that reaches ht starts the modifier search. If there
            // is none, bit 1 is set, which selects an empty modifier in formatMoveDetail; for a
            // drop (rf above 99) with such a piece present, k gets no modifier bits.
            while (true) {
                if (for_p > sts) {
                    // 他に同じ駒がない
                    k = k | 1;
                    break;
                }
                int other = k1[for_p];
                if (other == rf || board[other] != target) {
                    for_p++;
                    continue;
                }
                if (rf <= 99) {
                    int moveDir = directionBetween(rf, ht);
                    // n walks the rows of directionTable, which double as indexes of
                    // formatMoveDetail's modifier names (3 上, 4 引, 5 直, 6 寄, 7 右, 8 左, 9 to 14
                    // combined). Each row used here lists direction values ended by 0, written for
                    // the colour-bit side and negated for the other side.
                    int n = 2;
                    while (true) {
                        short from2 = MR.left;
                        short piece2 = BS.pieceAt(from2);
                        int kind2 = piece2 & 0x000f;
                        byte[][] table = directionTable;
                        found: {
                            // 馬・龍が2枚で筋が異なる場合は右・左で区別する
                            if (from2 != 0 && (kind2 == 15 || kind2 == 14)) {
                                findSquares(BS, piece2);
                                int first = firstFoundSquare;
                                int firstCol = first / 10;
                                int second = secondFoundSquare;
                                int secondCol = second / 10;
                                // Two such pieces must be on different files and both on the same
                                // side of the destination rank. 右 (7) or 左 (8) is then chosen by
                                // comparing the mover's file with the other's, with the comparison
                                // reversed for the colour-bit side.
                                if (second > 0 && firstCol != secondCol) {
                                    int toRow = (MR.top & 0x007f) % 10;
                                    int firstRow = first % 10;
                                    int secondRow = second % 10;
                                    if (firstRow > toRow && secondRow > toRow || firstRow < toRow && secondRow < toRow) {
                                        int fromCol = from2 / 10;
                                        if ((piece2 & 0x80) != 0
                                                ? (from2 == first ? fromCol <= secondCol : fromCol <= firstCol)
                                                : (from2 == first ? fromCol > secondCol : fromCol > firstCol)) {
                                            n = 7;
                                            break found;
                                        }
                                        n = 8;
                                        break found;
                                    }
                                }
                            }
                            scan:
                            while (true) {
                                // Rows run up to 14; going past that sets n to 0, meaning no
                                // modifier, and k stays as it is.
                                if (n > 14) {
                                    n = 0;
                                    break;
                                }
                                // Row 2 is never tried, and row 5 (直) is skipped for the
                                // long-range pieces flagged by ag.
                                if (n != 2 && (ag == 0 || n != 5)) {
                                    for (int j = 0; j < 10; j++) {
                                        int gt = table[n][j];
                                        // For other pieces the -1 entry ends rows 7 and 8 early,
                                        // so 右 and 左 only match the directions listed before it.
                                        if (gt == 0 || ag == 0 && (n == 7 || n == 8) && gt == -1) {
                                            break;
                                        }
                                        if (move_colr == 0) {
                                            gt = -gt;
                                        }
                                        if (gt == moveDir) {
                                            // A match is taken as is, except for 馬 or 龍 on rows 9,
                                            // 11, 12 or 14. There, when findSquares' two squares
                                            // share a rank, 右引 or 右上 collapses to 右 (7) and 左引 or
                                            // 左上 to 左 (8).
                                            if ((kind2 != 15 && kind2 != 14)
                                                    || (n != 9 && n != 11 && n != 12 && n != 14)) {
                                                break scan;
                                            }
                                            findSquares(BS, piece2);
                                            int firstRow = firstFoundSquare % 10;
                                            int second = secondFoundSquare;
                                            int secondRow = second % 10;
                                            if (second > 0 && firstRow == secondRow) {
                                                if (n != 9 && n != 11) {
                                                    if (n == 12 || n == 14) {
                                                        n = 8;
                                                    }
                                                } else {
                                                    n = 7;
                                                }
                                            }
                                            break scan;
                                        }
                                    }
                                }
                                n++;
                            }
                        }
                        if (n == 0) {
                            break;
                        }
                        int kind = piece & 0x000f;
                        int result;
                        // A row is rejected (result 0, try the next n) when another same piece's
                        // own direction to ht also appears in it, because the modifier would not
                        // tell them apart; 馬 or 龍 given 右 or 左 on different files skip this test.
                        decided: {
                            unique: {
                                if ((kind == 15 || kind == 14) && (n == 7 || n == 8)) {
                                    findSquares(BS, piece);
                                    int firstCol = firstFoundSquare / 10;
                                    int second = secondFoundSquare;
                                    if (second > 0 && firstCol != second / 10) {
                                        break unique;
                                    }
                                }
                                // 他の同じ駒も同じ表記になる場合はこの表記を使わない
                                int count = k1[0];
                                for (int att = 1; att <= count; att++) {
                                    int sq = k1[att];
                                    if (sq != rf && board[sq] == piece) {
                                        int dir = directionBetween(sq, ht);
                                        for (int q = 0; q < 10; q++) {
                                            int gt = table[n][q];
                                            if (gt == 0 || ag == 0 && (n == 7 || n == 8) && gt == -1) {
                                                break;
                                            }
                                            if (move_colr == 0) {
                                                gt = -gt;
                                            }
                                            if (gt == dir) {
                                                result = 0;
                                                break decided;
                                            }
                                        }
                                    }
                                }
                            }
                            result = n;
                        }
                        // The first row that tells the pieces apart is merged into k, keeping the
                        // 不成 bit.
                        if (result != 0) {
                            k = result | k;
                            break;
                        }
                        n++;
                    }
                }
                // The outer loop ends after the first matching piece; the other candidates only
                // feed the uniqueness test.
                break;
            }

            cnt_modifier:
            {
                // currentNode is pk here, so the code lands on the node just written.
                currentNode.extra = (short) k;   // 位置関係
            }
        }

        // time and added are set even when the position-relation step is skipped.
        pk.time = shortTime;        // 消費時間
        pk.added = add;
        if (MR.top > 10 && f < 11) {
            System.out.println("*** store_kifu error");
        }
        return 0;

    }

    /**
     * コメント追加
     *
     * <p>
     *     指定手数のノードにコメントを1行追加する。
     *     手数のノードがない場合はエラーとする。
     *
     * @param number コメントの対象手数（0：開始局面）
     * @param comment 保存コメント文
     * @return 結果コード（0:正常 -4:ノードなし）
     */
    public final int appendComment(int number, String comment) {
        KifuNode p;     // 柿の木ノード
        int ret = 0;      // 戻り値
        // The do-while(false) serves as a breakable block. A second comment on the same node is
        // joined with a newline, e.g. A then B gives A\nB, and a ply off the cursor's line yields
        // -4.
        do {
            p = getNode(number);
            if (p == null) {
                ret = -4;
                break;
            }
            if (p.comment == null) {  // コメントがない場合はそのままセット
                p.comment = comment;
            } else{
                p.comment = p.comment + "\n" + comment;   // コメントを追加
            }
        } while (false);
        return ret;
    }

    /**
     * 次の手が中断以外の指し手・終局手として存在するかを調べる
     *
     * @return 次の手が通常の指し手、または中断以外の終局手なら true
     */
    public final boolean isGameOver() {
        CounterRecord rec;

        // getNextMove reports from 0 both for an interruption and for no continuation. So the
        // result is true only for a real next move or for a stored ending other than 中断, whose
        // from is nonzero because storeMove rejects origin 0.
        rec = getNextMove();
        if (rec.top >= 11) {
            // 通常の指し手
            return true;
        }
        return rec.top != 1 && rec.left > 0;
    }

    /**
     * 棋譜管理領域（柿の木）を初期化し、現在手数を開始局面とする
     */
    public final void reset() {
        int p1;
        // 柿の木保存配列をクリア
        for (p1=0; p1<800; p1++) {
            nodes[p1].from = 0;
            nodes[p1].to = 0;
            nodes[p1].added = false;
            nodes[p1].comment = null;
            nodes[p1].next = null;
            nodes[p1].branch = null;
        }
        rootNode = nodes[0];
        currentNode = rootNode;
        moveNumber = 0;
    }

    /**
     * 棋譜を指定の指し手で1手進める（本手順・変化のいずれも可）
     *
     * @param MR 進める指し手
     * @return 0:正常 -1:該当手なし
     */
    public final int advance(CounterRecord MR) {
        KifuNode p1;
        if (currentNode == null) {
            System.out.println("*** current_p_susumeru current=NULL");
            return -1;
        }
        // The node after the cursor is the main continuation and its branch chain holds the
        // alternatives. A move matches on both from and to, the latter including the promotion
        // flag, and moveNumber is not changed here.
        p1 = currentNode.next;
        if (p1 == null) {
            System.out.println("*** current_p_susumeru next=NULL");
            return -1;
        }
        // 第一の枝手順の場合
        if (MR.left == p1.from && MR.top == p1.to) {
            currentNode = p1;
            return 0;
        }
        // 第2の枝以降の手順
        p1 = p1.branch;
        while (p1 != null) {
            if (MR.left == p1.from && MR.top == p1.to) {
                currentNode = p1;
                return 0;
            }
            p1 = p1.branch;
        }
        System.out.println("*** current_p_susumeru branch=NULL");
        return -1;
    }

    /**
     * 指定ノードの1手前のノードを取得する。
     *
     * @param p 指定ノード
     * @return 1手前のノード（未検出・開始局面ならnull）
     */
    public final KifuNode getParent(KifuNode p) {
        KifuNode p1;
        // 開始局面では常にnullを返す
        if (p != rootNode && p != null) {
            for (int i = 0; i < 800; i++) {
                p1 = nodes[i];
                if (p1.next == p) {
                    return p1;
                }
                // 枝の場合は枝元の親をたどる
                if (p1.branch == p) {
                    return getParent(p1);
                }
            }
        }
        return null;
    }

    /**
     * 指定手における柿の木に記録されたコメントを取得する
     *
     * @param number 指定手（0:開始局面 1～：実際の手順）
     * @return コメント文字列（なければnull)
     */
    public final String getComment(int number) {

        KifuNode p;

        // null is returned both when the ply is off the cursor's line and when the node has no
        // comment.
        p = getNode(number);
        if (p == null) {
            return null;
        }
        return p.comment;

    }

    /**
     * 現在手から開始局面までの手数と、現在手以降のnextをたどった手数の合計を求める
     *
     * @return 手数の合計
     */
    public final int countBranches() {
        KifuNode p1;
        int bc;

        bc = 0;
        if (currentNode == null) {
            return 0;
        }
        p1 = currentNode;
        // １手ずつ戻す
        do {
            p1 = getParent(p1);
            if (p1 == null) break;
            bc++;
        } while (true);
        p1 = currentNode;
        // Every following node along next is then added, endings included, so the result is the
        // length of the line through the cursor.
        do {
            p1 = p1.next;
            if (p1 == null) break;
            bc++;
        } while (true);
        return  bc;
    }

    /**
     * 指定手数に相当する柿の木ノードを取得する。
     *
     * @param number 指定手数（0:開始局面 1:第1手 ...) 負数の場合はnull
     * @return 取得したノード（未検出ならnull）
     */
    public final KifuNode getNode(int number) {
        KifuNode p1;
        int ct;       // 現在の手数（仮想カウンタ）

        if (number < 0) {
            return null;
        }
        if (number == 0) {
            return rootNode;
        }
        // Searches from the cursor rather than the root, so it relies on moveNumber being
        // currentNode's ply. E.g. with moveNumber 5, number 7 follows next twice and number 3
        // takes two getParent steps.
        ct = moveNumber;
        if (number == ct) {
            return currentNode;
        }
        p1 = currentNode;
        if (p1 == null) return null;
        // 柿の木内の該当手を検索
        if (number > ct) {  // 先の手はnextをたどる
            do {
                p1 = p1.next;
                if (p1 == null) {
                    return null;
                }
            } while (number != ++ct);
            return p1;
        }
        // 前の手は親をたどる
        do {
            p1 = getParent(p1);
            if (p1 == null) {
                return null;
            }
        } while (number != --ct);
        return p1;
    }

    /**
     * 盤上で指定の駒があるマスを調べ、最初の2個を firstFoundSquare, secondFoundSquare に設定する。
     * @param BS        盤面
     * @param mpk       駒種
     */
    public final void findSquares(Board BS, int mpk) {
        int ii;

        secondFoundSquare = 0;
        firstFoundSquare = 0;

        // Squares are scanned in ascending order. The first match sets firstFoundSquare and each
        // later match overwrites secondFoundSquare, so with three matches it holds the last one,
        // and 0 there means at most one was found.
        for (ii=11; ii<=99; ii++) {
            if (BS.squares[ii] == mpk) {
                if (firstFoundSquare == 0) {
                    firstFoundSquare = ii;
                } else {
                    secondFoundSquare = ii;
                }
            }
        }
    }

    /*******************************************************************/

    /**
     * 現在の指し手を取得する。現在手が終局手の場合は1手前の指し手を取得する
     *
     * @return 指し手レコード
     */
    public final CounterRecord getPrevMove() {
        CounterRecord rec = new CounterRecord();
        KifuNode p1;

        if (currentNode == null || currentNode == rootNode) {
            rec.left = 0;
            rec.top = 0;
            return rec;
        }

        rec.left = currentNode.from;
        rec.top = currentNode.to;
        // Endings (to below 11) are not moves, so the parent's move is reported instead, or zeros
        // when the parent is the start position.
        if (rec.top < 11) {
            // 戻す手順の所在確認
            p1 = getParent(currentNode);
            if (p1 == null || p1 == rootNode) {
                rec.left = 0;
                rec.top = 0;
            } else {
                rec.left = p1.from;
                rec.top = p1.to;
            }
        }
        return rec;
    }

    /**
     * 柿の木より現在の移動指し手を取得する
     *
     * @return 指し手レコード(現在保存されている指し手）
     */
    public final CounterRecord getCurrentMove() {
        CounterRecord rec = new CounterRecord();
        // The start position has no move, so both fields are 0, the same as for a null cursor.
        if (currentNode == null || currentNode == rootNode) {
            rec.left = 0;
            rec.top = 0;
            return rec;
        }

        rec.left = currentNode.from;
        rec.top = currentNode.to;
        return rec;
    }

    /**
     * 柿の木の未使用ノードを探す（0番はルート用のため除く）
     *
     * @return 未使用のノード（なければnull）
     */
    public final KifuNode allocateNode() {
        int j;

        // Free means from and to both 0, which storeMove never writes for a move. The node is not
        // marked here, so the caller must write from or to before asking again, or it will get the
        // same node.
        for (j = 1; j < 800; j++) {
            if (nodes[j].from == 0 && nodes[j].to == 0) {
                return nodes[j];
            }
        }
        System.out.println("*** get_new_kp error\n");
        return null;
    }

    /**
     * 次の指し手を取得する
     *
     * @return 次の指し手（現在手が中断・投了なら中断、次がなければ0）
     */
    public final CounterRecord getNextMove() {

        CounterRecord nextMove;
        nextMove = new CounterRecord();

        // Once the current move is 投了 or 中断, the next move is reported as an interruption (from 0,
        // to 1) whatever is stored after it.
        if (moveNumber > 0 && getCurrentMove().top <= 1) { // 投了・中断
            nextMove.left = 0;
            nextMove.top = 1;
            return nextMove;
        }
        if (currentNode == null) {
            nextMove.left = 0;
            nextMove.top = 0;
            return nextMove;
        }
        KifuNode nextPointer = currentNode.next;
        if (nextPointer == null) {
            nextMove.left = 0;
            nextMove.top = 0;
            return nextMove;        // 最終手順
        }
        return nextPointer.toMove();
    }

    /**
     * 現在手から開始局面までの手数と、現在手以降の通常の指し手の手数の合計を求める
     *
     * @return 手数の合計
     */
    public final int countMainBranches() {

        KifuNode p1;
        int bc;

        bc = 0;
        if (currentNode == null) {
            return 0;
        }
        p1 = currentNode;
        while (true) {
            p1 = getParent(p1);
            if (p1 == null) {
                break;
            }
            bc++;
        }
        p1 = currentNode;
        while (true) {
            p1 = p1.next;
            // Unlike countBranches, the forward walk stops at the first ending. E.g. the cursor at
            // ply 10 on a line of 40 moves plus 投了 gives 10 + 30 = 40, where countBranches gives
            // 41.
            if (p1 == null || p1.to < 11) {
                break;
            }
            bc++;
        }
        return  bc;
    }

    /**
     * 使用中の通常の指し手のノード数を調べる。
     *
     * @return ノード数
     */
    public final int countNodes() {

        int ptr, bc;

        bc = 0;
        if (rootNode == null) {
            return 0;
        }
        // Counts every used node holding a real move across all branches, leaving out the root at
        // index 0 and endings (to below 11).
        for (ptr = 1; ptr < 800; ptr++) {
            if (nodes[ptr].from > 0 && nodes[ptr].to >= 11) {
                bc++;
            }
        }
        return  bc;
    }

    /**
     * 指定ノードから開始局面まで、1手おきに消費時間を累計する
     * @param setps 累計を始めるノード
     * @return 消費時間の合計
     */
    public final int sumSideTimes(KifuNode setps) {
        KifuNode p;
        int total = 0, depth;

        if (setps == null) {
            return 0;
        }
        p = setps;
        depth = 0;
        // Depth 0 is setps itself, so setps and every second ancestor are added and the root is
        // excluded. Starting at ply 5 sums plies 5, 3 and 1, all moves of one side.
        while (p != null && p != rootNode) {
            if ((depth&1)==0 ) total = total + p.time; // 偶数番目を加算
            p = getParent(p);
            depth++;
        }
        return total;
    }

    /**
     * 消費時間の記録されたノードがあるかを調べる。
     * @return 消費時間あり：true 消費時間なし:false
     */
    public final boolean hasMoveTimes() {

        // Any used node counts, including endings and nodes on side branches.
        for (int i=0; i<800; i++) {
            if ((nodes[i].from != 0 || nodes[i].to != 0) && nodes[i].time > 0)
                return true;

        }
        return false;
    }

    /**
     * 本手順に60の倍数でない消費時間の手があるかを調べる
     *
     * @return 該当する手あり: true  なし: false
     */
    public final boolean hasSecondsInMainLine() {

        // Follows next from the root only, endings included. A time is flagged when it is not a
        // whole multiple of 60, e.g. 120 passes while 75 returns true.
        for (KifuNode p1 = rootNode; p1 != null; p1 = p1.next) {
            if (p1 != rootNode) {
                // 未使用ノードに達した
                if (p1.from == 0 && p1.to == 0) {
                    return false;
                }
                if (p1.time % 60 != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 本手順が中断以外の終局手で終わっているかを調べる
     *
     * @return 中断以外の終局手あり: true  なし: false
     */
    public final boolean endsWithResult() {

        for (KifuNode p1 = rootNode; p1 != null; p1 = p1.next) {
            if (p1 != rootNode) {
                short from = p1.from;
                if (from == 0 && p1.to == 0) {
                    return false;
                }
                // The first ending on the main line decides: 中断 (1) gives false and any other
                // ending code gives true.
                if (from != 0) {
                    short to = p1.to;
                    if (to < 11) {
                        return to != 1;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 柿の木ノードから1手の表示文字列を生成する（12文字に詰める）
     *
     * @param node
     *               表示するノード（前の手と同じマスなら「同」とする）
     * @return 棋譜に表示する文
     */
    public final String formatMove (KifuNode node) {
        short f, t, m, pm;
        String hyoji;
        int to;
        int ttk;        // 駒種
        KifuNode p;

        hyoji = "";
        if (node == null) return "";
        f = node.from;
        t = node.to;            // 移動先
        m = node.flags;
        // The parent's destination decides the 同 form. For the first move the parent is the root,
        // whose to is 0 after reset and so never matches a square.
        p = getParent(node);
        pm = p == null ? 0 : p.to;
        //------- 駒種調べ --------
        ttk = m&0x0f;
        to = t&0x007f;               // 移動先
        if (t == 0) {
            hyoji += "投了";
        } else {
            if (t == 1) {
                hyoji += "中断";
            } else {
                if (t == 3) {    // 3:不戦勝
                    hyoji += "不戦勝";
                }
                else if (t == 4) {// 4:不戦敗
                    hyoji += "不戦敗";
                }
                else if (t == 5) {// 5:持将棋
                    hyoji += "持将棋";
                }
                else if (t == 7) {// 7:千日手
                    hyoji += "千日手";
                }
                else if (t == 9) {// 9:切れ負け
                    hyoji += "切れ負け";
                }
                else if (t == 8) {// 8:宣言勝ち
                    hyoji += "宣言勝ち";
                }
                else if (t == 6) {// 6:反則勝ち
                    hyoji += "反則勝ち";
                }
                else if (t == 2) {// 2:反則負け
                    hyoji += "反則負け";
                } else {
                    // The destination is written as a full-width file digit and a kanji rank, e.g.
                    // 76 becomes ７六.
                    if (to == (pm & 0x007f)) hyoji += "同　";       // 前の手と同じマス
                    else {
                        hyoji = hyoji + fullWidthDigits[to/10];
                        hyoji += kanjiNumerals[to % 10];

                    }
                    //------- 駒種調べ --------
                    if (ttk==10) hyoji += "成香";       // 成香
                    else if (ttk==11) hyoji += "成桂";       // 成桂
                    else if (ttk==12) hyoji += "成銀";       // 成銀
                    else hyoji = hyoji + pieceNames[ttk];

                    // 移動元の座標を付ける
                    if (f < 100 && f != 0) {
                        // 移動先成り
                        if ((t&0x80) != 0) {
                            hyoji += "成";
                        }
                        // A board move appends 成 when promoted and then the origin in half-width
                        // digits, e.g. 77 gives (77); drops and origin 0 get 打 instead.
                        hyoji += String.format(Locale.JAPAN,"(%d)", Integer.valueOf(f));
                    } else {
                        hyoji += "打";
                    }
                }
            }
        }

        hyoji = "" + (hyoji.startsWith("同")&&hyoji.length()>=4 ? "同"+hyoji.substring(2)
                : hyoji);
        for (int i=hyoji.length(); i<12; i++) hyoji +="　";
        return  hyoji;
    }


    /**
     * 指定手数の指し手を表示文字列に変換する（「同」の前にもマスを表記する）
     *
     * @param markStyle 手番記号の種類（formatMoveDetail の idx）
     * @param moveNo 手数
     * @param SIZE   表示幅（全角スペースで詰める）
     * @return 指定された棋譜の要素（1手）を文字列変換した結果
     */
    public final String getMoveString(int markStyle, int moveNo, int SIZE) {

        KifuNode p;

        // getNode resolves moveNo relative to the cursor, so plies off the current line give an
        // empty string.
        p = getNode(moveNo);
        if (p == null) {
            Log.d("Kakinoki", "*** mov_strm kp == null");
            return "";
        }
        // Mode 2 is always used here, and markStyle is passed through as the side-mark style.
        return formatMoveDetail(2, markStyle, p, SIZE);

    }

    /**
     * 各手の表記を生成して文字列として返す。
     *
     * @param mode 前の手と同じマスの場合の表記
     *             0:「同　」 2:マスの後に「同」 3:「同」のみ 他:マスのみ
     * @param idx 手番記号 0:なし 1:▲△ 2:▲▽ 3以上:☗☖
     * @param node 表示するノード
     * @param SIZE 表示幅（全角スペースで詰める）
     * @return  棋譜の各手の表記
     */
    public final String formatMoveDetail(int mode, int idx, KifuNode node, int SIZE) {
        int f, t, m, pm;
        String hyoji;
        // Xtbl is indexed by the low six bits of the node's extra as built in storeMove; entries 0
        // and 1 are empty, 1 being the code for no other same piece.
        final String[] Xtbl =
                {"","", "行","上","引","直","寄","右","左","右引","右寄","右上",
                        "左引","左寄","左上"};
        String KM;         // 手番記号
        int sen;        // 先後
        int k;
        int ttk;        // 駒種
        int to;
        KifuNode p;

        f = node.from;
        t = node.to;
        k = node.flags;
        m = node.extra;
        p = getParent(node);
        pm = p == null ? 0 : p.to;
        // The side mark depends only on flag bit 0x80: when set it is ▲ or ☗, when clear △, ▽ or ☖
        // depending on idx.
        sen = (k&0x0080) != 0 ? 1 : 0;
        //------- 先後、駒種調べ --------
        KM = idx==0 ? "" : ( idx<=2 ? (sen != 0 ? "▲":(idx==1? "△" : "▽"))
                : (sen != 0 ? "☗" : "☖"));
        ttk = k&0x0f;
        to = t&0x007f;               // 移動先
        hyoji = "";
        if (t == 0) {
            hyoji += "投了";
        } else {
            if (t == 1) {
                hyoji += "中断";
            } else {
                if (t == 3) {    // 3:不戦勝
                    hyoji += "不戦勝";
                }
                else if (t == 4) {// 4:不戦敗
                    hyoji += "不戦敗";
                }
                else if (t == 5) {// 5:持将棋
                    hyoji += "持将棋";
                }
                else if (t == 7) {// 7:千日手
                    hyoji += "千日手";
                } else if (t == 9) {// 9:切れ負け
                    hyoji += "切れ負け";
                } else if (t == 8) {// 8:宣言勝ち
                    hyoji += "宣言勝ち";
                } else if (t == 6) {// 6:反則勝ち
                    hyoji += "反則勝ち";
                } else if (t == 2) {// 2:反則負け
                    hyoji += "反則負け";
                } else {
                    if (mode == 0 && to==(pm&0x007f)) hyoji += "同　";           // 前の手と同じマスは「同」
                    else {
                        if (mode==2 && to==(pm&0x007f)) hyoji = "" + fullWidthDigits[to/10] + kanjiNumerals[to%10] + "同";
                        else if (mode==3 && to==(pm&0x007f)) hyoji += "同";
                        else hyoji = "" + fullWidthDigits[to/10] + kanjiNumerals[to%10];
                    }
                    //------- 駒種調べ --------
                    if (ttk==10) hyoji += "成香";
                    else if (ttk==11) hyoji += "成桂";
                    else if (ttk==12) hyoji += "成銀";
                    else hyoji = hyoji + pieceNames[ttk];

                    // Board moves add the modifier, then 成, or 不成 when storeMove set 0x40.
                    if (f < 100 && f != 0) {
                        // 位置関係（右・左・上・引・寄・直等）
                        hyoji += Xtbl[m&0x3f];
                        // 移動先成り
                        if ((t&0x80) != 0) {
                            hyoji += "成";
                        } else {
                            // 成れるのに成らない手
                            if ((m&0x40) != 0) {
                                hyoji += "不成";
                            }
                        }
                    } else {
                        // For a drop, 打 appears only when extra is 0. storeMove sets bit 1 when no
                        // same piece on the board reaches the destination, so, with no other bit
                        // set, 打 shows only where a board move of that piece was also possible.
                        if (m == 0) {
                            hyoji += "打";
                        }
                    }
                }
            }
        }

        hyoji = "" + (hyoji.startsWith("同")&&hyoji.length()>=4 ? "同"+hyoji.substring(2)
                : hyoji);
        // 千日手・持将棋には手番記号を付けない
        if (t != 7 && t != 5) {
            hyoji = KM + hyoji;
        }
        // The side mark counts as one character toward SIZE.
        for (int i=hyoji.length(); i<SIZE; i++) hyoji +="　";
        return  hyoji;
    }

    /**
     * 現在位置を開始局面に戻す
     */
    public final void rewindToStart() {
        // Only the cursor moves; the tree and its comments stay, so advance can replay the game
        // from the start.
        currentNode = rootNode;
        moveNumber = 0;
    }
}
