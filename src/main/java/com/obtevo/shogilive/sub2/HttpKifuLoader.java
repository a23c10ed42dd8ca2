/*
 * Downloads a game record over HTTP as a binary response and parses its tagged sections into the
 * Kifu's header fields and a flat pool of move records. It then replays those records through
 * Kifu.storeMove and Board.applyMove to rebuild the move tree. loadHttpKifu fetches the bytes and
 * hands them to parseKifu, which fills nodePool and calls replayMoves while the loading flag is
 * set. In modes 1 and 2, copyNodes snapshots the existing tree into oldKifu before the fetch, and
 * copyOldNodes merges it back after the replay, so moves found only in the earlier tree come back
 * as added nodes or branches. The static helpers decode big-endian integers, fixed-width date text
 * and Shift-JIS strings from the response buffer.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;

import androidx.activity.b_2;

import util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class HttpKifuLoader {
    /**
     * Indexed by the node number in each move record. Entry 0 supplies only the opening comment,
     * and replayMoves stops at the first later entry whose to is 0.
     */
    public final KifuNode[] nodePool;
    public final Kifu kifu;
    public final Board board;
    public final Board tempBoard;

    /**
     * Taken from bytes 23 to 26 of a response whose error code is 0.
     */
    public long lastModified;
    /**
     * Set only when the response carries a non-zero error code; decoded from the length-prefixed
     * text at offset 5.
     */
    public String errorStr;
    public int errorCode;

    /**
     * Holds the previous tree between the copy in loadHttpKifu and the merge in replayMoves; used
     * only in modes 1 and 2.
     */
    public final Kifu oldKifu = new Kifu();
    public int maxNodes;
    /**
     * Points at the node in the rebuilt tree that matches the earlier currentNode; it is cleared
     * before each merge and stays null if no match is found.
     */
    public KifuNode focusNode;
    /**
     * Node in oldKifu that stood at kifu.currentNode when the snapshot was taken.
     */
    public KifuNode currentNode;

    /**
     * Values 1 and 2 turn on the snapshot and merge; any other value just rebuilds the tree from
     * the download.
     */
    public int mode;
    public boolean loading;

    /**
     * The maxNodes argument replaces the initial 1000 as the node-number cap in parseKifu, but the
     * pool always has 1000 entries. Each entry is built up front with zeroed moves and no links,
     * so parsing reuses them instead of allocating.
     */
    public HttpKifuLoader(Kifu kifu, Board board, Board tempBoard, int maxNodes) {
        this.maxNodes = 1000;
        this.nodePool = new KifuNode[1000];
        this.kifu = kifu;
        this.board = board;
        this.tempBoard = tempBoard;
        this.maxNodes = maxNodes;
        this.loading = false;
        int i = 0;
        while (i < 1000) {
            KifuNode kifuNode = new KifuNode();
            this.nodePool[i] = kifuNode;
            kifuNode.from = 0;
            kifuNode.to = 0;
            kifuNode.comment = null;
            kifuNode.next = null;
            kifuNode.branch = null;
            i++;
        }
    }

    /**
     * Needs at least 12 characters, split 4/2/2/2/2; for example "abcdefghijkl" gives "abcd/ef/gh
     * ij:kl". Shorter input throws StringIndexOutOfBoundsException, and null gives an empty
     * string.
     */
    public static String formatDateTime(String str) {
        if (str == null) {
            return "";
        }
        String substring = str.substring(0, 4);
        String substring2 = str.substring(4, 6);
        String substring3 = str.substring(6, 8);
        return substring + "/" + substring2 + "/" + substring3 + " " + str.substring(8, 10) + ":" + str.substring(10, 12);
    }

    /**
     * Copies 12 bytes and decodes them with the platform default charset. Reading past the end of
     * buf is caught and returns null, which formatDateTime turns into an empty string.
     */
    public static String readDateString(int offset, byte[] buf) {
        try {
            byte[] bArr = new byte[12];
            for (int i = 0; i < 12; i++) {
                bArr[i] = buf[offset + i];
            }
            return new String(bArr);
        } catch (Exception ne) {
            b_2.B(ne, "get_date_str ", "Kakinoki");
            return null;
        }
    }

    /**
     * Big-endian: the bytes 00 00 01 02 give 1*256 + 2 = 258. The sum uses int arithmetic, so a
     * first byte of 128 or more wraps to a negative value.
     */
    public static int readInt32(int offset, byte[] buf) {
        int upper24 = (((256 * (buf[offset] & 255)) * 256) + ((buf[offset + 1] & 255) * 256)) + (buf[offset + 2] & 255);
        return ((upper24 * 256) + (buf[offset + 3] & 255));
    }

    /**
     * A negative length or a range past the end of buf throws inside the try and returns null; a
     * length of 0 gives an empty string.
     */
    public static String readShiftJisString(byte[] buf, int offset, int length) {
        try {
            byte[] bArr = new byte[length];
            for (int i = 0; i < length; i++) {
                bArr[i] = buf[offset + i];
            }
            return new String(bArr, "SHIFT-JIS");
        } catch (Exception ne) {
            b_2.B(ne, "get_str ", "Kakinoki");
            return null;
        }
    }

    /**
     * Walks the old and new trees in step, and move_no tracks the ply. When the new node is empty
     * (from 0), it takes the old move and is marked added. A matching next move is followed into;
     * a differing one has the old continuation attached as a branch of the new next node. A failed
     * allocation returns at once, so the rest of that old subtree is not merged.
     */
    public final void copyOldNodes(KifuNode old_kp, KifuNode new_kp, int move_no) {
        if (old_kp == this.currentNode) {
            this.focusNode = new_kp;
            Log.d("Kakinoki", "# new_current_p");
        }
        if (old_kp != null) {
            Log.d("Kakinoki", MiscUtils.buildWithInt("", move_no, " old_kp f=").append(old_kp.from).append(" t=").append(old_kp.to).append(" ").toString());
            if (new_kp.from != old_kp.from && new_kp.from == 0) {
                Log.d("Kakinoki", "### new_kp.f == 0 追加");
                new_kp.from = old_kp.from;
                new_kp.to = old_kp.to;
                new_kp.flags = old_kp.flags;
                new_kp.promote = old_kp.promote;
                new_kp.extra = old_kp.extra;
                new_kp.time = old_kp.time;
                new_kp.added = true;
                // Odd move numbers are expected to carry flag 128 and even ones not to. A mismatch
                // is only logged, and the copied move stays.
                if ((move_no & 1) != 0) {
                    if ((old_kp.flags & 128) == 0) {
                        Log.d("Kakinoki", "*** error");
                    }
                } else if ((old_kp.flags & 128) != 0) {
                    Log.d("Kakinoki", "*** error");
                }
            }
            if (old_kp.next != null) {
                if (new_kp.next == null) {
                    Log.d("Kakinoki", "### next old_kpだけあり");
                    KifuNode kp2 = this.kifu.allocateNode();
                    if (kp2 == null) {
                        return;
                    }
                    new_kp.next = kp2;
                    copyOldNodes(old_kp.next, kp2, move_no + 1);
                } else if (new_kp.next.from == old_kp.next.from && new_kp.next.to == old_kp.next.to) {
                    copyOldNodes(old_kp.next, new_kp.next, move_no + 1);
                } else {
                    Log.d("Kakinoki", "### 次の手が違う　分岐追加 ");
                    // Only a free branch slot receives the old continuation. If the new next node
                    // already has a branch, the old line is only logged and not merged.
                    if (new_kp.next.branch == null) {
                        KifuNode kp22 = this.kifu.allocateNode();
                        if (kp22 == null) {
                            return;
                        }
                        new_kp.next.branch = kp22;
                        copyOldNodes(old_kp.next, kp22, move_no + 1);
                    } else {
                        Log.d("Kakinoki", "### 未対応 new_kp.next.branch != null");
                    }
                }
            }
            if (old_kp.branch != null) {
                Log.d("Kakinoki", "分岐");
                if (new_kp.branch == null) {
                    Log.d("Kakinoki", "### next old_kpだけあり　分岐追加");
                    KifuNode kp23 = this.kifu.allocateNode();
                    if (kp23 == null) {
                        return;
                    }
                    new_kp.branch = kp23;
                } else {
                    Log.d("Kakinoki", "### 未対応 new_kp.branch != null");
                }
                // A branch is an alternative at the same ply, so the move number does not advance
                // here.
                copyOldNodes(old_kp.branch, new_kp.branch, move_no);
            }
        }
    }

    /**
     * Deep-copies the live tree into nodes allocated from oldKifu, reusing any links already
     * present, and records which copy matches kifu.currentNode. A null target or a failed
     * allocation stops that subtree early.
     */
    public final void copyNodes(KifuNode old_kp, KifuNode new_kp) {
        if (old_kp != null) {
            if (new_kp == null) {
                Log.d("Kakinoki", "*** dp == null");
                return;
            }
            new_kp.from = old_kp.from;
            new_kp.to = old_kp.to;
            new_kp.flags = old_kp.flags;
            new_kp.promote = old_kp.promote;
            new_kp.extra = old_kp.extra;
            new_kp.time = old_kp.time;
            new_kp.added = old_kp.added;
            if (old_kp == this.kifu.currentNode) {
                this.currentNode = new_kp;
            }
            if (old_kp.next != null) {
                if (new_kp.next == null) {
                    KifuNode kp2 = this.oldKifu.allocateNode();
                    if (kp2 == null) {
                        return;
                    }
                    new_kp.next = kp2;
                }
                copyNodes(old_kp.next, new_kp.next);
            }
            if (old_kp.branch != null) {
                Log.d("Kakinoki", "分岐");
                if (new_kp.branch == null) {
                    KifuNode kp22 = this.oldKifu.allocateNode();
                    if (kp22 == null) {
                        return;
                    }
                    new_kp.branch = kp22;
                }
                copyNodes(old_kp.branch, new_kp.branch);
            }
        }
    }

    /**
     * On success, returns parseKifu's result. On any exception, the connection and streams are
     * closed and the exception is rethrown; -1 is returned only when that cleanup itself fails.
     */
    public final int loadHttpKifu(int gameId, int mode, long lastModified) throws IOException {
        b_2.q(mode, gameId, "--- HttpKifu load --- mode=", " game_id=", "Kakinoki");
        this.mode = mode;
        // The snapshot must be taken before the download, because replayMoves resets kifu before
        // rebuilding it.
        if (mode == 1 || mode == 2) {
            Log.d("Kakinoki", "# --- copy_kifu ---");
            this.oldKifu.reset();
            KifuNode kp = this.kifu.rootNode;
            if (kp != null) {
                copyNodes(kp, this.oldKifu.rootNode);
            }
            Log.d("Kakinoki", "# kifu=" + this.kifu.countNodes());
            Log.d("Kakinoki", "# old_kifu=" + this.oldKifu.countNodes());
        }
        // Authenticator.setDefault is process-wide, so it also applies to every later
        // HttpURLConnection in the app.
        Authenticator.setDefault(new ServerAuthenticator(14));
        // gameId goes in p1 and lastModified in p2; the fixed locale keeps the digits ASCII.
        String url_buf = String.format(Locale.JAPAN, "https://kifu.example/api/index.php?action=shogi&p1=%d&p2=%d&c2=200", gameId, lastModified);
        HttpURLConnection conn = null;
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        try {
            byte[] buf = new byte[1024];
            long start_time = System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(url_buf).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.connect();
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            while (true) {
                int data_length = is.read(buf);
                // read returns -1 at end of stream; a return of 0 also ends the loop. Closing a
                // ByteArrayOutputStream has no effect, so toByteArray still returns everything
                // written.
                if (data_length <= 0) {
                    baos.close();
                    is.close();
                    conn.disconnect();
                    byte[] data = baos.toByteArray();
                    Log.d("Kakinoki", "棋譜受信 " + (System.currentTimeMillis() - start_time) + "ms  length=" + data.length);
                    return parseKifu(data);
                }
                baos.write(buf, 0, data_length);
            }
        } catch (Exception e) {
            b_2.B(e, "*** HttpKifu load e ", "Kakinoki");
            // The rethrow lets the caller see the original failure, not a generic result code.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e2) {
                b_2.B(e2, "load e2", "Kakinoki");
                return -1;
            }
            throw e;
        }
    }

    /**
     * Header: a 4-byte error code, then a 1-byte length and a message. After that come optional
     * sections tagged by two bytes: KI for game info, BI for players and CT for counters. KC move
     * records follow. Returns the error code when it is non-zero, 0 for no change, 1 after a
     * replay and -1 on any exception.
     */
    public final int parseKifu(byte[] data) {
        try {
            this.errorCode = readInt32(0, data);
            // Java bytes are signed, so a length byte above 127 is negative and readShiftJisString
            // returns null.
            int exs_length = data[4];
            if (this.errorCode != 0) {
                Log.d("Kakinoki", "error_code=" + this.errorCode);
                this.errorStr = readShiftJisString(data, 5, exs_length);
                Log.d("Kakinoki", "*** error_str=" + this.errorStr);
                return this.errorCode;
            }
            readInt32(19, data);
            this.lastModified = readInt32(23, data);
            // The reads above touch bytes up to index 26. A 27-byte response is therefore the
            // no-change case, and anything shorter throws and returns -1.
            if (data.length < 28) {
                Log.d("Kakinoki", "変更なし");
                return 0;
            }
            // If the KI tag is missing, ki keeps the two bytes at 27, and they are tested as BI
            // with its data starting at 29.
            int next_offset = 27;
            String ki = readShiftJisString(data, 27, 2);
            int length2 = readInt32(29, data);
            if (ki == null || !ki.equals("KI")) {
                Log.d("Kakinoki", "**** KI でない");
            } else {
                readInt32(33, data);
                // Two 12-byte date fields sit at 37 and 49. They are followed by a length byte at
                // 61 and the event text from 62.
                String startDate = readDateString(37, data);
                this.kifu.startDateTime = formatDateTime(startDate);
                Log.d("Kakinoki", "kifu.date=" + this.kifu.startDateTime);
                String date_buf = readDateString(49, data);
                this.kifu.endDateTime = formatDateTime(date_buf);
                this.kifu.senteScore = "";
                this.kifu.goteScore = "";
                int n = data[61];
                this.kifu.kisen = readShiftJisString(data, 62, n);
                if (this.kifu.kisen != null) {
                    // The text before the first '/' is kept. After a second '/', the text is split
                    // at "△": characters 1 up to it go to senteScore and the rest to
                    // goteScore.
                    int kazu_pt = this.kifu.kisen.indexOf('/');
                    if (kazu_pt >= 0) {
                        String kakinoki_option = this.kifu.kisen.substring(kazu_pt + 1);
                        String kisenName = this.kifu.kisen.substring(0, kazu_pt);
                        int kazu_pt2 = kakinoki_option.indexOf('/');
                        if (kazu_pt2 >= 0) {
                            // For example, the event text "A/B/x12△34" leaves kisen "A",
                            // senteScore "12" and goteScore "34".
                            String kifu_value = kakinoki_option.substring(kazu_pt2 + 1);
                            int handi_pt = kifu_value.indexOf("△");
                            // The mark must have at least one character before it; at position 0
                            // both scores stay empty.
                            if (handi_pt > 0) {
                                this.kifu.goteScore = kifu_value.substring(handi_pt + 1);
                                this.kifu.senteScore = kifu_value.substring(1, handi_pt);
                            }
                        }
                        this.kifu.kisen = kisenName;
                    }
                    // Normalisation runs whether or not a '/' was found.
                    this.kifu.kisen = AppPrefs.normalizeEditionNumber(this.kifu.kisen);
                }
                // The site length byte sits right after the event text, so every later offset
                // depends on n.
                int site_length = data[62 + n];
                int site_offset = n + 63;
                this.kifu.senkei = readShiftJisString(data, site_offset, site_length);
                int handi_offset = site_offset + site_length;
                // A 4-byte time limit is followed by a place length byte at +4 and the place text
                // at +5.
                this.kifu.timeLimit = readInt32(handi_offset, data);
                this.kifu.place = readShiftJisString(data, handi_offset + 5, data[handi_offset + 4]);
                // The KI section spans its 2-byte tag, the 4-byte length and length2 further
                // bytes, so the next tag starts at 27 + 6 + length2.
                next_offset = length2 + 33;
                ki = readShiftJisString(data, next_offset, 2);
            }
            int next_offset2 = next_offset + 2;
            if (ki != null && ki.equals("BI")) {
                // The second player block starts length + 6 bytes after the first one's offset;
                // for example, length 20 at offset 100 puts it at 126. The offset after it is its
                // start + 4 + its own length.
                int length3 = parsePlayerInfo(data, next_offset2, 0) + 6 + next_offset2;
                next_offset = length3 + 4 + parsePlayerInfo(data, length3, 1);
                Log.d("Kakinoki", this.kifu.senteName + "-" + this.kifu.goteName);
            }
            // A response that ends after the headers returns 1 without a replay or merge, so kifu
            // keeps its earlier moves.
            if (next_offset >= data.length) {
                return 1;
            }
            String ct = readShiftJisString(data, next_offset, 2);
            // CT layout: a 4-byte length, a 2-byte move total and two 4-byte time totals; the
            // section ends length + 4 bytes after the length field.
            if (ct != null && ct.equals("CT")) {
                int next_offset3 = next_offset + 2;
                int length5 = readInt32(next_offset3, data);
                this.kifu.totalMoves = ((data[next_offset + 6] & 255) * 256) + (data[next_offset + 7] & 255);
                this.kifu.senteTimeUsed = readInt32(next_offset + 8, data);
                this.kifu.goteTimeUsed = readInt32(next_offset + 12, data);
                next_offset = length5 + 4 + next_offset3;
            }
            // Only the fields read by replayMoves are reset. A node number missing from this
            // download then reads as to 0, which ends the replay.
            for (KifuNode pn : this.nodePool) {
                pn.from = 0;
                pn.to = 0;
                pn.flags = 0;
                pn.time = 0;
                pn.comment = null;
            }
            int length6;
            // KC layout: a 2-byte tag, a 4-byte length, a 2-byte node number, single bytes for
            // flags, from and to, a 4-byte time, and a 4-byte comment length followed by the
            // comment. The tag and the length field lie outside the length, hence length + 6; a
            // length of 17 moves on 23 bytes.
            for (; next_offset < data.length; next_offset += length6) {
                String id = readShiftJisString(data, next_offset, 2);
                if (!id.equals("KC")) {
                    Log.e("Kakinoki", "*** id error " + id);
                    break;
                }
                length6 = readInt32(next_offset + 2, data);
                int node_no = ((data[next_offset + 6] & 255) * 256) + (data[next_offset + 7] & 255);
                int flags = data[next_offset + 8] & 255;
                int from = data[next_offset + 9] & 255;
                int to = data[next_offset + 10] & 255;
                int time = readInt32(next_offset + 11, data);
                int cmt_offset = next_offset + 15;
                int length7 = readInt32(cmt_offset, data);
                // A record whose comment length reaches the end of data stops parsing; records
                // already stored are still replayed.
                if (cmt_offset + length7 >= data.length) {
                    Log.e("Kakinoki", "*** data over ");
                    break;
                }
                String cmt = readShiftJisString(data, next_offset + 19, length7);
                // A node number equal to maxNodes is still accepted; anything larger, or outside
                // the pool, ends parsing.
                if (node_no > this.maxNodes || node_no >= this.nodePool.length) {
                    break;
                }
                // The pool is cleared before the records are read, so entries not written here
                // stay empty.
                KifuNode kp = this.nodePool[node_no];
                kp.from = (short) from;
                kp.to = (short) to;
                kp.flags = (short) flags;
                // The short casts keep the low 16 bits, so a time above 32767 wraps.
                kp.time = (short) time;
                kp.comment = cmt;
                length6 += 6;
            }
            // loading is true only while this replay runs.
            this.loading = true;
            replayMoves();
            this.loading = false;
            return 1;
        } catch (Exception e) {
            b_2.B(e, "loadByte", "Kakinoki");
            return -1;
        }
    }

    /**
     * Rebuilds kifu and both boards from nodePool, one move per entry from 1 on. It stops at an
     * empty entry, at an empty source square, or when storeMove returns -1 or -2. In modes 1 and 2
     * the old tree is then merged in, and board finally takes tempBoard's contents.
     */
    public final void replayMoves() {
        this.kifu.reset();
        this.board.clear();
        this.tempBoard.clear();
        String cmt = this.nodePool[0].comment;
        if (cmt != null) {
            this.kifu.appendComment(0, cmt);
        }
        int move_no = 1;
        while (move_no < this.nodePool.length) {
            KifuNode kp = this.nodePool[move_no];
            short sft = kp.from;
            short dt = kp.to;
            if (dt == 0) {
                break;
            }
            short flag = kp.flags;
            short time = kp.time;
            // Three cases: a destination below 11 is a code; a given source with a real
            // destination adds flag 128 on odd moves; a zero source has from built from the flags.
            // For example, move 3 with from 0 and flags 5 gives from 149 and flags 133.
            if (sft != 0 || dt < 11) {
                if (dt < 11) {
                    // destinations below 11 are codes, remapped with from set to 1
                    sft = 1;
                    // For example, to 2 becomes 7 with from 1. Codes outside 1 to 9, such as 10,
                    // keep their value.
                    if (dt == 1) {
                        dt = 0;
                    } else if (dt == 2) {
                        dt = 7;
                    } else if (dt == 3) {
                        dt = 5;
                    } else if (dt == 4) {
                        dt = 2;
                    } else if (dt == 5) {
                        dt = 6;
                    } else if (dt == 6) {
                        dt = 9;
                    } else if (dt == 7) {
                        dt = 4;
                    } else if (dt == 8) {
                        dt = 3;
                    } else if (dt == 9) {
                        dt = 8;
                    }
                } else if ((move_no & 1) != 0) {
                    flag |= 128;
                }
            } else if ((move_no & 1) != 0) {
                // no source square: from is built from the flags and the side to move
                sft = (short) (flag | 144);
                flag |= 128;
            } else {
                sft = (short) (flag | 128);
            }
            // A from value between 11 and 99 whose square is empty ends the replay.
            if (sft >= 11 && sft <= 99 && this.board.squares[sft] == 0) {
                b_2.t("*** rule error 駒なし f=", sft, "Kakinoki");
                break;
            }
            CounterRecord move = new CounterRecord();
            move.left = sft;
            move.top = dt;
            move.right = flag;
            // A result of -1 or -2 is copied into dt so that the check below ends the loop; such
            // moves are neither applied to board nor counted.
            int t = this.kifu.storeMove(this.board, this.tempBoard, move, time, false, 0);
            if (t == -2) {
                dt = -2;
            } else if (t == -1) {
                dt = -1;
            } else {
                if (this.board.applyMove(move) < 0) {
                    Log.e("Kakinoki", "### *** HttpKifu exec_move error move_no=" + this.kifu.moveNumber + " ");
                }
                this.kifu.moveNumber++;
                // Only moves to a real square switch the side to move; remapped codes do not.
                if (dt >= 11) {
                    this.board.nextTurn();
                }
            }
            if (dt < 0) {
                break;
            }
            String cmt2 = this.nodePool[move_no].comment;
            if (cmt2 != null) {
                this.kifu.appendComment(move_no, cmt2);
            }
            move_no++;
        }
        if (this.mode == 1 || this.mode == 2) {
            Log.d("Kakinoki", "### ---add_old_kifu--- old_kifu=" + this.oldKifu.countNodes());
            Log.d("Kakinoki", "### kifu=" + this.kifu.countNodes());
            this.focusNode = null;
            this.oldKifu.rewindToStart();
            this.kifu.rewindToStart();
            copyOldNodes(this.oldKifu.rootNode, this.kifu.rootNode, 0);
            Log.d("Kakinoki", "### ->kifu=" + this.kifu.countNodes());
        }
        // board, which was advanced during the replay, is overwritten with tempBoard, the board
        // passed to storeMove on every move.
        this.board.copyFrom(this.tempBoard);
        this.kifu.rewindToStart();
    }

    /**
     * Block layout: a 4-byte length, a status byte, then four strings, each with a 1-byte length:
     * name, rank, title and short name. Returns the length field, which the caller uses to find
     * the next block.
     */
    public final int parsePlayerInfo(byte[] data, int offset, int side) {
        int length = readInt32(offset, data);
        int shikan = data[offset + 4];
        int player1 = data[offset + 5];
        int p1 = offset + 6;
        String p1S = readShiftJisString(data, p1, player1);
        int p1tS = p1 + player1;
        int player2 = data[p1tS];
        int p1tS2 = p1tS + 1;
        String rank = readShiftJisString(data, p1tS2, player2);
        int p2tL = p1tS2 + player2;
        int player3 = data[p2tL];
        int p2tS = p2tL + 1;
        String title = readShiftJisString(data, p2tS, player3);
        int position = p2tS + player3;
        // The short name is used only for statuses 1 and 2; when it is null or empty, the bare
        // name stands in.
        String p1r = readShiftJisString(data, position + 1, data[position]);
        this.kifu.sidesUndecided = false;
        // Status 0 marks both sides with the literal and sets sidesUndecided. Here side chooses which
        // side's fields receive the name.
        if (shikan == 0) {
            this.kifu.senteShortName = "未定";
            this.kifu.goteShortName = "未定";
            this.kifu.sidesUndecided = true;
            if (side == 0) {
                this.kifu.senteName = StringUtils.buildName(p1S, rank, title);
                this.kifu.senteBareName = p1S;
                this.kifu.senteRank = rank;
                this.kifu.senteTitle = title;
                return length;
            }
            this.kifu.goteName = StringUtils.buildName(p1S, rank, title);
            this.kifu.goteBareName = p1S;
            this.kifu.goteRank = rank;
            this.kifu.goteTitle = title;
            return length;
        }
        // For statuses 1 and 2, the status, not side, picks the side. Any other status
        // changes only sidesUndecided, which becomes false.
        if (shikan == 1) {
            this.kifu.senteName = StringUtils.buildName(p1S, rank, title);
            this.kifu.senteBareName = p1S;
            this.kifu.senteRank = rank;
            this.kifu.senteTitle = title;
            if (p1r != null && !p1r.isEmpty()) {
                this.kifu.senteShortName = p1r;
            } else {
                this.kifu.senteShortName = p1S;
            }
            return length;
        }
        if (shikan == 2) {
            this.kifu.goteName = StringUtils.buildName(p1S, rank, title);
            this.kifu.goteBareName = p1S;
            this.kifu.goteRank = rank;
            this.kifu.goteTitle = title;
            if (p1r != null && !p1r.isEmpty()) {
                this.kifu.goteShortName = p1r;
            } else {
                this.kifu.goteShortName = p1S;
            }
        }
        return length;
    }
}
