/*
 * Keeps two in-memory tables of game records in static arrays: a main table read from and written
 * to an app-private binary file, and an archive table read from a bundled asset. Each record holds
 * a game id, an entry count and entry bytes. loadFile and saveFile share one layout: a 32-byte
 * header with the count at bytes 4-7 and a time at bytes 8-15, then a 6-byte entry per record,
 * then each record's count*2 data bytes. importArchive merges archive records into the main table
 * and saves it, while dailyUpdate and updateStaleKifu compare a game list against held records and
 * start fetch tasks for missing or short ones. searchPositions scans the listed games' records for
 * matches. The constructor allocates the arrays, so it must run before any load, and
 * isDailyUpdating makes loadFile return without reading while it is set.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.activity.b_2;
import util.StringUtils;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class SearchPositionController {
	/**
	 * Set by the constructor and used for preferences and the game list, so it is null until an
	 * instance has been built.
	 */
	public static Context context = null;

	/**
	 * Only the first kifuCount slots are live; later slots keep spare objects that loads overwrite
	 * in place.
	 */
	public static KifuRecord[] records;
	public static int kifuCount = 0;
	/**
	 * Header time of the main file, set by loadFile and written back by saveFile when the asset
	 * flag is off.
	 */
	public static long updateTime = 0;

	public static KifuRecord[] archiveRecords;
	public static int archiveCount = 0;
	public static long archiveTime = 0;

	public static int counter;

	/**
	 * Reset by each searchPositions call, then counts games with no record or with a record
	 * shorter than needed.
	 */
	public static int errorCount = 0;

	/**
	 * While true, loadFile refuses to read and updateStaleKifu returns at once.
	 */
	public static boolean isDailyUpdating = false;
	/**
	 * Time of the last dailyUpdate call that got past the ten-minute throttle.
	 */
	public static long lastUpdateCheck = 0;

	/**
	 * Shared list of capacity 16000 read by dailyUpdate and updateStaleKifu; searchPositions
	 * builds its own list.
	 */
	public static final GameList gameList = new GameList(16000);

	// インポート開始時刻
	public static long importStartTime = 0;

	public static final CountDownLatch loadedLatch = new CountDownLatch(1);

	// The file whose records are held, e.g. kbk_file.kbk (ordinary games) or meijin_kbk_file.kbk.
	public static String loadedFile = null;

	/** Loads filename unless its records are held already; a missing file gives no records. */
	public static void use(String filename) {
		// loadFile runs only for a name other than the held one. On -1 (file missing) the table is
		// emptied and the name recorded, so later calls do not retry. Other failures leave
		// loadedFile unchanged, so the next call tries again.
		if (!filename.equals(loadedFile) && loadFile(filename, false) == -1) {
			kifuCount = 0;
			loadedFile = filename;
		}
	}

	/**
	 * Resets the shared static state for every caller, not per instance: counts go to zero, both
	 * tables are refilled with fresh objects, and all fetch flags are cleared.
	 */
	public SearchPositionController() {
		Log.d("Kaki-KBK", "## KBK_Datas コンストラクタ");
		// 18000 matches the clamp loadFile and importArchive put on header counts, so a header can
		// never index past the arrays.
		int max_kifu_no = 18000;
		context = MainApplication.getInstance().getApplicationContext();

		kifuCount = 0;
		archiveCount = 0;

		records = new KifuRecord[max_kifu_no];
		for (int i = 0; i < max_kifu_no; i++) {
			records[i] = new KifuRecord();
		}

		archiveRecords = new KifuRecord[max_kifu_no];
		for (int i = 0; i < archiveRecords.length; i++) {
			archiveRecords[i] = new KifuRecord();
		}

		// 二重取得防止フラグをクリア
		for (int i = 0; i < fetchingFlags.length; i++) {
			fetchingFlags[i] = false;
		}
	}

	/**
	 * Counts suspect records in the main table and logs the range of ids seen. Ids outside
	 * 0..29999 count once. For a record with entries, its first two bytes f and t are checked
	 * against a newly built Board. It counts once if t is at least 11 and pieceAt(f) is 0. It
	 * counts once more if f is at most 99, t is at least 11, and the piece at square t&0x7f shares
	 * the 0x80 bit with the piece at f.
	 */
	public static int checkErrors() {
		long t1 = System.currentTimeMillis();
		Board board = new Board();
		int error_n = 0;
		int min_game_id = 30000;
		int max_game_id = 0;

		for (int i = 0; i < kifuCount; i++) {
			// 30000 is also the length of fetchingFlags, so ids outside this range would throw in
			// fetchKifu.
			if (records[i].gameId < 0 || records[i].gameId >= 30000) {
				error_n++;
				StringUtils.logValue("*** game_id error game_id=", records[i].gameId, "Kaki-KBK");
			}
			if (records[i].gameId < min_game_id) {
				min_game_id = records[i].gameId;
			}
			if (records[i].gameId > max_game_id) {
				max_game_id = records[i].gameId;
			}

			KifuRecord kif = records[i];
			if (kif.kifuSize > 0) {
				short f = (short) (kif.kifuData[0] & 0xff);
				short t = (short) (kif.kifuData[1] & 0xff);
				short k = board.pieceAt(f);

				if (t >= 11 && k == 0) {
					Log.e("Kaki-KBK", "*** error i=" + i + " f=" + f + " t=" + t + " k=" + k + " kifu_size=" + kif.kifuSize);
					error_n++;
				}
				// The top bit of t is masked off before indexing squares; squares[f] is read only
				// when f is at most 99.
				int m = t & 0x7f;
				short kt = board.squares[m];
				if (f <= 99 && t >= 11 && kt != 0) {
					if ((board.squares[f] & 0x80) == (kt & 0x80)) {
						Log.e("Kaki-KBK", "*** 自分の駒を取る i=" + i + " f=" + f + " t=" + t + " k=" + k + " kt=" + kt);
						error_n++;
					}
				}
			}
		}

		long t2 = System.currentTimeMillis();
		Log.d("Kaki-KBK", "# --- check_error " + SearchPositionController.kifuCount + "局  error_n=" + error_n + " " + (t2 - t1) + "ms");
		Log.w("Kaki-KBK", "### min_game_id=" + min_game_id + "  max_game_id=" + max_game_id);
		return error_n;
	}

	// ============================================================================= dailyUpdate
	public static void dailyUpdate(boolean kanzenFlg) {
		Log.w("Kaki-KBK", "");
		Log.w("Kaki-KBK", "### === dailyUpdate KanzenFlg=" + kanzenFlg + " ###");

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean use_posi_search = settings.getBoolean("pref_posi_search_chekbox", true);
		b_2.v("# use_posi_search=", "Kaki-KBK", use_posi_search);
		if (!use_posi_search) {
			Log.d("Kaki-KBK", "* use_posi_search=false");
			return;
		}

		long now = new Date().getTime();
		// 600000 ms is ten minutes; a second call 9 minutes after the last passing one returns
		// here.
		if (now - lastUpdateCheck <= 600000) {
			Log.d("Kaki-KBK", "* 前回から10分以下 ");
			return;
		}

		lastUpdateCheck = now;
		if (isDailyUpdating) {
			Log.d("Kaki-KBK", "* dailyUpdate中 ");
			return;
		}

		try {
			// Loads before setting the flag, because loadFile returns 1 without reading while
			// isDailyUpdating is true.
			loadFile("kbk_file.kbk", false);
			isDailyUpdating = true;

			if (AppPrefs.isSameDayAfter6am(updateTime)) {
				Log.d("Kaki-KBK", "# daily_update_time=" + AppPrefs.formatDateTime(updateTime));
				// 4*60*60*1000 is 14,400,000 ms. If the file time passes isSameDayAfter6am and now
				// is 3.5 hours later, nothing is refreshed.
				if (now <= updateTime + 4 * 60 * 60 * 1000) {
					Log.d("Kaki-KBK", "# 240分(4時間)以内 KBK_Datas dailyUpdate 更新不要 ");
					isDailyUpdating = false;
					return;
				}
			}

			gameList.persistRanks(context);
			gameList.load(context, "gamelist.dat");
			Log.d("Kaki-KBK", "# gameList.update=" + AppPrefs.formatDateTime(gameList.lastUpdate));
			if (AppPrefs.isSameDayAfter6am(gameList.lastUpdate)) {
				if (now <= gameList.lastUpdate + 4 * 60 * 60 * 1000) {
					Log.d("Kaki-KBK", "# 240分(4時間)以内 gameList 更新不要 ");
					// The flag must be cleared first, since updateStaleKifu returns at once while
					// it is set.
					isDailyUpdating = false;
					updateStaleKifu();
					return;
				}
			}

			// Runs only when the game list is older than the same rule allows.
			new GameListTask2(3).execute();
		} catch (Exception e) {
			MiscUtils.logError(e, "*** dailyUpdate ", "Kaki-KBK");
			isDailyUpdating = false;
			return;
		}

		isDailyUpdating = false;
		Log.d("Kaki-KBK", "### === dailyUpdate end");
	}

	/**
	 * For each game in the shared list, finds its record by linear search and requests a fetch
	 * when the record is missing or shorter than the listed move count. Without a subscription,
	 * held records of 30 or more entries are left alone, but missing records are still fetched.
	 */
	public static void updateStaleKifu() {
		GameList gL = gameList;
		if (isDailyUpdating) {
			Log.w("Kaki-KBK", "*** dailyUpdateDoing ");
			return;
		}

		use("kbk_file.kbk");
		isDailyUpdating = true;
		try {
			// Stamped before fetching; saveFile writes this value into the header when called
			// without the asset flag.
			updateTime = new Date().getTime();
			int game_n = gL.count;
			Log.w("Kaki-KBK", "### === dailyUpdate2 棋譜一覧 棋譜数=" + game_n);
			boolean useSub = AppPrefs.hasOrderedSubscription(context);

			int get_n = 0;
			for (int i = 0; i < game_n; i++) {
				int game_id = gL.getGame(i).gameId;
				int index = 0;
				boolean go = false;
				for (int j = 0; j < kifuCount; j++) {
					if (records[j].gameId == game_id) {
						go = true;
						index = j;
						break;
					}
				}
				if (go) {
					short kifu_size = records[index].kifuSize;
					// 未購読なら30手以上の棋譜は取得しない
					if (!useSub && kifu_size >= 30) {
						continue;
					}
					short tesuu = gL.getGame(i).tesuu;
					// Example: tesuu 80 with kifu_size 80 is skipped and 79 is fetched. A listed
					// tesuu of 0 is treated as complete only when the record has exactly 1 entry.
					if ((tesuu > 0 && kifu_size >= tesuu) || (tesuu == 0 && kifu_size == 1)) {
						continue;
					}
					Log.d("Kaki-KBK", "* 棋譜を取得 game_id=" + game_id + " tesuu=" + tesuu + " kifu_size=" + kifu_size);
				}
				// Reached for missing records and short ones; get_n also counts requests that
				// fetchKifu drops as duplicates.
				fetchKifu(game_id, false, null);
				get_n++;
			}

			Log.w("Kaki-KBK", "### dailyUpdate2 end 更新棋譜=" + get_n);
		} catch (Exception e) {
			MiscUtils.logError(e, "*** dailyUpdate2 ", "Kaki-KBK");
		}
		isDailyUpdating = false;
	}

	// ===== 局面検索
	public static void logSampleKifu() {

		Log.d("Kaki-KBK", "# 局面検索用棋譜データ " + kifuCount + "局 ");
		Board board = new Board();

		// Logs at most the first five records. Bytes 0 and 1 are read even when a record has no
		// entries.
		int n = Math.min(kifuCount, 5);
		for (int i = 0; i < n; i++) {
			b_2.w(new StringBuilder(" ").append(i).append(" game_id=").append(records[i].gameId).append(" kifu_size="), records[i].kifuSize, "Kaki-KBK");

			short f = (short) (records[i].kifuData[0] & 0xff);
			short t = (short) (records[i].kifuData[1] & 0xff);
			short k = board.pieceAt(f);

			Log.d("Kaki-KBK", "   f=" + f + " t=" + t + " k=" + k);
		}
	}

	// ===== 棋譜削除
	public static void removeAt(int index) {
		// Example: with kifuCount 4 and index 1, [A,B,C,D] becomes [A,C,D,B] and the count becomes
		// 3. The removed object stays in the array, so no slot below the length is left null for
		// later loads.
		if (index >= 0 && index < kifuCount) {
			// Entries after index shift down one slot. The removed record moves to the old last slot.
			KifuRecord removed = records[index];
			for (int j = index; j < kifuCount - 1; j++) {
				records[j] = records[j + 1];
			}
			records[kifuCount - 1] = removed;
			kifuCount--;
		} else {
			Log.e("Kaki-KBK", "*** KBK_Datas delete index error");
		}
	}

	/**
	 * Reads four bytes at pos as a big-endian unsigned value in 0..4294967295; bytes 00 00 4f bd
	 * give 79*256+189 = 20413. pos+3 must lie inside data.
	 */
	public static long readUInt32(int pos, byte[] data) {
		// Java の byte は -128～127 なので符号なしにするには
		// int/long で読み替え加工してやるのだ
		return (long) (data[pos] & 0xff) * 65536 * 256
				// 24 bit 左シフト
				+ (long) (data[pos + 1] & 0xff) * 65536
				// 16 bit 左シフト
				+ (data[pos + 2] & 0xff) * 256L
				// 8 bit 左シフト
				+ (data[pos + 3] & 0xff); // 0 bit 左シフト
	}

	// ================================================= 棋譜取得
	public static final boolean[] fetchingFlags = new boolean[30000]; // 二重取得防止用

	public static void fetchKifu(int gameId, boolean firstFlg, Activity act) {
		// The flag is set before the task starts, so a second request for the same id returns here
		// without starting another task; an id outside the array's range throws.
		if (fetchingFlags[gameId]) {
			Log.d("Kaki-KBK", "* get_kifu ２重");
			return;
		}
		fetchingFlags[gameId] = true;
		new KifuLoadTask(gameId, firstFlg, act).execute();
	}

	// ===== アーカイブ読み込み=====================================
	public static void importArchive(boolean reImport) {
		Log.d("Kaki-KBK", "### === import_archive ");
		importStartTime = System.currentTimeMillis();
		Log.d("Kaki-KBK", "## --- KBK_Datas load_archive2() archive.kbk");

		InputStream fin = null;
		try {
			Resources r = MainApplication.getInstance().getApplicationContext().getResources();
			AssetManager am = r.getAssets();
			String filename = "archive.kbk";
			fin = am.open(filename);

			// ヘッダー読み込み 32bytes
			byte[] buf = new byte[8 * 4];
			int size = fin.read(buf, 0, buf.length);
			if (size != buf.length) {
				Log.e("Kaki-KBK", "*** read header error " + size);
			}
			// Clamped to 18000, the length of archiveRecords.
			archiveCount = (int) readUInt32(4, buf);
			if (archiveCount > 18000) {
				archiveCount = 18000;
			}
			// The time is stored as two 32-bit halves, so high 1 and low 5 give 4294967296 + 5 ms.
			long arch_time = readUInt32(8, buf) * 4294967296L;
			arch_time += readUInt32(12, buf);
			archiveTime = arch_time; // ミリ秒
			Log.d("Kaki-KBK", "# update=" + AppPrefs.formatDateTime(archiveTime));

			buf = new byte[6];
			for (int i = 0; i < archiveCount; i++) {
				size = fin.read(buf, 0, buf.length);
				if (size != buf.length) {
					Log.d("Kaki-KBK", "*** size != 6 " + size);
				}

				int game_id = (int) readUInt32(0, buf);
				if (i > 0 && game_id == archiveRecords[i - 1].gameId) {
					Log.d("Kaki-KBK", "***  load_archive2 game_id ２重 i=" + i + " game_id=" + game_id);
				}

				archiveRecords[i].gameId = game_id;
				archiveRecords[i].kifuSize = (short) ((buf[4] & 0xff) * 256 + (buf[5] & 0xff));
			}

			for (int i = 0; i < archiveCount; i++) {
				short kifu_size = archiveRecords[i].kifuSize;
				byte[] buf3 = archiveRecords[i].kifuData;

				// Each entry takes two bytes. read may return fewer bytes than asked, so the loop
				// keeps reading until the record is full or the stream ends.
				int size3 = kifu_size * 2;

				size = fin.read(buf3, 0, size3);
				while (size > 0 && size < size3) {
					int n = fin.read(buf3, size, size3 - size);
					if (n <= 0) break;
					size += n;
				}
				if (size != size3) {
					Log.d("Kaki-KBK", "*** size != kifu_size * 2 read_size=" + size);
				}

				if (archiveRecords[i].kifuData[0] == 0) {
					Log.d("Kaki-KBK", "*** i=" + i + " f=" + archiveRecords[i].kifuData[0] + " t=" + archiveRecords[i].kifuData[1] + " game_id=" + archiveRecords[i].gameId);
				}
			}

			fin.close();
			Log.d("Kaki-KBK", "# KBK_Datas load_archive2 end " + archiveCount + "局");

		} catch (FileNotFoundException e) {
			Log.e("Kaki-KBK", "* KBK_Datas load_archive2 " + e);
			e.printStackTrace();

			Log.d("Kaki-KBK", "*** load_archive2 error");
			return;
		} catch (IOException e) {
			Log.e("Kaki-KBK", "*** KBK_Datas load_archive2 " + e);
			e.printStackTrace();

			Log.d("Kaki-KBK", "*** load_archive2 error");
			return;
		} catch (Exception e) {
			MiscUtils.logError(e, "*** KBK_Datas load_archive2 ", "Kaki-KBK");

			Log.d("Kaki-KBK", "*** load_archive2 error");
			return;
		} finally {
			closeQuietly(fin);
		}

		// ===== アーカイブが前回インポートより新しければ import
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		long import_update = settings.getLong("import_update", 0);
		b_2.u("# インポート日=", AppPrefs.formatDateTime(import_update), "Kaki-KBK");
		Log.d("Kaki-KBK", "# アーカイブ作成日=" + AppPrefs.formatDateTime(archiveTime));
		b_2.w(new StringBuilder("# アーカイブ棋譜数："), archiveCount, "Kaki-KBK");

		// Already imported: the main file is reloaded. With reImport, the merge below runs against
		// this freshly loaded table.
		if (import_update >= archiveTime && kifuCount != 0) {
			Log.d("Kaki-KBK", "# インポート済み ");

			loadFile("kbk_file.kbk", false);
			if (!reImport) {
				return;
			}
		}

		Log.d("Kaki-KBK", "# === インポート開始 ===");

		// When reImport is set and the archive is newer, no load happens here and the merge uses
		// whatever records are already in memory.
		if (!reImport) {
			loadFile("kbk_file.kbk", false);
		}

		// 局面追加
		int add = 0;
		for (int i = 0; i < archiveCount; i++) {
			// mergeRecord gives 1 only for a new game id; a held record replaced by a longer one
			// gives 0 and is not counted.
			int ret = mergeRecord(archiveRecords[i]);
			if (ret == 1) {
				add++;
			}
		}
		Log.d("Kaki-KBK", "# 追加 " + add + " 局");

		saveDefault();

		// インポート日を保存
		long update = new Date().getTime();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("import_update", update);
		editor.apply();

		long t2 = System.currentTimeMillis();
		StringBuilder str = new StringBuilder();
		str.append("## import end " + kifuCount + "局 ");
		MiscUtils.appendLongAndLog(str, t2 - importStartTime, "ms ---", "Kaki-KBK");
	}

	// =====================================================================
	public static int loadFile(String filename, boolean asset_flg) {

		Log.d("Kaki-KBK", "## --- KBK_Datas load_sub() " + filename);
		if (isDailyUpdating) {
			Log.e("Kaki-KBK", "***** dailyUpdate 実行中 ");
			return 1;
		}

		InputStream fin = null;
		try {
			// ヘッダー読み込み 32bytes
			byte[] buf = new byte[32];
			int size;
			int dupli = 0;
			int dupIndex = 0;
			int empty = 0;

			// ファイル読み込み
			Context context = MainApplication.getInstance().getApplicationContext();
			fin = null;
			if (asset_flg) {
				Resources r = context.getResources();
				AssetManager am = r.getAssets();
				fin = am.open(filename);
			} else {
				fin = context.openFileInput(filename);
			}
			size = fin.read(buf, 0, buf.length);
			if (size != 32) {
				Log.e("Kaki-KBK", "*** read header error " + size);
			}

			// The count is set before any record is read, so after a later exception it keeps the
			// header value.
			kifuCount = (int) readUInt32(4, buf);
			if (kifuCount > 18000) {
				Log.e("Kaki-KBK", "*** kifu_no over " + kifuCount);
				kifuCount = 18000;
			}
			long bl_time = readUInt32(8, buf) * 4294967296L;
			bl_time += readUInt32(12, buf);

			if (asset_flg) {
				archiveTime = bl_time;
			} else {
				updateTime = bl_time;
			}

			Log.d("Kaki-KBK", "# update=" + AppPrefs.formatDateTime(bl_time));

			buf = new byte[6];
			for (int i = 0; i < kifuCount; i++) {
				size = fin.read(buf, 0, buf.length);
				if (size != buf.length) {
					Log.e("Kaki-KBK", "*** size != 6 " + size);
				}
				int game_id = (int) readUInt32(0, buf);

				// ２重チェック
				if (i > 0) {
					// Only neighbours are compared, so only adjacent repeats are found. dupIndex
					// keeps just the last one, and only that one is removed below: ids [5,7,7,9]
					// give dupli 1 and become [5,7,9].
					if (game_id == records[i - 1].gameId) {
						Log.e("Kaki-KBK", "***  load_sub game_id ２重 i=" + i + " game_id=" + game_id);
						dupli++;
						dupIndex = i;
					}
				}

				records[i].gameId = game_id;
				records[i].kifuSize = (short) ((buf[4] & 0xff) * 256 + (buf[5] & 0xff));
			}

			for (int i = 0; i < kifuCount; i++) {
				short kifu_size = records[i].kifuSize;
				byte[] buf3 = records[i].kifuData;

				int size3 = kifu_size * 2;

				size = fin.read(buf3, 0, size3);
				while (size > 0 && size < size3) {
					int n = fin.read(buf3, size, size3 - size);
					if (n <= 0) break;
					size += n;
				}
				// -1 means the stream ended before any byte of this record was read.
				if (size == -1) {
					empty++;
					Log.d("Kaki-KBK", "*** データなし i=" + i);
				}

				if (size != size3) {
					Log.e("Kaki-KBK", "*** load_sub size != kifu_size * 2 " + " size=" + size + " kifu_size=" + kifu_size);
				}

				if (records[i].kifuData[0] == 0) {
					Log.d("Kaki-KBK", "*** i=" + i + " f=" + records[i].kifuData[0] + " t=" + records[i].kifuData[1] + " game_id=" + records[i].gameId);
				}
			}

			fin.close();
			// Set before the -4 and -5 returns as well, so use() treats such a file as loaded and
			// does not read it again.
			loadedFile = filename;
			if (dupIndex > 0) {
				removeAt(dupIndex);
			}
			Log.d("Kaki-KBK", "# KBK_Datas load end " + filename + " " + kifuCount + "局 dupli=" + dupli);
			if (empty > 0) {
				return -5;
			}
			if (!asset_flg) {
				if (dupli > 0) {
					return -4;
				}
			}
		} catch (FileNotFoundException e) {
			Log.d("Kaki-KBK", "* KBK_Datas load " + e);
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			Log.e("Kaki-KBK", "*** KBK_Datas load " + e);
			e.printStackTrace();
			return -2;
		} catch (Exception e) {
			MiscUtils.logError(e, "*** KBK_Datas load ", "Kaki-KBK");
			return -3;
		} finally {
			closeQuietly(fin);
		}
		return 0;
	}

	// ===== 棋譜登録
	public static int registerKifu(int game_id, Kifu kf) {

		try {
			for (int i = 0; i < kifuCount; i++) {
				if (records[i].gameId == game_id) {
					Log.d("Kaki-KBK", "# KBK_Datas register 更新 game_id=" + game_id + " get_kifu_size()=" + kf.countBranches());
					records[i].loadKifu(game_id, kf);
					return 0;
				}
			}
			// The limit of 17999 keeps the live count one below the 18000 slots.
			if (kifuCount >= 17999) {
				Log.e("Kaki-KBK", "*** KBK_Datas register over kifu_no=" + kifuCount);
				return -2;
			}

			// A fresh record is used here, so loading into the slot past the end cannot touch a
			// live record.
			records[kifuCount] = new KifuRecord();
			Log.d("Kaki-KBK", "# KBK_Datas register 追加 index=" + kifuCount + " game_id=" + game_id);
			records[kifuCount].loadKifu(game_id, kf);
			kifuCount++;

			return 1;
		} catch (Exception e) {
			MiscUtils.logError(e, "*** register ", "Kaki-KBK");
			return -1;
		}
	}

	// ===================================== マージ
	public static int mergeRecord(KifuRecord rec) {

		int game_id = rec.gameId;
		for (int i = 0; i < kifuCount; i++) {
			if (records[i].gameId == game_id) {
				if (rec.kifuSize > records[i].kifuSize) {
					b_2.t("# KBK_Datas register2 更新  game_id=", game_id, "Kaki-KBK");
					copyRecord(records[i], rec);
				}
				return 0;
			}
		}

		if (kifuCount >= 17999) {
			StringUtils.logValue("*** register2 over game_id=", game_id, "Kaki-KBK");
			return -1;
		}

		records[kifuCount] = new KifuRecord();
		// The passed record's data is copied, so the entry and the archive slot stay separate
		// objects.
		copyRecord(records[kifuCount], rec);
		kifuCount++;

		return 1;
	}

	/**
	 * Copies the full length of dst's data array, so this throws if src's array is shorter.
	 */
	private static void copyRecord(KifuRecord dst, KifuRecord src) {
		dst.gameId = src.gameId;
		dst.kifuSize = src.kifuSize;
		System.arraycopy(src.kifuData, 0, dst.kifuData, 0, dst.kifuData.length);
	}

	/**
	 * Accepts null for a stream that was never opened; a failing close is only logged.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			Log.e("Kaki-KBK", "*** close " + e);
		}
	}

	// ===================================== ファイル保存
	public static void saveDefault() {
		// The result of saveFile is dropped here.
		saveFile("kbk_file.kbk", false);
	}

	/**
	 * Writes the header, then every 6-byte entry, then every record's data in the same order,
	 * which is the order loadFile reads them. Both branches open the same app-private file;
	 * asset_flg only chooses the header time, the current time when set and updateTime otherwise.
	 * Returns 0, -1, -2 or -3 like loadFile.
	 */
	public static int saveFile(String filename, boolean asset_flg) {
		Log.d("Kaki-KBK", "### --- KBK_Datas save_sub() kifu_no=" + kifuCount + " " + filename);
		OutputStream fout = null;
		try {
			// ヘッダー書き出し 32bytes
			byte[] buf = new byte[32];
			// 0-3 : 00 00 00 00
			buf[0] = 0;
			buf[1] = 0;
			buf[2] = 0;
			buf[3] = 0;
			// 4-7 : 00 00 4f bd kifu_no
			int kifu_n = kifuCount;
			// Counts below 65536 (the table holds at most 18000) leave bytes 4 and 5 at 0 and put
			// the count in bytes 6-7; 20413 is written as 00 00 4f bd.
			buf[4] = (byte) ((kifu_n / 256 / 256 * 256 * 256) & 0xff);
			buf[5] = (byte) ((kifu_n / 256 / 256 * 256) & 0xff);
			buf[6] = (byte) ((kifu_n / 256) & 0xff);
			buf[7] = (byte) (kifu_n & 0xff);

			long arch_time = new Date().getTime();
			if (!asset_flg) {
				arch_time = updateTime;
			}
			Log.d("Kaki-KBK", "# update=" + AppPrefs.formatDateTime(arch_time));

			// 8-15 : 00 00 01 73 3f 75 95 b9
			long k = 256L * 256 * 256 * 256 * 256 * 256 * 256;
			buf[8] = (byte) ((arch_time / k) & 0xff);
			k /= 256;
			buf[9] = (byte) ((arch_time / k) & 0xff);
			k /= 256;
			buf[10] = (byte) ((arch_time / k) & 0xff);
			k /= 256;
			buf[11] = (byte) ((arch_time / k) & 0xff);
			k /= 256;
			buf[12] = (byte) ((arch_time / k) & 0xff);
			k /= 256;
			buf[13] = (byte) ((arch_time / k) & 0xff);
			k /= 256;
			buf[14] = (byte) ((arch_time / k) & 0xff);
			k /= 256;
			buf[15] = (byte) ((arch_time / k) & 0xff);

			Context con = MainApplication.getInstance().getApplicationContext();
			fout = null;
			if (asset_flg) {
				fout = con.openFileOutput(filename, Context.MODE_PRIVATE);
			} else {
				fout = con.openFileOutput(filename, Context.MODE_PRIVATE);
			}

			fout.write(buf, 0, 32);
			for (int i = 0; i < kifuCount; i++) {
				int game_id = records[i].gameId;

				// ２重チェック
				if (i > 0) {
					if (game_id == records[i - 1].gameId) {
						Log.d("Kaki-KBK", "*** save_sub game_id ２重 i=" + i + " game_id=" + game_id + " kifu_no=" + kifuCount + " j=" + 0);
					}
				}
				short kifu_size = records[i].kifuSize;
				// 対局ヘッダー書き出し
				byte[] buf2 = new byte[6];
				// Ids below 65536, as ids in 0..29999 are, end up in bytes 2-3 with bytes 0-1 at
				// 0.
				buf2[0] = (byte) ((game_id / 256 / 256 * 256 * 256) & 0xff);
				buf2[1] = (byte) ((game_id / 256 / 256 * 256) & 0xff);
				buf2[2] = (byte) ((game_id / 256) & 0xff);
				buf2[3] = (byte) (game_id & 0xff);

				buf2[4] = (byte) ((kifu_size / 256) & 0xff);
				buf2[5] = (byte) (kifu_size & 0xff);
				fout.write(buf2, 0, buf2.length);
			}
			for (int i = 0; i < kifuCount; i++) {
				short kifu_size = records[i].kifuSize;
				// Writes kifu_size*2 bytes, the same amount loadFile reads for each record.
				fout.write(records[i].kifuData, 0, kifu_size * 2);
			}

			fout.close();
			// Recorded so use() does not reload the file just written.
			loadedFile = filename;
		} catch (FileNotFoundException e) {
			Log.e("Kaki-KBK", "*** save " + e);
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			Log.e("Kaki-KBK", "*** save " + e);
			e.printStackTrace();
			return -2;
		} catch (Exception e) {
			MiscUtils.logError(e, "*** save ", "Kaki-KBK");
			return -3;
		} finally {
			closeQuietly(fout);
		}
		return 0;
	}

	// ============================================================================= 局面検索
	public static SearchResultStore searchPositions(Board board, boolean matchTurn, boolean matchReversed, boolean ignoreEdgePawns, Activity act, int cu_game_id, int cu_tesuu) {
		use("kbk_file.kbk");
		Log.d("Kaki-KBK", "### === KBK_Datas search2 kifu_no=" + kifuCount + " cur_tesuu=" + cu_tesuu);
		Log.d("Kaki-KBK", "cu_game_id=" + cu_game_id);

		long t1 = System.currentTimeMillis();
		errorCount = 0;
		GameList gL = new GameList(16000);
		try {
			gL.persistRanks(context);
			gL.load(context, "gamelist.dat");
		} catch (Exception e) {
			MiscUtils.logError(e, "*** search2 ", "Kaki-KBK");
			try {
				new GameListTask2(4).execute();
				return null;
			} catch (Exception e1) {
				Log.e("Kaki-KBK", "*** search2 " + e1);
				e.printStackTrace();
			}
		}

		int g_count = gL.count;
		if (g_count == 0) {
			Log.d("Kaki-KBK", "* gameList 棋譜=0 ");
		}

		SearchResultStore result_list = new SearchResultStore();
		Kifu kif = new Kifu();
		b_2.t("# 局面検索 棋譜一覧 棋譜数=", g_count, "Kaki-KBK");
		int wrn_n = 0;

		for (int i = 0; i < g_count; i++) {
			if (act != null && act.isFinishing()) {
				Log.w("Kaki-KBK", "*** search2 activity isFinishing ");
				break;
			}
			if (act != null && act.isDestroyed()) {
				Log.w("Kaki-KBK", "*** search2 activity isDestroyed ");
				break;
			}

			int game_id = gL.getGame(i).gameId;
			int index = indexOfGameId(game_id);
			if (index < 0) {
				b_2.q(index, game_id, "* search2 index=", " 棋譜なし game_id=", "Kaki-KBK");
				errorCount++;
				fetchKifu(game_id, false, act); // 棋譜がないので取得
				continue;
			}

			short tesuu = gL.getGame(i).tesuu;
			boolean go = false;
			// Same completeness rule as updateStaleKifu: a held size at least the listed tesuu, or
			// exactly 1 entry when tesuu is 0.
			if ((tesuu > 0 && records[index].kifuSize >= tesuu)
					|| (tesuu == 0 && records[index].kifuSize == 1)) {
				go = true;
			}
			if (game_id == cu_game_id) { // 現在局は棋譜を取得しない
				go = true;
			}
			if (!go) {
				// With cu_tesuu 40, a game listed at 60 but holding 45 counts as an error; one
				// listed at 30 holding 20 is only a warning. Both are fetched.
				if (cu_tesuu > 0 && tesuu >= cu_tesuu && records[index].kifuSize < tesuu) {
					errorCount++;
					b_2.w(new StringBuilder("** game_id=").append(game_id).append(" tesuu=").append(tesuu).append(" kifu_size="), records[index].kifuSize, "Kaki-KBK");
				} else {
					wrn_n++;
					b_2.w(new StringBuilder("* 手数が短い game_id=").append(game_id).append(" tesuu=").append(tesuu).append(" kifu_size="), records[index].kifuSize, "Kaki-KBK");
				}
				fetchKifu(game_id, false, act); //棋譜を取得
			}

			Record ml = records[index].findNextMove(kif, board, matchTurn, matchReversed, ignoreEdgePawns);
			if (records[index].errorCode != 0) {
				b_2.w(new StringBuilder("*** search_error=").append(records[index].errorCode).append(" game_id=").append(game_id).append(" tesuu=").append(tesuu).append(" kifu_size="), records[index].kifuSize, "Kaki-KBK");
			} else if (ml != null) {
				result_list.results.add(ml);
			}
		}

		long t2 = System.currentTimeMillis();
		Log.d("Kaki-KBK", "## 局面検索 " + result_list.results.size() + "/" + g_count + " 局 " + (t2 - t1) + "ms error_n=" + errorCount + " wrn_n=" + wrn_n);

		return result_list;
	}

	// =================================================
	public static int indexOfGameId(int game_id) {
		for (int i = 0; i < kifuCount; i++) {
			if (records[i].gameId == game_id) {
				return i;
			}
		}
		return -1;
	}

}
