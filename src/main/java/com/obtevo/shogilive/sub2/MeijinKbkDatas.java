/*
 * Keeps the local game-record store used for position search in step with a downloaded game list,
 * working on static state inherited from SearchPositionController such as records, kifuCount,
 * archiveRecords and isDailyUpdating. daily_update is throttled by a ten-minute check and the
 * isDailyUpdating flag, then either does nothing, refreshes stale records through
 * update_stale_kifu, or starts a GameListTask for the list. Record downloads go through
 * load_kifu_from_web_async, which marks the game id in fetchingFlags before starting a
 * MeijinKifuTask. fetchKifu is the blocking fetch that hands the text to a controller's parser.
 * importArchive loads the bundled archive asset and merges it into the local file once per archive
 * timestamp.
 */
package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

// Kbk_Data クラス
public class MeijinKbkDatas extends SearchPositionController {


	/**
	 * Shared by daily_update, update_stale_kifu and make_archive2, which each read it through a
	 * local alias.
	 */
	public static final GameRecordList gameList2 = new GameRecordList(16000);		// 名人戦一覧
	/**
	 * Filled by importArchive from the archive header and compared with the stored import time to
	 * decide whether to merge again.
	 */
	public static long updateTime2;				// アーカイブ作成時刻（ミリ秒）


	public MeijinKbkDatas() {
		Log.d("KifuApp", "## Meijin_KBK_Datas コンストラクタ -----");
	}

	// 定期更新 CBk_DataList::
	public static void daily_update( boolean kanzen_flg )
	{
		Log.d("KifuApp", "### === Meijin_KBK_Datas dailyUpdate KanzenFlg=" + kanzen_flg + " ###");

		// posi_search_checkbox=false ならば return
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The default of true means a missing preference leaves position search enabled.
		boolean use_posi_search = pref.getBoolean("pref_posi_search_chekbox", true);
		Log.d("KifuApp", "# use_posi_search=" + use_posi_search);
		if (!use_posi_search) {
			Log.d("KifuApp", "* use_posi_search=false");
			return;
		}

		// 現在時刻を取得
		Date date = new Date();
		long now = date.getTime();

		// 前回の更新時刻から10分以内ならreturn 何度も更新しないよう
		if (now - lastUpdateCheck <= 600000) {
			Log.d("KifuApp", "* 前回から10分以下 ");
			return;
		}

		// 前回更新時刻を設定
		lastUpdateCheck = now;

		// 更新中は何もせずに抜ける
		if (isDailyUpdating) {
			Log.d("KifuApp", "* dailyUpdate中 ");
			return;
		}
		isDailyUpdating = true;

		try {
			// 読み込み
			loadFile( "meijin_kbk_file.kbk", false );

			// A stored update time that passes isSameDayAfter6am and lies within 240 minutes
			// (60000*240 = 14,400,000 ms) of now means no refresh.
			if (AppPrefs.isSameDayAfter6am(SearchPositionController.updateTime)) {
				Log.d("KifuApp", "# daily_update_time=" + AppPrefs.formatDateTime(SearchPositionController.updateTime));

				// 4時間後までは更新しない
				if (now <= SearchPositionController.updateTime + 60000*240/* 4時間後 */) {
					Log.d("KifuApp", "# 240分(4時間)以内 KBK_Datas dailyUpdate 更新不要 ");
					// Each early return clears isDailyUpdating itself; otherwise later calls would
					// see an update still running.
					isDailyUpdating = false;
					return;
				}
			}

			// gameList の更新から4時間以内ならgameListは更新せず棋譜のみ更新
			GameRecordList gameList = gameList2;
			gameList.load( context, "meijin_all_game_list.txt" );
			Log.d("KifuApp", "# gameList.update=" + AppPrefs.formatDateTime(gameList.lastUpdate));
			if (AppPrefs.isSameDayAfter6am(gameList.lastUpdate)
					&& now <= gameList.lastUpdate + 60000 * 240/* 4時間後 */) {
				Log.d("KifuApp", "# 240分(4時間)以内 gameList 更新不要 ");
				// The flag is cleared first because update_stale_kifu returns at once while
				// isDailyUpdating is true.
				isDailyUpdating = false;
				update_stale_kifu();
				return;
			}

			// gameList を非同期でダウンロード
			new GameListTask(3).execute();

		} catch (Exception e) {									// その他の例外
			isDailyUpdating = false;
			MiscUtils.logError(e,"*** dailyUpdate ","KifuApp");
			return;
		}
		// Cleared right after the task is started, so the flag does not cover the asynchronous
		// list download.
		isDailyUpdating = false;

		Log.d("KifuApp", "### === dailyUpdate end");
	}

