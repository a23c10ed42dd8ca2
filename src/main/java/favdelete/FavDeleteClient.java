/*
 * Deletes one favourite on the server: delete puts the encoded user name, the meijin flag as 1 or
 * 0 and both ids into a GET URL and returns parseResult of the reply; IO errors go to the caller.
 */
package favdelete;

import android.util.Log;

import java.util.Locale;

import server.ServerClient;

/**
 * お気に入り削除をサーバに送る（HttpFavDelPHP）。
 */
public final class FavDeleteClient {

    // 返り値 0=成功、負=エラー
    public static int delete(FavDeleteClient client, String user, int gameId, int meijinId, boolean meijinFlag) throws java.io.IOException {
        Log.d("Kakinoki", "--- HttpFavDelPHP game_id=" + gameId + " meijin_flg=" + meijinFlag);
        String url_string = String.format(Locale.JAPAN,
                ServerClient.favUrl("fav_del_android.php") + "?user_name=%s&meijin=%d&game_id=%d&meijin_id=%d",
                ServerClient.encode(user), meijinFlag ? 1 : 0, gameId, meijinId);
        return ServerClient.parseResult(ServerClient.fetch(url_string));
    }
}
