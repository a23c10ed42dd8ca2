/*
 * Holds per-move win-rate evaluations for one game and fills them from a text file named after the
 * game id. A fixed array of 1000 entries is indexed by move number, and a winRate of -1 marks an
 * entry with no data. load reads blocks of key=value lines separated by lines starting with "/",
 * and getRate turns a stored rate into a rounded integer.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;

public final class AiData {

    public int gameId;
	public final SettingValue[] evaluations;

	// コンストラクタ
	public AiData(int game_id) {

	    String logStr = "## AI_Data コンストラクタ game_id=" + game_id;
	    Log.d("LiveLog", logStr );

		this.gameId = game_id;

		// There is one slot for each move number from 0 to 999, and load drops any block whose
		// move number falls outside this range.
		evaluations = new SettingValue[1000];
		
		for ( int i = 0 ; i < 1000 ; i++ ) {
			evaluations[i] = new SettingValue();
		}

		for ( int i = 0 ; i < 1000 ; i++ ) {
			evaluations[i].winRate = -1.0f;
			evaluations[i].label = null;
		}
	}

	/**
	 * offset must be 0..999. A negative rate is returned truncated, so the no-data value -1.0
	 * gives -1, while other rates round half up: 62.5 gives 63 and 62.4 gives 62.
	 */
	public final int getRate( int offset ) {
		float value = evaluations[offset].winRate;
		if ( value < 0 ) {
			return (int)value;	// 無効値
		} else {
            return (int)(value + 0.5);
		}
	}

	public final void load( Context context ) {

        String fileName = "" + gameId + ".ai";
        Log.d("LiveLog", "## AI_Data load " + fileName );
        String str = AppPrefs.readFileOrNull(context, fileName);
        // A missing file returns before the reset below, so whatever the slots held before stays
        // in place.
        if (str == null) {
            Log.d("LiveLog", "*** str== null " + fileName );
            return;
        }

		int move_n;	// 手数

		// Every slot is cleared before parsing, so moves that are absent from the file read as no
		// data.
		for ( int i = 0 ; i < 1000 ; i++ ) {
			evaluations[i].winRate = -1.0f;
			evaluations[i].label = null;	// 初期化
		}
        
		try {
			String[] lines = str.split("\n");	// 行ごとに分解
			int i = 0 ;

			while (i < lines.length) {
			// Each block gets a fresh item that replaces the array slot whole, rather than
			// changing the existing object.
			SettingValue item = new SettingValue();
			item.winRate = -1.0f;
			item.label = null;
			move_n = -1;
			
			while ( i < lines.length ) {
	            String line = lines[i++];	// 行を取り出す
	            if ( line == null ) {
	            	return;
	            }
	            if ( line.length() <= 1 ) {
	            	continue;	// 次の行へ
	            }
	            if ( line.startsWith("#") ) {
	            	continue;	// 次の行へ
	            }
	            // A "/" line ends the current block. A last block without a "/" is still stored,
	            // because the inner loop also ends at the last line.
	            if ( line.startsWith("/") ) {
	            	break;	// 次の局面へ
	            }
	            
	            int crPos;
	            crPos = line.indexOf("\r");
	    		if ( crPos > 0 ) {
	    			line = line.substring(0, crPos );	// 改行削除
	    		}
	    		if ( line.startsWith( "手数=" ) ) {
	    			try {
	    				// substring(3) drops the three-character "手数=" prefix. A bad number leaves
	    				// move_n at -1, so the block is later discarded.
	    				move_n = Integer.parseInt( line.substring(3), 10 );
	    			} catch ( NumberFormatException e ) {
	    				Log.e("LiveLog", "*** load NumberFormatException " + e.getMessage() );
	    			}
	    		}
	    		
	    		if ( line.startsWith("先手勝率=") ) {
	    			try {
	    				item.winRate = Float.parseFloat( line.substring(5) );
	    			} catch ( NumberFormatException e ) {
	    				Log.e("LiveLog", "*** load NumberFormatException " + e.getMessage() );
	    			}
	    		}
                
	    		if ( line.startsWith("読み=") ) {
	    			item.label = line.substring(3);
	    		}
	    		
			}
		    
			// For example, the lines "手数=12", "先手勝率=63.4" and "/" store 63.4 in slot 12. A block
			// with no 手数= line is dropped.
			if ( 0 <= move_n && move_n < evaluations.length ) {
				evaluations[move_n] = item;
	    	}
		}
		} catch ( java.lang.NumberFormatException e ) {
	    	Log.e("LiveLog", "*** load NumberFormatException " + e.getMessage() );
	    	
		} catch ( Exception e ) {
	    	String msg = e.toString();
	    	Log.e("LiveLog", "*** ai_game_list.load " + msg );
		}
    }
}
