/*
 * Keeps subscription purchase records, each a start and expiry time in milliseconds, in a static
 * array shared by all callers. loadRecords replaces the in-memory list from SubStart.dat.
 * registerRecord and registerPurchase add to it in memory, and saveRecords sorts it and writes it
 * back. registerAndSave runs load, add and save in that order. computeStartDateMillis returns the
 * start of the latest unbroken run of purchases, or 0 when nothing is active. getStartDateMillis
 * moves that result 184 days earlier, and getStartDateText formats it as yyyyMMdd.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// サブスクの契約開始日を求める
public abstract class SubscriptionDates  {

	/**
	 * registerRecord refuses new records once recordCount reaches MAX_RECORDS - 1, so at most 99
	 * slots are ever filled.
	 */
	private static final int MAX_RECORDS = 100;

	public static final LongPair[] records = new LongPair[MAX_RECORDS];

	static {
		Log.d("AppLog", "### GetSubStart static init ##");
	}

	/**
	 * Only slots below this count are valid. Every loop stops at it, which is how clear and
	 * loadRecords empty the list without nulling slots.
	 */
	public static int recordCount = 0;

	// 開始日の文字列を返す
	public static String getStartDateText() {
		long date = getStartDateMillis();
		if (date == 0) {
			return "";
		}
		Log.d("AppLog", "## 棋譜開始日=" + AppPrefs.formatDateTime(date));
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(date);
	}

	// 契約開始日の184日前を返す
	public static long getStartDateMillis() {
		long start = computeStartDateMillis();
		// 契約が無いか期限が切れているとき
		if (start == 0) {
			return 0;
		}
		// 184 days is 15,897,600,000 ms, which is beyond the int range. The long first factor
		// keeps the product from overflowing.
		return start - 184L * 24 * 3600 * 1000;
	}

	// 棋譜の開始日 millisec Contract start date
	public static long computeStartDateMillis() {
		Log.d("AppLog", "=== get_sub_start_date ===");

		if (recordCount <= 0) {
			return (long) 0;
		}
		sortRecords();

		// 最後の契約の終了日が過ぎていたら、0を返す
		long end_max = 0;
		for (int i = 0; i < recordCount; i++) {
			if (records[i].endTime > end_max) {
				end_max = records[i].endTime;
			}
		}
		// The current time being equal to the latest end already counts as expired.
		Date now = new Date();
		Date end_max_date = new Date(end_max);
		// 契約の終了日を過ぎているとき
		if (!now.before(end_max_date)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
			Log.d("AppLog", format.format(end_max_date) + " *期限切れ");
			return (long) 0;
		}
		// 契約期間を徐々に延ばしていく
		long start = records[0].startTime;
		Log.d("AppLog",
				"## 最初の購入 " + AppPrefs.formatDateTime(start) + " 期限 "
					+ AppPrefs.formatDateTime(records[0].endTime));
		for (int i = 1; i < recordCount; i++) {
			Log.d("AppLog", "---");
			// 前回の期限から8日を超えて空いた購入は新規契約とみなす
			double start_span = (double) (records[i].startTime - records[i - 1].endTime)
				/ (1000 * 3600 * 24);

			Log.d("AppLog",
					"get_sub_start_date 購入=" + AppPrefs.formatDateTime(records[i].startTime)
						+ "　期限=" + AppPrefs.formatDateTime(records[i].endTime));
			// The gap is in days from the previous record's end and is negative when records
			// overlap. Exactly 8 days still continues the run. For example, day 0–31 then day
			// 35–66 gives a gap of 4, so the run continues; a next purchase on day 78 gives a gap
			// of 12 and restarts start there.
			if (start_span > 8) {
				Log.d("AppLog",
						"## * 購読間隔が基準以上 新規購入 " + AppPrefs.formatDateTime(records[i].startTime)
							+ " 期限 " + AppPrefs.formatDateTime(records[i].endTime));
				start = records[i].startTime;
			}
		}
		AppPrefs.formatDateTime(start);
		return start;
	}

	public static void loadRecords(Context c) {
		// The count is reset before reading, so a failed or missing file leaves an empty list
		// rather than stale records.
		recordCount = 0;
		String data;
		try {
			data = AppPrefs.readFileOrNull(c, "SubStart.dat");
		} catch (Exception e) {
			Log.d("AppLog", "*** load " + e);
			e.printStackTrace();
			return;
		}
		// データがnullのとき
		if (data == null) {
			return;
		}
		try {
			String[] lines = data.split("\n");
			String str = "";
			int c_i = 0;
			// 複数レコード
			lineLoop:
			for (int p = 0; p < lines.length; p = c_i) {
				// Each block is parsed into a fresh pair. The outer loop resumes at c_i, the line
				// after the '/' that ended the block.
				LongPair tmp = new LongPair(0);
				// 区切り文字までを1レコードとして読む
				for (int i = p; i < lines.length; i = c_i) {
					str = lines[i];
					c_i = i + 1;
					if (str == null) {
						break lineLoop;
					}
					// Blank lines, '#' comment lines and lines with unknown keys are skipped
					// without ending the block.
					if (str.length() <= 0) {
						continue;
					}
					// コメント行
					if (str.startsWith("#")) {
						continue;
					}
					// 区切り文字
					if (str.startsWith("/")) {
						break;
					}
					if (str.startsWith("purchase=")) {
						tmp.startTime = Long.parseLong(str.substring(9));
						continue;
					}
					if (str.startsWith("expire=")) {
						tmp.endTime = Long
								.parseLong(str.substring(7));
						continue;
					}
				}
				// 読み込み終わり
				if (tmp.startTime != (long) 0) {
					// Only blocks with a non-zero start time are registered. A repeated purchase
					// time replaces the earlier record instead of adding a new one.
					registerRecord(tmp);
				}
			}
		} catch (NumberFormatException e) {
			// A bad number stops parsing. Records registered before it stay in memory.
			Log.d("AppLog", "*** load " + e.getMessage());
		}
		androidx.activity.b_2.w(new StringBuilder("# GetSubStart load data_n="), recordCount, "AppLog");
	}

	// データ追加 entry 登録するレコードの内容
	// 返り　1=update 2=add
	public static int registerRecord(LongPair entry) {
		AppPrefs.formatDateTime(entry.startTime);
		AppPrefs.formatDateTime(entry.endTime);
		// データ数上限に達しているときどうしようもない
		if (recordCount >= (MAX_RECORDS - 1)) {
			Log.d("AppLog", "*** GetSubStart register n over=");
			// Returns -1 when the array is full, besides the 1 and 2 described above.
			return -1;
		}
		// 購入日が同じときは置き換える
		for (int i = 0; i < recordCount; i++) {
			// Matching on start time makes re-registering the same purchase idempotent in count.
			if (records[i].startTime == entry.startTime) {
				records[i] = entry;
				return 1;
			}
		}
		// データを追加
		records[recordCount] = entry;
		recordCount++;
		return 2;
	}

	// 過去の購読データを含めて保存
	public static void registerAndSave(Context c, LongPair entry) {
		try {
			// Loading first keeps older purchases; saving without it would overwrite the file with
			// only the in-memory records. A failed load is logged, and the entry is still added
			// and saved.
			loadRecords(c);
		} catch (Exception e) {
			MiscUtils.logError(e, "*** register_load_save load ", "AppLog");
		}
		registerRecord(entry);
		try {
			saveRecords(c);
		} catch (Exception e) {
			MiscUtils.logError(e, "*** register_load_save save", "AppLog");
		}
	}

	public static void registerPurchase(String purchase) {
		androidx.activity.b_2.u("### GetSubStart register_purchase_str() ## ",
				purchase, "AppLog");
		// 異常なデータの時は登録しない
		try {
			// A string that fails to parse is logged, and nothing is registered. A successful
			// parse only updates memory; nothing is written until saveRecords runs. The
			// provisional 31-day end is 2,678,400,000 ms, which also needs long arithmetic.
			long start = AppPrefs.parseDateMillis(purchase);
			Log.d("AppLog", "### GetSubStart register_purchase() ##");
			LongPair entry = new LongPair(0);
			// 購読開始日
			entry.startTime = start;
			// 購読終了日は仮設定（31日後）
			entry.endTime = start + 31L * 24 * 3600
				* 1000;
			// データの登録
			registerRecord(entry);
		} catch (Exception e) {
			MiscUtils.logError(e, "*** register_purchase_str ", "AppLog");
		}
	}

	// recordsのデータを保存する
	public static void saveRecords(Context c) {
		Log.d("AppLog", "## GetSubStart save ##");
		sortRecords();

		try {
			StringBuffer buf = new StringBuffer();

			// Each record is preceded by a '/' line, and a final '/' closes the last one. One
			// record gives "/", "purchase=…", "expire=…", "/".
			for (int i = 0; i < recordCount; i++) {
				// 各レコードの区切り印
				buf.append("/" + "\n");
				LongPair entry = records[i];
				buf.append("purchase=" + entry.startTime + "\n");
				buf.append("expire=" + entry.endTime + "\n");
			}
			String data = buf.append("/" + "\n").toString();
			AppPrefs.saveFile(c, "SubStart.dat", data);
		} catch (Exception e) {
			MiscUtils.logError(e, "*** save ", "AppLog");
		}
	}

	// 読み込んだデータを捨てる
	public static void clear() {
		// Slots keep their old references, but they are unreachable because every loop is bounded
		// by recordCount.
		recordCount = 0;
	}

	// 購入日順に並べ替え 昇順
	public static void sortRecords() {
		// For each i, any later record with a smaller start is swapped into position i, leaving
		// the smallest there. The result is ascending by start, with equal starts never swapped
		// and O(n²) comparisons for at most 99 records.
		for (int i = 0; i < recordCount - 1; i++) {
			int top = i;
			for (int j = top + 1; j < recordCount; j++) {
				if (records[j].startTime < records[top].startTime) {
					LongPair tmp = records[top];
					records[top] = records[j];
					records[j] = tmp;
				}
			}
		}
	}
}
