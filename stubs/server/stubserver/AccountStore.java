/*
 * Stand-in for the account, favourite and purchase servers (test/run support, not part of the
 * app). It keeps its own small store in memory: users (register, restore, password mail,
 * delete), device ids, favourites per user with the ranking counted from them, "iine" marks,
 * the purchase logs the app sends and the member-site login sessions. Subscription answers are
 * computed from the purchase logs received, so nobody is subscribed until a paid purchase is
 * logged. Replies are the CGI forms the app reads: "OK" or an error number on the first line.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the account, favourite, like and purchase requests that StubServer hands in, each
 * through a synchronized entry point (loginPage, loggedIn, dojo, ranking, cgi, subscription) that
 * reads or changes the collections held here. Those public collections are the shared state, and
 * the methods here touch them only under this object's lock, including the private iine, which is
 * called from inside dojo. Replies are built with the helpers ok, lines and line. Logged purchases
 * feed paid, expiry and subscription, and favourites feed both the dojo listing and ranking. Times
 * are formatted through GameData.fmtJst.
 */
public final class AccountStore {

    /**
     * One account, keyed by name in users. Its devices set gathers every device id given at cgi
     * registration, at restore and at dojo registration. Both the password mail lookup and the
     * paid-purchase checks go through it.
     */
    public static final class User {
        public String name, password, deviceId, registered, deviceInfo;
        public final Set<String> devices = new HashSet<>();
    }

    /**
     * One favourite entry. meijinId counts toward identity only when meijin is set (see same), and
     * ranking groups entries by gameId plus meijinId.
     */
    public static final class Favorite {
        String user;
        boolean meijin;
        int gameId, meijinId;
        String date, kisen, sente, gote, senkei, kifKey;
    }

    /**
     * One purchase line as the app sent it. received is the server time, and expiry counts 31 days
     * from received, not from date.
     */
    public static final class Purchase {
        public String user, deviceId, item, date, state, token, orderId, info;
        public long received;
    }

    public static final class Mail {
        public String to, user, body;
    }

    private final GameData games;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Favorite> favorites = new ArrayList<>();
    public final List<String[]> iine = new ArrayList<>();        // user, device, game_id, tesuu
    public final List<Purchase> purchases = new ArrayList<>();
    public final List<Mail> outbox = new ArrayList<>();
    public final List<String> deviceLog = new ArrayList<>();
    public final List<String> apiLog = new ArrayList<>();
    /**
     * Tokens handed out by loginPage. loggedIn accepts a cookie only if its member_session value
     * is one of these, and nothing here removes them.
     */
    private final Set<String> sessions = new HashSet<>();

    AccountStore(GameData games) {
        this.games = games;
    }

    static String ok() { return "OK\n"; }

    /**
     * Drops carriage returns and splits with limit -1 so that trailing empty lines stay:
     * "a\r\nb\n" gives [a, b, ""].
     */
    static String[] lines(String body) {
        return body.replace("\r", "").split("\n", -1);
    }

    /**
     * A line past the end reads as "" instead of throwing, so a short POST body falls into the
     * empty-field checks.
     */
    static String line(String[] l, int i) {
        return i < l.length ? l[i].trim() : "";
    }

    // ------------------------------------------------------------------ 会員サイトのログイン

    /** ログインページ。開くとセッションの Cookie を渡し、以後の棋譜はログイン中として返す。 */
    synchronized StubServer.Reply loginPage(String host, String cookie) {
        StubServer.Reply r;
        // A cookie that carries a known session keeps it. Otherwise a fresh random token is added
        // to sessions and sent back in Set-Cookie.
        if (loggedIn(cookie)) {
            r = StubServer.Reply.sjis("<html><body><p>ログイン中</p></body></html>\n", "text/html");
        } else {
            String token = UUID.randomUUID().toString();
            sessions.add(token);
            r = StubServer.Reply.sjis("<html><body><p>ログインしました。</p></body></html>\n", "text/html");
            // The Domain attribute is added only for hosts under that suffix; every other host
            // gets a host-only cookie.
            String domain = host.endsWith("live-service.example") ? "; Domain=live-service.example" : "";
            r.headers.put("Set-Cookie", "member_session=" + token + "; Path=/" + domain);
        }
        return r;
    }

