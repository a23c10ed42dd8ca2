package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The app's player table: the rank, the kind and the readings of
 * each player, and the path of the player's photo in the assets. It also downloads the player
 * list of the player picker.
 *
 * The table is the asset player_info.txt, one player a line, "#" lines skipped:
 *   family,name,family_yomi,name_yomi,rank,kind
 * rank is the player's order (1 first, 0 none) and kind is 1 for 棋士, 2 for 女流棋士. Each line
 * becomes a PurchaseRecord with the same fields.
 */
public final class PlayerImageInfo {

    private static final String LOG_TAG = "Kakinoki";

    public PurchaseRecord[] players; // 棋士の表
    public int count;                // 登録数

    /** kind is the number the callers pass (3); the table does not depend on it. */
    public PlayerImageInfo(int kind) {
        this();
    }

    public PlayerImageInfo() {
        this.players = new PurchaseRecord[0];
        this.count = 0;
    }

    /** Reads player_info.txt from the assets; the table is empty until then. */
    public final void load(Context context) throws IOException {
        Log.d(LOG_TAG, "=== playerImageInfo load");
        ArrayList<PurchaseRecord> list = new ArrayList<>();
        InputStream in = context.getResources().getAssets().open("player_info.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] data = line.split(",");
            if (data.length < 6) {
                continue;
            }
            PurchaseRecord p = new PurchaseRecord();
            p.family = data[0];
            p.name = data[1];
            p.familyYomi = data[2];
            p.nameYomi = data[3];
            p.rank = Short.parseShort(data[4]);
            p.kind = Short.parseShort(data[5]);
            list.add(p);
        }
        reader.close();
        players = list.toArray(new PurchaseRecord[0]);
        count = players.length;
        Log.d(LOG_TAG, "player_info_n=" + count);
    }

    /** The kind of the player (1 棋士, 2 女流棋士); 0 when the player is not in the table. */
    public final short getKind(String family, String name) {
        for (int i = 0; i < count; i++) {
            if (players[i].family.equals(family) && players[i].name.equals(name)) {
                return players[i].kind;
            }
        }
        return 0;
    }

    /**
     * The asset path of the photo of the player named name as the kifu writes it (family name and
     * name together; rank is the kifu's rank): player/N, N the player's place in the table from 1
     * (aapt takes no kanji in an asset's name). The caller opens path + "@2x.jpg", else path +
     * ".jpg". One photo serves both corners and every kisen. A player who is not in the table has
     * no photo: null, so the caller's open fails and the caption is cleared.
     */
    public final String getImagePath(String name, String rank, String kisen, boolean left) {
        for (int i = 0; i < count; i++) {
            if ((players[i].family + players[i].name).equals(name)) {
                return "player/" + (i + 1);
            }
        }
        return null;
    }

    /**
     * Downloads the player list of the player picker into player.dat (player_m.dat for the Meijin
     * list), in the form PlayerNameInfo.loadFromText reads: blocks of family=, name= and first=
     * lines, each closed by "/". The server sends the blocks; the first line written is
     * update= with the time of this download, so the list is fetched again the next day.
     */
    public final void downloadPlayerList(Context context, boolean meijin) throws IOException {
        long t1 = System.currentTimeMillis();
        Authenticator.setDefault(new ServerAuthenticator(9));
        String urlText;
        String fileName;
        if (meijin) {
            urlText = "https://www.rank-server.example/cgi-bin/live/player_m.txt";
            fileName = "player_m.dat";
        } else {
            urlText = "https://www.rank-server.example/cgi-bin/live/player.txt";
            fileName = "player.dat";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(urlText).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.connect();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int size;
            while ((size = in.read(buf)) > 0) {
                out.write(buf, 0, size);
            }
            in.close();
            String text = new String(out.toByteArray(), "UTF-8");
            AppPrefs.saveFile(context, fileName, "update=" + System.currentTimeMillis() + "\n" + text);
        } finally {
            connection.disconnect();
        }
        Log.d(LOG_TAG, "### HttpPlayer " + fileName + " " + (System.currentTimeMillis() - t1) + "ms");
    }
}
