/*
 * Shows one day's shogi games in a list and lets the user step back and forward through days, with
 * each day held as a yyyymmdd integer in Tokyo time, where hours before 6 a.m. still count as the
 * previous day. onCreate loads the today and week game lists from files and then either starts an
 * UpdateTask, when the saved update time is over 30 minutes old, or builds the list at once;
 * onResume repeats that check. setList lists todayGames when selectedDate is the current game day,
 * and otherwise lists only the weekGames entries on the selected date. Opening a game goes to
 * KansenActivity, through a separate free route when the user lacks a subscription and the game is
 * neither watched nor marked free.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Activity for the daily game list; it handles its own back and next buttons and receives the
 * subscription check result through onComplete.
 */
public class Top2018Activity2 extends Activity implements ActionCallback, View.OnClickListener {
	public static final int NO_REQUEST = 0;

	/**
	 * Set in onResume from the inverse of a preference; when true, setList swaps two marker
	 * characters in the remarks text.
	 */
	public boolean showShogiMark = true;
	/**
	 * Reference to this activity, set in onCreate and used as the Context for preference and
	 * review calls.
	 */
	public Top2018Activity2 activity;
	public boolean subscribed;
	public String language;
	/**
	 * True while the current game day is shown; setList recomputes it, and the next button does
	 * nothing while it holds.
	 */
	public boolean isToday;

	public ListView gameListView;

	public TextView titleView;
	public ImageButton backButton;
	public ImageButton nextButton;
	/**
	 * Shown date as yyyymmdd, for example 20180506, changed one day at a time by the buttons
	 * through shiftDate.
	 */
	public int selectedDate;

	/**
	 * First visible row and its pixel offset, saved in onPause and restored in onResume.
	 */
	public int savedListPosition;
	public int savedListOffset;

	public DrawerToggleListener drawerToggle;
	/**
	 * Passed to AppPrefs.addReviewWatchedGame when a subscriber resumes.
	 */
	public int reviewStep;
	/**
	 * Becomes true at the first onPause, so the review count is only updated on resumes that
	 * follow a pause.
	 */
	public boolean wasPaused = false;

	public String errorMessage;

	/**
	 * Games loaded from today.dat or refreshed from the server, with capacity 100.
	 */
	public final GameList todayGames = new GameList(100);

	/**
	 * Ids of the game rows in the order setList adds them; cleared to 0 at the start of each
	 * build.
	 */
	public final int[] gameIds = new int[100];
	/**
	 * While true, the game opener posted from onCreate keeps re-posting itself instead of running.
	 */
	public boolean loading;

	/**
	 * Games loaded from week.dat, filtered by date for any day other than the current game day.
	 */
	public final GameList weekGames = new GameList(100);

	/**
	 * Formats the start time of a game as "MM/dd HH:mm " without a leading zero.
	 */
	public static String formatDisplayTime(GameInfo info) {
		// startDate needs at least 12 characters laid out as yyyyMMddHHmm; for example
		// "201805061030" gives "05/06 10:30 ", and the leading zero of the month is then dropped
		// to give "5/06 10:30 ".
		final String start = info.startDate;
		final String time = start.substring(4, 6) + "/" + start.substring(6, 8) + " " + start.substring(8, 10) + ":"
				+ start.substring(10, 12) + " ";
		return time.startsWith("0") ? time.substring(1) : time;
	}

