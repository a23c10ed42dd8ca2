/*
 * Keeps an in-memory list of bookmarked game records and mirrors it to a text file in app storage,
 * with one of two files and one of two keys chosen by meijinFlag. addEntry is the only way the
 * list grows: it appends a new key, or replaces an entry whose key is already present and raises
 * its history count by one. Because load rebuilds the list through addEntry, duplicate blocks in a
 * file are merged. removeEntry shifts later entries down, rewrites the file through saveMyBookmark
 * and then asks deleteFromDb to remove the server copy. count is shared by every method and marks
 * the used front part of entries.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.activity.b_2;
import util.StringUtils;

// 棋譜DBブックマーク登録データリスト
public class BookMarkList {
	/**
	 * Number of used slots at the front of entries; every loop stops here, and load resets it to 0
	 * before parsing.
	 */
	public int count = 0;
	/**
	 * Limit checked by addEntry, removeEntry and contains; it is set to 100 here, well below the
	 * 1000 slots of entries.
	 */
	public int maxCount;
	public final FavoriteEntry[] entries;
	/**
	 * When true, entries are matched on meijinId and stored in the Meijin file; when false, they
	 * are matched on gameId and stored in the plain file.
	 */
	public final boolean meijinFlag;

	public BookMarkList(boolean meiflg) {
		b_2.v("## BookMark BookMark() ## meijin_flg=", "Kakinoki", meiflg);

		count = 0;
		maxCount = 100;
		entries = new FavoriteEntry[1000]; // RankBookmark の maxCount(1000) まで入る
		meijinFlag = meiflg;
	}

	/**
	 * Logs each used entry on one line and stops early at the first null slot.
	 */
	public final void show() {
		MiscUtils.appendBoolAndLog(new StringBuilder("BookMark show() --- meijin_flg="), meijinFlag, "Kakinoki");
		for (int i = 0; i < count; i = i + 1) {
			if (entries[i] == null) {
				b_2.t("*** list[i] == null i=", i, "Kakinoki");
				break;
			} else {
				Log.d("Kakinoki", StringUtils.joinInts(i, entries[i].gameId, " ", " ", " ").append(entries[i].date).append(" ").append(entries[i].kisen).append(" ").append(entries[i].sente).append(" ").append(entries[i].gote).append(" ").append(entries[i].senkei).append(" ").append(entries[i].histCount).toString());
			}
		}
	}

	// マイブックマーク保存(dat)
	public final void saveMyBookmark(Context context){
		StringBuilder sb = new StringBuilder("## saveMyBookmark() meijin_flg=");
		boolean meijin_flg = meijinFlag;
		MiscUtils.appendBoolAndLog(sb, meijin_flg, "Kakinoki");
		// save already catches its own exceptions, so callers such as removeEntry continue whether
		// or not the write succeeded.
		try {
			String filename;
			if (meijin_flg) {
				filename = "MeijinMyBookmark.dat";
				save(context, filename);
			}else{
				filename = "MyBookmark.dat";
				save(context, filename);
			}
		} catch (Exception e) {
			Log.e("Kakinoki", "*** saveMyBookmark " + e.getMessage());
		}
	}

	// マイブックマーク読込(dat)
	public final int loadMyBookmark(Context context) {
		StringBuilder sb = new StringBuilder("## BookMark loadMyBookmark() meijin_flg=");
		boolean meijin_flg = meijinFlag;
		MiscUtils.appendBoolAndLog(sb, meijin_flg, "Kakinoki");
		try {
			String filename;
			if (meijin_flg) {
				filename = "MeijinMyBookmark.dat";
				load(context, filename);
			} else {
				filename = "MyBookmark.dat";
				load(context, filename);
			}
			// The existence check runs after load, which has already reset count to 0, so a
			// missing file leaves an empty list and returns -1. If the file exists, 0 is returned
			// even when load stopped parsing early.
			if (!context.getFileStreamPath(filename).exists()) return -1;	// ファイルがない
		} catch (Exception e) {
			Log.e("Kakinoki", "*** loadMyBookmark " + e.getMessage());
			return -1;
		}
		return 0;
	}

	/**
	 * Writes one block per entry, each opened by a "/" line and holding key=value lines, then a
	 * closing "/" line; load reads this format back. Only a null senkei is written as an empty
	 * value; other null strings become the text null through concatenation.
	 */
	public final void save(Context context, String filename) {
		b_2.w(new StringBuilder("## BookMark save() meijin_flg=").append(this.meijinFlag).append(" game_n="), count, "Kakinoki");
		String str1;
		try {
			StringBuffer buffer = new StringBuffer();
			int i;
			// The update reads i, which the body sets to the current index at its end, so the loop
			// advances one entry at a time.
			for (int i1 = 0; i1 < count; i1 = i + 1) {
				buffer.append("/\n");
				FavoriteEntry entry = entries[i1];
				buffer.append("game_id=" + entry.gameId + "\n");
				buffer.append("meijin_id=" + entry.meijinId + "\n");
				buffer.append("date=" + entry.date + "\n");
				buffer.append("kisen=" + entry.kisen + "\n");
				buffer.append("sente=" + entry.sente + "\n");
				buffer.append("gote=" + entry.gote + "\n");
				if (entry.senkei == null) {
					str1 = "";
				} else {
					str1 = entry.senkei;
				}
				buffer.append("senkei=" + str1 + "\n");
				buffer.append("hist=" + entry.histCount + "\n");
				buffer.append("kif_key=" + entry.kifKey + "\n");
				i = i1;
			}
			buffer.append("/\n");
			str1 = buffer.toString();
			AppPrefs.saveFile(context, filename, str1);
		} catch (Exception ex) {
			Log.d("Kakinoki", "*** save ".concat(String.valueOf(ex)));
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Sends the server-side delete for one bookmark through FavDeleteTask, keyed by the stored
	 * user_name preference; if that preference is absent, nothing is sent. gid goes to the task's
	 * kind and mid to its index. The local list is not changed here, only logged afterwards by
	 * show.
	 */
	public final void deleteFromDb(Context paramContext, int gid, int mid2){
		int kd = gid;
		int mid = mid2;
		String userId;// ユーザーID
		final FavDeleteTask task;
		boolean meijin_flg = meijinFlag;
		Log.d("Kakinoki", "## BookMark DeleteFromDB() --- meijin_flg=" + meijin_flg);
		userId = AppPrefs.getStringPref(paramContext, "user_name");
		if (userId == null) {
			return;
		}
		task = new FavDeleteTask();

		b_2.v("--- HttpFavDelPHPTask meijin_flg=", "Kakinoki", meijin_flg);
		task.targetId = userId;
		task.kind = kd;
		task.index = mid;
		task.meijinFlag = meijin_flg;

		task.execute(new String[0]);

		show();
	}

	/**
	 * Removes only the first entry whose key matches (mid in Meijin mode, otherwise paramInt1
	 * against gameId) by shifting later entries down one slot. Example: with count 3 holding A, B,
	 * C, removing B copies C into slot 1 and count becomes 2; slot 2 keeps its old reference but
	 * lies beyond count. The file is rewritten before the server delete is issued, and if nothing
	 * matches, neither happens.
	 */
	public final void removeEntry(Activity paramActivity, int paramInt1,int mid) {
		for (int i = 0; (i < count) && (i < maxCount); i = i + 1) {
			if (meijinFlag) {
				if (entries[i].meijinId == mid) {
					for (int j = i; j < count - 1; j = j + 1) {
						entries[j] = entries[(j + 1)];
					}
					count -= 1;
					saveMyBookmark(paramActivity);
					deleteFromDb(paramActivity, paramInt1,mid);
					break;
				}
			} else {
				if (entries[i].gameId == paramInt1) {
					for (int j = i; j < count - 1; j = j + 1) {
						entries[j] = entries[(j + 1)];
					}
					count -= 1;
					saveMyBookmark(paramActivity);
					deleteFromDb(paramActivity, paramInt1,mid);
					break;
				}
			}
		}
	}

	// 指定されたゲームがブックマークリストに含まれていればTrue
	public final boolean contains(int game_id) {
		if (count > 0) {
			for (int i = 0; (i < count) && (i < maxCount); i = i + 1) {
				// A null slot within count ends the search as not found.
				if (entries[i] == null) {
					b_2.t("*** list[i] == null i=", i, "Kakinoki");
					return false;
				}
				// In Meijin mode the argument is compared with meijinId, whatever its name
				// suggests.
				if (meijinFlag) {
					if (game_id == entries[i].meijinId)
						return true;
				} else {
					if (game_id == entries[i].gameId)
						return true;
				}
			}
		}
		return false;
	}

	// 登録済みの棋譜がない場合はadd, 登録済み場合はhistory上げる
	public final int addEntry(FavoriteEntry entry) {
		// The argument object itself is edited and stored, not copied, so the caller's object is
		// the one kept in the list.
		FavoriteEntry e = entry;
		// Only the ASCII space is removed, because replaceAll treats a single space as a literal
		// pattern.
		if (e.kisen != null)
			e.kisen = e.kisen.replaceAll(" ", "");
		if (e.sente != null)
			e.sente = e.sente.replaceAll(" ", "");
		if (e.gote != null)
			e.gote = e.gote.replaceAll(" ", "");

		int i = 0;
		while ((i < count) && (i < maxCount)) {
			if (entries[i] == null) {
				b_2.t("*** list[i] == null i=", i, "Kakinoki");
				break;
			}
			if (meijinFlag) {
				if (e.meijinId == entries[i].meijinId) {
					// A repeat replaces the stored entry and continues its history count. For
					// example, a stored count of 2 gives the new entry 3, whatever hist it
					// carried, and the return value 0 signals an update.
					e.histCount = (1 + entries[i].histCount);
					entries[i] = e;
					return 0;
				}
			} else {
				if (e.gameId == entries[i].gameId) {
					e.histCount = (1 + entries[i].histCount);
					entries[i] = e;
					return 0;
				}
			}
			i++;
		}

		// Returns -1 when the list already holds maxCount entries; otherwise appends and returns
		// the new count, which is at least 1.
		if (count >= maxCount)
			return -1;
		entries[count] = e;
		int j = 1 + count;
		count = j;
		return j;
	}

	/**
	 * Rebuilds the list from the text written by save, reading key=value lines until a line
	 * starting with "/" ends the current block.
	 */
	public final void load(Context context, String filename) {
		Log.d("Kakinoki", "## load ".concat(filename));

		String str1;
		str1 = AppPrefs.readFileOrNull(context, filename);
		// The reset happens before the null check, so an unreadable or missing file leaves an
		// empty list.
		count = 0;

		if (str1 == null) {
			Log.d("Kakinoki", "* str == null");
			return;
		}else{
			try {
				String[] arrayOfString = str1.split("\n");
				int i = 0;
				outer:
				while (i < arrayOfString.length) {
					FavoriteEntry entry = new FavoriteEntry();
					entry.gameId = 0;
					while (i < arrayOfString.length) {
						String str2 = arrayOfString[i];
						i = i + 1;
						if (str2 == null) {
							break outer;
						}
						// 空行・コメント行は読み飛ばす
						if ((str2.length() <= 0) || (str2.startsWith("#"))) {
							continue;
						}
						// The file's leading "/" closes an empty first block, and its gameId of 0
						// keeps it out of the list.
						if (str2.startsWith("/")) {
							break;
						}
						if (str2.startsWith("game_id=")) {
							entry.gameId = Integer.parseInt(str2.substring(8));
						} else if (str2.startsWith("meijin_id=")) {
							entry.meijinId = Integer.parseInt(str2.substring(10));
						} else if (str2.startsWith("date=")) {
							entry.date = str2.substring(5);
						} else if (str2.startsWith("kisen=")) {
							entry.kisen = str2.substring(6);
						} else if (str2.startsWith("senkei=")) {
							entry.senkei = str2.substring(7);
						} else if (str2.startsWith("sente=")) {
							entry.sente = str2.substring(6);
						} else if (str2.startsWith("gote=")) {
							entry.gote = str2.substring(5);
						} else if (str2.startsWith("hist=")) {
							entry.histCount = Integer.parseInt(str2.substring(5));
						}else if (str2.startsWith("kif_key=")) {
							entry.kifKey = str2.substring(8);
						}
					}
					// Blocks go through addEntry, so a gameId of 0 is dropped even in Meijin mode,
					// and duplicate keys merge instead of appearing twice.
					if (entry.gameId != 0) {
						addEntry(entry);
					}
				}
			} catch (NumberFormatException localNumberFormatException) {
				// A malformed number ends parsing; entries added before it stay in the list.
				Log.e("Kakinoki", "*** BookMark load " + localNumberFormatException.getMessage());
			}
			b_2.w(new StringBuilder("## load BookMark game_n="), count, "Kakinoki");
		}
	}
}