	/**
	 * Requests a download for every listed game that has no local record or whose stored move
	 * count falls short of the list's count.
	 */
	public static void update_stale_kifu()
	{
		GameRecordList gameList = gameList2;
		Log.d("KifuApp", "### === Meijin_KBK_Datas dailyUpdate2 ");
		if (isDailyUpdating) {
			Log.d("KifuApp", "*** dailyUpdateDoing ");
			return;
		}
		use("meijin_kbk_file.kbk");
		isDailyUpdating = true;

		try {
			int i_end;
			int meijin_id;
			boolean is_found;
			int kifu_size;

			// 日時設定（ミリ秒）
			Date date = new Date();
			// Stamped at the start of the refresh; daily_update's 240-minute check compares
			// against this value.
			SearchPositionController.updateTime = date.getTime();

			// Kbk_Dataにない・手数が一致しない将棋を取得する。
			i_end = gameList.count;
			Log.d("KifuApp", "# 棋譜一覧 棋譜数=" + i_end );
			int updateCount = 0;
			for (int i=0; i<i_end; i++ ) {
				// 棋譜を検索
				meijin_id = gameList.getGame(i).id;
				is_found = false;
				int k = 0;
				// Linear search over the first kifuCount records; on a match k is left at that
				// record's index.
				while (k < kifuCount) {
					if (records[k].gameId == meijin_id) {
						is_found = true;
						break;
					}
					k++;		// 検索
				}
				if (is_found) {
					kifu_size = records[k].kifuSize;
					short tesuu_game = gameList.getGame(i).tesuu;
					// e.g. a listed count of 120 with 118 stored is fetched and with 120 stored is
					// skipped; a listed count of 0 is skipped only when exactly 1 move is stored.
					if (   (tesuu_game > 0 && kifu_size >= tesuu_game)
							|| (tesuu_game==0 && kifu_size == 1 ) )
					{
						continue;
					}
					Log.d("KifuApp", "* 棋譜を取得 meijin_id=" + meijin_id
							+ " tesuu=" + tesuu_game + " kifu_size=" + kifu_size);
				}
				// kif_key取得
				String kif_key = gameList.getGame(i).path;
				Log.d("KifuApp", "# kif_key=" + kif_key);
				// Games with no local record reach here too; since downloads are asynchronous,
				// updateCount counts requests started, not records saved.
				load_kifu_from_web_async( meijin_id,
						"https://kifu.example" + kif_key, false );
				updateCount++;
			}
			Log.d("KifuApp", "# dailyUpdate2 end 更新棋譜=" + updateCount);

		} catch (Exception e) {										// その他の例外
			MiscUtils.logError(e,"*** dailyUpdate2 ","KifuApp");
		}

		isDailyUpdating = false;
	}


	// アーカイブ作成　dailyUpdate2とほぼ同じ 1棋譜ずつロード
	public static void make_archive2()
	{
		Log.d("KifuApp", "### === Meijin_KBK_Datas make_archive2 ===");

		// 開始時刻を設定
		long start = System.currentTimeMillis();

		// ファイル読み込み
		loadFile( "meijin_archive.kbk", true );
				
		// counter is reset here and printed as the error count at the end.
		counter = 0;
		int meijin_id;
		int k;

		// 取得棋譜を検索
		GameRecordList gameList = gameList2;
		int game_count = gameList.count;
		Log.d("KifuApp", "# 棋譜数=" + game_count);
		for (int i=0; i<game_count; i++ ) {

			// 棋譜を検索
			meijin_id = gameList.getGame(i).id;
			// A negative index means no local record, so the game is requested.
			k = indexOfGameId(meijin_id);
			if (k >= 0) {
				// 手数が同じならスキップ
				short tesuu = gameList.getGame(i).tesuu;
				if (tesuu > 0 && records[k].kifuSize >= tesuu) {
					continue;
				}
			}

			// kif_key取得
			String kif_key = gameList.getGame(i).path;
			Log.d("KifuApp", i + " # 取得 kif_key=" + kif_key);

			// 非同期モードで読み込む
			load_kifu_from_web_async( meijin_id, "https://kifu.example" + kif_key, true );
			Log.e("KifuApp", "*** ログインが必要");
			// The loop stops after the first game it requests, so each call starts at most one
			// download.
			break;
		}

		// 新規取得終了
		Log.d("KifuApp", "### make_archive2 新規取得 0 局" );

		// 現在時刻を得る
		long end = System.currentTimeMillis();
		Log.d("KifuApp", "### make_archive2 end " + (end - start) + "ms error=" + counter);
	}

