/*
 * Keeps board-position search results as Records in memory and persists them as text in
 * SearchResult.dat through AppPrefs. save writes each record as a block that opens with a "/"
 * line, followed by game_id=, tesuu= and move= lines, and ends the file with one more "/". load
 * parses that format back and skips blank lines and lines starting with #.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public final class SearchResultStore {
    public final ArrayList<Record> results = new ArrayList<>(); // 将棋盤局面検索結果
    public final Context context;

    public SearchResultStore() {
        MainApplication app = MainApplication.getInstance();
        context = app.getApplicationContext();
    }

    public final void load() {
        String text = AppPrefs.readFileOrNull(context, "SearchResult.dat");

        // The list is cleared before reading, so a missing file leaves it empty rather than
        // keeping stale results.
        results.clear();
        if (text == null) return;
        try {
            String[] lines = text.split("\n");
            int i = 0;
            boolean stop = false;
            // Each outer pass collects lines up to the next "/" into one Record, which is kept
            // only if a nonzero game_id was seen, so the empty block before the first "/" is
            // dropped. Example: "/", "game_id=12", "tesuu=30", "move=x", "/" gives one record with
            // index 12 and level 30.
            while (i < lines.length && !stop) {
                final Record r = new Record();
                r.index = 0;
                while (i < lines.length) {
                    final String line = lines[i++];
                    if(line == null) {
                        stop = true;
                        break;
                    }
                    if(line.length() <= 0) continue;
                    if(line.startsWith("#")) continue;
                    if(line.startsWith("/")) break; // "/" の行で1件終わり
                    if(line.startsWith("game_id=")) {
                        r.index = Integer.parseInt(line.substring(8));
                    } else if(line.startsWith("tesuu=")) {
                        // The value is cast to short, so numbers above 32767 wrap.
                        r.level = (short) Integer.parseInt(line.substring(6));
                    } else if(line.startsWith("move=")) {
                        r.label = line.substring(5);
                    }
                }
                if(!stop && r.index != 0) results.add(r);
            }
            Log.d("Kakinoki", "# 検索結果 load SearchResult.dat " + results.size() + "局 ");
        } catch (NumberFormatException e) {
            Log.d("Kakinoki", "*** load " + e.getMessage());
        }
    }

    public final void save(){
        ArrayList<Record> a = results;
        Log.d("Kakinoki", "# 検索結果 save SearchResult.dat " + a.size() + "局 ");
        try{
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < a.size(); ++i) {
                text.append("/\n");
                Record r = a.get(i);
                text.append("game_id=").append(r.index).append("\n");
                text.append("tesuu=").append(r.level).append("\n");
                // Each field takes one line, so a label must not contain a newline or load would
                // read it back as separate lines.
                text.append("move=").append(r.label).append("\n");
            }
            text.append("/\n");
            AppPrefs.saveFile(context, "SearchResult.dat", text.toString());
        } catch (Exception e) {
            Log.d("Kakinoki", "*** save " + e);
            e.printStackTrace();
        }
    }
}
