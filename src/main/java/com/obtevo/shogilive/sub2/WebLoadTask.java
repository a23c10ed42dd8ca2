/*
 * Fetches a game list through GameListLoader into the GamesActivity3 list for its mode:
 * todayGames, or weekGames for any other mode. onPreExecute raises a busy flag and shows the
 * progress spinner. doInBackground fetches, timestamps, sorts and saves the list. onPostExecute
 * clears the flag, toasts errors, and either chains the week load or signals completion by
 * broadcast. todayLoading and updateDisabled are shared with the activity, and the chaining in
 * onPostExecute decides from them whether a second load may start.
 */
package com.obtevo.shogilive.sub2;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.elsavel.GameListLoader;

import java.net.UnknownHostException;
import java.util.Date;

/**
 * Mode 0 loads today's games, then starts a week load (mode 1). Any other mode loads the week.
 * Results: 0 is success, -1 is another failure, -2 means the network is unreachable, and -3 means
 * the loader reported a nonzero code, with its message in errorMessage.
 */
public final class WebLoadTask extends AsyncTask<String, Long, Integer> {
	public final int mode;
	public final GamesActivity3 activity;

	public WebLoadTask(final GamesActivity3 activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final Integer doInBackground(String... keys) {
		final GamesActivity3 activity = this.activity;
		switch (this.mode) {
			case 0:
				try {
					final GameListLoader game_list_loader = new GameListLoader(activity.todayGames, activity.getApplicationContext());
					int r;

					// 今日
					r = game_list_loader.fetchPage(1, 0, 0, 0);
					// The list is timestamped, sorted, saved to today.dat and counted even when r
					// is nonzero; r is checked only afterwards.
					activity.todayGames.lastUpdate = new Date().getTime();
					activity.todayGames.sort_rank_today();
					activity.todayGames.save(activity, "today.dat");
					AppPrefs.putIntPref(activity, "TODAYS_GAMES", activity.todayGames.count);
					Log.d("AppLog", "# TODAYS_GAMES=" + activity.todayGames.count);
					if (r != 0) {
						// The loader's versionName field supplies the text that onPostExecute
						// shows in its toast.
						activity.errorMessage = (String) game_list_loader.versionName;
						return -3;
					}

					return 0;
				} catch (UnknownHostException e) {
					Log.e("AppLog", "*** UnknownHostException " + e);
					return -2;
				} catch (Exception e) {
					String es = androidx.activity.b_2.m("*** loadFromWeb ", e, "AppLog", "", e);
					if (es.indexOf("Network is unreachable") >= 0) {
						return -2;
					}
					return -1;
				}
			default:
				try {
					final GameListLoader gameListLoader = new GameListLoader(activity.weekGames, activity.getApplicationContext());

					// 1週間
					int r;
					r = gameListLoader.fetchPage(2, 0, 0, 0);
					Log.d("AppLog", "loadFromWeb r=" + r);
					activity.weekGames.lastUpdate = new Date().getTime();
					activity.weekGames.sort_date_rank2();
					activity.weekGames.save(activity, "week.dat");

					if (r != 0) {
						activity.errorMessage = (String) gameListLoader.versionName;
						return -3;
					}
					return 0;
				} catch (UnknownHostException e) {
					Log.d("AppLog", "*** UnknownHostException " + e);
					return -2;
				} catch (Exception e) {
					// The week branch formats errors through MiscUtils instead, but uses the same
					// text search to produce -2.
					String es = MiscUtils.logAndFormatError("loadFromWeb", e, "AppLog", "", e);
					if (es.indexOf("Network is unreachable") >= 0) {
						return -2;
					}
					return -1;
				}
		}
	}

	@Override
	public final void onPostExecute(Integer result) {
		final GamesActivity3 activity = this.activity;
		switch (this.mode) {
			case 0:
				Log.d("AppLog", "Top today onPostExecute---  result=" + result);

				// The unread badge is refreshed only on success.
				if (result == 0) {
					int count = activity.todayGames.getUnreadCount(activity);
					androidx.activity.b_2.t("Top today onPostExecute---  未観戦=", count, "AppLog");
					activity.badgeView.count = count;
					activity.badgeView.invalidate();
				}
				activity.setProgressBarIndeterminateVisibility(false);

				if (result == -2) {
					Toast toast = Toast.makeText(activity, activity.getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG);
					toast.show();
				}
				if (result == -3) {
					Toast toast = Toast.makeText(activity, activity.errorMessage, Toast.LENGTH_LONG);
					toast.show();
				}

				// todayLoading is cleared just before the check, so in practice only
				// updateDisabled can block the chained week load, which happens while an earlier
				// week load is still running.
				activity.todayLoading = false;
				// 1週間の読込を開始する
				Log.d("AppLog", "--- Top WeekUpdate--- ");
				if (! (activity.todayLoading || activity.updateDisabled)) {
					new WebLoadTask(activity, 1).execute();			// 1週間
				} else {
					Log.d("AppLog","*** Top WeekUpdate ２重 ");
				}
				break;

			default:
				Log.d("AppLog", "Top week onPostExecute---");
				activity.setProgressBarIndeterminateVisibility(false);
				if (result == -2) {
					// The week load reports an unreachable network with msg_network_error rather
					// than the today load's msg_network_unreachable.
					Toast toast = Toast.makeText(activity, activity.getString(R.string.msg_network_error), Toast.LENGTH_LONG);
					toast.show();
				}
				if (result == -3) {
					Toast toast = Toast.makeText(activity, activity.errorMessage, Toast.LENGTH_LONG);
					toast.show();
				}
				// Clearing this flag lets the next today load chain a week load again.
				activity.updateDisabled = false;

				// 更新終了なので、ボタンを有効にする等の処置
				Log.d("AppLog","### ブロードキャスト送信");
				// A broadcast failure is only logged; updateDisabled has already been reset above,
				// so a failure does not block later loads.
				try {
					final Intent intent = new Intent();
					intent.setAction("ACTION_NAME");
					intent.putExtra("KEY", "Week");
					activity.mUpdateManager.sendBroadcast(intent);
				} catch (Exception e) {
					Log.d("AppLog", "*** sendBroadcast Exception " + e);
					e.printStackTrace();
				}
		}
	}

	@Override
	public final void onPreExecute() {
		final GamesActivity3 activity = this.activity;
		switch (mode) {
			// onPreExecute runs on the UI thread before doInBackground, so these flags are set
			// before any fetch begins.
			case 0:		// 今日
				activity.todayLoading = true;
				// ActionBar ActionProgressBar の表示
				activity.setProgressBarIndeterminateVisibility(true);
				break;
			default:		// 1週間
				activity.updateDisabled = true;
				activity.setProgressBarIndeterminateVisibility(true);

		}
	}
}