	/**
	 * MeijinGetKifu WEBから棋譜を取得して解析する
	 *
	 * @return                 1=正常に棋譜を取得し解析した。
	 *                        -4=ログインが必要、-1=エラー
	 */
	public static int fetchKifu(String urlStr, GameListController controller)
	{
		Log.d("KifuApp", "## MeijinGetKifu " + urlStr);
		final long start = System.currentTimeMillis();

		// 設定
		HttpURLConnection httpAgent = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		String csaStr;
		URL url;
		int resCode;

		try {
			// URLオブジェクト生成
			url = new URL(urlStr);
			// 接続
			httpAgent = (HttpURLConnection) url.openConnection();
			// 接続設定
			httpAgent.setRequestMethod("GET");		// 送信方法

			// クッキー
			CookieManager manager = CookieManager.getInstance();		// クッキーを取得
			// Cookies stored by the WebView CookieManager for this URL are sent with the request.
			String cookie = manager.getCookie(httpAgent.getURL().toString());
			if (cookie != null) {
				httpAgent.setRequestProperty("Cookie", cookie);			// クッキー設定
			} else {
				Log.d("KifuApp", "*** set cookie=null ");
			}

			// 接続
			httpAgent.connect();
			resCode = httpAgent.getResponseCode();
			Log.d("KifuApp", "res_code=" + resCode);

			// ヘッダを走査
			for (int i = 0; ; i++) {
				String headerfieldKey = httpAgent.getHeaderFieldKey(i);
				String headerfield = httpAgent.getHeaderField(i);
				if (headerfieldKey == null && headerfield == null) {
					break;
				}
			}

			// Set-Cookie を取得
			final Map<String, List<String>> headers = httpAgent.getHeaderFields(); // Get the all cookie
			List<String> cookieList = headers.get("Set-Cookie"); // Get the all Set-Cookie fields
			if (cookieList != null) {
				for (int i = 0; i < cookieList.size(); i++) {
					String cookieString = cookieList.get(i);
				}
			} else {
				Log.d("KifuApp", "# cookieList=null ");
			}

			// 受信
			is = httpAgent.getInputStream();
			baos = new ByteArrayOutputStream();
			byte[] byteBuffer = new byte[1024];
			while (true) {
				// バッファに読み込み
				int length = is.read(byteBuffer);
				// read returns -1 at end of stream; 0 is treated as the end too.
				if (length <= 0) {
					break;
				}
				// バッファを出力ストリームに
				baos.write(byteBuffer, 0, length);
			}
			baos.close();
			is.close();
			// Everything is closed before decoding, and the collected bytes are decoded as
			// Shift_JIS.
			httpAgent.disconnect();

			// テキスト化 SJIS変換
			csaStr = baos.toString("SJIS");

			// kifデータ取得の完了
			final long firstEnd = System.currentTimeMillis();
			Log.d("KifuApp", "棋譜受信 " + (firstEnd - start) + "ms" +
					"  length=" + csaStr.length() + "文字");

			// ログインページをチェック
			if (csaStr.contains("<!--ログイン-->")) {
				// That marker in the text means a login page came back instead of a record,
				// reported as -4.
				Log.d("KifuApp", "MeijinGetKifu *** ログイン画面");
				return -4;		// ログインが必要
			}

			// 解析→ボードセット
			final int ret = controller.parseKifu(csaStr);
			// Any parse result other than 0 falls through to -1, the same as an exception.
			if (ret == 0)
				return 1;

		} catch (Exception e) {										// その他の例外
			MiscUtils.logError(e,"*** MeijinGetKifu e ","KifuApp");
			// This cleanup runs only on the exception path; the normal path closed everything
			// above.
			try {
				if (httpAgent != null) {
					httpAgent.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close(); // ByteArrayOutputStream のclose
				}
			} catch (Exception e2) {
				Log.e("KifuApp", "*** MeijinGetKifu e2" + e2);
			}
		}
		return -1;
	}

