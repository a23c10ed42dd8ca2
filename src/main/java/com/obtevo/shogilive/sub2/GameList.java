/*
 * Keeps an ordered list of game records in a fixed-size array, with count live entries at the
 * front. The list is filled from a line-based text file by load and written back by save, and a
 * second list can be merged in so its games replace entries with the same gameId or are added at
 * the front. Ordering goes through compareByDayAndRank, which compares day keys and then hands
 * ties to compare_date_rank. compare_date_rank works through tournament kind, start time, optional
 * win-loss scores, titles, player rank and gameId. The classification helpers scan the string
 * tables below with contains and turn the first match index into a sort key, and the two sorts and
 * the merge sort all rearrange games in place.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.activity.b_2;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameList {

	/**
	 * Slots 0 to count-1 hold the list in display order, and getGame returns null for any slot at
	 * or past count.
	 */
	public final GameInfo games[];

	public long kifuStartDate;

	/**
	 * Raised by register and merge, lowered by merge when the array is full, and reset to 0 by
	 * load before it reads.
	 */
	public int count;			// 記録数

	public long lastUpdate;		// 更新時刻

	/**
	 * Sizes both games and the merge sort buffer. register stops at capacity - 1 entries, while
	 * merge can fill every slot.
	 */
	public final int capacity;

	/**
	 * Player table that getRankScore searches; persistRanks fills it through its load.
	 */
	public final PlayerImageInfo rankTable = new PlayerImageInfo(3);

	public GameList(int capacity) {
		super();
		Locale locale = Locale.JAPAN;
		dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", locale);
		new SimpleDateFormat("yyyy/MM/dd", locale);
		count = 0;
		this.capacity = capacity;
		kifuStartDate = 0;
		// capacity must not be negative, since it sizes this array.
		games = new GameInfo[capacity];
	}

	public GameInfo getGame(int index) {
		// Bounds are checked against count rather than capacity, so a slot past the live part
		// reads as null, the same as a negative index.
		if (index < 0  ||  index >= count) {
			return null;
		}
		return games[index];
	}

	/** 未読の対局数 */
	public final int getUnreadCount(Context context) {
		// Counts live entries whose AppPrefs read mark is 0; null slots are skipped.
		int unread_n = 0;
		for (int i=0;i < count;i++) {
			GameInfo info = getGame(i);
			if (info != null  &&  AppPrefs.getKifuReadMark(context, info.gameId) == 0) {
				unread_n++;
			}
		}
		return unread_n;
	}

	/** 差分リストを統合する。既存の対局は差し替え、新しい対局は先頭に追加する。 */
	public final void merge(GameList diffList) {
		long t0 = System.currentTimeMillis();
		for (int i=0;i < this.count;i++) {
			short tesuu = this.getGame(i).tesuu;
		}
		// diffList is only read, and its GameInfo objects are stored directly, so both lists then
		// hold the same objects.
		int sabun_n = diffList.count;
		Log.w("Momiji", "### === merge game_n=" + this.count + " sabun_n=" + sabun_n);
		int merge_n = 0;
		// The diff list is walked from last to first because each new game is put at index 0. This
		// way new games end up at the front in the same order they have in diffList.
		for (int k=sabun_n-1;k >= 0;k--) {
			GameInfo info = diffList.getGame(k);
			// A null entry in diffList is logged and skipped.
			if (info == null) {
				MiscUtils.logIntToTag("*** merge info == null i=", k, "Momiji");
				continue;
			}
			int game_id = info.gameId;
			// Linear search by gameId over the live list. If two diff entries share an id, the one
			// nearer the front of diffList is handled last and overwrites the other.
			for (int i=0;;i++) {
				if (i >= this.count) {	// 追加
					// Shifting starts at the top so no entry is overwritten before it moves. It
					// writes index count, so count must stay below capacity before each addition.
					// When the list is full, the last entry is dropped to make room.
					if (this.count >= capacity) {
						this.count--;
					}
					// Example with count 3 and capacity 3: count drops to 2, games[1] and games[0]
					// move to slots 2 and 1, the old last entry is lost, the new game lands at 0,
					// and count returns to 3.
					for (int j=this.count-1;j >= 0;j--) {
						games[j+1] = games[j];
					}
					games[0] = info;
					this.count++;
					break;
				}
				if (this.getGame(i).gameId != game_id) {
					continue;
				}
				merge_n++;
				games[i] = info;	// 差分の対局情報で上書き
				break;
			}
		}

		long t1 = System.currentTimeMillis();
		b_2.x(new StringBuilder("# merge \u5f8c game_n=").append(this.count)
				.append("\u5c40 \u66f4\u65b0=").append(merge_n).append(" ").append(t1 - t0)
				.append("ms "), Build.MODEL, "Momiji");
	}

	public static String date_time_format(GameInfo info) {
		// startDate needs at least 12 characters, or substring throws
		// StringIndexOutOfBoundsException. yyyyMMddHHmm becomes yyyy/MM/dd HH:mm, and any
		// characters after the twelfth are ignored.
		String s2 = info.startDate;	// yyyyMMddHHmm
		StringBuilder sb = new StringBuilder();
		sb.append(s2.substring(0, 4)).append("/");
		sb.append(s2.substring(4, 6)).append("/");
		sb.append(s2.substring(6, 8)).append(" ");
		sb.append(s2.substring(8, 10)).append(":");
		return sb.append(s2.substring(10, 12)).toString();
	}

	/** 年月日の番号
	 * s "yyyyMMdd..."
	 * return yyyyMMdd */
	public static int parseDate(String s) {
		// The first eight characters must be digits, or parseInt throws. They form one int, so
		// keys compare in calendar order: month 03, day 15 of year Y gives Y*10000 + 315.
		String nenn = s.substring(0, 4);
		String tuki = s.substring(4, 6);
		String hi = s.substring(6, 8);
		return Integer.parseInt(nenn + tuki + hi);
	}

	/** 対局日の番号。6時より前に始まった対局は前日の扱いにする。 */
	public static int toDateKey(String date_time2) {
		try {
			// Characters 8 and 9 are the hour digits. b is true for hours 06 to 09 and for any
			// hour whose tens digit is 1 or more. Hours 00 to 05 subtract one, so a start at 05:30
			// on day key K gives K-1, while 06:00 gives K.
			char ch = date_time2.charAt(8);
			char ch1 = date_time2.charAt(9);
			boolean b = (ch >= '1' || ch1 >= '6');
			if (b) {
				return parseDate(date_time2);
			}
		}
		catch (Exception ex) {
			b_2.B(ex, "getDate3Long ", "Momiji");
		}
		return parseDate(date_time2) - 1;
	}

	/** 「ｎ勝ｍ敗」形式のスコアを勝ち数(wins)・負け数(losses)にする。失敗時は wins = -1 */
	public static WinLoss parseWinLose(String s) {
		WinLoss result = new WinLoss();
		// The win count is read at offset 0 and the loss count at offset 2, with one character
		// between them, so anything shorter than 4 characters is rejected.
		if (s.isEmpty()  ||  s.length() < 4) {
			Log.e("Momiji", "*** get_win_lose score=" + s);
			result.wins = -1;
			return result;
		}
		// Each count is the index of the first Kifu.fullWidthDigits entry that the text starts
		// with.
		int n1 = getZenkakuNumber(s);
		if (n1 < 0) {
			Log.e("Momiji", "*** get_win_lose score=" + s);
			result.wins = -1;
			return result;
		}
		result.wins = n1;
		int n2 = getZenkakuNumber(s.substring(2));
		if (n2 < 0) {
			Log.e("Momiji", "*** get_win_lose score+2=" + s.substring(2));
			// wins is reset to -1 although the win count was already stored. Callers test only
			// wins.
			result.wins = -1;
			return result;
		}
		// losses is set only on full success; any failure is signalled through wins alone.
		result.losses = n2;
		return result;
	}

	/** 対局タイプ
	 * 0:番勝負 1:挑戦者決定 2:その他 */
	public static int getMatchKind(String kisen) {
		// The tests run in this order, so a name that matches the first pair of substrings gives 2
		// even if it also holds a later one. Names that match none of them also give 2.
		if (kisen.contains("\u30ea\u30fc\u30b0")  ||  kisen.contains("\u30c8\u30fc\u30ca\u30e1\u30f3\u30c8")) {
			return 2;
		}
		if (kisen.contains("\u6311\u6226\u8005\u6c7a\u5b9a")  ||  kisen.contains("\u6311\u6c7a")) {
			return 1;
		}
		else if (kisen.contains("\u756a\u52dd\u8ca0")) {
			return 0;
		}
		return 2;
	}

	public final int getSeriesKind(String kisen) {
		// Higher values sort first in compare_date_rank. This branch returns 2 only when neither
		// challenger substring appears, so a name holding one of them falls through to the later
		// tests. Unmatched names are also 2.
		if (kisen.contains("\u756a\u52dd\u8ca0")  &&  !kisen.contains("\u6311\u6226\u8005\u6c7a\u5b9a")  &&  !kisen.contains("\u6311\u6c7a")) {
			return 2;	// 番勝負
		}
		if (kisen.contains("\u5c06\u68cb\u307e\u3064\u308a")  ||  kisen.contains("\u5c06\u68cb\u796d")) {
			return 0;
		}
		// Only indexes 0 to 5 are scanned. Entry 6 is empty, and contains("") is always true, so
		// including it would match every name.
		for (int i=0;i < 6;i++) {
			if (kisen.contains(player_title_name[i])) {
				return 1;
			}
		}
		if (kisen.contains("\u671d\u65e5\u30a2\u30de")) {
			return 0;
		}
		if (kisen.contains("ABEMA")) {
			return 0;
		}
		return 2;
	}

	/** 対局者の順位。未登録は 3000、rankTable.getKind が 2 なら 1000 を加える */
	public final int getRankScore(String familyName, String givenName) {
		PlayerImageInfo table = rankTable;
		PurchaseRecord[] records = table.players;
		int rank = 0;
		// Takes the first player whose family and given name both match. A matched player with
		// rank 0 is treated as unregistered.
		for (int i=0;i < table.count;i++) {
			PurchaseRecord p = records[i];
			if (p.family.equals(familyName)  &&  p.name.equals(givenName)) {
				if (p.rank != 0) {
					rank = p.rank;
				}
				break;
			}
		}
		// Lower scores sort first. For example, rank 15 stays 15, or becomes 1015 when getKind
		// returns 2, and both are still ahead of the 3000 given to unknown players.
		if (rank == 0) {	// 未登録は最下位
			rank = 3000;
		}
		else if (table.getKind(familyName, givenName) == 2) {
			rank += 1000;
		}
		return rank;
	}

	/**
	 * Assigned in the constructor with Locale.JAPAN and reused by every compare_date_time call.
	 */
	public final SimpleDateFormat dateTimeFormat;

	/** info が info2 より前なら 1、後なら -1 */
	public final int compare_date_time(GameInfo info, GameInfo info2) {
		DateFormat format = dateTimeFormat;
		// The formatting runs outside the try, so a startDate shorter than 12 characters throws to
		// the caller. A parse failure inside the try is logged and reported as equal (0).
		String s2 = date_time_format(info);
		String s3 = date_time_format(info2);
		try {
			Date date = format.parse(s2);
			Date date2 = format.parse(s3);
			if (date.equals(date2)) {
				return 0;
			}
			if (date.before(date2)) {
				return 1;
			}
			else {	// after
				return -1;
			}
		}
		catch (Exception ex) {
			b_2.B(ex, "*** parse ", "Momiji");
		}
		return 0;
	}

	/**
	 * getSeriesKind reads only indexes 0 to 5 of this table.
	 */
	public final String player_title_name[] = {
			"\u767d\u73b2", "\u5973", "\u6e05\u9e97", "\u5009\u6577", "\u767d\u7027", "\u6e6f\u539f",
			"",
	};

	/**
	 * index_of_match_type_name returns the first index whose text the name contains, so the order
	 * of entries decides which one wins when several match.
	 */
	public final String match_names[] = {
			"", "\u7adc\u738b\u6226\u6c7a\u52dd", "\u7adc\u738b\u6226\uff11\u7d44",
			"\u7adc\u738b\u6226\uff12\u7d44", "\u7adc\u738b\u6226\uff13\u7d44", "\u7adc\u738b\u6226\uff14\u7d44",
			"\u7adc\u738b\u6226\uff15\u7d44", "\u7adc\u738b\u6226\uff16\u7d44", "\u540d\u4eba\u6226",
			"\u9806\u4f4d\u6226\uff21\u7d1a", "\uff22\u7d1a\uff11\u7d44", "\uff22\u7d1a\uff12\u7d44",
			"\uff23\u7d1a\uff11\u7d44", "\uff23\u7d1a\uff12\u7d44",
			"\u738b\u4f4d\u6226\u6311\u6226\u8005\u6c7a\u5b9a\u30ea\u30fc\u30b0",
			"\u738b\u4f4d\u6226\u6311\u6c7a\u30ea\u30fc\u30b0", "\u738b\u4f4d\u6226\u4e88\u9078",
			"\u53e1\u738b\u6226\u672c\u6226", "\u53e1\u738b\u6226\u6bb5\u4f4d\u5225\u4e88\u9078\u4e5d\u6bb5",
			"\u53e1\u738b\u6226\u6bb5\u4f4d\u5225\u4e88\u9078\u516b\u6bb5",
			"\u53e1\u738b\u6226\u6bb5\u4f4d\u5225\u4e88\u9078\u4e03\u6bb5",
			"\u53e1\u738b\u6226\u6bb5\u4f4d\u5225\u4e88\u9078\u516d\u6bb5",
			"\u53e1\u738b\u6226\u6bb5\u4f4d\u5225\u4e88\u9078\u4e94\u6bb5",
			"\u53e1\u738b\u6226\u6bb5\u4f4d\u5225\u4e88\u9078\u56db\u6bb5",
			"\u738b\u5ea7\u6226\u6311\u6226\u8005\u6c7a\u5b9a\u30c8\u30fc\u30ca\u30e1\u30f3\u30c8",
			"\u738b\u5ea7\u6226\u6311\u6c7a\u30c8\u30fc\u30ca\u30e1\u30f3\u30c8",
			"\u738b\u5ea7\u6226\u4e8c\u6b21\u4e88\u9078", "\u738b\u5ea7\u6226\u4e00\u6b21\u4e88\u9078",
			"\u68cb\u8056\u6226\u6c7a\u52dd\u30c8\u30fc\u30ca\u30e1\u30f3\u30c8",
			"\u68cb\u8056\u6226\u4e8c\u6b21\u4e88\u9078", "\u68cb\u8056\u6226\u4e00\u6b21\u4e88\u9078",
			"\u68cb\u738b\u6226\u6311\u6226\u8005\u6c7a\u5b9a\u6226",
			"\u68cb\u738b\u6226\u6311\u6226\u8005\u6c7a\u5b9a\u30c8\u30fc\u30ca\u30e1\u30f3\u30c8",
			"\u68cb\u738b\u6226\u6311\u6c7a\u30c8\u30fc\u30ca\u30e1\u30f3\u30c8", "\u68cb\u738b\u6226\u4e88\u9078",
			"\u738b\u5c06\u6226\u6311\u6226\u8005\u6c7a\u5b9a\u30ea\u30fc\u30b0",
			"\u738b\u5c06\u6226\u6311\u6c7a\u30ea\u30fc\u30b0", "\u738b\u5c06\u6226\u4e8c\u6b21\u4e88\u9078",
			"\u738b\u5c06\u6226\u4e00\u6b21\u4e88\u9078",
			"\u671d\u65e5\u676f\u5c06\u68cb\u30aa\u30fc\u30d7\u30f3\u6226\u6e96\u6c7a\u52dd",
			"\u671d\u65e5\u676f\u5c06\u68cb\u30aa\u30fc\u30d7\u30f3\u6226\u6c7a\u52dd",
			"\u671d\u65e5\u676f\u5c06\u68cb\u30aa\u30fc\u30d7\u30f3\u6226\u672c\u6226",
			"\u671d\u65e5\u676f\u5c06\u68cb\u30aa\u30fc\u30d7\u30f3\u6226\u4e8c\u6b21\u4e88\u9078",
			"\u671d\u65e5\u676f\u5c06\u68cb\u30aa\u30fc\u30d7\u30f3\u6226\u4e00\u6b21\u4e88\u9078",
			"\u65e5\u672c\u30b7\u30ea\u30fc\u30ba", "\u65b0\u4eba\u738b\u6226",
			"YAMADA\u30c1\u30e3\u30ec\u30f3\u30b8\u676f", "\u52a0\u53e4\u5ddd\u9752\u6d41\u6226",
			"\u30aa\u30fc\u30eb\u30b9\u30bf\u30fc", "\u96fb\u738b\u6226", "\u767d\u73b2\u6226",
			"\u5973\u6d41\u9806\u4f4d\u6226\uff21\u7d1a", "\u5973\u6d41\u9806\u4f4d\u6226\uff22\u7d1a",
			"\u5973\u6d41\u9806\u4f4d\u6226\uff23\u7d1a", "\u5973\u6d41\u9806\u4f4d\u6226\uff24\u7d1a",
			"\u5973\u6d41\u9806\u4f4d\u6226", "\u6e05\u9e97\u6226",
			"\u30de\u30a4\u30ca\u30d3\u5973\u5b50\u30aa\u30fc\u30d7\u30f3",
			"\u5973\u6d41\u738b\u5ea7\u6226\u672c\u6226", "\u5973\u6d41\u738b\u5ea7\u6226\u4e8c\u6b21\u4e88\u9078",
			"\u5973\u6d41\u738b\u5ea7\u6226\u4e00\u6b21\u4e88\u9078",
			"\u5973\u6d41\u738b\u5ea7\u6226\u30a2\u30de\u4e88\u9078",
			"\u5973\u6d41\u540d\u4eba\u6226\u30ea\u30fc\u30b0", "\u5973\u6d41\u540d\u4eba\u6226\u4e88\u9078",
			"\u5973\u6d41\u738b\u4f4d\u6226\u6311\u6c7a\u30ea\u30fc\u30b0",
			"\u5973\u6d41\u738b\u4f4d\u6226\u6311\u6226\u8005\u6c7a\u5b9a\u30ea\u30fc\u30b0",
			"\u5973\u6d41\u738b\u4f4d\u6226\u4e88\u9078", "\u5973\u6d41\u738b\u5c06\u6226", "\u5009\u6577\u85e4\u82b1",
			"YAMADA\u5973\u6d41\u30c1\u30e3\u30ec\u30f3\u30b8\u676f", "\u767d\u7027\u3042\u3086\u307f\u676f",
			"\u82b1\u307f\u305a\u6728\u5973\u6d41\u30aa\u30fc\u30d7\u30f3",
			"",
	};

	/**
	 * getTitleScore returns the matching index here unchanged, so earlier entries score lower and
	 * sort first.
	 */
	public final String title_names[] = {
			"", "\u4e03\u51a0", "\u6c38\u4e16", "\u7adc\u738b", "\u540d\u4eba", "\u738b\u4f4d",
			"\u738b\u5ea7", "\u68cb\u738b", "\u53e1\u738b", "\u738b\u5c06", "\u68cb\u8056", "\u516d\u51a0",
			"\u4e94\u51a0", "\u56db\u51a0", "\u4e09\u51a0", "\u4e8c\u51a0", "\u4e5d\u6bb5", "\u516b\u6bb5",
			"\u4e03\u6bb5", "\u516d\u6bb5", "\u4e94\u6bb5", "\u56db\u6bb5",
			"",
	};

	/**
	 * A match here scores index + 100. This table is tried before title_names, so a title that
	 * matches both counts as a match here.
	 */
	public final String female_title_name[] = {
			"", "\u5973\u6d41\u4e94\u51a0", "\u5973\u6d41\u56db\u51a0", "\u5973\u6d41\u4e09\u51a0",
			"\u5973\u6d41\u4e8c\u51a0", "\u767d\u73b2", "\u6e05\u9e97", "\u5973\u738b", "\u5973\u6d41\u738b\u5ea7",
			"\u5973\u6d41\u540d\u4eba", "\u5973\u6d41\u738b\u4f4d", "\u5973\u6d41\u738b\u5c06",
			"\u5009\u6577\u85e4\u82b1", "\u5973\u6d41\u4e03\u6bb5", "\u5973\u6d41\u516d\u6bb5",
			"\u5973\u6d41\u4e94\u6bb5", "\u5973\u6d41\u56db\u6bb5", "\u5973\u6d41\u4e09\u6bb5",
			"\u5973\u6d41\u4e8c\u6bb5", "\u5973\u6d41\u521d\u6bb5", "\u5973\u6d41\uff11\u7d1a",
			"\u5973\u6d41\uff12\u7d1a", "\u5973\u6d41\uff13\u7d1a",
			"",
	};

	/**
	 * There is no trailing empty entry, so getTitleScore scans up to the last index; a match
	 * scores index + 200.
	 */
	public final String amarteur_title_name[] = {
			"", "\u4e09\u6bb5", "\u30a2\u30de",
	};

	/**
	 * Upper bound for find_tournament. It is the index of match_type_name's trailing empty entry,
	 * and also the result when nothing matches, so unmatched names sort after all matched ones.
	 */
	private static final int KISEN_TITLE_N = 34;

	/**
	 * Index 0 and the final entry are empty. Every scan skips them, because every string contains
	 * the empty string.
	 */
	public final String match_type_name[] = {
			"", "\u7adc\u738b", "\u540d\u4eba\u6226", "\u9806\u4f4d\u6226", "\u53e1\u738b\u6226",
			"\u738b\u4f4d\u6226", "\u738b\u5ea7\u6226", "\u68cb\u8056\u6226", "\u68cb\u738b\u6226",
			"\u738b\u5c06\u6226", "\u671d\u65e5\u676f", "\u65e5\u672c\u30b7\u30ea\u30fc\u30ba", "\u9054\u4eba\u6226",
			"\u65b0\u4eba\u738b\u6226", "YAMADA\u30c1\u30e3\u30ec\u30f3\u30b8\u676f",
			"\uff39\uff21\uff2d\uff21\uff24\uff21\u30c1\u30e3\u30ec\u30f3\u30b8\u676f", "\u52a0\u53e4", "Abema",
			"ABEMA", "\u30aa\u30fc\u30eb\u30b9\u30bf\u30fc", "\u96fb\u738b\u6226", "\u767d\u73b2\u6226",
			"\u5973\u6d41\u9806\u4f4d\u6226", "\u6e05\u9e97\u6226", "\u30de\u30a4\u30ca\u30d3",
			"\u5973\u6d41\u738b\u5ea7", "\u5973\u6d41\u540d\u4eba\u6226", "\u5973\u6d41\u738b\u4f4d\u6226",
			"\u5973\u6d41\u738b\u5c06\u6226", "\u5009\u6577", "YAMADA\u5973\u6d41",
			"\uff39\uff21\uff2d\uff21\uff24\uff21\u5973\u6d41", "\u767d\u7027", "\u82b1\u307f",
			"",
	};

	/** 棋戦の番号。女流棋戦は女流の名前から探す */
	public final int find_tournament(String kisen) {
		// Names that contain the first substring start the scan at index 22, so only entries 22 to
		// 33 can match them; other names scan entries 1 to 33. Lower results sort first.
		int p0 = kisen.contains("\u5973\u6d41") ? 22 : 1;
		int p1 = KISEN_TITLE_N;
		for (int i=p0;i < p1;i++) {
			if (kisen.contains(match_type_name[i])) {
				return i;
			}
		}
		return p1;
	}

	public final int index_of_match_type_name(String kisen) {
		// Same pattern over match_names. A name containing the one-character substring starts at
		// index 50, and the not-found result is length - 1, which sorts after every match.
		int p0 = kisen.contains("\u5973") ? 50 : 1;
		int p1 = match_names.length - 1;
		for (int i=p0;i < p1;i++) {
			if (kisen.contains(match_names[i])) {
				return i;
			}
		}
		return p1;
	}

	/** 称号の順位。女流は +100、アマは +200、不明は 300 */
	public final int getTitleScore(String title) {
		// An empty title and an unrecognized one both score 300, the worst value, because lower
		// scores sort first.
		if (title.isEmpty()) {
			return 300;
		}
		// The first and last entries are empty and are skipped, since contains("") would match any
		// title.
		for (int i=1;i < female_title_name.length-1;i++) {
			if (title.contains(female_title_name[i])) {
				return i + 100;
			}
		}
		for (int i=1;i < title_names.length-1;i++) {
			if (title.contains(title_names[i])) {
				return i;
			}
		}
		for (int i = 1; i < amarteur_title_name.length; i++) {
			if (title.contains(amarteur_title_name[i])) {
				return i + 200;
			}
		}
		Log.d("Momiji", "*** \u4e0d\u660e\u79f0\u53f7\uff1a" + title);
		return 300;
	}

	/** 対局日、棋戦、時刻、称号、順位の順に比較する。info を先に並べるなら正 */
	public final int compareByDayAndRank(GameInfo info, GameInfo info2) {
		int date_order;
		try {
			// Day keys come from toDateKey, so games that start before 06:00 count with the
			// previous day. A later day key for info ends in a positive result, so newer days come
			// first.
			long date = toDateKey(info.startDate);
			long date2 = toDateKey(info2.startDate);
			if (date < date2) {
				date_order = 1;
			}
			else if (date2 < date) {
				date_order = -1;
			}
			else {
				date_order = 0;
			}
		}
		catch (Exception ex) {
			// An unreadable start date is logged and treated as the same day, which leaves the
			// decision to compare_date_rank.
			b_2.B(ex, "*** compDate parse ", "Momiji");
			date_order = 0;
		}
		if (date_order > 0) {
			return -1;
		}
		if (date_order < 0) {
			return 1;
		}
		// compare_date_rank is positive when info2 leads, so its sign is flipped here. The score
		// step is off in this path.
		int sn1 = compare_date_rank(info, info2, false);
		if (sn1 > 0) {
			return -1;
		}
		if (sn1 < 0) {
			return 1;
		}
		return 0;
	}

	/** info2 を先に並べるなら正。withScore のときは時刻の次に勝敗スコアも比べる */
	private int compare_date_rank(GameInfo info, GameInfo info2, boolean withScore) {
		int sn1 = 0;	// 時刻の違い
		String kisen2 = info2.kisen;
		String kisen = info.kisen;
		// The tournament tests run only when the two kisen strings differ. For example,
		// getSeriesKind giving 2 for info2 and 1 for info returns 1, which puts info2 first.
		if (!kisen2.equals(kisen)) {
			int sn1_kisen1 = getSeriesKind(kisen2);
			int sn1_kisen = getSeriesKind(kisen);
			if (sn1_kisen1 > sn1_kisen) {
				return 1;
			} else if (sn1_kisen1 < sn1_kisen) {
				return -1;
			}
			sn1_kisen1 = getMatchKind(kisen2);
			sn1_kisen = getMatchKind(kisen);
			// The lower match kind leads; equal kinds fall through to the tournament index tests.
			if (sn1_kisen1 < sn1_kisen  &&  sn1_kisen1 <= 1) {
				return 1;
			}
			else if (sn1_kisen < sn1_kisen1  &&  sn1_kisen <= 1) {
				return -1;
			}
			sn1_kisen1 = find_tournament(kisen2);
			sn1_kisen = find_tournament(kisen);
			if (sn1_kisen1 < sn1_kisen) {
				return 1;
			}
			else if (sn1_kisen1 > sn1_kisen) {
				return -1;
			}
			sn1_kisen1 = index_of_match_type_name(kisen2);
			sn1_kisen = index_of_match_type_name(kisen);
			if (sn1_kisen1 < sn1_kisen) {
				return 1;
			}
			else if (sn1_kisen1 > sn1_kisen) {
				return -1;
			}
		}
		// compare_date_time returns 1 when info starts earlier, so among games that tie on
		// tournament, the earlier start comes first.
		sn1 = compare_date_time(info, info2);
		if (sn1 > 0) {
			return -1;
		}
		if (sn1 < 0) {
			return 1;
		}
		if (withScore) {
			// compareScore takes the games in swapped order, so a positive result means info2 has
			// the better score and leads.
			int score = compareScore(info2, info);
			if (score > 0) {
				return 1;
			}
			if (score < 0) {
				return -1;
			}
		}
		// Each game is represented by its better player: the lower of its two title scores here,
		// then the lower of its two rank scores below.
		int title_n2 = Math.min(getTitleScore(info2.title1), getTitleScore(info2.title2));
		int title_n = Math.min(getTitleScore(info.title1), getTitleScore(info.title2));
		if (title_n2 < title_n) {
			return 1;
		}
		else if (title_n2 > title_n) {
			return -1;
		}
		int rank2 = Math.min(getRankScore(info2.family1, info2.name1), getRankScore(info2.family2, info2.name2));
		int rank = Math.min(getRankScore(info.family1, info.name1), getRankScore(info.family2, info.name2));
		if (rank2 < rank) {
			return 1;
		}
		else if (rank2 > rank) {
			return -1;
		}
		// gameId breaks any remaining tie, lower id first, so 0 comes back only for equal ids.
		if (info2.gameId < info.gameId) {
			return 1;
		} else if (info2.gameId > info.gameId) {
			return -1;
		}
		return 0;
	}

	/** 先手・後手の勝敗スコアを比較する。スコアのない対局は後ろ。info を先にするなら正 */
	private int compareScore(GameInfo info, GameInfo info2) {
		// If info lacks either score, the result is -1 before info2 is examined, even when info2
		// has no score either.
		if (info.senteScore.isEmpty()  ||  info.goteScore.isEmpty()) {
			return -1;
		}
		if (info2.senteScore.isEmpty()  ||  info2.goteScore.isEmpty()) {
			return 1;
		}
		WinLoss sente = parseWinLose(info.senteScore);
		// A score that parseWinLose cannot read also puts its game after the other.
		if (sente.wins < 0) {
			return -1;
		}
		int total = sente.losses + sente.wins;
		// The win rate is wins / (wins + losses), or 0 when no games are recorded. A score of 3
		// wins and 1 loss gives 0.75.
		float rate = total != 0 ? (float) sente.wins / total : 0.0F;
		WinLoss gote = parseWinLose(info.goteScore);
		if (gote.wins < 0) {
			return -1;
		}
		int total1 = gote.losses + gote.wins;
		float rate1 = total1 != 0 ? (float) gote.wins / total1 : 0.0F;
		// 勝率の高い側と低い側に分ける
		float high;
		float low;
		int high_win;
		int low_win;
		// On equal rates, the larger win count is paired with the high side.
		if (rate > rate1) {
			high = rate;
			low = rate1;
			high_win = sente.wins;
			low_win = gote.wins;
		}
		else if (rate < rate1) {
			high = rate1;
			low = rate;
			high_win = gote.wins;
			low_win = sente.wins;
		}
		else {
			high = rate1;
			low = rate;
			high_win = Math.max(gote.wins, sente.wins);
			low_win = Math.min(gote.wins, sente.wins);
		}

		WinLoss sente2 = parseWinLose(info2.senteScore);
		if (sente2.wins < 0) {
			return 1;
		}
		int total2 = sente2.losses + sente2.wins;
		float rate2 = total2 != 0 ? (float) sente2.wins / total2 : 0.0F;
		WinLoss gote2 = parseWinLose(info2.goteScore);
		if (gote2.wins < 0) {
			return 1;
		}
		int total3 = gote2.losses + gote2.wins;
		float rate3 = total3 != 0 ? (float) gote2.wins / total3 : 0.0F;
		float high2;
		float low2;
		int high_win2;
		int low_win2;
		if (rate2 > rate3) {
			high2 = rate2;
			low2 = rate3;
			high_win2 = sente2.wins;
			low_win2 = gote2.wins;
		}
		else if (rate2 < rate3) {
			high2 = rate3;
			low2 = rate2;
			high_win2 = gote2.wins;
			low_win2 = sente2.wins;
		}
		else {
			high2 = rate3;
			low2 = rate2;
			high_win2 = Math.max(gote2.wins, sente2.wins);
			low_win2 = Math.min(gote2.wins, sente2.wins);
		}

		// The order of tests is: higher best rate, then more wins on that side, then higher second
		// rate, then more wins there. For example, rates 0.75 with 3 wins against 0.75 with 6 wins
		// give -1 at the win step, so info2 comes first.
		if (high > high2) {
			return 1;
		}
		if (high < high2) {
			return -1;
		}
		if (high_win > high_win2) {
			return 1;
		}
		if (high_win < high_win2) {
			return -1;
		}
		if (low > low2) {
			return 1;
		}
		if (low < low2) {
			return -1;
		}
		if (low_win > low_win2) {
			return 1;
		}
		if (low_win < low_win2) {
			return -1;
		}
		return 0;
	}

	public final void sort_date_rank2() {
		Log.d("Momiji", "--- sortDateRank ---");
		long t0 = System.currentTimeMillis();
		// Exchange sort: for each slot j, any later entry that compareByDayAndRank says should
		// lead is swapped into j. Slot j therefore ends up holding the first of the remaining
		// entries, after about n*(n-1)/2 comparisons.
		int n = count;
		for (int j=0;j < n-1;j++) {
			for (int i2=j+1;i2 < n;i2++) {
				GameInfo info2 = games[i2];
				GameInfo info = games[j];
				int sen1 = compareByDayAndRank(info2, info);
				if (sen1 > 0) {
					games[j] = info2;
					games[i2] = info;
				}
			}
		}

		long t1 = System.currentTimeMillis();
		MiscUtils.appendLongAndLog(new StringBuilder("sortDateRank "), t1 - t0, "ms", "Momiji");
	}

	/** mergeSort版 */
	public final void mergeSortByDate() {
		long t0 = System.currentTimeMillis();
		// temp only ever holds the left half of a range, so capacity is always enough. With count
		// 0 or 1, the first mergeSort call has left >= right and returns at once.
		GameInfo[] temp = new GameInfo[capacity];
		mergeSort(0, count - 1, temp);
		long t1 = System.currentTimeMillis();
		b_2.x(new StringBuilder("### mergeSortDateRank ").append(t1 - t0).append("ms ").append(count)
				.append("\u5c40 "), Build.MODEL, "Momiji");
	}

	public final void mergeSort(int left, int right, GameInfo[] temp) {
		// left and right are inclusive bounds.
		if (left >= right) {	// 分割できない
			return;
		}
		int mid = (left + right) / 2;
		mergeSort(left, mid, temp);
		mergeSort(mid + 1, right, temp);
		merge_date_rank(left, mid, right, temp);
	}

	public final void sort_rank_today() {
		b_2.C(new StringBuilder("### --- sortRankToday --- game_n="), count, "Momiji");
		int n = count;
		for (int j=0;j < n-1;j++) {
			for (int i2=j+1;i2 < n;i2++) {
				GameInfo info = games[j];
				GameInfo info2 = games[i2];
				// Same exchange sort as sort_date_rank2, but using compare_date_rank with scores
				// on and no day key. A positive result swaps because this comparator is positive
				// when its second argument leads.
				if (compare_date_rank(info, info2, true) > 0) {
					games[j] = info2;
					games[i2] = info;
				}
			}
		}
	}

	/** 前半を temp に移し、後半と比較しながら games に書き戻す */
	private void merge_date_rank(int left, int mid, int right, GameInfo[] temp) {
		// Only the left half is copied out. While temp still has entries, the write index m stays
		// below j, so no right-half entry is overwritten before it is read.
		int temp_n = 0;
		for (int p=left;p <= mid;p++) {
			temp[temp_n++] = games[p];
		}
		int i = 0;
		int m = left;	// 書き込み位置
		int j = mid + 1;
		while (j <= right  &&  i < temp_n) {
			GameInfo info = temp[i];
			GameInfo info2 = games[j];
			int sn1 = compareByDayAndRank(info, info2);
			// On a tie (0), the right-half entry is written first.
			if (sn1 > 0) {
				games[m++] = temp[i++];
			}
			else {
				games[m++] = games[j++];
			}
		}
		// If the right half runs out first, the leftover temp entries are copied. If temp empties
		// first, the rest of the right half is already in its final slots.
		while (i < temp_n) {
			games[m++] = temp[i++];
		}
	}

	/** 対局リスト保存 */
	public void save(Context context, String filePath) {
		b_2.w(MiscUtils.concat3("# save ", filePath, " "), count, "Momiji");
		try {
			StringBuilder sb = new StringBuilder();
			// File layout: the update and kifu_start_date lines, then a "/" line before each game,
			// then a final "/". On reading, the header lines fall into a first block that has no
			// game_id.
			sb.append("update=" + lastUpdate + "\n");
			sb.append("kifu_start_date=" + kifuStartDate + "\n");
			for (int i = 0; i < count; i++) {
				sb.append("/\n");
				GameInfo info = getGame(i);
				sb.append("game_id=" + info.gameId + "\n");
				// result, winner and tesuu are written as ints, and load casts them back to short.
				sb.append("result=" + (int) info.result + "\n");
				sb.append("start_date=" + info.startDate + "\n");
				sb.append("end_date=" + info.endDate + "\n");
				sb.append("kisen=" + info.kisen + "\n");
				// A null senkei is written as an empty value, since string concatenation would
				// otherwise write the text null.
				String senkei = "";
				String senkei0 = info.senkei;
				if (senkei0 != null) {
					senkei = senkei0;
				}
				sb.append("senkei=" + senkei + "\n");
				sb.append("family1=" + info.family1 + "\n");
				sb.append("name1=" + info.name1 + "\n");
				sb.append("title1=" + info.title1 + "\n");
				sb.append("family2=" + info.family2 + "\n");
				sb.append("name2=" + info.name2 + "\n");
				sb.append("title2=" + info.title2 + "\n");
				sb.append("winner=" + (int) info.winner + "\n");
				sb.append("tesuu=" + (int) info.tesuu + "\n");
				sb.append("sente_score=" + info.senteScore + "\n");
				sb.append("gote_score=" + info.goteScore + "\n");
			}
			AppPrefs.saveFile(context, filePath, sb.append("/\n").toString());
		}
		catch (Exception ex) {
			// Any exception, including one from AppPrefs.saveFile, is only logged, and the caller
			// gets no signal.
			MiscUtils.logError(ex, "*** save ", "Momiji");
		}
	}

	/** 対局リストを読み込む */
	public void load(Context context, String filePath) {
		String fileText = AppPrefs.readFileOrNull(context, filePath);
		// A missing file leaves the current list untouched; count is reset only once there is text
		// to read.
		if (fileText == null) {
			return;
		}
		count = 0;
		try {
			String[] lines = fileText.split("\n");
			int lineIndex = 0;
			readLoop:
			while (lineIndex < lines.length) {
				// 1局分は "/" の行で終わる
				GameInfo gameRecord = new GameInfo();
				// A block without a game_id line keeps id 0 and is not registered, which is how
				// the header block is dropped.
				gameRecord.gameId = 0;
				boolean endLoop = false;
				while (!endLoop && lineIndex < lines.length) {
					String line = lines[lineIndex++];
					if (line == null) {
						break readLoop;
					}
					// Blank lines and lines that start with # are skipped.
					if (line.length() <= 0 || line.startsWith("#")) {
						continue;
					}
					if (line.startsWith("/")) {
						endLoop = true;
					}
					else if (line.startsWith("game_id=")) {
						// Each substring offset equals the length of its key prefix, for example 8
						// for game_id= and 16 for kifu_start_date=.
						gameRecord.gameId = Integer.parseInt(line.substring(8));
					}
					else if (line.startsWith("result=")) {
						gameRecord.result = (short) Integer.parseInt(line.substring(7));
					}
					else if (line.startsWith("start_date=")) {
						gameRecord.startDate = line.substring(11);
					}
					else if (line.startsWith("end_date=")) {
						gameRecord.endDate = line.substring(9);
					}
					else if (line.startsWith("kisen=")) {
						gameRecord.kisen = line.substring(6);
					}
					else if (line.startsWith("senkei=")) {
						gameRecord.senkei = line.substring(7);
					}
					else if (line.startsWith("family1=")) {
						gameRecord.family1 = line.substring(8);
					}
					else if (line.startsWith("name1=")) {
						gameRecord.name1 = line.substring(6);
					}
					else if (line.startsWith("title1=")) {
						gameRecord.title1 = line.substring(7);
					}
					else if (line.startsWith("family2=")) {
						gameRecord.family2 = line.substring(8);
					}
					else if (line.startsWith("name2=")) {
						gameRecord.name2 = line.substring(6);
					}
					else if (line.startsWith("title2=")) {
						gameRecord.title2 = line.substring(7);
					}
					else if (line.startsWith("update=")) {
						// update and kifu_start_date set the list's own fields from whichever
						// block they appear in.
						lastUpdate = Long.parseLong(line.substring(7));
					}
					else if (line.startsWith("winner=")) {
						gameRecord.winner = (short) Integer.parseInt(line.substring(7));
					}
					else if (line.startsWith("tesuu=")) {
						gameRecord.tesuu = (short) Integer.parseInt(line.substring(6));
					}
					else if (line.startsWith("kifu_start_date=")) {
						kifuStartDate = Long.parseLong(line.substring(16));
					}
					else if (line.startsWith("sente_score=")) {
						gameRecord.senteScore = line.substring(12);
					}
					else if (line.startsWith("gote_score=")) {
						gameRecord.goteScore = line.substring(11);
					}
				}
				// add gameRecord
				if (gameRecord.gameId != 0) {
					// register normalizes kisen and stops adding once count reaches capacity - 1,
					// so any later blocks are parsed but dropped.
					register(gameRecord);
				}
			}
		}
		catch (NumberFormatException ex) {
			// A malformed number ends the whole read. Games registered before it stay in the list,
			// and the block in progress is lost.
			Log.d("Momiji", "*** load " + ex.getMessage());
		}
		b_2.w(MiscUtils.concat3("# load ", filePath, " "), count, "Momiji");
	}

	public final void persistRanks(Context context) throws IOException {
		// getRankScore searches the table this fills; an IOException from load goes to the caller.
		rankTable.load(context);
	}

	/** 対局を一覧に登録する。満杯なら登録しない */
	public final void register(GameInfo info) {
		// Refuses once count reaches capacity - 1, so at most capacity - 1 games can come in this
		// way.
		if (count >= capacity - 1) {
			MiscUtils.logIntToTag("*** GameList register n over ", capacity, "Momiji");
			return;
		}
		if (info.senkei == null) {
			info.senkei = "";
		}
		// The normalized kisen is what gets stored, so the tournament lookups in the comparators
		// see that form.
		info.kisen = AppPrefs.normalizeEditionNumber(info.kisen);
		games[count++] = info;
	}

	/** 先頭の全角数字の値。見つからなければ -1 */
	public static int getZenkakuNumber(String str) {
		// Tries entries 0 to 13 of Kifu.fullWidthDigits in order and returns the index of the
		// first one the string starts with, so that index is the value read. The table must have
		// at least 14 entries.
		for (int p=0;p <= 13;p++) {
			if (str.startsWith(Kifu.fullWidthDigits[p])) {
				return p;
			}
		}
		Log.e("Momiji", "*** get_zenkaku_n score=" + str);
		return -1;
	}
}
