/*
 * Builds a list of players from a block text format: lines of the form key=value, records
 * separated by "/", and blank or "#" lines ignored. The text comes from the bundled asset or from
 * a saved file. Each entry gets readings and a kind from the PlayerImageInfo table, and the list
 * can be written back in the same format. loadFromAssets sorts after reading and loadFromText does
 * not. save writes only family, name, first and the update stamp, so readings are looked up again
 * on the next load. count indexes the players array and is shared by adding, sorting and saving.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;

import androidx.activity.b_2;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Keeps up to PLAYERNAME_MAX player entries in insertion order until sortPlayers runs. Reading
 * strings come from the PurchaseRecord array held in table.players, of which the first
 * table.count are searched.
 */
public final class PlayerNameInfo {

    private static final String LOG_TAG = "Kakinoki";
    private static final int PLAYERNAME_MAX = 800;

    /**
     * Loaded in the constructor when a context is given, and again in loadFromText. Its records
     * supply the reading strings and kinds used by addPlayer.
     */
    public final PlayerImageInfo table = new PlayerImageInfo(3);
    public int count;
    public final SavedState[] players;
    /**
     * Holds the value of the last "update=" line read, and is written as the first line by save.
     */
    public long lastUpdate;

    public PlayerNameInfo(Context context) {
        Log.d(LOG_TAG, "PlayerNameInfo PlayerNameInfo");
        count = 0;
        players = new SavedState[PLAYERNAME_MAX];

        // With a null context the table is not loaded here, so readings for players added before
        // loadFromText depend on the table's initial state.
        if (context != null) {
            try {
                table.load(context);
            } catch (Exception e) {
                b_2.s(
                        e,
                        "PlayerNameInfo playerImageinfo.load ",
                        LOG_TAG
                );
            }
        }
        Log.d(LOG_TAG, "PlayerNameInfo PlayerNameInfo end");
    }