	// WEBから棋譜読み込み 非同期
	public static void load_kifu_from_web_async( int meijin_id, String kifuUrl, boolean is_archive2 ) {

		// fetchingFlags is indexed by game id, so the id must be within its length; a set flag
		// means this game's download was already started, and this method never clears it.
		if (fetchingFlags[meijin_id]) {
			Log.d("KifuApp", "* get_kifu ２重");
			return;
		}
		fetchingFlags[meijin_id] = true;
		try {
			new MeijinKifuTask(meijin_id, kifuUrl, is_archive2).execute();
		} catch (Exception e) {								// その他の例外
			Log.e("KifuApp", "*** meijinLoadFromWebAsync " + e);
			final String errMes = "error: " + e;
			Toast.makeText(context, errMes, Toast.LENGTH_LONG).show();
		}
	}	// meijinLoadFromWebAsync()

	// Reads until len bytes arrive or the stream ends, since one read may return fewer bytes.
	private static int readFully(InputStream is, byte[] buf, int len) throws IOException
	{
		int read_size = 0;
		while (read_size < len) {
			int n = is.read( buf, read_size, len - read_size );
			// n is -1 at end of stream; callers compare the returned count with the length they
			// asked for.
			if (n <= 0) break;
			read_size += n;
		}
		return read_size;
	}