    synchronized boolean loggedIn(String cookie) {
        if (cookie == null) return false;
        for (String c : cookie.split(";")) {
            String kv = c.trim();
            // 15 is the length of "member_session=", so the substring is the token itself.
            if (kv.startsWith("member_session=") && sessions.contains(kv.substring(15))) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ dojo.example（お気に入り・いいね）

    synchronized StubServer.Reply dojo(String path, Map<String, String> q) {
        String user = q.getOrDefault("user_name", "");
        boolean meijin = "1".equals(q.get("meijin"));
        // intParam is given 0 as the default, so an absent game_id or meijin_id reads as 0.
        int gameId = StubServer.intParam(q, "game_id", 0);
        int meijinId = StubServer.intParam(q, "meijin_id", 0);
        switch (path) {
            case "/cgi-bin/live/fav_get_android.php": {
                StringBuilder sb = new StringBuilder();
                for (Favorite f : favorites) {
                    // Each match becomes a block opened by "/" with hist 1. The final "/" closes
                    // the list, so a user with no favourites gets just "/\n".
                    if (f.user.equals(user) && f.meijin == meijin) block(sb, f, 1);
                }
                return StubServer.Reply.text(sb.append("/\n").toString());
            }
            case "/cgi-bin/live/fav_reg_android.php": {
                if (user.isEmpty() || gameId == 0) return StubServer.Reply.text("-10\n");
                // Registering first removes any entry that same() treats as equal, so a repeat
                // leaves one entry, holding the newest fields, at the end of the list.
                favorites.removeIf(f -> same(f, user, meijin, gameId, meijinId));
                Favorite f = new Favorite();
                f.user = user; f.meijin = meijin; f.gameId = gameId; f.meijinId = meijinId;
                f.date = q.getOrDefault("date", ""); f.kisen = q.getOrDefault("kisen", "");
                f.sente = q.getOrDefault("sente", ""); f.gote = q.getOrDefault("gote", "");
                f.senkei = q.getOrDefault("senkei", ""); f.kifKey = q.getOrDefault("kif_key", "");
                favorites.add(f);
                return StubServer.Reply.text(ok());
            }
            case "/cgi-bin/live/fav_del_android.php": {
                boolean removed = favorites.removeIf(f -> same(f, user, meijin, gameId, meijinId));
                // -32 answers a delete that matched nothing.
                return StubServer.Reply.text(removed ? ok() : "-32\n");
            }
            case "/cgi-bin/live/iine_android.php":
                return StubServer.Reply.text(iine(q));
            case "/cgi-bin/live/regist_android2.php": {
                // 道場側の登録：名前とパスワードと端末を覚える
                if (user.isEmpty()) return StubServer.Reply.text("-10\n");
                User u = users.get(user);
                // An existing name with a different password gets -11. With the right password
                // only the device is added, and registered stays unchanged.
                if (u != null && !u.password.equals(q.getOrDefault("password", ""))) {
                    return StubServer.Reply.text("-11\n");
                }
                if (u == null) {
                    u = new User();
                    u.name = user;
                    u.password = q.getOrDefault("password", "");
                    u.registered = now();
                    users.put(user, u);
                }
                u.devices.add(q.getOrDefault("device_id", ""));
                return StubServer.Reply.text(ok());
            }
            default:
                return StubServer.Reply.notFound();
        }
    }

    private static boolean same(Favorite f, String user, boolean meijin, int gameId, int meijinId) {
        // meijinId is compared only for meijin entries; for other games, equal user and gameId
        // match whatever the meijinId.
        return f.user.equals(user) && f.meijin == meijin && f.gameId == gameId && (!meijin || f.meijinId == meijinId);
    }

    /**
     * Writes one "/"-opened block of key=value lines. hist is 1 in a user's list and the number of
     * registrants in the ranking.
     */
    private static void block(StringBuilder sb, Favorite f, int hist) {
        sb.append("/\n");
        sb.append("game_id=").append(f.gameId).append("\n");
        sb.append("meijin_id=").append(f.meijinId).append("\n");
        sb.append("date=").append(f.date).append("\n");
        sb.append("kisen=").append(f.kisen).append("\n");
        sb.append("sente=").append(f.sente).append("\n");
        sb.append("gote=").append(f.gote).append("\n");
        sb.append("senkei=").append(f.senkei).append("\n");
        sb.append("hist=").append(hist).append("\n");
        sb.append("kif_key=").append(f.kifKey).append("\n");
    }

    /** fav_rank(_m).txt：登録の多い順（同数は対局ID順）。hist は登録した人数。 */
    synchronized String ranking(boolean meijin) {
        Map<String, List<Favorite>> byGame = new LinkedHashMap<>();
        for (Favorite f : favorites) {
            if (f.meijin != meijin) continue;
            // Groups keep first-seen order. For example, entries for games 5, 5 and 3 give group 5
            // with two entries, then group 3 with one.
            byGame.computeIfAbsent(f.gameId + "/" + f.meijinId, k -> new ArrayList<>()).add(f);
        }
        List<List<Favorite>> list = new ArrayList<>(byGame.values());
        // Larger groups come first, and ties are ordered by the ascending gameId of each group's
        // first entry.
        list.sort((a, b) -> a.size() != b.size() ? b.size() - a.size() : a.get(0).gameId - b.get(0).gameId);
        StringBuilder sb = new StringBuilder("# fav ranking\n");
        // The newest entry of a group supplies the fields and the group size supplies hist. This
        // counts each user once per key because registration replaces duplicates.
        for (List<Favorite> l : list) block(sb, l.get(l.size() - 1), l.size());
        return sb.append("/\n").toString();
    }

    /**
     * iine_android.php?user_name&game_id&device_id&mode&tesuu。mode 1 で付ける、2 で外す、
     * それ以外は数えるだけ。返すのは対局と手数ごとの数（game_id= tesuu= hist= の "/" 区切り）。
     */
    private String iine(Map<String, String> q) {
        String user = q.getOrDefault("user_name", "");
        String device = q.getOrDefault("device_id", "");
        String game = q.getOrDefault("game_id", "0");
        String tesuu = q.getOrDefault("tesuu", "-1");
        int mode = StubServer.intParam(q, "mode", 3);
        if (mode == 1 || mode == 2) {
            // A mark is keyed by device, game and tesuu, not by user, so mode 1 and mode 2 both
            // first drop that device's old mark, and only mode 1 adds a new one.
            iine.removeIf(a -> a[1].equals(device) && a[2].equals(game) && a[3].equals(tesuu));
            if (mode == 1) iine.add(new String[] {user, device, game, tesuu});
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String[] a : iine) {
            // game_id "0" (also the default) counts marks for every game; any other value counts
            // only that game.
            if (!game.equals("0") && !a[2].equals(game)) continue;
            // Counts are kept per game/tesuu key. For example, two devices marking game 7 at move
            // 30 give game_id=7, tesuu=30, hist=2.
            counts.merge(a[2] + "/" + a[3], 1, Integer::sum);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            String[] k = e.getKey().split("/");
            sb.append("game_id=").append(k[0]).append("\ntesuu=").append(k[1]).append("\nhist=")
                    .append(e.getValue()).append("\n/\n");
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ 会員の CGI（POST 本文は改行区切り）

    synchronized StubServer.Reply cgi(String host, String path, String body, long now) {
        String[] l = lines(body);
        // Only the text after the last '/' picks the script, so the same CGI answers under any
        // directory.
        String script = path.substring(path.lastIndexOf('/') + 1);
        switch (script) {
            case "register_android_v3.cgi": {       // 名前、パスワード、端末ID、日時、機種
                String name = line(l, 0);
                if (name.isEmpty() || line(l, 1).isEmpty()) return StubServer.Reply.text("-10\n");
                if (users.containsKey(name)) return StubServer.Reply.text("-11\n");
                User u = new User();
                u.name = name;
                u.password = line(l, 1);
                u.deviceId = line(l, 2);
                u.devices.add(u.deviceId);
                u.registered = line(l, 3);
                u.deviceInfo = line(l, 4);
                users.put(name, u);
                return StubServer.Reply.text(ok());
            }
            case "restore_android_2018.cgi": {      // 名前、端末ID、パスワード
                User u = users.get(line(l, 0));
                if (u == null) return StubServer.Reply.text("-32\n");
                // Lines here are name, device, password, in a different order from register. An
                // unknown name gets -32, a wrong password -21, and success only adds the device.
                if (!u.password.equals(line(l, 2))) return StubServer.Reply.text("-21\n");
                u.devices.add(line(l, 1));
                return StubServer.Reply.text(ok());
            }
            case "send_password_android_v2c.cgi": case "send_password_android_v5.cgi": {
                // 端末ID、宛先、確認、（v5 は更に端末名など）。その端末の会員を宛先に送る。
                String device = line(l, 0), to = line(l, 1);
                // Mail is queued only when exactly one account has this device: -31 for an empty
                // device, -32 for no account, -33 when several share it. The mail is kept in
                // outbox.
                if (device.isEmpty()) return StubServer.Reply.text("-31\n");
                List<User> found = new ArrayList<>();
                for (User u : users.values()) if (u.devices.contains(device)) found.add(u);
                if (found.isEmpty()) return StubServer.Reply.text("-32\n");
                if (found.size() > 1) return StubServer.Reply.text("-33\n");
                Mail m = new Mail();
                m.to = to;
                m.user = found.get(0).name;
                m.body = "ユーザー名：" + m.user + "\nパスワード：" + found.get(0).password + "\n";
                outbox.add(m);
                return StubServer.Reply.text(ok());
            }
            case "del_android.cgi": {               // 名前、パスワード、端末ID、日時、機種
                User u = users.get(line(l, 0));
                if (u == null) return StubServer.Reply.text("-32\n");
                if (!u.password.equals(line(l, 1))) return StubServer.Reply.text("-21\n");
                // Deleting also drops the user's favourites, but leaves their purchases, iine
                // marks and sessions in place.
                users.remove(u.name);
                favorites.removeIf(f -> f.user.equals(u.name));
                return StubServer.Reply.text(ok());
            }
            case "save_device_id.cgi":
                // These two scripts only store the raw body for inspection and always answer OK.
                deviceLog.add(body);
                return StubServer.Reply.text(ok());
            case "api_android4.cgi":
                apiLog.add(body);
                return StubServer.Reply.text(ok());
            case "save_android2014_3.cgi": {        // 名前、端末ID、商品、購入日時、状態、トークン、注文ID、機種（SaveTask の順）
                Purchase p = new Purchase();
                p.user = line(l, 0); p.deviceId = line(l, 1); p.item = line(l, 2); p.date = line(l, 3);
                p.state = line(l, 4); p.token = line(l, 5); p.orderId = line(l, 6); p.info = line(l, 7);
                // received takes the now passed in, and expiry counts from it, while paid compares
                // against the current clock.
                p.received = now;
                purchases.add(p);
                return StubServer.Reply.text(ok());
            }
            case "get_android.cgi": {               // 名前、パスワード、商品
                User u = users.get(line(l, 0));
                // An unknown name and a wrong password both get -32. A user with no paid purchase
                // gets just OK.
                if (u == null || !u.password.equals(line(l, 1))) return StubServer.Reply.text("-32\n");
                StringBuilder sb = new StringBuilder(ok());
                // Each paid purchase gives two lines, a PURCHASED line and a first purchased line,
                // both carrying the received time and the expiry.
                for (Purchase p : paid(u.devices)) {
                    sb.append(p.item).append(",").append(fmt(p.received)).append(",PURCHASED,")
                            .append(fmt(expiry(p))).append("\n");
                    sb.append("first purchased,").append(p.item).append(",").append(fmt(p.received)).append(",")
                            .append(fmt(expiry(p))).append("\n");
                }
                return StubServer.Reply.text(sb.toString());
            }
            case "get_device_android.cgi": {        // 端末ID、トークン、商品
                Set<String> devices = new HashSet<>();
                devices.add(line(l, 0));
                devices.add(line(l, 1));
                StringBuilder sb = new StringBuilder(ok());
                for (Purchase p : paid(devices)) {
                    sb.append(p.item).append(",").append(p.deviceId).append(",").append(fmt(p.received))
                            .append(",PURCHASED,").append(fmt(expiry(p))).append("\n");
                    // Unlike get_android.cgi, these lines name the device, and the second line
                    // starts with '#'.
                    sb.append("#first purchased,").append(p.item).append(",").append(fmt(p.received)).append(",")
                            .append(fmt(expiry(p))).append("\n");
                }
                return StubServer.Reply.text(sb.toString());
            }
            default:
                return StubServer.Reply.notFound();
        }
    }

    /** 受け取った購入ログのうち、支払い済み（エラー 0 の月額購読）で期限内のもの */
    private List<Purchase> paid(Set<String> devices) {
        List<Purchase> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Purchase p : purchases) {
            // Only monthly_subscription items in PURCHASED state whose window has not ended count.
            // For example, one received 30 days ago counts and one from 32 days ago does not.
            if (devices.contains(p.deviceId) && p.item.startsWith("monthly_subscription")
                    && p.state.equals("PURCHASED") && expiry(p) > now) {
                list.add(p);
            }
        }
        return list;
    }

    private static long expiry(Purchase p) {
        // 31 days is 31*24*3600*1000 = 2,678,400,000 ms. The 31L makes this long arithmetic, since
        // the product exceeds the int range.
        return p.received + 31L * 24 * 3600 * 1000;
    }

    /** get_subscription2016.php?subscription_id&purchase_token：購入ログにあるトークンだけ答える */
    synchronized String subscription(Map<String, String> q) {
        String token = q.getOrDefault("purchase_token", "");
        String sku = q.getOrDefault("subscription_id", "");
        for (Purchase p : purchases) {
            // Answers only for a non-empty token logged for this exact item in PURCHASED state,
            // and the first match in log order wins. Expiry is not checked here, so an old token
            // answers with a validUntil in the past.
            if (!token.isEmpty() && p.item.equals(sku) && p.state.equals("PURCHASED") && p.token.equals(token)) {
                return "{\"kind\":\"androidpublisher#subscriptionPurchase\",\"initiationTimestampMsec\":" + p.received
                        + ",\"validUntilTimestampMsec\":" + expiry(p) + ",\"autoRenewing\":true}";
            }
        }
        // Any other request, including one with an empty token, gets this 404 body.
        return "{\"error\":{\"code\":\"404\",\"message\":\"The subscription purchase token was not found.\"}}";
    }

    static String fmt(long millis) {
        return GameData.fmtJst("yyyy/MM/dd HH:mm:ss", millis);
    }

    static String now() {
        // Dojo registration stamps registered with this server-clock string, while cgi
        // registration stores the date line the app sends.
        return fmt(System.currentTimeMillis());
    }
}
