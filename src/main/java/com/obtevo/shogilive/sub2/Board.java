/*
 * Holds a shogi position as a 128-slot square array indexed file*10+rank, per-side hand counts, a
 * list of where each of the 40 pieces sits, and the side to move. applyMove and undo update
 * squares, hands and piecePositions together through movePiece, but leave the turn alone; nextTurn
 * must be called separately. generateMoves lists a piece's destinations, and isAttacked and
 * hasEscape build on it. checkMove uses both on a scratch copy to flag moves that leave the
 * mover's own king attacked, or a pawn drop that mates. find_diff and compare match two positions
 * square by square, optionally with one board rotated and the sides swapped.
 */
package com.obtevo.shogilive.sub2;

/**
 * 盤面（局面）クラス
 *
 * <p>
 *     マスは 筋*10+段（11～99）。駒は下位4ビットが駒種（1:歩 2:香 3:桂 4:銀 5:金 6:角 7:飛 8:玉、
 *     成駒は+8）、0x80 が先手。駒台から打つ手の移動元は 0x80+駒種（後手）、0x90+駒種（先手）。
 */
public final class Board {

    /** 駒種ごとの利きの方向数 */
    public static final int[] directionCounts = {
        0, 1, 1, 2, 5, 6, 4, 4, 8, 6, 6, 6, 6, 6, 8, 8
    };

    /** 駒種ごとの利きの方向（後手から見た値、先手は符号を反転）[0]:差分 [1]:走り駒なら1 */
    public static final int[][][] directionVectors = {
        { {}, {} },
        { { 1 }, { 0 } },                                           // 歩
        { { 1 }, { 1 } },                                           // 香
        { { 12, -8 }, { 0, 0 } },                                   // 桂
        { { 1, 11, -9, 9, -11 }, { 0, 0, 0, 0, 0 } },               // 銀
        { { 1, 11, -9, 10, -10, -1 }, { 0, 0, 0, 0, 0, 0 } },       // 金
        { { 11, -9, 9, -11 }, { 1, 1, 1, 1 } },                     // 角
        { { 1, -1, 10, -10 }, { 1, 1, 1, 1 } },                     // 飛
        { { 1, 11, -9, 10, -10, -1, 9, -11 }, { 0, 0, 0, 0, 0, 0, 0, 0 } },   // 玉
        { { 1, 11, -9, 10, -10, -1 }, { 0, 0, 0, 0, 0, 0 } },       // と
        { { 1, 11, -9, 10, -10, -1 }, { 0, 0, 0, 0, 0, 0 } },       // 成香
        { { 1, 11, -9, 10, -10, -1 }, { 0, 0, 0, 0, 0, 0 } },       // 成桂
        { { 1, 11, -9, 10, -10, -1 }, { 0, 0, 0, 0, 0, 0 } },       // 成銀
        { { 1, 11, -9, 10, -10, -1 }, { 0, 0, 0, 0, 0, 0 } },
        { { 11, -9, 9, -11, 1, -1, 10, -10 }, { 1, 1, 1, 1, 0, 0, 0, 0 } },   // 馬
        { { 1, -1, 10, -10, 11, -9, 9, -11 }, { 1, 1, 1, 1, 0, 0, 0, 0 } },   // 龍
    };

    /** 平手の初期配置（1段目から9段目、9筋から1筋の順、後手の駒） */
    public static final short[] startRank = { 2, 3, 4, 5, 8, 5, 4, 3, 2 };

    /** 盤面（筋*10+段） */
    public final short[] squares = new short[128];
    /** 持ち駒 [0:後手 1:先手][駒種]、[x][0] は持ち駒の合計 */
    public final int[][] hands = new int[2][8];
    /** 40枚の駒の位置（1～38:玉以外 39:先手玉 40:後手玉、駒台は打つ手の移動元の値） */
    public final short[] piecePositions = new short[41];
    /** 手番（0:後手 128:先手） */
    public int sideToMove;
    /** 手合割（0:平手） */
    public int teai;