	// アーカイブインポート CBk_DataList:: 名人戦インポート
	public static void importArchive()
	{
		Log.d("KifuApp", "### === Meijin_KBK_Datas import_archive ");

		importStartTime = System.currentTimeMillis();
		KifuRecord pt;
		boolean loaded = false;

		// アーカイブファイル読み込み
		Log.d("KifuApp", "## --- Meijin_KBK_Datas load_archive2() meijin_archive.kbk");

		try {
			InputStream is = MainApplication.getInstance().getApplicationContext().getResources().getAssets()
					.open("meijin_archive.kbk");
			int read_size;

			// ヘッダ読み込み
			byte[] head = new byte[32];
			// The 32-byte header holds the entry count as a 32-bit value at offset 4 and the
			// creation time split into high and low 32-bit words at offsets 8 and 12.
			read_size = readFully( is, head, 32 );
			if (read_size != 32) {
				Log.e("KifuApp", "*** read header error " + read_size );
			}
			// Capped at 18000 entries whatever the header says.
			archiveCount = (int)readUInt32( 4, head );

			if (archiveCount > 18000)
				archiveCount = 18000;

			// 作成日時（上位32ビット＋下位32ビット）
			long update_high = readUInt32( 8, head ) * 4294967296L;

			// High word times 2^32 plus low word, e.g. high 1 and low 5 give 4294967301 ms.
			Log.d("KifuApp", "# update=" + AppPrefs.formatDateTime(updateTime2 = readUInt32( 12, head ) + update_high));

			// kifuデータ読み込み
			byte[] arc_data = new byte[6];
			// After the header come all 6-byte entries (4-byte id, 2-byte move count, high byte
			// first), then every record's move pairs in the same order.
			for (int i=0; i<archiveCount; i++ )					// for 局数
			{
				// game_id, kifu_size 読み込み
				read_size = readFully( is, arc_data, 6 );
				if (read_size != 6) { Log.d("KifuApp", "*** size != 6 " + read_size); }

				int game_id = (int)readUInt32( 0, arc_data );
				if (i > 0) {
					if (game_id == archiveRecords[i - 1].gameId) {
						Log.d("KifuApp", "***  load_archive2 game_id ２重 i=" + i +" game_id=" + game_id);
					}
				}
				pt = archiveRecords[i];
				pt.gameId = game_id;
				// e.g. bytes 0x01 and 0x2C give 256*1 + 44 = 300 moves.
				pt.kifuSize = (short)( 256 * (arc_data[4] & 0xff) + ( arc_data[5] & 0xff ));
			}

			// 差分読み込み
			for (int i=0; i<archiveCount; i++ )						// for 局数
			{
				pt = archiveRecords[i];
				// 差分
				int kifu_size = pt.kifuSize;
				byte[] kifu_data = pt.kifuData;
				// Each record's pairs go straight into its kifuData, kifuSize*2 bytes; short reads
				// are only logged.
				read_size = readFully( is, kifu_data, kifu_size * 2 );
				if (read_size != kifu_size * 2) { Log.d("KifuApp", "*** size != kifu_size * 2  read_size=" + read_size); }
			}
			is.close();

			Log.d("KifuApp", "# Meijin_KBK_Datas load_archive2 end " + archiveCount + "局");
			loaded = true;

		} catch (FileNotFoundException e) {
			Log.e("KifuApp", "* Meijin_KBK_Datas load_archive2 " + e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("KifuApp", "*** Meijin_KBK_Datas load_archive2 " + e);
			e.printStackTrace();
		} catch (Exception e) {									// その他の例外
			MiscUtils.logError(e,"*** Meijin_KBK_Datas load_archive2 ","KifuApp");
		}

		// Any exception while reading leaves loaded false, and nothing is merged.
		if (!loaded) {
			Log.d("KifuApp", "*** load_archive2 error");
			return;
		}

		// インポート済みか判定
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		long import_update = pref.getLong("meijin_import_update", 0);
		Log.d("KifuApp", "# インポート日=" + AppPrefs.formatDateTime(import_update));
		Log.d("KifuApp", "# アーカイブ作成日=" + AppPrefs.formatDateTime(updateTime2));
		Log.d("KifuApp", "# アーカイブ棋譜数：" + SearchPositionController.archiveCount);
		// Already imported when the stored import time is at least the archive time and the local
		// store holds records; then only the local file is loaded.
		if (import_update >= updateTime2 && SearchPositionController.kifuCount != 0) {
			Log.d("KifuApp", "# インポート済み ");
			// 読み込み
			loadFile( "meijin_kbk_file.kbk", false );
			return;
		}

		Log.d("KifuApp", "# === 名人戦インポート開始 ===");

		// 再インポート判定
		if (import_update == 0) {
			// A stored time of 0 clears kifuCount so the archive fills an empty store; otherwise
			// it merges into the loaded file.
			Log.d("KifuApp", "# 名人戦再インポート");
			SearchPositionController.kifuCount = 0;		// アーカイブを新たに追加
		} else {
			// 今のファイル読み込み
			loadFile( "meijin_kbk_file.kbk", false );
		}

		// インポート
		int merge_count = 0;
		for (int i_import=0; i_import<archiveCount; i_import++ ) {

			KifuRecord archive = SearchPositionController.archiveRecords[i_import];

			// アーカイブ.f が0? 棋譜エラーチェック
			byte[] b = archive.kifuData;
			if (b[0] == 0) {
				Log.d("KifuApp", "*** i=" + i_import + " f=" + b[0] + " t=" + b[1]
						+ " game_id=" + archive.gameId);
			}

			// ファイルにマージ
			int result = SearchPositionController.mergeRecord(archive);
			// mergeRecord returning 1 is counted as an added game.
			if (result == 1)
				merge_count += 1;
		}
		Log.d("KifuApp", "# 追加 " + merge_count + " 局");

		// 保存
		SearchPositionController.saveFile("meijin_kbk_file.kbk", false);

		//既に読み込み済みなのでファイルの時刻ではなく現在時刻にする
		Date date = new Date();
		// The current time is later than updateTime2, so the next run with the same asset takes
		// the already-imported path.
		long updateTime = date.getTime();
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong("meijin_import_update", updateTime);
		edit.apply();

		// 現在時刻を得る
		long end = System.currentTimeMillis();
		Log.d("KifuApp", "# === 名人戦 import end " + kifuCount + "局 " + (end - importStartTime) + "ms ===");
	}
}