    public final void loadFromAssets(SearchPlayerActivity2 search) throws IOException {
        Log.d(LOG_TAG, "### === PlayerNameInfo load_add");

        SavedState player;
        // The asset is read as UTF-8, and try-with-resources closes the stream on the return
        // inside the loop.
        try (InputStream in = search.getResources().getAssets().open("meijin_player.dat")) {
            int n = 0;
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
            // Each pass of the outer loop starts a new record; the inner loop reads lines until
            // "/" or the end of the asset.
            while (true) {
                player = new SavedState();
                player.count = 0;
                while (true) {
                    line = reader.readLine();
                    // At the end of the asset, a record not closed by "/" is dropped, unlike in
                    // loadFromText. Sorting happens only on this path, so a NumberFormatException
                    // leaves the players added so far unsorted.
                    if (line == null) {
                        sortPlayers();
                        Log.d(LOG_TAG, "player_n=" + count);
                        return;
                    }

                    Log.d(LOG_TAG, n + ": " + line);
                    if (line.length() > 0 && !line.startsWith("#")) {
                        if (line.startsWith("/")) {
                            // A record without a "first=" line, or with first=0, is never added.
                            // For example, "family=A", "name=B", "/" is skipped.
                            if (player.count != 0) {
                                addPlayer(player);
                            }
                            break;
                        }
                        if (line.startsWith("first=")) {
                            player.count = Integer.parseInt(line.substring(6));
                        } else if (line.startsWith("family=")) {
                            player.label = line.substring(7);
                        } else if (line.startsWith("name=")) {
                            player.value = line.substring(5);
                        } else if (line.startsWith("family_yomi=")) {
                            player.tag = line.substring(12);
                        } else if (line.startsWith("update=")) {
                            // An "update=" line can sit in any record; the last one read wins.
                            lastUpdate = Long.parseLong(line.substring(7));
                        }
                    }

                    n++;
                }
            }
        } catch (NumberFormatException e) {
            // A malformed number ends reading of the whole asset, not just the current record.
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    public final void loadFromText(Context context, String file) throws IOException {
        int n;
        Log.d(LOG_TAG, "=== PlayerNameInfo load " + file);
        // The table is reloaded before any addPlayer call so readings are available. IOException
        // from it propagates to the caller.
        table.load(context);
        String text = AppPrefs.readFileOrNull(context, file);

        // Resetting count makes this load replace earlier entries. Old array slots are left in
        // place but are never read, because all loops stop at count.
        count = 0;
        try {
            // Missing file content gives zero lines, leaving an empty list.
            String[] lines = text == null ? new String[0] : text.split("\n");
            SavedState player = null;
            n = 0;
            outer:
            while (n < lines.length) {
                player = new SavedState();
                player.count = 0;
                while (n < lines.length) {
                    String line = lines[n++];
                    if (line == null) {
                        break outer;
                    }

                    if (line.length() > 0 && !line.startsWith("#")) {
                        if (line.startsWith("/")) {
                            break;
                        }

                        if (line.startsWith("first=")) {
                            player.count = Integer.parseInt(line.substring(6));
                        } else if (line.startsWith("family=")) {
                            player.label = line.substring(7);
                        } else if (line.startsWith("name=")) {
                            player.value = line.substring(5);
                        } else if (line.startsWith("update=")) {
                            lastUpdate = Long.parseLong(line.substring(7));
                        }
                    }
                }
                // a record ends at "/" or at the end of the text
                if (player.count != 0) {
                    // Unlike the asset loader, a final record without a trailing "/" is still
                    // added.
                    addPlayer(player);
                }
            }
            Log.d(LOG_TAG, "player_n=" + count);
        } catch (NumberFormatException e) {
            // Entries added before the malformed line remain, counted in count.
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Entries are silently skipped when the list is full or when label and value both equal an
     * existing entry. Missing tag and extra are filled from the first record whose family and
     * name equal label and value.
     */
    public final void addPlayer(SavedState player) {
        int n;
        PlayerImageInfo w = table;
        PurchaseRecord[] records = w.players;
        // The capacity check comes first, so a full list rejects even a duplicate without logging
        // it as one.
        if (count >= PLAYERNAME_MAX) {
            Log.e(LOG_TAG, "*** max over");
            return;
        }
        for (n = 0; n < count; n++) {
            SavedState player2 = players[n];
            if (player.label.equals(player2.label) && player.value.equals(player2.value)) {
                Log.e(LOG_TAG, "*** 重複 " + player.label);
                return;
            }
        }

        // A tag already set, as from a "family_yomi=" asset line, is kept. Only entries without
        // one are searched among the first w.count records.
        if (player.tag == null) {
            String tag = null;
            String product_id = player.label;
            String token = player.value;
            n = 0;
            // The first matching record decides: if its familyYomi is null or empty, tag stays null
            // and the search does not go on to later records.
            while (n < w.count) {
                if (records[n].family.equals(product_id) && records[n].name.equals(token)) {
                    tag = records[n].familyYomi;
                    if (tag != null && !tag.isEmpty()) {
                        break;
                    } else {
                        tag = null;
                        break;
                    }
                }
                n++;
            }
            if (tag == null) {
                Log.w(LOG_TAG, "*** register family_yomi 読みがない " + player.label + player.value);
            }
            player.tag = tag;
        }

        if (player.extra == null) {
            String name_yomi = null;
            String product_id = player.label;
            String token = player.value;
            n = 0;
            // The name reading uses the same first-match rule as the family reading: an empty
            // nameYomi on the first match leaves extra null.
            while (n < w.count) {
                if (records[n].family.equals(product_id)
                        && records[n].name.equals(token)) {
                    name_yomi = records[n].nameYomi;
                    if (name_yomi != null && !name_yomi.isEmpty()) {
                        break;
                    } else {
                        name_yomi = null;
                        break;
                    }
                }
                n++;
            }
            if (name_yomi == null) {
                Log.w(LOG_TAG, "*** register name_yomi 読みがない " + player.label + player.value);
            }
            player.extra = name_yomi;
        }

        // A flags value of 0 is treated as unset and filled from the table's kind for the family
        // and name.
        if (player.flags == 0) {
            player.flags = w.getKind(player.label, player.value);
        }

        // Entries are appended at count, so order is insertion order until sortPlayers runs.
        players[count++] = player;
    }

    public final void save(Context context, String file) {
        try {
            // With lastUpdate 5 and one player A/B/3, the output is "update=5", "/", "family=A",
            // "name=B", "first=3", "/". On reload the first block holds only update=, has count 0,
            // and is not added as a player.
            StringBuffer text = new StringBuffer();
            text.append("update=" + lastUpdate + "\n");
            for (int n = 0; n < count; n++) {
                text.append("/\n");
                SavedState player = players[n];
                text.append("family=" + player.label + "\n");
                text.append("name=" + player.value + "\n");
                text.append("first=" + player.count + "\n");
            }
            text.append("/\n");
            AppPrefs.saveFile(context, file, text.toString());
        } catch (Exception e) {
            // Write failures are only logged, so the caller cannot tell that the file was not
            // saved.
            MiscUtils.logError(e, "save ", LOG_TAG);
        }
    }

    public final void sortPlayers() {
        Log.d(LOG_TAG, "=== PlayerNameInfo sort2");
        // An exchange sort with O(n²) comparisons. Each position n1 is compared with every later
        // n2 and swapped when ret is positive, so n1 ends up with the lowest remaining entry.
        for (int n1 = 0; n1 < count - 1; n1++) {
            for (int n2 = n1 + 1; n2 < count; n2++) {
                // A positive ret means the entry at n2 belongs before the one at n1. The order is
                // ascending first, then tagged before untagged, then tag by String.compareTo, then
                // extra with non-null before null.
                int ret = 0;
                // For example, first=5 at n1 and first=3 at n2 gives ret 1 and a swap.
                if (players[n2].count < players[n1].count) {
                    ret = 1;
                } else if (players[n2].count == players[n1].count) {
                    String yomi1 = players[n1].tag;
                    String yomi2 = players[n2].tag;
                    // When n1 has no tag and n2 has one, they swap so the tagged entry comes
                    // first; when both are null, ret stays 0 and they keep their places.
                    if (yomi1 == null) {
                        if (yomi2 != null) {
                            ret = 1;
                        }
                    } else {
                        if (yomi2 != null) {
                            if (!yomi1.equals(yomi2)) {
                                ret = yomi1.compareTo(yomi2);
                            } else {
                                yomi1 = players[n1].extra;
                                yomi2 = players[n2].extra;
                                // When n1 has extra and n2 does not, ret stays 0, so an entry with
                                // extra still stays ahead of one without.
                                if (yomi1 != null) {
                                    if (yomi2 != null) {
                                        ret = yomi1.compareTo(yomi2);
                                    }
                                } else {
                                    if (yomi2 != null) {
                                        ret = 1;
                                    }
                                }
                            }
                        }
                    }
                }
                if (ret > 0) {
                    SavedState t = players[n1];
                    players[n1] = players[n2];
                    players[n2] = t;
                }
            }
        }
    }
}
