/*
 * Stand-in for the game servers (test/run support, not part of the app): holds the games of
 * data/games.txt and data/players.txt, replays their moves on a board to check them and writes
 * them in the formats the app reads: the binary game list (GameListLoader), the binary kifu
 * (HttpKifuLoader), the KIF text (GameListController), the Meijin lists (GameRecordList), the
 * tablet kifu JSON (KifuStats) and the AI lists (AiGameList, AiData).
 * Dates in the data are relative to today (Japan time, from 06:00), so the lists always have
 * today's games.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Reads the players and games from the data files and replays each game's USI moves on a board as
 * it loads. An illegal move throws. For each move the replay stores its KIF text, its time used
 * and a sente win rate taken from the material balance. The outputs come from those stored moves:
 * binary game lists and kifu built with Bytes blocks, KIF text, key=value Meijin lists, AI text
 * and tablet JSON. Start times are relative to now in Tokyo time, with the day changing at 06:00.
 * For a live game, each kifu or KIF request advances a per-game counter under a lock on the game,
 * so one more move becomes visible each time.
 */
final class GameData {
    static final Charset SJIS = Charset.forName("Shift_JIS");

    /** 終局手の名前（添字が通信上の終局コード、1:投了 2:千日手 ...） */
    static final String[] END_NAMES = {
        "", "投了", "千日手", "持将棋", "反則負け", "反則勝ち", "切れ負け", "不戦敗", "不戦勝", "宣言勝ち"
    };
    static final String[] KIND_NAMES = {
        "", "歩", "香", "桂", "銀", "金", "角", "飛", "玉", "と", "成香", "成桂", "成銀", "", "馬", "龍"
    };
    static final String ZEN_DIGITS = "０１２３４５６７８９";
    static final String KAN_DIGITS = "〇一二三四五六七八九";
    static final int[] VALUES = {0, 1, 3, 4, 5, 6, 8, 10, 0, 7, 6, 6, 6, 0, 10, 12};

    static final class Player {
        String id, family, name, rank, title, shortName;
    }

    static final class Move {
        int from;       // 移動元（筋*10+段）、打つ手は 0
        int to;         // 移動先、終局手は 0
        boolean promote;
        int drop;       // 打つ駒の種類
        int piece;      // 動かした駒の種類（成る前）
        int endCode;    // 終局手のコード（0 は普通の手）
        int seconds;    // 消費時間（秒）
        String kif;     // KIF の指し手（"７六歩(77)"）
        int rate;       // 指した後の先手勝率（×10）
    }

    static final class Game {
        int id, meijinId, day, timeLimit, shown, requests;
        String date, start, kisen = "", senkei = "", place = "", state = "finished", heading = "", remarks = "",
                kifKey = "", senteScore = "", goteScore = "";
        Player sente, gote;
        boolean ai;
        final List<String> moveText = new ArrayList<>();
        final List<Move> moves = new ArrayList<>();
        final Map<Integer, String> comments = new LinkedHashMap<>();

        boolean isMeijin() { return meijinId != 0; }

        int realMoves() {
            int n = moves.size();
            return n > 0 && moves.get(n - 1).endCode != 0 ? n - 1 : n;
        }
    }

    final Map<String, Player> players = new LinkedHashMap<>();
    final List<Game> games = new ArrayList<>();

