/*
 * Registers one FavoriteEntry as a favourite on the server by sending its fields as GET
 * parameters, and turns the reply into 0 or a negative code through ServerClient.parseResult; IO
 * errors go to the caller.
 */
package favregister;

import android.util.Log;

import com.obtevo.shogilive.sub2.FavoriteEntry;

import java.util.Locale;

import server.ServerClient;

/**
 * お気に入り登録をサーバに送る（HttpFavRegPHP）。
 */
public final class FavRegisterClient {

    // 返り値 0=成功、負=エラー
    public static int register(FavRegisterClient client, String user, FavoriteEntry entry, boolean meijinFlag) throws java.io.IOException {
        Log.d("Kakinoki", "--- HttpFavRegPHP game_id=" + entry.gameId + " meijin_flg=" + meijinFlag);
        // Each text field goes through ServerClient.encode, so a null field is sent as an empty
        // value rather than "null".
        String url_string = String.format(Locale.JAPAN,
                ServerClient.favUrl("fav_reg_android.php")
                        + "?user_name=%s&meijin=%d&game_id=%d&meijin_id=%d&date=%s&kisen=%s&sente=%s&gote=%s&senkei=%s&kif_key=%s",
                ServerClient.encode(user), meijinFlag ? 1 : 0, entry.gameId, entry.meijinId,
                ServerClient.encode(entry.date), ServerClient.encode(entry.kisen), ServerClient.encode(entry.sente),
                ServerClient.encode(entry.gote), ServerClient.encode(entry.senkei), ServerClient.encode(entry.kifKey));
        return ServerClient.parseResult(ServerClient.fetch(url_string));
    }
}