    public Board() {
        // A new Board starts from the even-game opening position with sente to move.
        clear();
    }

    /**
     * 平手の開始局面にする
     */
    public final void clear() {
        // Every slot is zeroed, including the unused border indexes and 100..127, so any square
        // not set below reads as empty.
        for (int i = 0; i < squares.length; i++) {
            squares[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            hands[0][i] = 0;
            hands[1][i] = 0;
        }
        // For file x, rank 1 gets gote's back-rank piece startRank[9-x] and rank 9 gets the same
        // kind with 0x80 set; for example, x=5 puts the gote king (8) on 51 and the sente king
        // (0x88) on 59.
        for (int x = 1; x <= 9; x++) {
            squares[x * 10 + 1] = startRank[9 - x];
            squares[x * 10 + 3] = 1;
            squares[x * 10 + 7] = 0x81;
            squares[x * 10 + 9] = (short) (startRank[9 - x] | 0x80);
        }
        // Gote's rook goes on 82 and its bishop on 22; sente's bishop goes on 88 and its rook on
        // 28.
        squares[82] = 7;
        squares[22] = 6;
        squares[88] = 0x86;
        squares[28] = 0x87;
        // Scanning squares in ascending order gives the 38 non-king pieces slots 1..38; the kings
        // go to slots 39 and 40, and slot 0 stays unused.
        int n = 1;
        for (int sq = 11; sq <= 99; sq++) {
            short p = squares[sq];
            if (p == 0) continue;
            if ((p & 0x0f) == 8) {
                piecePositions[(p & 0x80) != 0 ? 39 : 40] = (short) sq;
            } else {
                piecePositions[n++] = (short) sq;
            }
        }
        sideToMove = 128;
        teai = 0;
    }

    /**
     * Copies values into this board's existing arrays; checkMove and hasEscape rely on this to try
     * moves on a scratch board without touching the original.
     */
    public final void copyFrom(Board b) {
        System.arraycopy(b.squares, 0, squares, 0, squares.length);
        System.arraycopy(b.hands[0], 0, hands[0], 0, 8);
        System.arraycopy(b.hands[1], 0, hands[1], 0, 8);
        System.arraycopy(b.piecePositions, 0, piecePositions, 0, piecePositions.length);
        sideToMove = b.sideToMove;
        teai = b.teai;
    }

    /**
     * 指定マスの駒（駒台から打つ手の移動元なら打つ駒）
     */
    public final short pieceAt(int sq) {
        // A hand source above 99 encodes the side in bit 0x10 and the kind in the low nibble; for
        // example, 0x93 gives 0x83 (sente knight) and 0x83 gives 3 (gote knight).
        if (sq > 99) {
            return (short) ((sq & 0x10) != 0 ? 0x80 | (sq & 0x0f) : sq & 0x0f);
        }
        return squares[sq];
    }

    /**
     * 指し手で駒を動かす（手番は nextTurn で進める）
     *
     * @return 0:正常 -1:動かす駒・持ち駒がない
     */
    public final int applyMove(CounterRecord m) {
        int f = m.left;
        int t = m.top;
        // A destination below 11 marks a game-ending move; nothing changes and the result still
        // counts as success.
        if (t < 11) {
            return 0;       // 終局手
        }
        int to = t & 0x7f;
        short piece = pieceAt(f);
        if (piece == 0) {
            return -1;
        }
        int side = (piece & 0x80) != 0 ? 1 : 0;
        if (f > 99) {       // 打つ
            int kind = piece & 0x07;
            // A drop needs at least one piece of that kind in hand and an empty target; otherwise
            // the method returns -1 before changing anything.
            if (hands[side][kind] <= 0 || squares[to] != 0) {
                return -1;
            }
            hands[side][kind]--;
            hands[side][0]--;
        } else {
            short cap = squares[to];
            if (cap != 0) {     // 取った駒は成りを戻して駒台へ
                // Masking with 0x07 strips both the colour and the promotion bit, so a captured
                // dragon (0x0F) goes into the capturer's hand as a rook (kind 7).
                int kind = cap & 0x07;
                hands[side][kind]++;
                hands[side][0]++;
                // The captured piece's entry moves to the hand first, because after movePiece(f,
                // to) two entries would hold `to` and the wrong one could be moved.
                movePiece(to, (side != 0 ? 0x90 : 0x80) | kind);
            }
            squares[f] = 0;
            if ((t & 0x80) != 0) {
                // Promotion adds 0x08 to the kind; for example, a silver (4) becomes a promoted
                // silver (12).
                piece |= 0x08;  // 成り
            }
        }
        // For a drop, this moves the first entry holding the hand-source value; pieces of the same
        // kind in hand are interchangeable.
        movePiece(f, to);
        squares[to] = piece;
        return 0;
    }

    /**
     * 指し手を戻す（right:動かした駒 bottom:取った駒、Kifu.toMoveRecord の形）
     */
    public final void undo(CounterRecord m) {
        int f = m.left;
        int t = m.top;
        if (t < 11) {
            return;         // 終局手
        }
        int to = t & 0x7f;
        // m.right must be the piece exactly as it stood before the move, so writing it back also
        // undoes a promotion.
        short piece = m.right;
        int side = (piece & 0x80) != 0 ? 1 : 0;
        if (f > 99) {       // 打った駒を駒台へ
            hands[side][piece & 0x07]++;
            hands[side][0]++;
            squares[to] = 0;
            movePiece(to, f);
            return;
        }
        squares[f] = piece;
        // The mover's entry leaves `to` before the captured piece's entry, which still holds its
        // hand value, is brought back to `to`; the reverse order could send the wrong entry back
        // to f.
        movePiece(to, f);
        short cap = m.bottom;
        squares[to] = cap;
        if (cap != 0) {     // 取った駒を盤へ戻す
            int kind = cap & 0x07;
            // The hand decrement uses the unpromoted kind, mirroring the increment in applyMove.
            hands[side][kind]--;
            hands[side][0]--;
            movePiece((side != 0 ? 0x90 : 0x80) | kind, to);
        }
    }

    /**
     * 盤上の駒の移動先を調べる
     *
     * @param moves [0]に移動先の数、[1]以降に移動先
     * @return 移動先の数
     */
    public final int generateMoves(int from, int side, int[] moves) {
        int n = 0;
        short piece = squares[from];
        int type = piece & 0x0f;
        int[][] vectors = directionVectors[type];
        for (int d = 0; d < directionCounts[type]; d++) {
            // Vectors are written from gote's side, so sente negates them: a gote pawn on 53
            // reaches 54, and a sente pawn on 57 reaches 56.
            int step = side != 0 ? -vectors[0][d] : vectors[0][d];
            int ps = from;
            while (true) {
                int prev = ps;
                ps += step;
                // A step stops at rank 0, outside 11..99, or when the file jumps by more than one,
                // which catches wraps such as a knight moving from 19 to 31.
                if (ps < 11 || ps > 99 || ps % 10 == 0
                        || Math.abs(ps / 10 - prev / 10) > 1 || Math.abs(ps % 10 - prev % 10) > 2) {
                    break;
                }
                short p = squares[ps];
                // Here side is the colour bit (0 or 128), not a hand index; the piece's own colour
                // blocks the ray before that square is recorded.
                if (p != 0 && (p & 0x80) == side) {
                    break;      // 自分の駒
                }
                // Slot 0 holds the count, so destinations beyond the array's capacity are silently
                // dropped.
                if (n < moves.length - 1) {
                    moves[++n] = ps;
                }
                // A capture ends a ray, and directions that do not slide take only one step.
                if (p != 0 || vectors[1][d] == 0) {
                    break;
                }
            }
        }
        moves[0] = n;
        return n;
    }

    /**
     * 移動先での成りを調べる
     *
     * @return 0:成れない 1:成れる 2:成らなければならない
     */
    public static int validateDestination(int from, int to, int piece) {
        int kind = piece & 0x0f;
        // For gote the rank is mirrored so that rank 1 is the far rank for both sides; for
        // example, a gote knight moving to 58 gives rank 2, so it must promote.
        int rank = (to & 0x7f) % 10;
        if (from > 99) {
            return 0;
        }
        if ((piece & 0x80) == 0) {
            rank = 10 - rank;       // 後手は段を反転
        }
        if ((kind == 1 || kind == 2) && rank == 1 || kind == 3 && rank <= 2) {
            return 2;
        }
        return canPromote(from, to, piece);
    }

    /**
     * 持将棋の点数（大駒5点、小駒1点、盤上と持ち駒）
     *
     * @param side 0:後手 128:先手
     */
    public final int getPoints(int side) {
        int points = 0;
        for (int sq = 11; sq <= 99; sq++) {
            short p = squares[sq];
            if (p != 0 && (p & 0x80) == side && (p & 0x0f) != 8) {
                // Masking with 0x07 counts promoted bishops and rooks (14, 15) as 6 and 7, so they
                // score 5; kings score nothing, and an opening side totals 17 + 10 = 27.
                points += (p & 0x07) >= 6 ? 5 : 1;
            }
        }
        int[] hand = hands[side != 0 ? 1 : 0];
        for (int kind = 1; kind < 8; kind++) {
            points += hand[kind] * (kind >= 6 ? 5 : 1);
        }
        return points;
    }

    /**
     * 駒の位置を移す
     */
    public final void movePiece(int from, int to) {
        // Only the first entry equal to `from` moves; if none matches, nothing changes.
        for (int i = 1; i <= 40; i++) {
            if (piecePositions[i] == from) {
                piecePositions[i] = (short) to;
                return;
            }
        }
    }

    /**
     * 手番を進める
     */
    public final void nextTurn() {
        sideToMove = 128 - sideToMove;
    }

    /**
     * 成れる指し手かを調べる
     *
     * @return 成れる:1 成れない:0
     */
    public static int canPromote(int from, int to, int piece) {
        int kind = piece & 0x0f;
        // Drops, empty squares, golds, kings and pieces that are already promoted (kind 8 and
        // above) never promote.
        if (from > 99 || kind == 0 || kind == 5 || kind >= 8) {
            return 0;
        }
        to = to & 0x7f;
        if ((piece & 0x80) != 0) {
            // Sente promotes when entering, leaving or moving within ranks 1..3; for example, 0x84
            // moving from 44 to 33 returns 1.
            return from % 10 <= 3 || to % 10 <= 3 ? 1 : 0;
        }
        return from % 10 >= 7 || to % 10 >= 7 ? 1 : 0;
    }

    /**
     * 局面を比較し、違う場所を返す
     *
     * @param bs             比較する局面
     * @param use_all_level  手番も一致させる
     * @param virtual_level2 先後を入れ替えた局面も一致とする
     * @param is_fukanzen    1筋・9筋の歩と空きマスは比較しない
     * @return 0:同一局面 それ以外:違うマス（持ち駒・手番の違いは100）
     */
    public final int find_diff(Board bs, boolean use_all_level, boolean virtual_level2, boolean is_fukanzen) {
        // Starting at 100 means that when turns must match but differ, the caller gets 100 unless
        // the flipped board matches.
        int diff = 100;
        if (!use_all_level || sideToMove == bs.sideToMove) {
            diff = compare(bs, false, is_fukanzen);
            if (diff == 0) {
                return 0;
            }
        }
        // 先後反転（盤を180度回し、先後・持ち駒・手番を入れ替える）
        if (virtual_level2 && (!use_all_level || sideToMove != bs.sideToMove)) {
            if (compare(bs, true, is_fukanzen) == 0) {
                return 0;
            }
        }
        return diff;
    }

    public final int compare(Board bs, boolean flip, boolean is_fukanzen) {
        for (int hpos = 11; hpos <= 99; hpos++) {
            if (hpos % 10 == 0) continue;
            short p = squares[hpos];
            // 110 - hpos rotates the board 180 degrees (11 and 99 swap, as do 28 and 82), and the
            // colour bit of each occupied square is toggled.
            short q = flip ? bs.squares[110 - hpos] : bs.squares[hpos];
            if (flip && q != 0) {
                q = (short) (q ^ 0x80);
            }
            if (is_fukanzen) {
                int y = hpos / 10;
                // y is the file; on files 1 and 9, squares where both sides hold an empty square
                // or a pawn of either colour are skipped.
                if ((y == 1 || y == 9) && (p & 0x0f) <= 1 && (q & 0x0f) <= 1) continue;
            }
            if (p != q) {
                return hpos;
            }
        }
        for (int side = 0; side < 2; side++) {
            for (int kind = 1; kind < 8; kind++) {
                // Hands are compared kind by kind with the rows swapped when flipped; the totals
                // in slot 0 are not compared.
                if (hands[side][kind] != bs.hands[flip ? 1 - side : side][kind]) {
                    return 100;
                }
            }
        }
        return 0;
    }

    /**
     * 指し継ぎの指し手が自玉を取られる形（王手放置）か、打ち歩詰めかを調べる
     *
     * @param m left:移動元 top:移動先（0x80 は成り）
     * @return 0:正常 12:王手放置 2:打ち歩詰め
     */
    public final int checkMove(CounterRecord m) {
        int side = sideToMove;
        Board b = new Board();
        b.copyFrom(this);
        CounterRecord mv = new CounterRecord();
        mv.left = m.left;
        mv.top = m.top;
        // Only from and to are copied, because applyMove reads nothing else; a move that cannot be
        // applied returns 0 rather than an error.
        if (b.applyMove(mv) < 0) {
            return 0;
        }
        // The turn is not advanced on the copy, so side is still the mover; a missing king gives
        // square 0, which counts as not attacked.
        if (b.isAttacked(b.kingSquare(side), side)) {
            return 12;
        }
        // 歩を打って王手をかけ、相手に逃れる手がなければ打ち歩詰め
        if (m.left > 99 && (m.left & 0x0f) == 1) {
            int enemy = 128 - side;
            if (b.isAttacked(b.kingSquare(enemy), enemy) && !b.hasEscape(enemy)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * 玉のマス（なければ0）
     *
     * @param side 0:後手 128:先手
     */
    public final int kingSquare(int side) {
        // Scans in ascending order and returns the first king of that colour, or 0 if there is
        // none.
        for (int sq = 11; sq <= 99; sq++) {
            short p = squares[sq];
            if (p != 0 && (p & 0x0f) == 8 && (p & 0x80) == side) {
                return sq;
            }
        }
        return 0;
    }

    /**
     * side の駒があるマス sq に相手の駒が利いているかを調べる
     */
    public final boolean isAttacked(int sq, int side) {
        if (sq == 0) {
            return false;
        }
        int enemy = 128 - side;
        // Forty slots are more than any piece's destination list needs, so no attacking square is
        // dropped.
        int[] moves = new int[40];
        for (int from = 11; from <= 99; from++) {
            short p = squares[from];
            if (p == 0 || (p & 0x80) != enemy) continue;
            generateMoves(from, enemy, moves);
            for (int i = 1; i <= moves[0]; i++) {
                if (moves[i] == sq) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 王手をかけられた side に、盤上の駒を動かして王手を外す手があるかを調べる（駒を打つ合い駒は調べない）
     */
    public final boolean hasEscape(int side) {
        int[] moves = new int[40];
        // One scratch board is reused, and copyFrom resets it before each try; moves by the king
        // and captures of the checking piece are included.
        Board b = new Board();
        CounterRecord mv = new CounterRecord();
        for (int from = 11; from <= 99; from++) {
            short p = squares[from];
            if (p == 0 || (p & 0x80) != side) continue;
            generateMoves(from, side, moves);
            for (int i = 1; i <= moves[0]; i++) {
                b.copyFrom(this);
                mv.left = (short) from;
                mv.top = (short) moves[i];
                b.applyMove(mv);
                if (!b.isAttacked(b.kingSquare(side), side)) {
                    return true;
                }
            }
        }
        return false;
    }
}
