/*
 * Keeps a list of game ids without duplicates, read from ai_game_list.txt with one id per line, so
 * that contains can answer whether an id is listed. The ids array has a fixed capacity of 15000
 * and count is the number of slots in use. add is used by load and can also be called directly,
 * and the duplicate check and capacity limit are applied in the same way either way.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;

public final class AiGameList {

	public int count;	// 読み込んだ局数
	public final int[] ids;

	// コンストラクタ
	public AiGameList(){

		count = 0;
		ids = new int[15000];
	}

    public final void add( int id ) {

        // The limit of 14999 means at most 14999 ids are kept, and ids[count] always stays in
        // bounds.
        if ( count >= 14999 ) {
            String msg = "*** AI_GameList over add game_n=" + count;
            Log.e("LiveLog", msg );
            return;
        }

        // A linear scan for duplicates means adding the same id twice keeps one copy, and the cost
        // grows with count.
        for ( int n = 0 ; n < count ; n++ ) {
            if ( id == ids[n] ) {
                return;
            }
        }

        ids[count] = id;
        count++;
    }

    /** ファイルからの読み込み */
    public final void load( Context context ) {

        String str;
        String path = "ai_game_list.txt";
        Log.d("LiveLog", "## AI_GameList load " + path );
        str = AppPrefs.readFileOrNull(context, path);
        // A missing file returns before count is reset, so ids added earlier are kept.
        if (str == null) {
            return;
        }

        // Only the count is reset. Old values past count are ignored by both add and contains.
        count  = 0;

        try {
            String[] lines = str.split("\n");	// 行ごとに分解
            int n;
            String msg = "lines.length=" + lines.length;
            Log.d("LiveLog", msg );

            for ( n = 0 ; n < lines.length ; n++ ) {
                String line = lines[n];
                if ( line == null) {
                    break;
                }
                // Lines of two characters or fewer are skipped, so a bare one- or two-digit id on
                // its own line is not read.
                if ( line.length() <= 2 ) {
                    continue;	// 次の行へ
                }
                if ( line.startsWith("#") ) {
                    continue;	// 次の行へ
                }

                // 改行コードを削除する
                int crPos;
                crPos = line.indexOf("\r");
                if ( crPos > 0 ) {
                    line = line.substring(0, crPos);	// 改行削除
                }

                // 改行コードを削除する
                int nlPos;
                nlPos = line.indexOf("\n");
                if ( nlPos > 0 ) {
                    line = line.substring(0, nlPos);	// 改行削除
                }

                // Only lines that start with a digit are parsed. A line like "12a" throws, the
                // error is logged and parsing moves on to the next line.
                char top = line.charAt( 0 );
                if ( top >= '0' && top <= '9' ) {
                    try {
                        int game_id = Integer.parseInt( line );
                        add( game_id );
                    } catch ( java.lang.NumberFormatException e ) {
                        Log.e("LiveLog", "*** ai_game_list.load NumberFormatException " + e.getMessage() );
                    }
                }

            }
        } catch ( java.lang.NumberFormatException e ) {
            String msg = e.getMessage();
            Log.e("LiveLog", "*** ai_game_list.load NumberFormatException " + msg );
            return;

        } catch ( Exception e ) {
            String msg = e.toString();
            Log.e("LiveLog", "*** ai_game_list.load " + msg );
            return;
        }

        String msg = "### load ai_game_list.txt " + count;
        Log.d("LiveLog", msg );
    }

	/**
	 * Scans the first count entries in a linear pass and returns false when the list is empty.
	 */
	public final boolean contains( int game_id ) {

		if ( count <= 0 ) {
			return false;
		}

		for ( int n = 0 ; n < count && n < 15000 ; n++ ) {
			if ( game_id == ids[n] ) {
				return true;
			}
		}

		return false;
	}
}