	/**
	 * Moves a yyyymmdd integer by a number of days using the Tokyo calendar, so month and year
	 * boundaries roll over: 20180301 with -1 gives 20180228.
	 */
	private static int shiftDate(int ymd, int days) {
		final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		// clear resets the time fields, so only the year, month and day set next affect the
		// result.
		cal.clear();
		// Calendar months start at 0, hence the -1 here and the +1 when the result is built.
		cal.set(ymd / 10000, ymd / 100 % 100 - 1, ymd % 100);
		cal.add(Calendar.DATE, days);
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public final void onComplete() {
		Log.d("K", "###   onGetSubscriptionComplete ");
		try {
			final String expireText = AppPrefs.getSubscriptionExpireText(this);
			final long expireTime = AppPrefs.getSubscriptionExpireLong(this);
			if (expireTime != 0L && expireText != null) {
				final String lang = Locale.getDefault().getLanguage();
				final Date expireDate = new Date(expireTime);
				if (new Date().before(expireDate)) {
					Log.d("K", "\u6709\u52b9");
					if (lang.equals("ja")) {
						Toast.makeText(this, "\u6709\u52b9\u65e5\u6642\uff1a".concat(expireText), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, "Expire: ".concat(expireText), Toast.LENGTH_LONG).show();
					}
					moveToKansen(0);
					return;
				}
				Log.d("K", "*** \u671f\u9650\u5207\u308c");
				if (lang.equals("ja")) {
					AppPrefs.showMessageDialog(this, "\u671f\u9650\u5207\u308c", expireText.concat(" \u306b\u671f\u9650\u5207\u308c"));
					return;
				}
				AppPrefs.showMessageDialog(this, "Expire", "Expired on ".concat(expireText));
			}
		} catch (final Exception e) {
			Log.d("K", "*** onGetSubscriptionComplete " + e);
		}
	}

	/**
	 * Starts the update task and rebuilds the list at once from the data already held, without
	 * waiting for the task.
	 */
	public final void updateFromServer() {
		Log.d("K", "---Update--- ");
		new UpdateTask(this, 0).execute(new String[0]);
		setList();
	}

	/**
	 * Title is start time plus tournament name; for non-subscribers a game already watched in the
	 * free trial gets a check mark in front, and one fixed phrase in the title is replaced by a
	 * single symbol.
	 */
	public final String buildGameTitle(GameInfo info) {
		String title = formatDisplayTime(info) + info.kisen;
		if (!subscribed) {
			if (FreeTrial.isWatched(info.gameId))
				title = "\u2714 " + formatDisplayTime(info) + info.kisen;
		}
		title = title.replaceAll("\uff08\u521d\u5fc3\u8005\uff09", "\ud83d\udd30");
		return title;
	}

	/**
	 * Opens the game viewer with today_flg "0"; the id is passed as a string.
	 */
	public final void moveToKansen(int gameId) {
		Log.d("K", " moveKansen ");
		final Intent intent = new Intent(this, KansenActivity.class);
		try {
			intent.putExtra("game_id", "" + gameId);
			intent.putExtra("today_flg", "0");
		} catch (final Exception e) {
			Log.d("K", "putExtra " + e);
		}
		startActivity(intent);
	}

	/**
	 * Same as moveToKansen but with today_flg "1" and request code 0, which onActivityResult
	 * matches to hear back from the viewer.
	 */
	public final void moveToKansenFree(int gameId) {
		Log.d("K", " moveKansenFree ");
		final Intent intent = new Intent(this, KansenActivity.class);
		try {
			intent.putExtra("game_id", "" + gameId);
			intent.putExtra("today_flg", "1");
		} catch (final Exception e) {
			Log.d("K", "putExtra " + e);
		}
		startActivityForResult(intent, 0);
	}

	/**
	 * Rebuilds the list adapter for selectedDate, reading the remarks preference and the current
	 * Tokyo day on every call.
	 */
	public final void setList() {

		String description;
		String info1;
		String result;
		int readMark;
		String remarks;

		Log.d("K", "---setList " + todayGames.count);
		Log.d("K", "setList week=" + weekGames.count);

		boolean show_senkei;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		show_senkei = prefs.getBoolean("pref_show_senkei_checkbox", true);
		Log.d("K", "ShowSenkei=" + show_senkei);

		final DateFormat df6 = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
		df6.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		Date date0_date = new Date();
		final String today_ymd = df6.format(date0_date);
		int today_int = Integer.parseInt(today_ymd);
		final DateFormat df7 = new SimpleDateFormat("HH", Locale.JAPAN);
		df7.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		final String hh = df7.format(date0_date);
		int hhh = Integer.parseInt(hh);
		Log.d("K", "hh=" + hhh);

		// before 6 a.m. the previous day's games are still shown as today's
		if (hhh < 6) {
			today_int = shiftDate(today_int, -1);
		}
		Log.d("K", "# today_int=" + today_int);

		if (today_int == selectedDate) {
			isToday = true;
		} else {
			isToday = false;
		}

		// Current day: the loop runs over today's games, then a row whose description is "week",
		// and stops right after it; with 3 games, i 0 to 2 are games, i 3 goes through the null
		// check, i 4 is the "week" row and i 5 breaks.
		if (today_int == selectedDate) {

			int games_count = todayGames.count;

			games_count++;

			games_count += weekGames.count;

			final ArrayList<GameListItem> items = new ArrayList<>();
			items.clear();

			// An empty day still gets one message row ahead of the "week" row.
			if (todayGames.count == 0) {
				final String no_game = getString(R.string.message_no_game);
				items.add(new GameListItem(no_game, "", "", 0, ""));
			}
			int icon_count = 0;
			GameInfo info;

			Arrays.fill(gameIds, 0);

			for (int i = 0; i < games_count; i++) {

				if (i < todayGames.count) {

					info = todayGames.getGame(i);

					// A positive result code picks a finished label: 2 and 3 show "Draw", 6 "Time
					// over", 7 and 8 "Default", and any other positive value "End", or the
					// Japanese forms when the language is ja.
					if (info.result > 0) {
						String r;
						switch (info.result) {
						case 2:
							r = language.equals("ja") ? "\u5343\u65e5\u624b" : "Draw";
							break;
						case 3:
							r = language.equals("ja") ? "\u6301\u5c06\u68cb" : "Draw";
							break;
						case 6:
							r = language.equals("ja") ? "\u6642\u9593\u5207\u308c" : "Time over";
							break;
						case 7:
						case 8:
							r = language.equals("ja") ? "\u4e0d\u6226\u5c40" : "Default";
							break;
						default:
							r = language.equals("ja") ? "\u7d42\u3000\u5c40" : "End";
							break;
						}
						result = r;

					} else {
						// No result yet: the start time is parsed in Tokyo time and compared with
						// now to choose "Before" or "Playing"; if parsing fails, a blank
						// placeholder keeps the column width.
						final Date now2 = new Date();
						final String df_str = info.startDate;
						final String year_of_start_str = df_str.substring(0, 4);
						final String month_of_start_str = df_str.substring(4, 6);
						final String day_of_start_str = df_str.substring(6, 8);
						final String hour_of_start_str = df_str.substring(8, 10);
						final String min_of_start_str = df_str.substring(10, 12);
						final String stime = year_of_start_str + "/" + month_of_start_str + "/" + day_of_start_str + " "
								+ hour_of_start_str + ":" + min_of_start_str + ":00";
						final DateFormat df5 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
						df5.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
						Date startTime2;
						try {
							startTime2 = df5.parse(stime);
							if (now2.before(startTime2)) {
								result = language.equals("ja") ? "\u5bfe\u5c40\u524d" : "Before";
							} else {
								result = language.equals("ja") ? "\u5bfe\u5c40\u4e2d" : "Playing";
							}
						} catch (final Exception e) {
							Log.d("K", "parse " + e);
							result = "\u3000\u3000\u3000\u3000";
						}
					}
				} else {
					result = "";
				}

				// The row at index count+1 is the "week" row, which carries no game data and adds
				// no id to gameIds.
				if (i == (todayGames.count + 1)) {
					description = "week";
					info1 = "-";
					remarks = "";
					readMark = 0;

				} else {
					if (i > (todayGames.count + 1)) {
						break;
					}

					info = todayGames.getGame(i);
					if (info == null) {
						Log.d("K", "*** info == null \u672c\u65e5 i=" + i);
						continue;
					}

					gameIds[icon_count] = info.gameId;
					icon_count++;

					info1 = buildGameTitle(info);

					// Names are shown in one of three forms: raw with titles, romanized names only
					// when both titles are empty, or names followed by romanized ranks.
					if (!AppPrefs.romanizeNames) {
						description = info.family1 + info.name1 + info.title1 + " \u2500 "
								+ info.family2 + info.name2 + info.title2;
					} else if (info.title1.length() == 0 && info.title2.length() == 0) {
						final String bn_rome = AppPrefs.romanizeName(info.family1 + info.name1);
						final String wn_rome = AppPrefs.romanizeName(info.family2 + info.name2);

						description = bn_rome + " - " + wn_rome;
					} else {

						final StringBuilder sb = new StringBuilder();
						sb.append(info.family1 + info.name1).append(" ");
						sb.append(AppPrefs.romanizeRank(info.title1));
						sb.append(" - ");
						sb.append(info.family2 + info.name2).append(" ");
						sb.append(AppPrefs.romanizeRank(info.title2));

						description = sb.toString();
					}
					readMark = AppPrefs.getKifuReadMark(activity, info.gameId);

					remarks = info.remarks;
					// Remarks show only when present and the preference is on; otherwise the field
					// is left empty.
					if (remarks != null && show_senkei) {
						if (showShogiMark) {
							remarks = remarks.replaceAll("\u25b2", "\u2617");
							remarks = remarks.replaceAll("\u25b3", "\u2616");
						}
					} else {
						remarks = "";
					}
				}
				items.add(new GameListItem(info1, description, result, readMark, remarks));
			}

			// The unwatched count passed to the adapter always comes from todayGames, in this
			// branch and in the other day branch alike.
			final int unwatchedCount = todayGames.getUnreadCount(getApplicationContext());
			gameListView.setAdapter(new GameListAdapter(this, items, unwatchedCount));
		} else {

			Log.d("K", "---setListPast " + todayGames.count);

			boolean showSenkei;
			final SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
			showSenkei = prefs1.getBoolean("pref_show_senkei_checkbox", true);
			Log.d("K", "ShowSenkei=" + showSenkei);

			final DateFormat df8 = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
			df8.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			Date date_today = new Date();
			final String today_ymd1 = df8.format(date_today);
			int today_int1 = Integer.parseInt(today_ymd1);
			final DateFormat df9 = new SimpleDateFormat("HH", Locale.JAPAN);
			df9.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			final String hh1 = df9.format(date_today);
			int hhh1 = Integer.parseInt(hh1);
			Log.d("K", "hh=" + hhh1);

			if (hhh1 < 6) {
				today_int1--;
			}
			Log.d("K", "# today_int=" + today_int1);

			final ArrayList<GameListItem> items = new ArrayList<>();
			items.clear();

			int games_count;
			int icon_count = 0;
			GameInfo info;

			int week_count = weekGames.count;
			games_count = week_count + 1;

			Arrays.fill(gameIds, 0);

			for (int i = 0; i < games_count; i++) {

				if (i == week_count) {
					description = "week";
					info1 = "-";
					remarks = "";
					readMark = 0;

				} else {
					info = weekGames.getGame(i);
					if (info == null) {
						Log.d("K", "*** info == null");
						continue;
					}
					final String df_str = info.startDate;
					final String yearOfStart_str = df_str.substring(0, 8);
					final int day_int = Integer.parseInt(yearOfStart_str);
					Log.d("K", "day_int=" + day_int);

					if (day_int != selectedDate) {
						continue;
					}

					gameIds[icon_count] = info.gameId;
					icon_count++;

					info1 = buildGameTitle(info);
					if (!AppPrefs.romanizeNames) {
						description = info.family1 + info.name1 + info.title1 + " \u2500 " + info.family2
								+ info.name2 + info.title2;
					} else if (info.title1.length() == 0 && info.title2.length() == 0) {
						final String bn_rome = AppPrefs.romanizeName(info.family1 + info.name1);
						final String wn_rome = AppPrefs.romanizeName(info.family2 + info.name2);

						description = bn_rome + " - " + wn_rome;
					} else {

						final StringBuilder sb = new StringBuilder();
						sb.append(info.family1 + info.name1).append(" ");
						sb.append(AppPrefs.romanizeRank(info.title1));
						sb.append(" - ");
						sb.append(info.family2 + info.name2).append(" ");
						sb.append(AppPrefs.romanizeRank(info.title2));

						description = sb.toString();
					}

					readMark = AppPrefs.getKifuReadMark(activity, info.gameId);

					remarks = info.remarks;
					if (remarks != null && showSenkei) {
						if (showShogiMark) {
							remarks = remarks.replaceAll("\u25b2", "\u2617");
							remarks = remarks.replaceAll("\u25b3", "\u2616");
						}
					} else {
						remarks = "";
					}
				}
				items.add(new GameListItem(info1, description, "week", readMark, remarks));
			}
			final int unwatchedCount = todayGames.getUnreadCount(getApplicationContext());
			gameListView.setAdapter(new GameListAdapter(this, items, unwatchedCount));
		}

	}

	/**
	 * Sets a fixed window title and shows the selected month and day in titleView; 20180506 gives
	 * month 5 and day 6 in the format string.
	 */
	public final void updateTitle() {
		String title;

		if (AppPrefs.hasOrderedSubscription(getApplicationContext())) {
			title = activity.getString(R.string.play_title);
		} else {
			FreeTrial.getRemaining();
			title = activity.getString(R.string.play_title);
			if (AppPrefs.romanizeNames) {
				title = activity.getString(R.string.play_title);
			}
		}
		setTitle(activity.getString(R.string.top_title2018));

		int date = selectedDate % 10000;
		int month = date / 100;
		int day = date % 100;
		String dateStr = String.format(Locale.JAPAN, "%d\u6708%d\u65e5\u306e\u5bfe\u5c40", Integer.valueOf(month),
				Integer.valueOf(day));
		titleView.setText(dateStr);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

		Log.d("K", "# onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String ResultValue;
			final Bundle extras1 = intent.getExtras();
			if (extras1 != null) {
				ResultValue = extras1.getString("ResultValue");
				Log.d("K", "onActivityResult  ResultValue=" + ResultValue);

				if (ResultValue != null && ResultValue.equals("to_trial")) {
					int i_game_id = Integer.parseInt(extras1.getString("game_id"));
					Log.d("K", "game_id=" + i_game_id);
					moveToKansen(i_game_id);
				}
			}
		}
	}

	@Override
	public final void onClick(View view) {
		Log.d("K", "onClick");
		if (view == backButton) {
			Log.d("K", "image_button_back");

			selectedDate = shiftDate(selectedDate, -1);
			isToday = false;
			updateTitle();
			setList();
			return;
		}
		if (view == nextButton) {
			Log.d("K", "image_button_back");

			if (isToday) {
				return;
			}
			selectedDate = shiftDate(selectedDate, 1);
			updateTitle();
			setList();
		}

	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d("K", "Top2018Activity onCreate---");
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		activity = this;

		subscribed = AppPrefs.hasOrderedSubscription(this);

		Log.d("K", "# watched=" + FreeTrial.loadWatched(this));

		setContentView(R.layout.top2018_screen_dl);

		gameListView = (ListView) findViewById(R.id.game_list_view);

		titleView = (TextView) findViewById(R.id.textViewTitle);

		backButton = (ImageButton) findViewById(R.id.imageButtonBack);
		backButton.setOnClickListener(this);

		nextButton = (ImageButton) findViewById(R.id.imageButtonNext);
		nextButton.setOnClickListener(this);

		language = Locale.getDefault().getLanguage();

		final Date now = new Date();

		final DateFormat df0 = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
		df0.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		final String today_ymd2 = df0.format(now);

		selectedDate = Integer.parseInt(today_ymd2);
		final DateFormat df1 = new SimpleDateFormat("HH", Locale.JAPAN);
		df1.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		final String hh2 = df1.format(now);
		int hhh2 = Integer.parseInt(hh2);
		Log.d("K", "hh=" + hhh2);
		if (hhh2 < 6) {
			selectedDate = shiftDate(selectedDate, -1);
		}
		Log.d("K", "# date_int=" + selectedDate);

		isToday = true;

		final DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);

		// Starting at the epoch means a failed load of today.dat always counts as stale and forces
		// a server update.
		Date lastUpdate = new Date(0L);
		try {
			todayGames.persistRanks(this);
			todayGames.load(this, "today.dat");
			// Stale once 30 minutes have passed since the saved update time.
			lastUpdate = new Date(todayGames.lastUpdate + 30 * 60 * 1000L);
		} catch (final Exception e) {
			Log.d("K", "*** gameList.load" + e);
		}

		try {
			weekGames.persistRanks(this);
			weekGames.load(this, "week.dat");
		} catch (final Exception e) {
			Log.d("K", "*weekGameList.load " + e);
		}

		Log.d("K", "Now=" + df2.format(now));

		if (now.after(lastUpdate)) {
			Log.d("K", "* past 30 min");
			updateFromServer();
		} else {
			Log.d("K", "* less than 30 min");
			setList();
		}

		gameListView.setOnItemClickListener(new ItemClickListener(this, 0));

		final Intent intent = getIntent();
		final String game_id = intent.getStringExtra("game_id");

		Log.d("K", "#call_game_id=" + game_id);

		if (game_id != null) {
			// A game id in the launching Intent is handled in a post to the main thread, so it
			// runs after onCreate and the first list build have finished.
			new Handler().post(new Runnable() {
			int waitCount = 0;
			@Override
			public void run() {
			try {
				final int i_game_id = Integer.parseInt(game_id);
				Log.d("K", "## game_id=" + i_game_id + " Sleep");
				// Posts again every 200 ms, at most 50 times, about 10 s, while loading is set,
				// leaving the main thread free for onPostExecute. After that it goes on regardless.
				if (loading && waitCount < 50) {
					Log.d("K", "## Waiting...");
					waitCount++;
					new Handler().postDelayed(this, 200L);
					return;
				}
				int i;

				int free = 0;
				int index = -1;
				// Looks up the id first in todayGames, then in weekGames; a tournament name
				// holding a fixed marker string marks the game as free.
				for (i = 0; i < Top2018Activity2.this.todayGames.count; i++) {
					GameInfo game = Top2018Activity2.this.todayGames.getGame(i);

					if (game.gameId == i_game_id) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					final GameInfo g = Top2018Activity2.this.todayGames.getGame(index);
					final String title = g.kisen;
					if (title != null && title.indexOf("\u3010\u7121\u6599\u3011") >= 0) {
						free = 1;
					}
				}
				if (index == -1) {
					for (i = 0; i < Top2018Activity2.this.weekGames.count; i++) {
						final GameInfo game = Top2018Activity2.this.weekGames.getGame(i);

						if (game.gameId == i_game_id) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						final GameInfo g = Top2018Activity2.this.weekGames.getGame(index);
						final String title = g.kisen;
						if (title != null && title.indexOf("\u3010\u7121\u6599\u3011") >= 0) {
							free = 1;
						}
					}
				}

				// Watched games and free or subscribed cases open normally; only an unwatched,
				// non-free game for a non-subscriber takes the free route.
				if (FreeTrial.isWatched(i_game_id)) {
					moveToKansen(i_game_id);
				} else {
					boolean subscribed;
					subscribed = AppPrefs.hasOrderedSubscription(getApplicationContext());
					if (free == 0 && !subscribed) {
						moveToKansenFree(i_game_id);
					} else {
						moveToKansen(i_game_id);
					}
				}

			} catch (final Exception e) {
				Log.d("K", "*** call_game_id " + e);
				Toast.makeText(activity, "" + e, Toast.LENGTH_LONG).show();
			}
			}
			});
		}

		// Navigation drawer: its items use ItemClickListener mode 1, and the toggle is synced
		// before it is attached as the drawer listener.
		getActionBar().setLogo(R.drawable.ic_menu_menu2);
		final String[] menu_items = getResources().getStringArray(R.array.navi_dr_menu);
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		final ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, menu_items);
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new ItemClickListener(this, 1));
		drawerToggle = new DrawerToggleListener(this, drawerLayout, 1);
		drawerToggle.syncState();
		drawerLayout.setDrawerListener(drawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {

		super.onCreateOptionsMenu(menu);
		Log.d("K", "onCreateOptionsMenu");

		getMenuInflater().inflate(R.menu.top2018_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {

		super.onDestroy();
		Log.d("K", "---onDestroy---");
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// the home button opens or closes the navigation drawer
		boolean handled = false;
		if (item != null && item.getItemId() == android.R.id.home) {
			final DrawerLayout drawerLayout = drawerToggle.drawerLayout;
			final int lockMode = drawerLayout.getDrawerLockMode(GravityCompat.START);
			// A drawer locked open is never closed here, and one locked closed is never opened.
			if (drawerLayout.isDrawerVisible(GravityCompat.START) && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
				drawerLayout.openDrawer(GravityCompat.START);
			}
			handled = true;
		}
		if (handled) {
			return true;
		}

		switch (item.getItemId()) {

		case 0:
			startActivity(new Intent(this, PreferenceActivity2.class));
			return true;

		case 1:
		case R.id.menu_update:
			updateFromServer();
			return true;

		case 2:
			startActivity(new Intent(this, HelpView.class));
			return true;

		case android.R.id.home:
			Log.d("K", "### onOptionsItemSelected home");
			return true;

		case R.id.menu_search:
			startActivity(new Intent(activity, GameListActivity2.class));
			return true;

		}
		return true;
	}

	@Override
	public final void onPause() {

		super.onPause();

		try {
			if (gameListView != null) {
				savedListPosition = gameListView.getFirstVisiblePosition();
				savedListOffset = gameListView.getChildAt(0).getTop();
			}
		} catch (final Exception e) {
			Log.d("K", "listView" + e);
		}

		wasPaused = true;

	}

	@Override
	public final void onRestart() {

		super.onRestart();

		Log.d("K", "Top2018Activity2 onRestart---");
	}

	@Override
	public final void onResume() {
		super.onResume();

		Log.d("K", "Top2018Activity2 onResume---");

		Log.d("K", "## watched=" + FreeTrial.loadWatched(this));

		subscribed = AppPrefs.hasOrderedSubscription(this);
		final Date lastUpdate = new Date(todayGames.lastUpdate + 30 * 60 * 1000L);
		final Date now = new Date();
		if (now.after(lastUpdate)) {
			Log.d("K", "* past 30 min");
			updateFromServer();
		} else {
			Log.d("K", "* less than 30 min");
			setList();
		}
		updateTitle();
		try {
			gameListView.setSelectionFromTop(savedListPosition, savedListOffset);
		} catch (final Exception e) {
			Log.d("K", "listView" + e);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is read after the list is built, so a change here takes effect on the
		// next setList.
		showShogiMark = !prefs.getBoolean(getString(R.string.pref_shogi_mark_checkbox), false);

		// ask subscribers for a review once enough games have been watched
		if (wasPaused) {
			if (AppPrefs.hasOrderedSubscription(getApplicationContext())) {
				AppPrefs.loadReviewWatched(activity);
				AppPrefs.addReviewWatchedGame(activity, reviewStep);
				int n = AppPrefs.reviewWatchedCount;

				Log.d("K", "# Review n=" + n);
				{
					if (n >= 20) {
						AppPrefs.doReview(activity);
					}
				}
			}
		}
	}

	@Override
	public final void onStart() {

		super.onStart();

		Log.d("K", "Top2018Activity2 onStart---");
	}

}