    GameData(File dir) throws IOException {
        for (String line : StubServer.readLines(new File(dir, "players.txt"))) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            Player p = new Player();
            p.id = f[0]; p.family = f[1]; p.name = f[2]; p.rank = f[3]; p.title = f[4]; p.shortName = f[5];
            players.put(p.id, p);
        }
        for (Map<String, String> b : StubServer.readBlocks(new File(dir, "games.txt"))) {
            Game g = new Game();
            g.id = Integer.parseInt(b.get("game_id"));
            g.meijinId = Integer.parseInt(b.getOrDefault("meijin_id", "0"));
            g.kifKey = b.getOrDefault("kif_key", "");
            String day = b.getOrDefault("day", "0");
            if (day.matches("\\d{4}-\\d{2}-\\d{2}")) g.date = day; else g.day = Integer.parseInt(day);
            g.start = b.getOrDefault("start", "10:00");
            g.kisen = b.getOrDefault("kisen", "");
            g.senkei = b.getOrDefault("senkei", "");
            g.place = b.getOrDefault("place", "");
            g.timeLimit = Integer.parseInt(b.getOrDefault("time_limit", "180"));
            g.state = b.getOrDefault("state", "finished");
            g.shown = Integer.parseInt(b.getOrDefault("shown", "0"));
            g.heading = b.getOrDefault("heading", "");
            g.remarks = b.getOrDefault("remarks", "");
            g.senteScore = b.getOrDefault("sente_score", "");
            g.goteScore = b.getOrDefault("gote_score", "");
            g.ai = "1".equals(b.get("ai"));
            g.sente = player(b.get("sente"));
            g.gote = player(b.get("gote"));
            for (String s : b.getOrDefault("moves", "").split("\\s+")) {
                if (!s.isEmpty()) g.moveText.add(s);
            }
            for (Map.Entry<String, String> e : b.entrySet()) {
                if (e.getKey().startsWith("comment.")) {
                    g.comments.put(Integer.parseInt(e.getKey().substring(8)), e.getValue());
                }
            }
            replay(g);
            games.add(g);
        }
    }

    private Player player(String id) {
        Player p = players.get(id);
        if (p == null) throw new IllegalArgumentException("unknown player " + id);
        return p;
    }

    Game find(int id) {
        for (Game g : games) if (g.id == id) return g;
        return null;
    }

    Game findByKifKey(String path) {
        for (Game g : games) if (g.isMeijin() && g.kifKey.equals(path)) return g;
        return null;
    }

    // ------------------------------------------------------------------ 盤面（指し手の検査）

    /** 駒は下位4ビットが種類（成駒+8）、0x80 が先手。マスは 筋*10+段。 */
    static final class Pos {
        final int[] sq = new int[100];
        final int[][] hand = new int[2][8];   // [0:後手 1:先手][種類]
        boolean senteToMove = true;

        Pos() {
            int[] back = {2, 3, 4, 5, 8, 5, 4, 3, 2};
            for (int x = 1; x <= 9; x++) {
                sq[x * 10 + 1] = back[9 - x];
                sq[x * 10 + 3] = 1;
                sq[x * 10 + 7] = 0x81;
                sq[x * 10 + 9] = back[9 - x] | 0x80;
            }
            sq[82] = 7; sq[22] = 6; sq[88] = 0x86; sq[28] = 0x87;
        }

        int material() {
            int v = 0;
            for (int s = 11; s <= 99; s++) {
                int p = sq[s];
                if (p != 0) v += ((p & 0x80) != 0 ? 1 : -1) * VALUES[p & 0x0f];
            }
            for (int k = 1; k <= 7; k++) v += (hand[1][k] - hand[0][k]) * VALUES[k];
            return v;
        }

        /** 駒の動きとして届くか（自玉の王手放置は見ない） */
        boolean reaches(int from, int to, int p) {
            int kind = p & 0x0f;
            int dir = (p & 0x80) != 0 ? 1 : -1;  // 前が dy<0 になる向き
            int dx = to / 10 - from / 10, dy = (to % 10 - from % 10) * dir;  // dy<0 が前
            int adx = Math.abs(dx), ady = Math.abs(dy);
            boolean gold = (ady <= 1 && adx <= 1 && !(dy == 1 && adx == 1) && (adx + ady > 0));
            switch (kind) {
                case 1: return dx == 0 && dy == -1;
                case 2: return dx == 0 && dy < 0 && clear(from, to);
                case 3: return adx == 1 && dy == -2;
                case 4: return adx <= 1 && ady == 1 && !(dx == 0 && dy == 1);
                case 5: case 9: case 10: case 11: case 12: return gold;
                case 6: return adx == ady && adx > 0 && clear(from, to);
                case 7: return (dx == 0) != (dy == 0) && clear(from, to);
                case 8: return adx <= 1 && ady <= 1 && adx + ady > 0;
                case 14: return (adx == ady && adx > 0 && clear(from, to)) || (adx + ady == 1);
                case 15: return ((dx == 0) != (dy == 0) && clear(from, to)) || (adx == 1 && ady == 1);
                default: return false;
            }
        }

        boolean clear(int from, int to) {
            int sx = Integer.signum(to / 10 - from / 10), sy = Integer.signum(to % 10 - from % 10);
            for (int s = from + sx * 10 + sy; s != to; s += sx * 10 + sy) {
                if (sq[s] != 0) return false;
            }
            return true;
        }
    }

    /** 指し手（USI 形式 "7g7f" "8h2b+" "P*5e"、終局は END_NAMES の名前、":秒" で消費時間）を検査して並べる */
    static void replay(Game g) {
        Pos pos = new Pos();
        int prevTo = 0;
        for (String text : g.moveText) {
            Move m = new Move();
            String s = text;
            int colon = s.indexOf(':');
            m.seconds = 60;
            if (colon > 0) {
                m.seconds = Integer.parseInt(s.substring(colon + 1));
                s = s.substring(0, colon);
            }
            int side = pos.senteToMove ? 1 : 0;
            for (int c = 1; c < END_NAMES.length; c++) {
                if (s.equals(END_NAMES[c])) m.endCode = c;
            }
            if (m.endCode != 0) {
                m.kif = END_NAMES[m.endCode];
                m.rate = g.moves.isEmpty() ? 500 : g.moves.get(g.moves.size() - 1).rate;
                g.moves.add(m);
                break;  // 終局手のあとは読まない
            }
            if (s.length() >= 4 && s.charAt(1) == '*') {
                int kind = " PLNSGBR".indexOf(s.charAt(0));
                m.to = square(s.substring(2, 4));
                if (kind < 1 || pos.hand[side][kind] <= 0 || pos.sq[m.to] != 0) bad(g, text);
                if (kind == 1) {
                    for (int r = 1; r <= 9; r++) {
                        if (pos.sq[m.to / 10 * 10 + r] == ((side != 0 ? 0x80 : 0) | 1)) bad(g, text + " 二歩");
                    }
                }
                m.drop = kind;
                m.piece = kind;
                pos.hand[side][kind]--;
                pos.sq[m.to] = (side != 0 ? 0x80 : 0) | kind;
                m.kif = kifSquare(m.to, prevTo) + KIND_NAMES[kind] + "打";
            } else {
                m.from = square(s.substring(0, 2));
                m.to = square(s.substring(2, 4));
                m.promote = s.endsWith("+");
                int p = pos.sq[m.from];
                if (p == 0 || ((p & 0x80) != 0) != (side != 0)) bad(g, text + " 駒なし");
                int cap = pos.sq[m.to];
                if (cap != 0 && ((cap & 0x80) != 0) == (side != 0)) bad(g, text + " 自駒");
                if (!pos.reaches(m.from, m.to, p)) bad(g, text + " 動けない");
                int kind = p & 0x0f;
                if (m.promote) {
                    boolean zone = side != 0 ? (m.from % 10 <= 3 || m.to % 10 <= 3) : (m.from % 10 >= 7 || m.to % 10 >= 7);
                    if (!zone || kind >= 8 || kind == 5) bad(g, text + " 成れない");
                }
                if (cap != 0) {
                    int ck = cap & 0x0f;
                    pos.hand[side][ck > 8 ? ck - 8 : ck]++;
                }
                m.piece = kind;
                pos.sq[m.from] = 0;
                pos.sq[m.to] = p | (m.promote ? 8 : 0);
                String mark = m.promote ? "成" : "";
                if (!m.promote && kind < 8 && kind != 5 && (side != 0 ? (m.from % 10 <= 3 || m.to % 10 <= 3)
                        : (m.from % 10 >= 7 || m.to % 10 >= 7))) {
                    mark = "不成";
                }
                m.kif = kifSquare(m.to, prevTo) + KIND_NAMES[kind] + mark + "(" + m.from + ")";
            }
            // 先手勝率は駒割りから（50% ± 駒得の分）
            m.rate = (int) Math.round(500 + 500 * Math.tanh(pos.material() / 15.0));
            prevTo = m.to;
            pos.senteToMove = !pos.senteToMove;
            g.moves.add(m);
        }
    }

    static void bad(Game g, String text) {
        throw new IllegalArgumentException("game " + g.id + ": illegal move " + text);
    }

    static int square(String usi) {
        int x = usi.charAt(0) - '0', y = usi.charAt(1) - 'a' + 1;
        if (x < 1 || x > 9 || y < 1 || y > 9) throw new IllegalArgumentException("square " + usi);
        return x * 10 + y;
    }

    static String kifSquare(int to, int prevTo) {
        if (to == prevTo) return "同　";
        return "" + ZEN_DIGITS.charAt(to / 10) + KAN_DIGITS.charAt(to % 10);
    }

    // ------------------------------------------------------------------ 日時と公開範囲

    /** 開始時刻。"now-90" は今から90分前、"HH:MM" は day 日後（day=yyyy-MM-dd ならその日）のその時刻。 */
    static long startMillis(Game g, long now) {
        if (g.start.startsWith("now")) {
            // 今日の一覧（6時から翌6時まで）からはみ出さないように寄せる。始まった対局は日付が変わらないように24時まで
            long t = now + Long.parseLong(g.start.substring(3).replace("+", "")) * 60000L;
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            day.setTimeInMillis(now - 6 * 3600000L);
            day.set(Calendar.HOUR_OF_DAY, 6);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long first = day.getTimeInMillis();
            return Math.max(first, Math.min(first + (t <= now ? 18 : 24) * 3600000L - 60000L, t));
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        c.setTimeInMillis(now - 6 * 3600000L);   // 今日は6時から翌6時まで
        c.add(Calendar.DAY_OF_MONTH, g.day);
        if (g.date != null) {
            String[] ymd = g.date.split("-");
            c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        String[] hm = g.start.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 今見える手数（終局手を含む）。対局中は棋譜の要求（advance）のたびに1手ずつ増える。 */
    static int visible(Game g, boolean advance) {
        synchronized (g) {
            if ("scheduled".equals(g.state)) return 0;
            if (!"live".equals(g.state)) return g.moves.size();
            // 一覧は最後に渡した棋譜の手数、棋譜は渡すたびに1手増える
            int n = Math.min(g.shown + (advance ? g.requests : Math.max(0, g.requests - 1)), g.realMoves());
            if (advance) g.requests++;
            return n;
        }
    }

    static int resultCode(Game g, int visible) {
        if (visible > 0 && visible == g.moves.size() && g.moves.get(visible - 1).endCode != 0) {
            return g.moves.get(visible - 1).endCode;
        }
        return 0;
    }

    /** 1:先手勝ち 2:後手勝ち 0:なし */
    static int winner(Game g, int visible) {
        int code = resultCode(g, visible);
        boolean senteMovedLast = (visible % 2) == 1;   // 終局手が奇数手目なら先手の番で終わった
        switch (code) {
            case 1: case 4: case 6: case 7: return senteMovedLast ? 2 : 1;
            case 5: case 8: case 9: return senteMovedLast ? 1 : 2;
            default: return 0;
        }
    }

    static long moveMillis(Game g, long start, int n) {
        long t = start;
        for (int i = 0; i < n && i < g.moves.size(); i++) t += g.moves.get(i).seconds * 1000L;
        return t;
    }

    static String fmt(String pattern, long millis) {
        return fmtJst(pattern, millis);
    }

    static String fmtJst(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.JAPAN);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return f.format(new Date(millis));
    }

    /** GameList.toDateKey と同じ日付番号（6時前は前日） */
    static int dateKey(long millis) {
        return Integer.parseInt(fmt("yyyyMMdd", millis - 6 * 3600000L));
    }

    String listKisen(Game g) {
        return g.kisen + "/" + g.senkei + "/▲" + g.sente.family + g.sente.name + "△" + g.gote.family + g.gote.name;
    }

    // ------------------------------------------------------------------ バイナリの対局一覧

    /**
     * index.php?action=search。p3=1 今日、p3=2 前日までの7日間、p3=3/4 棋譜データベース
     * （p50 以降、p5～p6 の範囲、p1 から p2 局、新しい順）。
     */
    byte[] searchList(Map<String, String> q, long now) {
        int p3 = StubServer.intParam(q, "p3", 0);
        int start = StubServer.intParam(q, "p1", 0);
        int size = StubServer.intParam(q, "p2", 100);
        int today = dateKey(now);
        List<Game> hit = new ArrayList<>();
        for (Game g : games) {
            if (g.isMeijin()) continue;
            int key = dateKey(startMillis(g, now));
            boolean ok;
            if (p3 == 1) {
                ok = key == today;
            } else if (p3 == 2) {
                ok = key < today && key >= dateKey(now - 7L * 86400000L);
            } else if (p3 == 3 || p3 == 4) {
                ok = !"scheduled".equals(g.state) && key <= today
                        && key >= StubServer.intParam(q, "p50", 0)
                        && key >= StubServer.intParam(q, "p5", 0)
                        && key <= StubServer.intParam(q, "p6", 99999999);
            } else {
                return errorBytes(1, "p3 が不正です");
            }
            if (ok) hit.add(g);
        }
        hit.sort((a, b) -> Long.compare(startMillis(b, now), startMillis(a, now)));
        int from = Math.min(start, hit.size());
        int to = Math.min(hit.size(), from + Math.max(size, 0));
        Bytes out = new Bytes();
        out.int32(0);
        out.zeros(21);
        out.int32(hit.size());
        out.int32(hit.size() - to);
        out.int32(to - from);
        for (Game g : hit.subList(from, to)) {
            int n = visible(g, false);
            long st = startMillis(g, now);
            int code = resultCode(g, n);
            Bytes r = new Bytes();
            r.int32(g.id);
            r.ascii(fmt("yyyyMMddHHmm", st));
            r.ascii(code != 0 ? fmt("yyyyMMddHHmm", moveMillis(g, st, n)) : "000000000000");
            r.str8(listKisen(g));
            r.int16(0);                         // gameType
            r.int16(code != 0 ? n - 1 : n);     // 手数
            r.b(code);                          // result
            r.str8(g.place);
            r.str8(fmt("HH:mm", st));
            r.str8(code != 0 ? fmt("HH:mm", moveMillis(g, st, n)) : "");
            r.str8("各" + g.timeLimit + "分");
            r.str8(g.heading);
            r.str8(g.remarks);
            out.ascii("GI");
            out.int32(r.size());
            out.bytes(r.toByteArray());
        }
        return out.toByteArray();
    }

    static byte[] errorBytes(int code, String msg) {
        Bytes out = new Bytes();
        out.int32(code);
        out.str8(msg);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ バイナリの棋譜

    /**
     * index.php?action=shogi&p1=対局ID&p2=前回の更新番号。更新番号（23バイト目）が p2 と同じなら
     * 27バイトの見出しだけを返す（変更なし）。対局中の対局は要求のたびに1手進む。
     */
    byte[] kifuBinary(Map<String, String> q, long now) {
        Game g = find(StubServer.intParam(q, "p1", 0));
        if (g == null || g.isMeijin()) return errorBytes(2, "棋譜がありません");
        int n = visible(g, true);
        int version = n + 1;
        Bytes out = new Bytes();
        out.int32(0);
        out.zeros(15);
        out.int32(g.id);
        out.int32(version);
        if (StubServer.intParam(q, "p2", 0) == version) return out.toByteArray();
        long st = startMillis(g, now);
        int code = resultCode(g, n);
        Bytes ki = new Bytes();
        ki.int32(g.id);
        ki.ascii(fmt("yyyyMMddHHmm", st));
        ki.ascii(code != 0 ? fmt("yyyyMMddHHmm", moveMillis(g, st, n)) : "000000000000");
        ki.str8(listKisen(g));
        ki.str8(g.senkei);
        ki.int32(g.timeLimit);
        ki.str8(g.place);
        out.ascii("KI");
        out.int32(ki.size());
        out.bytes(ki.toByteArray());
        playerBlock(out, 1, g.sente);
        playerBlock(out, 2, g.gote);
        int[] used = usedSeconds(g, n);
        Bytes ct = new Bytes();
        ct.int16(code != 0 ? n - 1 : n);
        ct.int32(used[1] / 60);
        ct.int32(used[0] / 60);
        out.ascii("CT");
        out.int32(ct.size());
        out.bytes(ct.toByteArray());
        for (int i = 0; i <= n; i++) {
            Bytes kc = new Bytes();
            kc.int16(i);
            if (i == 0) {
                kc.b(0); kc.b(0); kc.b(0); kc.int32(0);
            } else {
                Move m = g.moves.get(i - 1);
                kc.b(m.piece);                  // 動かす駒・打つ駒の種類（HttpKifuLoader が手番のビットを足す）
                kc.b(m.from);
                kc.b(m.endCode != 0 ? m.endCode : m.to | (m.promote ? 0x80 : 0));
                kc.int32(m.seconds);
            }
            byte[] c = g.comments.getOrDefault(i, "").getBytes(SJIS);
            kc.int32(c.length);
            kc.bytes(c);
            out.ascii("KC");
            out.int32(kc.size());
            out.bytes(kc.toByteArray());
        }
        return out.toByteArray();
    }

    static void playerBlock(Bytes out, int side, Player p) {
        Bytes b = new Bytes();
        b.b(side);
        b.str8(p.family + p.name);
        b.str8(p.rank);
        b.str8(p.title);
        b.str8(p.shortName);
        out.ascii("BI");
        out.int32(b.size());
        out.bytes(b.toByteArray());
    }

    /** [0]=後手 [1]=先手 の消費秒 */
    static int[] usedSeconds(Game g, int n) {
        int[] used = new int[2];
        for (int i = 0; i < n && i < g.moves.size(); i++) {
            used[i % 2 == 0 ? 1 : 0] += g.moves.get(i).seconds;
        }
        return used;
    }

    // ------------------------------------------------------------------ 名人戦（テキスト）

    /** player(_m).txt（PlayerNameInfo.loadFromText の形）：全棋士、名人戦版は名人戦の対局者だけ */
    String playerList(boolean meijin) {
        Set<Player> list = new LinkedHashSet<>();
        for (Game g : games) {
            if (!meijin || g.isMeijin()) {
                list.add(g.sente);
                list.add(g.gote);
            }
        }
        if (!meijin) list.addAll(players.values());
        StringBuilder sb = new StringBuilder();
        for (Player p : list) {
            sb.append("family=").append(p.family).append("\nname=").append(p.name).append("\nfirst=1\n/\n");
        }
        return sb.toString();
    }

    /** meijin_{today,week,all,recent}_game_list.txt（GameRecordList.load の形、Shift_JIS） */
    String meijinList(String which, long now) {
        int today = dateKey(now);
        StringBuilder sb = new StringBuilder();
        sb.append("update=").append(now).append("\n");
        sb.append("kifu_start_date=0\n");
        List<Game> hit = new ArrayList<>();
        for (Game g : games) {
            if (!g.isMeijin()) continue;
            int key = dateKey(startMillis(g, now));
            boolean ok;
            switch (which) {
                case "today": ok = key == today; break;
                case "week": ok = key <= today && key >= dateKey(now - 6L * 86400000L); break;
                case "recent": ok = key < today && key >= dateKey(now - 30L * 86400000L); break;
                default: ok = key <= today;
            }
            if (ok) hit.add(g);
        }
        hit.sort((a, b) -> Long.compare(startMillis(b, now), startMillis(a, now)));
        for (Game g : hit) {
            int n = visible(g, false);
            long st = startMillis(g, now);
            int code = resultCode(g, n);
            sb.append("/\n");
            sb.append("game_id=").append(g.id).append("\n");
            sb.append("meijin_id=").append(g.meijinId).append("\n");
            sb.append("kif_key=").append(g.kifKey).append("\n");
            sb.append("result=").append(code).append("\n");
            sb.append("start_date=").append(fmt("yyyy/MM/dd HH:mm", st)).append("\n");
            sb.append("end_date=").append(code != 0 ? fmt("yyyy/MM/dd HH:mm", moveMillis(g, st, n)) : "").append("\n");
            sb.append("kisen=").append(g.kisen).append("\n");
            sb.append("senkei=").append(g.senkei).append("\n");
            sb.append("family1=").append(g.sente.family).append("\n");
            sb.append("name1=").append(g.sente.name).append("\n");
            sb.append("title1=").append(g.sente.title).append("\n");
            sb.append("family2=").append(g.gote.family).append("\n");
            sb.append("name2=").append(g.gote.name).append("\n");
            sb.append("title2=").append(g.gote.title).append("\n");
            sb.append("winner=").append(winner(g, n)).append("\n");
            sb.append("tesuu=").append(code != 0 ? n - 1 : n).append("\n");
            sb.append("sente_score=").append(g.senteScore).append("\n");
            sb.append("gote_score=").append(g.goteScore).append("\n");
        }
        sb.append("/\n");
        return sb.toString();
    }

    /** 1局の KIF テキスト（GameListController.parseKifu の読む形） */
    String kif(Game g, long now) {
        int n = visible(g, true);
        long st = startMillis(g, now);
        int code = resultCode(g, n);
        int[] used = usedSeconds(g, n);
        StringBuilder sb = new StringBuilder();
        sb.append("# ---- KIF形式棋譜ファイル ----\r\n");
        sb.append("開始日時：").append(fmt("yyyy/MM/dd HH:mm", st)).append("\r\n");
        if (code != 0) sb.append("終了日時：").append(fmt("yyyy/MM/dd HH:mm", moveMillis(g, st, n))).append("\r\n");
        sb.append("棋戦：").append(g.kisen).append("\r\n");
        sb.append("場所：").append(g.place).append("\r\n");
        sb.append("持ち時間：").append(g.timeLimit).append("分\r\n");
        sb.append("消費時間：").append(code != 0 ? n - 1 : n).append(",").append(used[1] / 60).append(",")
                .append(used[0] / 60).append("\r\n");
        sb.append("手合割：平手\r\n");
        sb.append("先手：").append(g.sente.family).append(g.sente.name).append(g.sente.title).append("\r\n");
        sb.append("後手：").append(g.gote.family).append(g.gote.name).append(g.gote.title).append("\r\n");
        sb.append("先手短縮名：").append(g.sente.shortName).append("\r\n");
        sb.append("後手短縮名：").append(g.gote.shortName).append("\r\n");
        sb.append("手数----指手---------消費時間--\r\n");
        appendComment(sb, g.comments.get(0));
        int[] total = new int[2];
        for (int i = 1; i <= n; i++) {
            Move m = g.moves.get(i - 1);
            total[i % 2] += m.seconds;
            sb.append(String.format(Locale.JAPAN, "%4d %s   (%2d:%02d/%02d:%02d:%02d)\r\n", i, m.kif,
                    m.seconds / 60, m.seconds % 60, total[i % 2] / 3600, total[i % 2] / 60 % 60, total[i % 2] % 60));
            appendComment(sb, g.comments.get(i));
        }
        return sb.toString();
    }

    static void appendComment(StringBuilder sb, String c) {
        if (c == null) return;
        for (String line : c.split("\n")) sb.append("*").append(line).append("\r\n");
    }

    // ------------------------------------------------------------------ AI とタブレット棋譜

    String aiGameList() {
        StringBuilder sb = new StringBuilder("# AI game list\n");
        for (Game g : games) if (g.ai) sb.append(g.id).append("\n");
        return sb.toString();
    }

    /** <id>.txt（AiData.load の形）：手数ごとの先手勝率と読み（次の手） */
    String aiText(Game g) {
        int n = visible(g, false);
        StringBuilder sb = new StringBuilder("# AI ").append(g.id).append("\n");
        for (int i = 0; i <= n; i++) {
            if (i > 0 && g.moves.get(i - 1).endCode != 0) break;
            int rate = i == 0 ? 500 : g.moves.get(i - 1).rate;
            sb.append("手数=").append(i).append("\n");
            sb.append("先手勝率=").append(rate / 10).append(".").append(rate % 10).append("\n");
            if (i < n && g.moves.get(i).endCode == 0) {
                sb.append("読み=").append(i % 2 == 0 ? "▲" : "△").append(g.moves.get(i).kif).append("\n");
            }
            sb.append("/\r\n");   // AiData.load は1文字以下の行を飛ばすので区切りは "/\r"
        }
        return sb.toString();
    }

    /** <id>.json（KifuStats.loadJson の形）：1要素の配列 */
    String tabletJson(Game g, long now) {
        int n = visible(g, false);
        long st = startMillis(g, now);
        StringBuilder sb = new StringBuilder("[{");
        sb.append("\"game_id\":").append(g.id).append(",");
        sb.append("\"gametype\":\"0\",");
        sb.append("\"timelimit\":\"").append(g.timeLimit).append("\",");
        String day = fmtJst("yyyy-MM-dd", st);
        boolean lunch = g.timeLimit >= 180, dinner = g.timeLimit >= 300;
        sb.append("\"lunchtime_start\":").append(StubServer.q(lunch ? day + "T12:10" : "")).append(",");
        sb.append("\"lunchtime_end\":").append(StubServer.q(lunch ? day + "T12:50" : "")).append(",");
        sb.append("\"dinnertime_start\":").append(StubServer.q(dinner ? day + "T18:00" : "")).append(",");
        sb.append("\"dinnertime_end\":").append(StubServer.q(dinner ? day + "T18:30" : "")).append(",");
        sb.append("\"lunchtime_start_2\":\"\",\"lunchtime_end_2\":\"\",\"dinnertime_start_2\":\"\",\"dinnertime_end_2\":\"\",");
        sb.append("\"note\":").append(StubServer.q(g.remarks)).append(",");
        int code = resultCode(g, n);
        sb.append("\"end_tesu\":").append(code != 0 ? n : 0).append(",");
        sb.append("\"kif\":[");
        for (int i = 1; i <= n; i++) {
            Move m = g.moves.get(i - 1);
            if (i > 1) sb.append(",");
            sb.append("{\"num\":").append(i);
            sb.append(",\"move\":").append(StubServer.q((i % 2 == 1 ? "▲" : "△") + m.kif));
            sb.append(",\"frX\":").append(m.from / 10).append(",\"frY\":").append(m.from % 10);
            sb.append(",\"toX\":").append(m.to / 10).append(",\"toY\":").append(m.to % 10);
            sb.append(",\"prmt\":").append(m.promote ? 1 : 0);
            sb.append(",\"type\":").append(StubServer.q(m.endCode != 0 ? "end" : m.drop != 0 ? "drop" : "move"));
            sb.append(",\"time\":").append(moveMillis(g, st, i));
            sb.append("}");
        }
        sb.append("]}]");
        return sb.toString();
    }

    // ------------------------------------------------------------------ バイト列

    static final class Bytes extends ByteArrayOutputStream {
        void b(int v) { write(v & 0xff); }
        void int16(int v) { b(v >> 8); b(v); }
        void int32(int v) { b(v >> 24); b(v >> 16); b(v >> 8); b(v); }
        void zeros(int n) { for (int i = 0; i < n; i++) write(0); }
        void ascii(String s) { bytes(s.getBytes(SJIS)); }
        void bytes(byte[] a) { write(a, 0, a.length); }

        /** 1バイトの長さ（符号付きで読まれるので127まで）と Shift_JIS の文字列 */
        void str8(String s) {
            byte[] a = s.getBytes(SJIS);
            int len = a.length;
            while (len > 127) {
                s = s.substring(0, s.length() - 1);
                len = s.getBytes(SJIS).length;
                a = s.getBytes(SJIS);
            }
            b(len);
            bytes(a);
        }
    }
}
