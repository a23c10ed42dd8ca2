/*
 * Talks to the favourites server over HTTP GET. favUrl and encode build request URLs, fetch
 * returns a reply body as text, and parseResult reduces a reply to 0 or a negative code; the
 * favourite clients use these static helpers. getFavorites installs the default authenticator,
 * fetches the user's list, stores the reply in a private file and counts its games.
 */
package server;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import android.util.Base64;

import com.obtevo.shogilive.sub2.ServerAuthenticator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * お気に入りサーバとの通信（HttpFavGetPHP）。
 * サーバのお気に入り一覧（game_id= などの行を "/" で区切ったブロック、BookMarkList と同じ形式）を
 * 受け取り、MyBookmark.dat（名人戦は MeijinMyBookmark.dat）に保存する。
 */
public final class ServerClient {
    public final int ausFlag;
    public final boolean busy;

    public ServerClient(int ausFlag, boolean busy) {
        this.ausFlag = ausFlag;
        this.busy = busy;
    }

    // お気に入りサーバの URL（API 25 未満は http）
    public static String favUrl(String script) {
        // API 25 (N_MR1) and later get https, and older versions get http.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return "https://dojo.example/cgi-bin/live/" + script;
        }
        return "http://dojo.example/cgi-bin/live/" + script;
    }

    public static String encode(String value) throws java.io.IOException {
        // null becomes an empty string; other values are UTF-8 percent-encoded.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    // GET して本文を返す
    public static String fetch(String url_string) throws java.io.IOException {
        byte[] buf = new byte[1024];
        int len;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            conn = (HttpURLConnection) new URL(url_string).openConnection();
            conn.setRequestMethod("GET");
            String id_str = "API_USER:API_PASSWORD";
            String auth_str = "Basic " + Base64.encodeToString(id_str.getBytes(), Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", auth_str); // BASIC認証の認証情報をセット
            conn.connect();

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            // Reads until read returns 0 or -1 and joins the chunks before decoding, so a UTF-8
            // character split across chunks stays whole.
            while ((len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            baos.close();
            is.close();
            conn.disconnect();
            return new String(baos.toByteArray(), "UTF-8");
        } catch (java.io.IOException ex) {
            Log.e("Kakinoki", "*** fav fetch " + ex);
            // On an IO error, whatever was opened is closed, any close failure is only logged, and
            // the original exception is rethrown.
            try {
                if (conn != null) conn.disconnect();
                if (is != null) is.close();
                if (baos != null) baos.close();
            } catch (Exception ex2) {
                Log.e("Kakinoki", "*** fav fetch " + ex2);
            }
            throw ex;
        }
    }

    // 返答の1行目：OK なら 0、それ以外はエラー番号（0 は -50）
    public static int parseResult(String result) {
        String[] lines = result.split("\n");
        // e.g. "-3" gives -3, while "0", "NG" or an empty reply gives -50.
        if (lines.length > 0 && !lines[0].startsWith("OK")) {
            try {
                int ret = Integer.parseInt(lines[0].trim());
                return ret == 0 ? -50 : ret;
            } catch (NumberFormatException e) {
                return -50;
            }
        }
        return 0;
    }

    // サーバのお気に入りを読み込んで保存する。返り値は局数、エラーは負
    public int getFavorites(Context context, String user, boolean meijinFlag) throws java.io.IOException {
        Log.d("Kakinoki", "--- HttpFavGetPHP load meijin_flg=" + meijinFlag);
        // The authenticator is set before fetch so that it applies to this request;
        // Authenticator.setDefault affects the whole process.
        Authenticator.setDefault(new ServerAuthenticator(ausFlag));

        String url_string = String.format(Locale.JAPAN, favUrl("fav_get_android.php") + "?user_name=%s&meijin=%d",
                encode(user), meijinFlag ? 1 : 0);
        String result = fetch(url_string);

        String filename = meijinFlag ? "MeijinMyBookmark.dat" : "MyBookmark.dat";
        // MODE_PRIVATE replaces the file, so only the latest server list is kept; getBytes()
        // encodes with the platform default charset.
        OutputStream output = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            output.write(result.getBytes());
        } finally {
            output.close();
        }

        int game_n = 0;
        // The count is the number of game_id= lines, one per game block; a reply with none gives
        // 0.
        for (String line : result.split("\n")) {
            if (line.startsWith("game_id=")) {
                game_n++;
            }
        }
        Log.d("Kakinoki", "## HttpFavGetPHP game_n=" + game_n);
        return game_n;
    }
}
