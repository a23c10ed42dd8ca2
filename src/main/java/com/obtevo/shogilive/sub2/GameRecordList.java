/*
 * Holds game records in an array sized at construction and moves them to and from a text file in
 * the block format that load parses and save writes. Besides the per-game blocks, the file carries
 * update and kifu_start_date values. load stores these in the inherited lastUpdate and
 * kifuStartDate, and save writes them as a header before the first block. register is the only way
 * games enter the array: load clears count and refills it through register, and getGame reads back
 * within count.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;

import androidx.activity.b_2;

public final class GameRecordList extends GameList {
	/**
	 * Backing storage for this list; slots from count upward are unused.
	 */
	public final GameFile[] games2;//棋譜(IDあり)

	public GameRecordList(int max){
		super(max);
		Log.d("Kakinoki", "### MGameList MGameList game_max=" + capacity + " _game_max=" + max);
		games2 = new GameFile[max];
	}

	@Override
	public final void load(Context context, String filename) {
		long loadingStartTime = System.currentTimeMillis();
		// A null read returns before count is cleared, so the games already held are kept.
		String str = AppPrefs.readFileOrNull(context, filename);
 	    if (str == null ) {Log.d("Kakinoki", "*** MGameList load " + filename + " str == null"); return;}
		count = 0;
        try {

			int j;

			String s[] = str.split("\n");
			Log.d("Kakinoki", "lines.length=" + s.length);

			outer:
			for (int i = 0; i < s.length;) {
				GameFile game = new GameFile();

				// These defaults give a block without game_id a gameId of -1 so it is skipped, and
				// leave id 0 and an empty path when meijin_id or kif_key is absent.
				game.id = 0;
				game.path = "";
				game.gameId = -1;

				while (i < s.length) {
					String line = s[i];
					i++;

					if(line == null) break outer;
					// The "/" test runs before the short-line skip and the carriage-return trim.
					if (line.startsWith("/")) break;

					if (line.startsWith("#") ) continue;
					// Lines of two characters or fewer are shorter than any key prefix, so they
					// are skipped.
					if (line.length() <= 2 ) continue;
					// Cuts the line at its first CR so values from Windows line endings parse; j
					// must be positive, and a line that begins with CR matches no key anyway.
					j = line.indexOf("\r");if ( 0 < j) line = line.substring(0,j);//Windows改行を直す

					if (line.startsWith("game_id=")) {
						game.gameId = Integer.parseInt(line.substring(8));
					}
					else if (line.startsWith("result=")) {
						game.result = (short)Integer.parseInt(line.substring(7));
					}
					else if (line.startsWith("start_date=")) {
						game.startDate = line.substring(11);
					}
					else if (line.startsWith("end_date=")) {
						game.endDate = line.substring(9);
					}
					else if (line.startsWith("kisen=")) {
						game.kisen = line.substring(6);
					}
					else if (line.startsWith("senkei=")) {
						game.senkei = line.substring(7);
					}
					else if (line.startsWith("family1=")) {
						game.family1 = line.substring(8);
					}
					else if (line.startsWith("name1=")) {
						game.name1 = line.substring(6);
					}
					else if (line.startsWith("title1=")) {
						game.title1 = line.substring(7);
					}
					else if (line.startsWith("family2=")) {
						game.family2 = line.substring(8);
					}
					else if (line.startsWith("name2=")) {
						game.name2 = line.substring(6);
					}
					else if (line.startsWith("title2=")) {
						game.title2 = line.substring(7);
					}
					else if (line.startsWith("update=")) {
						// update and kifu_start_date set list-level fields, not the current game.
						// In saved files they sit before the first "/", in a header block that is
						// never registered.
						lastUpdate = Long.parseLong(line.substring(7));
						Log.d("Kakinoki", "# update=" + AppPrefs.formatDateTime(lastUpdate));
					}
					else if (line.startsWith("winner=")) {
						game.winner = (short)Integer.parseInt(line.substring(7));
					}
					else if (line.startsWith("tesuu=")) {
						game.tesuu = (short)Integer.parseInt(line.substring(6));
					}
					else if (line.startsWith("kifu_start_date=")) {
						kifuStartDate = Long.parseLong(line.substring(16));
					}
					else if (line.startsWith("meijin_id=")) {
						// meijin_id fills id and kif_key fills path, the same pairing that save
						// uses when writing.
						game.id = Integer.parseInt(line.substring(10));
					}
					else if (line.startsWith("kif_key=")) {
						game.path = line.substring(8);
					}
					else if (line.startsWith("sente_score=")) {
						game.senteScore = line.substring(12);
					}
					else if (line.startsWith("gote_score=")) {
						game.goteScore = line.substring(11);
					}
				}

				// Only blocks whose game_id is 0 or more are registered, which drops the header
				// block.
				if (game.gameId >= 0)
					register(game);
			}
        }
        catch (NumberFormatException e) {
            // Parsing stops at a malformed number; games registered before it are kept, and count
            // reflects them.
            Log.e("Kakinoki", "*** load " + e.getMessage());
        }
		long loadingTime = System.currentTimeMillis() - loadingStartTime;
		b_2.x(MiscUtils.concat3("### MGameList loaded ", filename, " ").append(count).append("局 ").append(loadingTime), " ms", "Kakinoki");
	}

	@Override
	public final void save(Context context, String filename){
		GameFile g;
		Log.d("Kakinoki", MiscUtils.concat3("# MGameList save ", filename, " ").append(count).append("局").toString());
		Log.d("Kakinoki", "# MGameList save update=" + lastUpdate);
		b_2.u("# update=", AppPrefs.formatDateTime(lastUpdate), "Kakinoki");

		if (count == 0) Log.d("Kakinoki", "* MGameList save " + filename + " 0局でsave");
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("update=" + lastUpdate + "\n");
			sb.append("kifu_start_date=" + kifuStartDate + "\n");

			int i;
			for (i = 0; i < count; i = i + 1) {
				sb.append("/\n");
				g = getGame(i);
				sb.append("game_id=" + g.gameId + "\n");
				sb.append("meijin_id=" + g.id + "\n");
				// tablet_id is always written as the text null, and load ignores that key.
				sb.append("tablet_id=" + (String) null + "\n");
				sb.append("result=" + g.result + "\n");
				sb.append("start_date=" + g.startDate + "\n");
				sb.append("end_date=" + g.endDate + "\n");
				sb.append("kisen=" + g.kisen + "\n");
				String str;
				if (g.senkei == null) str = ""; else str = g.senkei;
				sb.append("senkei=" + str + "\n");
				sb.append("family1=" + g.family1 + "\n");
				sb.append("name1=" + g.name1 + "\n");
				sb.append("title1=" + g.title1 + "\n");
				sb.append("family2=" + g.family2 + "\n");
				sb.append("name2=" + g.name2 + "\n");
				sb.append("title2=" + g.title2 + "\n");
				sb.append("winner=" + g.winner + "\n");
				sb.append("tesuu=" + g.tesuu + "\n");
				sb.append("sente_score=" + g.senteScore + "\n");
				sb.append("gote_score=" + g.goteScore + "\n");
				sb.append("kif_key=" + g.path + "\n");
			}
			sb.append("/\n");
			String str = sb.toString();
			AppPrefs.saveFile(context, filename, str);
		}
		catch (Exception e){
			Log.d("Kakinoki", "*** save " + e);
			e.printStackTrace();
		}
	}

	// 棋譜登録
	public final void register(GameFile game) {
		// Refuses once count reaches capacity - 1, so at most capacity - 1 games are kept; for
		// example, capacity 500 keeps 499 and logs each refusal.
		if (count >= capacity - 1) { MiscUtils.logIntToTag("*** MGameInfo register N over game_max=", capacity, "Kakinoki"); return;}
		// The game object is stored as is and edited in place: senkei defaults to empty, and kisen
		// is passed through AppPrefs.normalizeEditionNumber.
		if (game.senkei == null) game.senkei = "";
		game.kisen = AppPrefs.normalizeEditionNumber(game.kisen);
		games2[count] = game;
		count++;
	}

	@Override
	public final GameFile getGame(int ind) {
		// Returns null for any index outside 0 to count - 1.
		if (ind >= 0 && ind < count) return (games2[ind]);
		return (null);
	}
}
