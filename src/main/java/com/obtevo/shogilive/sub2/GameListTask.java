package com.obtevo.shogilive.sub2;

import android.os.AsyncTask;
import android.util.Log;

import java.net.UnknownHostException;
import java.util.Date;

// 棋譜リスト読み込み HTTPで取るので非同期処理
public final class GameListTask
		extends AsyncTask {
	// 作業区分
	public static int listType;
	private final int taskListType;

	/**
	 * listType is static and shared, so each task also keeps its own type, which it reads in
	 * onPostExecute.
	 */
	public GameListTask(int aListType) {
		androidx.activity.b_2.t("### === HttpGameListTask === ",
				aListType, "AppLog");
		listType = aListType;
		taskListType = aListType;
	}

	// バックグラウンドで読み込む
	@Override
	public Integer doInBackground(Object[] params) {
		// Result codes: 0 success, -2 unknown host or unreachable network, -1 any other failure.
		Log.d("AppLog", "--- HttpGameListTask doInBackground ");
		try {
			GameRecordList gamelist
					= MeijinKbkDatas.gameList2;

			GameListDownloader gameListDownloader
					= new GameListDownloader(1);
			// サーバから取得
			gameListDownloader.loadMeijinGameList(
				SearchPositionController.context,
				4);
			// Every type reloads the downloaded index before saving, so the saved file keeps the
			// download with the new update time.
			{
				// ローカルのインデクスを読み込み
				gamelist.load(SearchPositionController.context,
					"meijin_all_game_list.txt");
			}
			gamelist.lastUpdate = (new Date()).getTime();
			if (taskListType == 1) {
				// 保存
				gamelist.save(SearchPositionController.context, "meijin_all_game_list.txt");
			}
			else {
				// 棋譜一覧を保存
				gamelist.save(
						SearchPositionController.context, "meijin_all_game_list.txt");
			}
		}
		catch (UnknownHostException e) {
			Log.e("AppLog", "*** HttpGameListTask UnknownHostException " + e);
			e.printStackTrace();
			return -2;
		}
		catch (Exception e) {
			Log.e("AppLog", "*** HttpGameListTask " + e);
			e.printStackTrace();
			// This matches on the exception text, so this failure maps to -2 like an unknown host.
			if (("" + e).indexOf("Network is unreachable") >= 0) {
				return -2;
			}
			return -1;
		}
		return 0;
	}

	@Override
	public void onPreExecute() {
	}

	// 棋譜の表示操作
	@Override
	public void onPostExecute(Object param) {
		Log.d("AppLog", "HttpGameListTask onPostExecute ---");
		Integer n = (Integer) param;
		// Any nonzero result skips the follow-up step.
		if (n != 0) {
			return;
		}

		try {
			switch (taskListType) {
				case 1:
					MeijinKbkDatas.make_archive2();
					break;
				case 0: // 何もしない
					break;
				case 4: // 何もしない
					break;
				default:
					MeijinKbkDatas.update_stale_kifu();
			}
		}
		catch (Exception e) {
			Log.e("AppLog", "*** HttpGameListTask " + e);
		}
	}
}
