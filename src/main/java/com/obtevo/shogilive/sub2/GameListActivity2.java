/*
 * Shows a locally saved, downloadable list of shogi game records, filters it, computes win,
 * opening and next-move statistics over the rows shown, and opens a chosen game in KansenActivity
 * or shows the purchase-required screen. gameList holds every loaded game, while
 * viewIndexes[0..viewDataCount) holds the gameList indexes currently shown; filtering, list
 * building, the title, the statistics dialogs and row clicks all read that pair. HttpTask fetches
 * the list, either whole or as a recent-changes merge, on a background thread, saves it to
 * gamelist.dat and resets the view, and its onPostExecute rebuilds the list and title. In
 * position-search mode the rows come from positionSearch results instead of searchCondition. The
 * communicating flag marks a running download and gates row clicks and the delayed handling of
 * intent extras.
 */
package com.obtevo.shogilive.sub2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.elsavel.GameListLoader;
import text.StrUtil;
import util.StringUtils;

import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GameListActivity2 extends AppCompatActivity implements View.OnClickListener, ActionCallback
{
	/**
	 * Time in ms of the last KansenActivity launch from the first branch of openGame; it is
	 * static, so the 5-second repeat guard holds across instances of this activity.
	 */
	public static long lastOpenTime;
	/**
	 * True from HttpTask.onPreExecute until onPostExecute; while it is set, row clicks are
	 * ignored, the empty list shows the communicating message, and the game_id and search extras
	 * wait.
	 */
	public boolean communicating;
	/**
	 * Taken from the search_position intent extra in onCreate; when true, rows come from
	 * positionSearch, each row carries its matched move, and the next-move button stays visible.
	 */
	public boolean searchPositionFlg;
	public String userName,language;
	/**
	 * Points at this activity from onCreate on, so inner classes and dialog listeners can reach it
	 * as a Context.
	 */
	public GameListActivity2 activityContext;
	public ProgressDialog progressDialog;
	public ListView gameListView;
    public Button searchButton,allButton,analyzeButton,senkeiButton,nextButton;
    public LinearLayout rootLayout;
	/**
	 * Scroll state, namely the first visible row and its top offset in pixels, captured in onPause
	 * and restored in onRestart.
	 */
	public int savedFirstVisible,savedTop;
	public BookMarkList bookmarks;
	/**
	 * Created and loaded only when searchPositionFlg is set; every path that reads results first
	 * checks that flag.
	 */
	public SearchResultStore positionSearch;

	/**
	 * Type number passed to the GameListLoader fetch calls for both the full and the incremental
	 * download.
	 */
	public static final int defaultFlag = 0;
	/**
	 * Capacity 16000 matches the length of viewIndexes, so every loaded game can be given a row.
	 */
	public final GameList gameList = new GameList(16000);
	public final ListItemData searchCondition = new ListItemData();
    public final AiGameList aiGameList = new AiGameList();
	/**
	 * Row position p displays gameList game viewIndexes[p]; only entries below viewDataCount are
	 * meaningful.
	 */
	public final short[] viewIndexes = new short[16000];	//表示しているゲームの番号
	public int viewDataCount;

	/**
	 * Pads str with ideographic spaces (U+3000) up to width characters so labels line up in the
	 * monospace dialog tables; for example, width 8 and a 2-character name append 6 spaces. A
	 * string already at or above width comes back unpadded, and any △ directly after り is removed
	 * before the length is measured.
	 */
	public static String padEnd(int width,String str)
	{
		str = str.replaceAll("り△","り");
		StringBuilder sb = new StringBuilder(str);
		int n = str.length();
		for (int i=0 ; i < width - n ; i++)
			sb.append("\u3000");
		return sb.toString();
	}

	/**
	 * Builds "yyyy/MM/dd " from the leading yyyyMMdd of startDate, with year and month appended by
	 * StringUtils.appendRange using a slash separator. A null date, or one shorter than 8
	 * characters, yields "" so the row headline can still be built.
	 */
	public static String formatDate(GameInfo obj)
	{
		if (obj.startDate == null)
			return "";
		if (obj.startDate.length() < 8)
		{
			Log.d("Kakinoki", MiscUtils.concat3("*** getDate date=", obj.startDate, " date.length=").append(obj.startDate.length()).toString());
			return "";
		}
		StringBuilder sb = new StringBuilder();
		//年
		StringUtils.appendRange(obj.startDate, 0, 4, sb, "/");
		//月
		StringUtils.appendRange(obj.startDate, 4, 6, sb, "/");
		//日
		sb.append(obj.startDate.substring(6, 8)).append(" ");
		return sb.toString();
	}

	/**
	 * Pairs of player names that the filters and the win-rate dialog treat as equivalent, so a
	 * search for either entry finds games stored under the other. Loops elsewhere hard-code 5 as
	 * the row count, so adding a pair also means raising those bounds.
	 */
	public final String[][] player_name_pairs = {
			{"谷口由紀","室谷由紀"},
			{"里見咲紀","川又咲紀"},
			{"里見香奈","福間香奈"},
			{"脇田菜々子","萩田菜々子"},
			{"吉田正和","渡辺正和"},
	};

	/**
	 * ActionCallback completion: reads the stored subscription expiry as text and as millis. If
	 * the millis are nonzero and the text is non-null, it shows a toast with the expiry while that
	 * moment is still in the future, and otherwise a message dialog saying it has expired. Other
	 * cases show nothing, and any exception is logged and swallowed.
	 */
	@Override public final void onComplete()
	{
		Log.d("Kakinoki", "###   onGetSubscriptionComplete ");
		try
		{
			String s = AppPrefs.getSubscriptionExpireText(this);
			long expire_ms = AppPrefs.getSubscriptionExpireLong(this);
			if (expire_ms != 0 && s!=null)
			{
				String str;
				// Only the default locale's language picks Japanese or English wording; the expiry
				// text itself comes preformatted from AppPrefs.
				String language = Locale.getDefault().getLanguage();

				Date date_ex = new Date(expire_ms);
				Date date_now = new Date();
				if (date_now.before(date_ex))
				{
					Log.d("Kakinoki","有効");
					if (language.equals("ja"))
						str = "有効日時："+s;
					else
						str = "Expire: "+s;
					Toast.makeText(this, str, Toast.LENGTH_LONG).show();
				}
				else
				{
					Log.d("Kakinoki","*** 期限切れ");
					if (language.equals("ja"))
						str = s + " に期限切れ";
					else
						str = "Expired on " + s;
					if (language.equals("ja"))
						AppPrefs.showMessageDialog(this, "期限切れ", str);
					else
						AppPrefs.showMessageDialog(this, "Expire", str);
				}
			}
		}
		catch (Exception e)
		{
			androidx.activity.b_2.s(e, "*** onGetSubscriptionComplete ", "Kakinoki");
		}
	}

	/**
	 * Rebuilds viewIndexes and viewDataCount from searchCondition. The ListItemData fields are
	 * reused: url is player 1, description is player 2, imageUrl is the opening, title is the
	 * tournament, startDate and endDate are yyyyMMdd bounds, and selected means sides are
	 * fixed. A game is kept only if it passes every condition that is set.
	 */
	public final void applySearchFilter()
	{
		// searchCondition is edited in place, so clearing a field below also clears it for later
		// calls and for the statistics dialogs.
		ListItemData child = searchCondition;
		int n = 0;

		Log.d("Kakinoki", "Search player1='" + child.url + "'");
		Log.d("Kakinoki", "Search player2='" + child.description + "'");
		String no = getString(R.string.search_not_set);
		// A field holding the localized not-set label counts as no condition, so it is replaced
		// with null before the loop.
		if (child.url != null && child.url.equals(no))
			child.url = null;
		if (child.description != null && child.description.equals(no))
			child.description = null;
		if (child.title != null && child.title.equals(no))
			child.title = null;
		if (child.imageUrl == null)
			Log.d("Kakinoki", "Search senkei= *null*");
		else
			androidx.activity.b_2.x(new StringBuilder("Search senkei='"),child.imageUrl,"Kakinoki");
		if (child.title == null)
			Log.d("Kakinoki", "Search kisen= *null*");
		else
			androidx.activity.b_2.x(new StringBuilder("Search kisen='"),child.title,"Kakinoki");
		if (child.startDate > 0)
			Log.d("Kakinoki", "Search start='" + child.startDate);
		if (child.endDate > 0)
			Log.d("Kakinoki", "Search end='" + child.endDate);

		// Walks gameList in stored order. Each failed condition jumps to the next game with
		// continue, and games that pass every condition are appended to viewIndexes in that order.
		for (int i = 0; i < gameList.count; i++)
		{
			GameInfo obj = gameList.getGame(i);
			if (child.title != null)
			{
				boolean match;
				// A plain substring hit on kisen wins first; otherwise the chain decides by the
				// first branch whose name the title contains. Order matters: the women's titles
				// are tested before 王将戦 and 王位戦, whose branches reject any kisen containing 女. For
				// example, a title of 女流王将戦 reaches its own branch rather than the 王将戦 one.
				if (obj.kisen.indexOf(child.title) >= 0)
					match = true;
				else if (child.title.contains("日本シリーズ"))
					match = obj.kisen.contains("日本シリーズ");
				else if (child.title.contains("オールスター"))
					match = obj.kisen.contains("オールスター");
				else if (child.title.equals("YAMADAチャレンジ杯")) 	// YAMADA 女流チャレンジ杯 を含まない
					match = obj.kisen.contains("ＹＡＭＡＤＡ") && ! obj.kisen.contains("女");
				else if (child.title.equals("YAMADA女流チャレンジ杯"))
					match = obj.kisen.contains("ＹＡＭＡＤＡ女流");
				else if (child.title.contains("女流順位戦"))
					match = obj.kisen.contains("女流順位戦") || obj.kisen.contains("白玲戦");
				else if (child.title.contains("清麗戦"))
					match = obj.kisen.contains("清麗戦");
				else if (child.title.contains("女流王座戦"))
					match = obj.kisen.contains("女流王座戦");
				else if (child.title.contains("棋聖戦"))
					match = obj.kisen.contains("棋聖戦");
				else if (child.title.contains("朝日杯"))
					match = obj.kisen.contains("朝日杯");
				else if (child.title.contains("女流名人戦"))
					match = obj.kisen.contains("女流名人戦");
				else if (child.title.contains("女流王位戦"))
					match = obj.kisen.contains("女流王位戦");
				else if (child.title.contains("女流王将戦"))
					match = obj.kisen.contains("女流王将戦");
				else if (child.title.contains("倉敷藤花"))
					match = obj.kisen.contains("倉敷藤花");
				else if (child.title.contains("王将戦"))
					match = !obj.kisen.contains("女") && obj.kisen.contains("王将戦");
				else if (child.title.contains("王位戦"))
					match = !obj.kisen.contains("女") && obj.kisen.contains("王位戦");
				else
					match = child.title.contains("棋王戦") && obj.kisen.contains("棋王戦");
				if (!match)
					continue;
				// 大きいタイトル名で完全一致の場合は「女流」「朝日アマ」の棋譜を含まない
				if ((child.title.equals("王座戦") || child.title.equals("王位戦") || child.title.equals("王将戦") || child.title.equals("名人戦") || child.title.equals("YAMADAチャレンジ杯"))
						&& (obj.kisen.contains("女流") || obj.kisen.contains("朝日アマ")))
					continue;
			}
			if (child.imageUrl != null)
			{
				// 指定なし and the literal text null both mean no opening condition, so the empty
				// statement lets the game through.
				if (child.imageUrl.equals("指定なし") || child.imageUrl.equals("null"))
					;
				else
				{
					// Once an opening is set, games with an empty senkei cannot match anything and
					// are skipped.
					if (obj.senkei.isEmpty())
						continue;
					if (child.imageUrl.equals("横歩取り全般"))
					{
						if (obj.senkei.indexOf("横歩取り") < 0)
							continue;
					}
					else if (child.imageUrl.equals("角換わり全般"))
					{
						if (obj.senkei.indexOf("角換わり") < 0)
							continue;
					}
					else if (child.imageUrl.equals("振り飛車全般"))
					{
						// The "全般" choices match a family by substring. Here any opening
						// containing 飛車 counts, except ones containing 居飛車.
						if (obj.senkei.indexOf("飛車") < 0 || obj.senkei.indexOf("居飛車") >= 0)
							continue;
					}
					else if (child.imageUrl.equals("中飛車全般"))
					{
						if (obj.senkei.indexOf("中飛車") < 0)
							continue;
					}
					else if (!(child.imageUrl.equals("向かい飛車") && obj.senkei.equals("向飛車"))
							&& !(child.imageUrl.equals("角換わり腰掛け銀") && obj.senkei.equals("角換わり腰掛銀"))
							&& !child.imageUrl.equals(obj.senkei))
					{
						continue;
					}
				}
			}

			// Player 1 condition. With selected set, only the first (sente) player's family1+name1
			// is compared and games whose sides are still undecided are dropped; otherwise either
			// side may match. A hit is an exact pair match from player_name_pairs or a substring
			// of the full name.
			if (child.url != null && !child.url.isEmpty())
			{
				String s = obj.family1 + obj.name1;
				if (child.selected)
				{
					if (obj.senkei.equals("先後未定") || obj.senkei.equals("振り駒前"))
						continue;
					boolean found = false;
					// For example, if url equals pair[j][0] and the sente name equals pair[j][1],
					// found becomes true even though neither name contains the other.
					for (int j=0 ; j<5 ; j++)
					{
						if (child.url.equals(player_name_pairs[j][0]) && s.equals(player_name_pairs[j][1]) ||
								child.url.equals(player_name_pairs[j][1]) && s.equals(player_name_pairs[j][0]))
						{
							found = true;
							break;
						}
					}
					if (found || s.contains(child.url))
						;
					else
						continue;
				}
				else
				{
					String s1 = obj.family2 + obj.name2;
					int j;
					for (j=0 ; j<5 ; j++)
					{
						if (child.url.equals(player_name_pairs[j][0]) && (s.equals(player_name_pairs[j][1]) || s1.equals(player_name_pairs[j][1])) ||
								child.url.equals(player_name_pairs[j][1]) && (s.equals(player_name_pairs[j][0]) || s1.equals(player_name_pairs[j][0])))
						{
							break;
						}
					}
					// j < 5 means the pair loop broke on a match, on either side.
					if (j < 5)
						;
					else if (s.contains(child.url) || s1.contains(child.url))
						;
					else
						continue;
				}
			}

			// Same rules for player 2; with sides fixed, it is tested against the second (gote)
			// player family2+name2.
			if (child.description != null && !child.description.isEmpty())
			{
				String s1 = obj.family2 + obj.name2;
				if (child.selected)
				{
					if (obj.senkei.equals("先後未定") || obj.senkei.equals("振り駒前"))
						continue;
					boolean found = false;
					for (int j=0 ; j<5 ; j++)
					{
						if (child.description.equals(player_name_pairs[j][0]) && s1.equals(player_name_pairs[j][1]) ||
								child.description.equals(player_name_pairs[j][1]) && s1.equals(player_name_pairs[j][0]))
						{
							found = true;
							break;
						}
					}
					if (found || s1.contains(child.description))
						;
					else
						continue;
				}
				else
				{
					String s = obj.family1 + obj.name1;
					int j;
					for (j=0 ; j<5 ; j++)
					{
						if (child.description.equals(player_name_pairs[j][0]) && (s.equals(player_name_pairs[j][1]) || s1.equals(player_name_pairs[j][1])) ||
								child.description.equals(player_name_pairs[j][1]) && (s.equals(player_name_pairs[j][0]) || s1.equals(player_name_pairs[j][0])))
						{
							break;
						}
					}
					if (j < 5)
						;
					else if (s.contains(child.description) || s1.contains(child.description))
						;
					else
						continue;
				}
			}

			// Dates are compared as yyyyMMdd integers. A bound of 0 turns that bound off, and both
			// bounds are inclusive. obj.startDate needs at least 8 digits here, or substring/parseInt
			// throws.
			if (child.startDate > 0)
			{
				// For example, a startDate whose first eight digits are yyyyMMdd becomes that
				// integer, and it passes when it is at or after the start bound.
				int date = Integer.parseInt(obj.startDate.substring(0, 8));
				if (date >= child.startDate)
				{
					;
				}
				else
					continue;
			}
			if (child.endDate > 0)
			{
				String date_str = obj.startDate.substring(0, 8);
				int date = Integer.parseInt(date_str);
				if (date <= child.endDate)
					androidx.activity.b_2.u("end ok dateStr=",date_str,"Kakinoki");
				else
					continue;
			}

			// The position is stored as a short, matching the element type of viewIndexes.
			viewIndexes[n] = (short)i;
			n++;
		}
		// Every game is checked, so viewDataCount ends as the number of games that passed; it is 0
		// when nothing matches, which setList shows as a placeholder row.
		viewDataCount = n;
		androidx.activity.b_2.w(new StringBuilder("Search view_data_n="), viewDataCount, "Kakinoki");
	}

	/**
	 * Downloads the game list on an AsyncTask. doInBackground runs off the UI thread; onPreExecute
	 * and onPostExecute run on it and bracket the communicating flag and the progress dialog.
	 */
	public class HttpTask extends AsyncTask<String, Integer, Integer>
	{
		private final static String TAG = "Kakinoki";
		/**
		 * 0 requests a full download and updateGameList(true) passes 3; only whether it is above 0
		 * is tested.
		 */
		private final int sabunFlg;
		private final GameList callGameList;
		/**
		 * Set once the progress dialog is shown, so onPostExecute knows it may dismiss it.
		 */
		private boolean dialogFlg;

		public HttpTask(int flag, GameList callGameList)
		{
			androidx.activity.b_2.t("# === HttpTask === sabunFlg=", flag, TAG);
			sabunFlg = flag;
			this.callGameList = callGameList;
		}

		@Override
		public void onPreExecute()
		{
			// Set before the background work starts, so the setList call that updateGameList makes
			// right after execute() already shows the communicating message when the view is
			// empty.
			communicating = true;
			setProgressBarIndeterminateVisibility(true);
			{
				dialogFlg = true;
				progressDialog = new ProgressDialog(activityContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle(getString(R.string.message_communicating));
				progressDialog.show();
			}
		}

		@Override
		public Integer doInBackground(String... param)
		{
			int result = 0;

			Log.d("Kakinoki", "--- HttpTask doInBackground ");
			try
			{
				// Stays 0 unless every incremental precondition holds, and 0 selects the full
				// download below. The preconditions are a positive flag, a monthly subscription, a
				// non-empty stored start date, and that date's millis equal to
				// gameList.kifuStartDate.
				int last_update1 = 0;
				if (sabunFlg > 0)
				{
					boolean monthly = AppPrefs.hasMonthlySubscription(activityContext);
					if (monthly)
					{
						SubscriptionDates.loadRecords(activityContext);
						String date = SubscriptionDates.getStartDateText();
						Log.d("Kakinoki", "# kifu_start_date=" + date);
						if (!date.isEmpty())
						{
							Log.d("Kakinoki", "### game list 旧差分 " + date);
							long t = SubscriptionDates.getStartDateMillis();
							DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
							df.format(t);
							if (t == gameList.kifuStartDate)
							{
								Log.d("Kakinoki", "### kifu_start_date 一致 ");
								t = gameList.lastUpdate;
								String s1 = AppPrefs.formatDateTime(t);
								Log.d("Kakinoki", "# last_update=" + s1);
								// 2日前から差分を取得する
								t = gameList.lastUpdate - 24*60*60*1000*2;
								String s = df.format(t);
								last_update1 = Integer.parseInt(s);
								Log.d("Kakinoki", "# last_update1_str=" + s + " last_update1_int=" + last_update1);
							}
						}
					}
				}
				if (last_update1 != 0)
				{
					// Incremental path: fetches into a fresh 16000-slot subList, sorts it and
					// merges it into gameList, then stamps lastUpdate, saves, and resets the view
					// so every game shows.
					int type_num = defaultFlag;
					GameList subList = new GameList(16000);
					subList.persistRanks(getApplicationContext());
					GameListLoader loader = new GameListLoader(subList, getApplicationContext());
					loader.fetchPage(3, type_num, 3, last_update1);
					subList.mergeSortByDate();
					gameList.merge(subList);
					Date date = new Date();
					gameList.lastUpdate = date.getTime();
					gameList.save(activityContext, "gamelist.dat");
					resetViewIndexes();
				}
				else
				{
					// Full path: loads straight into gameList, then sorts, stamps lastUpdate,
					// saves and resets the view in the same order as the incremental path.
					int type_num = defaultFlag;
					GameListLoader loader = new GameListLoader(gameList, getApplicationContext());
					loader.fetchAll(3, type_num);
					gameList.mergeSortByDate();
					Date date = new Date();
					gameList.lastUpdate = date.getTime();
					gameList.save(activityContext, "gamelist.dat");
					resetViewIndexes();
				}
			} //try
			catch (UnknownHostException e)
			{
				Log.e(TAG, "*** HttpTask UnknownHostException " + e);
				return -2;
			} catch (Exception e)
			{
				String errMsg = androidx.activity.b_2.m("*** HttpTask ", e, TAG, "", e);
				if (errMsg.indexOf("Network is unreachable") >= 0)
					return -2;
				result = -1;
			}
			return result;
		}

		@SuppressLint("SuspiciousIndentation")
		@Override
		public void onPostExecute(Integer result)
		{
			// Back on the UI thread: hides the progress indicators, clears communicating, then
			// rebuilds either the position-search rows or the full list. viewIndexes were reset in
			// doInBackground, so an earlier search filter is not reapplied here.
			MiscUtils.logInteger("onPostExecute--- result=", result, TAG);
			setProgressBarIndeterminateVisibility(false);
			if (dialogFlg && progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			communicating = false;
			if (searchPositionFlg)
				refreshSearchPositionList();
			else
			{
				setList();
				updateTitle();
			}
			if (result == -2)
				Toast.makeText(activityContext, getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
		}
	}

	public final void refreshSearchPositionList()
	{
		// Each result's index field is a game id, not a gameList index, so each one is resolved by
		// a linear scan of gameList and the cost is results times games. Rows follow result order,
		// and ids with no loaded game are logged and skipped.
		int n = positionSearch.results.size();
		Record temp;
		int n2 = 0;

		Log.d("Kakinoki", "# SearchPosition gameList棋譜=" + gameList.count + " 検索結果=" + n);
		for (int i=0 ; i < n; i++)
		{
			temp = positionSearch.results.get(i);
			int game_id = temp.index;
			boolean found = false;
			for (int j=0 ; j<gameList.count ; j++)
			{
				if (gameList.getGame(j).gameId == game_id)
				{
					viewIndexes[n2] = (short)j;
					n2++;
					found = true;
					break;
				}
			}
			if (!found)
			{
				androidx.activity.b_2.t("*** error game_id がなかった ",game_id,"Kakinoki");
			}
		}
		// viewDataCount counts only the resolved ids, so it can be smaller than the number of
		// results.
		viewDataCount = n2;
		Log.d("Kakinoki", "SearchPosition view_data_n=" + viewDataCount);
		setList();
		updateAllButton();
		updateTitle();
	}

    @Override
    public final void onDestroy()
	{
		super.onDestroy();
    	Log.d("Kakinoki", "---GameListActivity2 onDestroy---");
    	
       	// Dismissing here keeps a dialog from outliving the activity's window when the activity is
       	// destroyed mid-download.
       	if (progressDialog != null && progressDialog.isShowing())
       	{	progressDialog.dismiss();
       		progressDialog = null;
    	}

		// Cancels the hourly periodic work that onCreate enqueues under SampleWorker.WORK_TAG.
		WorkManager workManager = WorkManager.getInstance(this);
		workManager.cancelAllWorkByTag(SampleWorker.WORK_TAG);
		Log.w("Kakinoki", "### Worker stopped");
	}
	/**
	 * Starts HttpTask with flag 3 (try incremental) or 0 (full). setList and updateTitle then run
	 * at once, before the download finishes, and onPostExecute refreshes both again when it
	 * completes.
	 */
	public final void updateGameList(boolean sabunFlg)
	{
		Log.d("Kakinoki", "### --- Update --- sabunFlg="+sabunFlg+" ------");
		int i;
		if (sabunFlg)
		{
			i = 3;
		}
		else
			i = 0;
		new HttpTask(i, gameList).execute();
		setList();
		updateTitle();
	}
	/**
	 * Identity mapping: row i shows gameList game i for every loaded game, which undoes any filter
	 * or position search in the view.
	 */
	public final void resetViewIndexes()
	{
		androidx.activity.b_2.w(new StringBuilder(" gameListToViewData view_data_n="),gameList.count,"Kakinoki");
		viewDataCount = gameList.count;
		for (int i=0 ; i < viewDataCount ; i++)
			viewIndexes[i] = (short)i;
	}

	/**
	 * Polls on a Handler every 200 ms, starting after 200 ms, until communicating clears, then
	 * searches the loaded games for game_id. It opens the game if found; otherwise it shows the
	 * no-game toast.
	 */
	private void openGameWhenLoaded(final int game_id)
	{
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (communicating)
				{
					new Handler().postDelayed(this, 200);
					return;
				}
				for (int i=0 ; i<viewDataCount ; i++)
				{
					if (gameList.getGame(i).gameId == game_id)
					{
						openGame(i, game_id);
						return;
					}
				}
				Log.d("Kakinoki","*** no game game_id="+game_id);
				Toast.makeText(activityContext, getString(R.string.msg_scheme_no_game), Toast.LENGTH_LONG).show();
			}
		}, 200);
	}
	/**
	 * Row headline: the date plus the tournament, prefixed ✔ for a bookmarked game when a user
	 * name is stored. With AI enabled, 💻 is added for games in aiGameList; with AI off, ⏱ is added
	 * for games in aiGameList whose result is 0 while the next-time option is on. A （初心者） marker
	 * is replaced by the 🔰 emoji.
	 */
	public final String buildListTitle(final GameInfo game, final boolean aiReadyLocal)
	{
		String str = formatDate(game) + game.kisen;
		if (userName != null && bookmarks.contains(game.gameId))
			str = "✔ " + formatDate(game) + game.kisen;
		if (aiReadyLocal)
		{
			if (aiGameList.contains(game.gameId))
			{
				str = StringUtils.concat("💻 ", str);
			}
		}
		else
		{
			if (game.result == 0 && AppPrefs.isNextTimeCheckboxOn(activityContext))
			{
				if (aiGameList.contains(game.gameId))
				{
					str = StringUtils.concat("⏱ ", str);
				}
			}
		}
		str = str.replaceFirst("（初心者）", "\uD83D\uDD30");// 🔰
		return str;
	}

	/**
	 * Rebuilds the ListView adapter from viewIndexes. With the show-senkei preference off, rows
	 * are GameRowItem with the read mark taken from AppPrefs, in adapter mode 1. Otherwise rows
	 * are LabeledItem with the opening as description, in adapter mode 0, and in position search
	 * the matched move is appended. An empty view gets one placeholder row saying not found, or
	 * communicating during a download.
	 */
	public final void setList()
	{
        Log.d("Kakinoki", "## setList --- " + gameList.count);
        long t1 = System.currentTimeMillis();

        AppPrefs.hasOrderedSubscription(this);

    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    	boolean senkei_flg = sharedPref.getBoolean("pref_show_senkei_checkbox", true);

		MiscUtils.appendBoolAndLog(new StringBuilder("# SearchPositionFlg="),searchPositionFlg,"Kakinoki");

		final short[] viewIds = viewIndexes;
    	if (!senkei_flg)
    	{
			Log.d("Kakinoki", "## setList_no_senkei --- " + gameList.count);
			long t1_no = System.currentTimeMillis();

			final boolean aiReadyLocal = AppPrefs.isAiEnabled(activityContext);
			ArrayList<GameRowItem> items = new ArrayList<>();
			if (viewDataCount == 0)
			{
				String str = getString(R.string.search_not_found);
				if (communicating)
					str = getString(R.string.message_communicating);	// 通信中
				items.add(new GameRowItem("", 0, str));
			}
			for (int i = 0; i < viewDataCount; i++)
			{
				GameInfo game = gameList.getGame(viewIds[i]);
				if (game != null)
				{
					String title;
					// Player line: Japanese names followed by their ranks, or a romanized form.
					// With no ranks on either side, each full name is romanized; otherwise the
					// names go through MiscUtils.appendEncoded and the ranks through
					// AppPrefs.romanizeRank.
					if (!AppPrefs.romanizeNames)
					{
						title = game.family1 + game.name1 + game.title1 + " ─ " + game.family2 + game.name2 + game.title2;
					}
					else
					{
						if ((game.title1.isEmpty() && game.title2.isEmpty()))
						{
							title = AppPrefs.romanizeName(game.family1+game.name1) + " - "
									+ AppPrefs.romanizeName(game.family2+game.name2);
						}
						else
						{
							StringBuilder sb = new StringBuilder();
							MiscUtils.appendEncoded(new StringBuilder().append(game.family1),
									game.name1, sb, " ");
							sb.append(AppPrefs.romanizeRank(game.title1));
							sb.append(" - ");
							MiscUtils.appendEncoded(new StringBuilder().append(game.family2),
									game.name2, sb, " ");
							sb.append(AppPrefs.romanizeRank(game.title2));
							title = sb.toString();
						}
						androidx.activity.b_2.u("str='",title,"Kakinoki");
					}
					int readMark = AppPrefs.getKifuReadMark(activityContext, game.gameId);
					String listTitle = buildListTitle(game, aiReadyLocal);
					items.add(new GameRowItem(listTitle, readMark, title));
				}
			}
			GameListAdapter2 adapter = new GameListAdapter2(this, items, 1);
			gameListView.setAdapter(adapter);
			androidx.activity.b_2.w(new StringBuilder("### setList_no_senkei End --- ").append(System.currentTimeMillis() - t1_no).append(" ms  view_data_n="), viewDataCount,
					"Kakinoki");
			// The early return keeps the senkei-style build below from replacing this adapter.
			return;
		}

		final boolean aiReadyLocal = AppPrefs.isAiEnabled(activityContext);
		ArrayList<LabeledItem> items = new ArrayList<>();
		if (viewDataCount == 0)
		{
			String str = getString(R.string.search_not_found);
			if (communicating)
				str = getString(R.string.message_communicating);	// 通信中
			items.add(new LabeledItem(0, "", str,""));
		}
		for (int i = 0; i < viewDataCount; i++)
		{
			GameInfo game = gameList.getGame(viewIds[i]);
			if (game != null)
			{
				String title;
                if (!AppPrefs.romanizeNames)
                {
                    title = game.family1 + game.name1 + game.title1 + " ─ " + game.family2 + game.name2 + game.title2;
                }
                else
                // ローマ字表記
                {
                    if ((game.title1.isEmpty() && game.title2.isEmpty()))
                    {
                        title = AppPrefs.romanizeName(game.family1+game.name1) + " - "
                                + AppPrefs.romanizeName(game.family2+game.name2);
                    }
					else
					{
						StringBuilder sb = new StringBuilder();
						MiscUtils.appendEncoded(new StringBuilder().append(game.family1),
								game.name1, sb, " ");
						sb.append(AppPrefs.romanizeRank(game.title1));
						sb.append(" - ");
						MiscUtils.appendEncoded(new StringBuilder().append(game.family2),
								game.name2, sb, " ");
						sb.append(AppPrefs.romanizeRank(game.title2));
						title = sb.toString();
					}
                }
                // Builds the read-mark key as KifuReadMark plus the id padded to four digits; for
                // example, game 42 gives KifuReadMark0042, and longer ids simply widen.
                String key = String.format(Locale.JAPAN, "KifuReadMark%04d", game.gameId);
                int readMark = (int) sharedPref.getLong(key, 0);
                String description = (game.senkei == null) ? "" : game.senkei;
				// Looks up the first result with this game id and appends two ideographic spaces,
				// the move number level + 1 and the label; for example, level 30 shows as 31
				// followed by the label.
				if (searchPositionFlg)
				{
					int game_id = game.gameId;
					int n = positionSearch.results.size();
					Record temp;
					for (int i1=0 ; i1 < n; i1++)
					{
						temp = positionSearch.results.get(i1);
						if (temp.index == game_id)
						{
							description = StrUtil.appendToBuilder(description, "　　")
									.append(temp.level + 1).append(temp.label).toString();
							break;
						}
					}
				}
				String listTitle = buildListTitle(game, aiReadyLocal);
				items.add(new LabeledItem(readMark, listTitle, title, description));
            }
        }
        GameListAdapter2 adapter = new GameListAdapter2(this, items, 0);
		gameListView.setAdapter(adapter);
        androidx.activity.b_2.w(new StringBuilder("### setList End --- ").append(System.currentTimeMillis() - t1).append(" ms  view_data_n="), viewDataCount,
				"Kakinoki");
    }
    /**
     * Title shows shown and total counts: 局面検索 in position search, 検索棋譜 when the view is filtered,
     * and a total-count title otherwise; English uses Searched or a games count. The first check
     * only logs when the shown count exceeds the total.
     */
    public final void updateTitle()
    {
		int n2 = viewDataCount;
    	if (n2 > gameList.count)
    	{
    		String s = " "+n2+" / "+gameList.count;
    		Log.w("Kakinoki", "*** setTitle "+s);
    	}
    	String s = "";
		if (n2 < gameList.count)
		{
			if (language.equals("ja"))
			{
				if (searchPositionFlg)
					s = "局面検索 " + n2 + " / " + gameList.count;
				else
					s = "検索棋譜 " + n2 + " / " + gameList.count;
			}
			else
				s = "Searched " + n2 + " / " + gameList.count;
		}
		else
		{
			if (language.equals("ja"))
			{
				if (searchPositionFlg)
				{
				s = "局面検索 "+n2+" / "+gameList.count;
				}
				else
					s = androidx.activity.b_2.o(new StringBuilder("棋譜一覧 "), gameList.count, "局");
			}
			else
				s = androidx.activity.b_2.o(new StringBuilder(), gameList.count, " Games");
		}
    	Log.w("Kakinoki", "### setTitle "+s);
    	setTitle(s);
    }
	/**
	 * The All button is enabled only while the view shows fewer rows than there are games, whether
	 * from a filter or a position search.
	 */
	public final void updateAllButton()
	{
		if (viewDataCount == gameList.count)
			allButton.setEnabled(false);
		else
			allButton.setEnabled(true);
	}

	/**
	 * Request code used with SearchActivity2; onActivityResult acts only on this code.
	 */
	static final int SEARCH_DIALOG = 0;

	/**
	 * n is a row position into viewIndexes and gameId the id sent on. When no subscription is
	 * recorded but a user name, password and purchase token are stored, a purchase-state check
	 * starts with this activity as callback, using monthly_subscription2 if no SubscriptionID is
	 * stored. The game then opens at once if it is from before 2010, its title contains 【無料】, or a
	 * subscription exists. Otherwise only a game dated today opens, with today_flg 1, and anything
	 * else shows the purchase-required screen.
	 */
	public final void openGame(int n, int gameId)
	{
		boolean monthly = AppPrefs.hasOrderedSubscription(getApplicationContext());
		if (monthly || AppPrefs.hasOrderedSubscription(this)) ;
		else
		{
			String user = AppPrefs.getStringPref(this, "user_name");
			String pword = AppPrefs.getStringPref(this, "password");
			String token = AppPrefs.getStringPref(this, "purchaseToken");
			androidx.activity.b_2.u("purchaseToken=", token, "Kakinoki");
			if (user != null && pword != null && token != null)
			{
				String id = AppPrefs.getStringPref(this, "SubscriptionID");
				if (id == null)
					id = "monthly_subscription2";
				AppPrefs.checkPurchaseState(this, this, id);
			}
		}
        GameList games = gameList;
		final short gameIndex = viewIndexes[n];
		GameInfo obj = games.getGame(gameIndex);
		final String d = obj.startDate;
		// Defaults to 2011 when startDate is null, so a dateless game is not taken as pre-2010 and
		// goes on to the purchase path.
		int year = 2011;
		Intent intent;
		if (d != null)
		{
			// startDate needs four leading digits here; parseInt throws otherwise, and this part
			// is not inside a try.
			year = Integer.parseInt(d.substring(0, 4));
			androidx.activity.b_2.t("year=",year,"Kakinoki");
		}
		String title = obj.kisen;
		// && binds tighter than ||, so the year test is (year != 0 && year < 2010), and either of
		// the other two conditions alone also opens the game.
		if (year != 0 && year < 2010 || title.contains("【無料】") || monthly)
		{
			long t = new Date().getTime();
			// Repeat guard: an open within 5000 ms of the previous one from this branch is
			// ignored, which absorbs double taps.
			if (t - lastOpenTime <= 5000)
			{
				Log.d("Kakinoki", "* 前回から5秒以下 ");
				return;
			}
			lastOpenTime = t;
			intent = new Intent(this, KansenActivity.class);
			try
			{
				intent.putExtra("game_id", gameId+"");
				intent.putExtra("today_flg", "0");
				intent.putExtra("call_game_list", 1);
				// psearch_tesuu carries the matched result's level as text, or -1 when no result
				// has this game id.
				if (searchPositionFlg)
				{
					int n1 = positionSearch.results.size();
					Record temp;
					int tesu = -1;
					for (int i = 0; i < n1; i++)
					{
						temp = positionSearch.results.get(i);
						if (temp.index == gameId)
						{
							tesu = temp.level;
							break;
						}
					}
					intent.putExtra("psearch_tesuu", tesu+"");
				}
			} catch (Exception e)
			{
				androidx.activity.b_2.s(e, "putExtra ", "Kakinoki");
			}
			startActivity(intent);
			return;
		}
		if (d != null)
		{
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
			String nowS = sdf.format(now);
			androidx.activity.b_2.u("Now=",nowS,"Kakinoki");
			// Compares the game's leading yyyyMMdd with today's date formatted the same way; only
			// an exact match counts as today.
			String date = d.substring(0, 8);
			Log.d("Kakinoki", "date='"+date+"'");
			if (date.equals(nowS))
			{
				intent = new Intent(activityContext, KansenActivity.class);
				try
				{
					intent.putExtra("game_id", gameId+"");
					intent.putExtra("today_flg", "1");
					intent.putExtra("call_game_list", 1);
					if (searchPositionFlg)
					{
						int n1 = positionSearch.results.size();
						Record temp;
						int tesu = -1;
						for (int i = 0; i < n1; i++)
						{
							temp = positionSearch.results.get(i);
							if (temp.index == gameId)
							{
								tesu = temp.level;
								break;
							}
						}
						intent.putExtra("psearch_tesuu", tesu+"");
					}
				} catch (Exception e)
				{
					androidx.activity.b_2.s(e, "putExtra ", "Kakinoki");
				}
				startActivity(intent);
				return;
			}
		}
		Log.d("Kakinoki", "*** 今日でない");
		// Reached for a game that is not free, when no subscription is recorded and the game is
		// not dated today.
		AppPrefs.showPurchaseRequired(this);
	}
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Kakinoki", "GameListActivity2 onActivityResult ---");
		String des;
		
		// Acts only on SEARCH_DIALOG with RESULT_OK and non-null extras. It copies Kisen, Player1,
		// Player2, Start, End, Senkei and the sengo flag into searchCondition, builds the des
		// label for event logging, then reruns applySearchFilter and refreshes the views. Start
		// and End must be numeric strings, or parseInt throws.
		switch (requestCode)    // リクエストコードで分岐
		{
		case SEARCH_DIALOG:     // 簡易検索Activityのリクエストコード
			if (resultCode == RESULT_OK)    // 戻ってきた時のステータス
			{
				Bundle bundle = data.getExtras();    // bundle取得
				if (bundle == null)
					;
				else
				{
					des = "検索 ";
					String s2 = bundle.getString("Kisen");
					if (s2 == null)
						Log.d("Kakinoki", "onActivityResult  kisen=(null)");
					else
					{
						Log.d("Kakinoki", "onActivityResult  kisen=" + s2);
						des = "検索  " + s2;
					}
					// Each field is overwritten, including with null, so the new search fully
					// replaces the previous conditions.
					searchCondition.title = s2;
					searchCondition.url = bundle.getString("Player1");
					searchCondition.description = bundle.getString("Player2");
					if (searchCondition.url != null)
						des = StrUtil.appendToBuilder(des, " ").append(searchCondition.url).toString();
					if (searchCondition.description != null)
						des = StrUtil.appendToBuilder(des, " ") .append(searchCondition.description).toString();

					s2 = bundle.getString("Start");
					searchCondition.startDate = Integer.parseInt(s2);
					Log.d("Kakinoki", "onActivityResult  start=" + s2);
					s2 = bundle.getString("End");
					searchCondition.endDate = Integer.parseInt(s2);

					s2 = bundle.getString("Senkei");
					if (s2 == null)
						Log.d("Kakinoki", "onActivityResult  senkei=(null)");
					else
					{
						Log.d("Kakinoki", "onActivityResult  senkei=" + s2);
						des += " " + s2;
					}
					searchCondition.imageUrl = s2;
					boolean temp = data.getBooleanExtra("sengo", false);
					androidx.activity.b_2.v("onActivityResult  sengo=", "Kakinoki", temp);
					searchCondition.selected = temp;
					Log.d("Kakinoki", "#  sengo=" + searchCondition.selected);

					// The filter runs over all of gameList, so a position-search view is replaced
					// by the filtered full list, while searchPositionFlg stays as it was.
					applySearchFilter();
					setList();
					updateAllButton();
					updateTitle();
					AppPrefs.logFirebaseSelectContent(this, des);
				}
			}
		}
	}
    @Override
    public final void onClick(View v) 
    {
		// Buttons are matched by identity; each branch is independent, and the view matches at
		// most one of them.
		if (v == searchButton)
		{
			AppPrefs.logFirebaseSelectContent(this, "検索ボタン");
			Intent intent = new Intent(this, SearchActivity2.class);
			startActivityForResult(intent, SEARCH_DIALOG);
		}

		// Leaves position-search mode, clears only the two player conditions, and shows every
		// game. The tournament, opening and date conditions stay in searchCondition and apply
		// again on the next filter run.
		if (v == allButton)
		{
			if (searchPositionFlg)
			{
				searchPositionFlg = false;
				nextButton.setVisibility(View.GONE);
			}
			searchCondition.url = null;
			searchCondition.description = null;
			resetViewIndexes();
			setList();
			allButton.setEnabled(false);
			updateTitle();
		}

        GameList games = gameList;
        short[] viewIds = viewIndexes;

		// Win statistics over the shown rows. Each player condition is first rewritten to the
		// second entry of its pair, and game names are rewritten the same way before the substring
		// test, so either name of a pair counts. The rewrite is stored back into searchCondition,
		// and the player 1 condition takes precedence over player 2.
		if (v == analyzeButton) {
            AppPrefs.logFirebaseSelectContent(this, "勝率ボタン");
			Log.d("Kakinoki", "# analyzeDialog\n");
			Log.d("Kakinoki", "Search player1=" + searchCondition.url);
			String no = getString(R.string.search_not_set);
			if (searchCondition.url != null && searchCondition.url.equals(no))
				searchCondition.url = null;
			if (searchCondition.url != null)
			{
				for (int i = 0; i < 5; i++)
				{
					if (searchCondition.url.equals(player_name_pairs[i][0]))
						searchCondition.url = player_name_pairs[i][1];
				}
			}
			if (searchCondition.description != null && searchCondition.description.equals(no))
				searchCondition.description = null;
			if (searchCondition.description != null)
			{
				for (int i = 0; i < 5; i++)
				{
					if (searchCondition.description.equals(player_name_pairs[i][0]))
						searchCondition.description = player_name_pairs[i][1];
				}
			}

			int s1 = 0, s2 = 0;
			int win_n = 0;
			int lose_n = 0;
			int make = 0, repetitionCount = 0, hantei = 0;
			for (int i = 0; i < viewDataCount; i++)
			{
				GameInfo game = games.getGame(viewIds[i]);
				if (game == null)
					;
				else
				{
					if (game.result == 2)
						repetitionCount++;    // 千日手
					else if (game.result == 3)
						hantei++;    // 持将棋
					else if (game.result == 4 || game.result == 5)
						make++;    // 反則
					// winner 1 is sente and 2 is gote, while 0 counts only toward the result
					// tallies above. With a player set, a decisive game is a win when the winning
					// side's name contains that player and a loss otherwise, so games the player
					// did not play still add to the losses.
					if (game.winner == 0)
						;
					else if (game.winner == 1)  // 先手勝ち
					{
						s1++;
						if (searchCondition.url != null)    // player1
						{
							String s = game.family1 + game.name1;
							for (int i1 = 0; i1 < 5; i1++)
							{
								if (s.equals(player_name_pairs[i1][0]))
									s = player_name_pairs[i1][1];
							}
							if (s.contains(searchCondition.url))
								win_n++;
							else
								lose_n++;
						} else if (searchCondition.description != null)    // player2
						{
							String s1_str = game.family1 + game.name1;
							for (int i1 = 0; i1 < 5; i1++)
							{
								if (s1_str.equals(player_name_pairs[i1][0]))
									s1_str = player_name_pairs[i1][1];
							}
							if (s1_str.contains(searchCondition.description))
								win_n++;
							else
								lose_n++;
						}
					} else if (game.winner == 2) {
						s2++; // 後手勝ち
						if (searchCondition.url != null)
						{
							String s1_str = game.family2 + game.name2;
							for (int i1 = 0; i1 < 5; i1++)
							{
								if (s1_str.equals(player_name_pairs[i1][0]))
									s1_str = player_name_pairs[i1][1];
							}
							if (s1_str.contains(searchCondition.url))
								win_n++;
							else
								lose_n++;
						} else if (searchCondition.description != null)    // player2
						{
							String s2_str = game.family2 + game.name2;
							for (int i1 = 0; i1 < 5; i1++)
							{
								if (s2_str.equals(player_name_pairs[i1][0]))
									s2_str = player_name_pairs[i1][1];
							}
							if (s2_str.contains(searchCondition.description))
								win_n++;
							else
								lose_n++;
						}
					}
				}
			}
			Log.d("Kakinoki", "# p_win=" + win_n);
			Log.d("Kakinoki", "# p_lose=" + lose_n);
			// Rates divide by decisive games only; for example, s1 = 3 and s2 = 1 give 0.7500 and
			// 0.2500, and with no decisive games both stay 0.
			int n_s = s1 + s2;
			double t_s = 0, t_g = 0;
			if (n_s > 0) {
				t_s = s1 / (double) n_s;
				t_g = s2 / (double) n_s;
			}
			// n_s is reused as the player's decided-game count for the personal rate.
			n_s = win_n + lose_n;
			double t_p = 0;
			if (n_s > 0)
				t_p = win_n / (double) n_s;
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.dialog_analize, null);
			TextView textView = (TextView) dialogView.findViewById(R.id.text_view);
			textView.setTypeface(Typeface.MONOSPACE);
			textView.setTextSize(20);
			String mes;
			if (language.equals("ja")) {
				mes = String.format(Locale.US, "先手勝ち：%4d局\n", s1);
				mes = mes.concat(String.format(Locale.US, "後手勝ち：%4d局\n", s2));
				mes = StringUtils.concat(mes, String.format(Locale.US, "千日手　：%4d局\n", repetitionCount));
				mes = StringUtils.concat(mes, String.format(Locale.US, "持将棋　：%4d局\n", hantei));
				mes = StringUtils.concat(mes, String.format(Locale.US, "反　則　：%4d局\n", make));
				mes = StringUtils.concat(mes, String.format(Locale.US, "先手勝率：%4.4f\n", t_s));
				mes = StringUtils.concat(mes, String.format(Locale.US, "後手勝率：%4.4f\n", t_g));
				if (searchCondition.url != null)
					mes = StringUtils.concat(mes,String.format(Locale.US, androidx.activity.b_2.o(new StringBuilder(""),searchCondition.url,"の勝率：%4.4f  %d勝%d敗\n"), t_p, win_n, lose_n));
				else if (searchCondition.description != null)
					mes = StringUtils.concat(mes, String.format(Locale.US, androidx.activity.b_2.o(new StringBuilder(""),searchCondition.description,"の勝率：%4.4f  %d勝%d敗\n"), t_p, win_n, lose_n));
			} else {
				mes = androidx.activity.b_2.o(new StringBuilder("Black Win："), s1, " games\n");
				mes = StringUtils.concat(mes, androidx.activity.b_2.o(new StringBuilder("White Win："), s2, " games\n"));
				mes = StringUtils.concat(mes, androidx.activity.b_2.o(new StringBuilder("Repetition："), repetitionCount, " games\n"));
				mes = StringUtils.concat(mes, androidx.activity.b_2.o(new StringBuilder("Draw："), hantei, " games\n"));
				mes = StringUtils.concat(mes, androidx.activity.b_2.o(new StringBuilder("Illegal："), make, " games\n"));
				mes = StringUtils.concat(mes, String.format(Locale.US, "Black Win Rate：%4.4f\n", t_s));
				mes = StringUtils.concat(mes, String.format(Locale.US, "White Win Rate：%4.4f\n", t_g));
				if (searchCondition.url != null)
					mes = StringUtils.concat(mes, String.format(Locale.US, androidx.activity.b_2.o(new StringBuilder(""),searchCondition.url," Win Rate：%4.4f  %d win %d lose\n"), t_p, win_n, lose_n));
				else if (searchCondition.description != null)
					mes = StringUtils.concat(mes, String.format(Locale.US, androidx.activity.b_2.o(new StringBuilder(""),searchCondition.description," Win Rate：%4.4f  %d win %d lose\n"), t_p, win_n, lose_n));
			}
			textView.setText(mes);
			new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setTitle(R.string.dialog_analize_title).setView(dialogView)
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							Log.d("Kakinoki", "OK\n");
						}
					}).create()
					.show();
		}	//	if (v == analyzeButton)
		// Opening histogram. hist[0] is the no-opening bucket, and later slots hold distinct
		// senkei names in first-seen order, up to 28 named openings because s1 stops at 29;
		// openings beyond that are not counted. flags counts games, count sente wins and code gote
		// wins.
		if (v == senkeiButton) {
            AppPrefs.logFirebaseSelectContent(this, "戦型ボタン");
			Log.d("Kakinoki", "# senkeiDialog \n");
			GameRecord hist[] = new GameRecord[30];
			for (int i = 0; i < 30; i++)
				hist[i] = new GameRecord();
			int s1 = 0;
			if (language.equals("ja"))
				hist[s1++].name = "（戦型なし）";
			else
			{
				hist[s1++].name = "（No data）";
			}
			Log.d("Kakinoki", "Search player1=" + searchCondition.url);
			String no = getString(R.string.search_not_set);
			if (searchCondition.url != null && searchCondition.url.equals(no))
				searchCondition.url = null;
			if (searchCondition.description != null && searchCondition.description.equals(no))
				searchCondition.description = null;
			int i;
			String s;
			for (i = 0; i < viewDataCount; i++) {
				GameInfo game = games.getGame(viewIds[i]);
				if (game == null)
					;
				else {
					// Placeholder openings, used before sides or the opening are known, are
					// skipped entirely; the winner == 0 branch only logs.
					if (game.senkei.equals("振り駒前") || game.senkei.equals("未定") || game.senkei.equals("戦型未定") || game.senkei.equals("先後決定"))
						continue;
					else if (game.winner == 0)    // 勝負未決定
					{
						if (game.result == 2 || game.result == 3)    // 千日手、持将棋
							;
						else {
							androidx.activity.b_2.x(new StringBuilder("# 勝敗未決定 ").append(game.startDate).append(" "), game.family1, "Kakinoki");
						}
					}
					s = game.senkei;
					if (s != null && !s.isEmpty())
					{
						int n1;
						for (n1 = 1; n1 < s1; n1++) {
							if (game.senkei.equals(hist[n1].name))    // 既存の戦型
							{
								hist[n1].flags++;
								if (game.winner == 1)
									hist[n1].count++;    // 先手勝ち
								else if (game.winner == 2)
									hist[n1].code++;    // 後手勝ち
								break;
							}
						}
						// n1 == s1 means the scan found no existing slot with this name.
						if (n1 == s1)    // 新しい戦型を追加
						{
							if (s1 < 29) {
								hist[s1].name = game.senkei;
								hist[s1].flags = 1;
								if (game.winner == 1)
									hist[s1].count++;    // 先手勝ち
								else if (game.winner == 2)
									hist[s1].code++;    // 後手勝ち
								s1++;
							}
						}
					}
					else    // 戦型なし
					{
						hist[0].flags++;
						if (game.winner == 1)
							hist[0].count++;    // 先手勝ち
						else if (game.winner == 2)
							hist[0].code++;    // 後手勝ち
					}
				}
			}
			// 棋譜数の多い順に並べ替える
			for (i = 1; i < s1 - 1; i++) {
				for (int i2 = i + 1; i2 < s1; i2++) {
					if (hist[i].flags < hist[i2].flags) {
						GameRecord temp = hist[i];
						hist[i] = hist[i2];
						hist[i2] = temp;
					}
				}
			}

			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.dialog_analize, null);
			TextView textView = (TextView) dialogView.findViewById(R.id.text_view);
			textView.setTypeface(Typeface.MONOSPACE);
			if (language.equals("ja"))
				s = "　　　戦型　　　  棋譜数 割合% 先手勝率\n";
			else
				s = "　Opening     Games Rate% Black-Win\n";
			for (i = 0; i < s1; i++) {
				String str = hist[i].name;
				str = padEnd(8, str);
				// The share divides by viewDataCount, which includes the skipped placeholder
				// games, so the shares need not sum to 100.
				float flt = hist[i].flags * 100 / (float) viewDataCount;
				s = StringUtils.concat(s, String.format(Locale.US, "%2d %s %4d %5.2f", i, str, hist[i].flags, flt));
				// The black win rate uses decisive games only; for example, 6 sente wins and 2
				// gote wins give 0.750.
				int denom = hist[i].count + hist[i].code;
				if (denom > 0)
					s = StringUtils.concat(s, String.format(Locale.US, " %4.3f\n", hist[i].count / (float) denom));
				else
					s = StringUtils.concat(s, "\n");
			}
			textView.setText(s);
			new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setTitle(R.string.dialog_senkei_title).setView(dialogView)
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							Log.d("Kakinoki", "OK\n");
						}
					}).create()
					.show();
		}	//	if (v == senkeiButton)

		// Next-move histogram for position search. For each shown game, the first positionSearch
		// result with its id supplies a label made of the move number level + 1 and the result
		// label, and each label counts games and sente and gote wins, up to 39 labels. m counts
		// matched games and is the divisor for the Rate column and the total line.
		if (v == nextButton)
		{
            AppPrefs.logFirebaseSelectContent(this, "次の手ボタン");
			Log.d("Kakinoki", "# nextDialog \n");
			GameRecord hist[] = new GameRecord[40];
			for (int i = 0; i < 40; i++)
				hist[i] = new GameRecord();
			int s1 = 0;
			int winS = 0, winG = 0;
			int m = 0;
			String s;
			for (int i = 0; i < viewDataCount; i++)
			{
				GameInfo game = games.getGame(viewIds[i]);
				if (game == null)
					continue;
				else
				{
					int game_id = game.gameId;
					int n = positionSearch.results.size();
					Record temp;
					boolean found = false;
					for (int i1 = 0; i1 < n; i1++)
					{
						temp = positionSearch.results.get(i1);
						if (temp.index == game_id)
						{
							found = true;
							m++;
							int tesu = temp.level;
							String name = tesu + 1 + temp.label;
							if (game.winner == 1)
								winS++;
							else if (game.winner == 2)
								winG++;
							int i2;
							for (i2 = 0; i2 < s1; i2++)
							{
								if (name.equals(hist[i2].name))    // 既存の手
								{
									hist[i2].flags++;
									if (game.winner == 1)
										hist[i2].count++;    // 先手勝ち
									else if (game.winner == 2)
										hist[i2].code++;    // 後手勝ち
									break;
								}
							}
							if (i2 == s1)    // 新しい手を追加
							{
								if (s1 < 39)
								{
									hist[s1].name = name;
									hist[s1].flags = 1;
									if (game.winner == 1)
										hist[s1].count++;    // 先手勝ち
									else if (game.winner == 2)
										hist[s1].code++;    // 後手勝ち
									s1++;
								}
							}
							break;
						}
					}
					if (!found)
					{
						Log.d("Kakinoki", "* game_idがない \n");
					}
				}
			}
			Log.d("Kakinoki", "view_data_n=" + viewDataCount + " data_n=" + m);
			// 棋譜数の多い順に並べ替える
			for (int i = 0; i < s1 - 1; i++)
			{
				for (int i2 = i+1; i2 < s1; i2++)
				{
					if (hist[i].flags < hist[i2].flags)
					{
						GameRecord temp = hist[i];
						hist[i] = hist[i2];
						hist[i2] = temp;
					}
				}
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.dialog_analize, null);
			TextView textView = (TextView) dialogView.findViewById(R.id.text_view);
			textView.setTypeface(Typeface.MONOSPACE);
			if (language.equals("ja"))
				s = "　　　 次の手　　棋譜数　割合％　先手勝率\n";
			else
				s = "Next move　  Games  Rate%  Black-Win\n";
			for (int i = 0; i < s1; i++)
			{
				if (hist[i].name == null)
				{
					androidx.activity.b_2.r(i,"* i=","hist[i].name == null", "Kakinoki");
					continue;
				}
				String str = hist[i].name;
				str = padEnd(6, str);
				float flt = hist[i].flags * 100;
				// The rate is flags * 100 / m; for example, 5 of 20 matched games shows 25.00.
				s = StringUtils.concat(s, String.format(Locale.US, "%2d　%s %4d　%5.2f", i+1, str, hist[i].flags, flt / m));
				int denom = hist[i].count + hist[i].code;
				if (denom > 0)
					s = StringUtils.concat(s, String.format(Locale.US, "　%5.3f\n", hist[i].count / (float) denom));
				else
					s = StringUtils.concat(s,"\n");
			}
			s = StringUtils.concat(s, "-----------------------------------\n");
			if (language.equals("ja"))
				s = StringUtils.concat(s,String.format(Locale.US, "  　計　　　　　　%4d %6.2f", m, 100f));
			else
				s = StringUtils.concat(s,String.format(Locale.US, "  　Total 　　　　%4d %6.2f", m, 100f));
			// The total line's black win rate uses winS and winG, which include decisive games
			// whose label was not counted after the 39-label cap.
			int withdenom = winS + winG;
			if (withdenom > 0)
				s = StringUtils.concat(s,String.format(Locale.US, "　%5.3f\n", winS / (float) withdenom));
			else
				s = StringUtils.concat(s,"\n");
			textView.setText(s);
            Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            int width = disp.getWidth();
            int height = disp.getHeight();
            Log.d("Kakinoki", "width=" + width + " height=" + height);

			Dialog dg = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setTitle(R.string.dialog_next_title).setView(dialogView)
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							Log.d("Kakinoki", "OK\n");
						}
					}).create();
			// setLayout is called after show(), once the dialog window exists, to widen it to 98%
			// of the display width and 90% of its height.
			dg.show();
            dg.getWindow().setLayout((int)(width * 0.98), (int)(height * 0.90) );
        }   //if (v == nextButton)
    }

    /**
     * Builds the screen and loads the saved list. requestWindowFeature must precede
     * setContentView. In position search, the results are loaded and shown; otherwise a download
     * starts unless AppPrefs.isSameDayAfter6am accepts the saved lastUpdate. It then handles the
     * search and game_id extras, applies insets on newer releases, and enqueues the hourly work.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
	{
    	Log.w("Kakinoki", "=== GameListActivity2 onCreate ===");
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 

        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		else
		{
			Log.e("Kakinoki","*** actionBar = null");
		}
		FreeTrial.loadWatched(this);
		AppPrefs.hasOrderedSubscription(getApplicationContext());

		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
        rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.game_list_screen, null, false); 
        setContentView(rootLayout);

		// These fields must be set before anything below reads them; activityContext is used by
		// the HttpTask started from updateGameList further down.
		progressDialog = null;
        activityContext = this;
        language = Locale.getDefault().getLanguage();
        communicating = false;

        userName = AppPrefs.getStringPref(activityContext, "user_name");
		bookmarks = new BookMarkList(false);
		if (userName != null)
        	bookmarks.loadMyBookmark(this);
		// aiGameList is loaded only when buildListTitle can use it, either with AI enabled or with
		// the next-time option on; a load failure is logged and the list stays as constructed.
		if (AppPrefs.isAiEnabled(this) ||
				AppPrefs.isNextTimeCheckboxOn(activityContext))
		{
			try
			{
				aiGameList.load(this);
			} catch (Exception e)
			{
				androidx.activity.b_2.s(e, "*** ai_game_list.load ", "Kakinoki");
			}
		}

		gameListView = findViewById(R.id.listview);
        {   searchButton = findViewById(R.id.button_search);
            searchButton.setOnClickListener(this);
            allButton = findViewById(R.id.button_all);
            allButton.setOnClickListener(this);
            analyzeButton = findViewById(R.id.button_analyze);
            analyzeButton.setOnClickListener(this);
            senkeiButton = findViewById(R.id.button_senkei);
            senkeiButton.setOnClickListener(this);
            nextButton = findViewById(R.id.button_next);
            nextButton.setOnClickListener(this);
        }

		// If gameList.load throws, last_update stays 0, and the same-day check below decides
		// whether to download from that value.
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
		long last_update = 0;
		Date updt = new Date(last_update);
		try
		{	gameList.persistRanks(this);
			gameList.load(this, "gamelist.dat");
			last_update = gameList.lastUpdate;
			updt = new Date(gameList.lastUpdate);
			Log.d("Kakinoki","gameList.update="+ df.format(updt) + " 棋譜数="+gameList.count);
			// Shows every loaded game at first, before any search or position filter.
			resetViewIndexes();
		}
		catch(Exception e)
		{
			androidx.activity.b_2.B(e,"gameList.load ","Kakinoki");
		}
        updateTitle();
		// Disabled because every game is shown at this point; updateAllButton re-enables it after
		// a filter.
		allButton.setEnabled(false);

		Intent intent = getIntent();
		searchPositionFlg = intent.getBooleanExtra("search_position",false);
		MiscUtils.appendBoolAndLog(new StringBuilder("# SearchPositionFlg="),searchPositionFlg,"Kakinoki");
		if (searchPositionFlg)
		{
			positionSearch = new SearchResultStore();
			try
			{
				positionSearch.load();
			} catch (Exception e)
			{
				Log.d("Kakinoki",  "*** load "+e);
				e.printStackTrace();
			}
			// Replaces the full view with only the games found by the position search.
			refreshSearchPositionList();
		}
		else
		{
			// 次の手ボタンは不要
			nextButton.setVisibility(View.GONE);
		}

		if (!searchPositionFlg)
		{
			boolean same_day = AppPrefs.isSameDayAfter6am(last_update);
			if (! same_day)
			{
				Log.d("Kakinoki"," not same day 更新");
				// Incremental update: HttpTask still falls back to a full fetch when the
				// incremental preconditions fail.
				updateGameList(true);
			}
			else
			{
				Log.d("Kakinoki", "* same day 更新しない");
				setList();
			}
		}

        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                GameList games = gameList;
                // Ignored during a download and for placeholder or stale rows beyond
                // viewDataCount; the row position maps to a game through viewIndexes.
                if (games == null || games.count == 0 || position >= viewDataCount || communicating)
                    return;
                GameInfo obj = games.getGame(viewIndexes[position]);
                if (obj == null)
					return;
				androidx.activity.b_2.w(new StringBuilder("game_id="), obj.gameId, "Kakinoki");
				openGame(position, obj.gameId);
			}
        });  // gameListView.setOnItemClickListener

		// With the "search" extra, this waits 100 ms, then reposts itself every 200 ms while communicating,
		// then applies "keyword". A keyword equal to one of the first 21 Japanese opening names
		// becomes the opening condition; any other keyword becomes player 1. With no keyword, the
		// search screen opens.
		boolean call_search = intent.getBooleanExtra("search", false);
		androidx.activity.b_2.v("# call_search=","Kakinoki",call_search);
        if (call_search)
        {
            new Handler().postDelayed(new Runnable()
            {
                public void run() {
                    if (communicating)
                    {
                        new Handler().postDelayed(this, 200);
                        return;
                    }
                    // 通信が終わるまで待つ
                    boolean flg = true;
                    for (int n=0 ; n < 100 && flg ; n++)
                    {   if (communicating)
                    {
                        Log.d("Kakinoki","## Waiting...");
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            Log.d("Kakinoki", "*** Top Search " + e);
                            e.printStackTrace();
                        }
                    }
                    else
                        flg = false;
                    }
                    
            		String key = getIntent().getStringExtra("keyword");
                    androidx.activity.b_2.u("# call_key=",key,"Kakinoki");
            		if (key != null)
            		{
            			// A keyword search starts from a cleared condition, so earlier tournament,
            			// player and date bounds do not carry over.
            			searchCondition.title = null;
            			searchCondition.imageUrl = null;
            			searchCondition.url = null;
            			searchCondition.description = null;
                        searchCondition.startDate = 0;
                        searchCondition.endDate = 0;
            			String[] ja_list1 = SearchSenkeiActivity.senkeiNamesJa;
            			int i = 0;
            			// Only the first 21 Japanese opening names are checked for an exact match.
            			while (i < 21)
            			{
            				String s2 = ja_list1[i];
            				if (key.equals(s2))
            				{
            					searchCondition.imageUrl = key;
            					break;
            				}
            				i++;
            			}
            			// ヒットしなかった場合さらに他の項目もヒットさせる。
            			if (i == 21)
            				searchCondition.url = key;
            			// The filter runs over the whole of gameList, so it also replaces a
            			// position-search view.
            			applySearchFilter();
        				setList();
        				updateAllButton();
        				updateTitle();
            		}
            		else
            		{
            			Intent intent = new Intent(GameListActivity2.this, SearchActivity2.class);
                        startActivityForResult(intent, SEARCH_DIALOG);
            		}
                }   
            },100);
        }

        // With the "game_id" extra, a running download is awaited by handler polling before the id
        // is looked up; otherwise it looks for the id at once, retrying once after 700 ms. The
        // search covers gameList indexes below
        // viewDataCount, and the found index is passed to openGame as a row position; both line up
        // only while viewIndexes[i] == i. A non-numeric id ends in the catch and is toasted.
        String call_str = intent.getStringExtra("game_id");
		androidx.activity.b_2.u("#call_game_id=",call_str,"Kakinoki");
        boolean success = false;
        // When a download is already running, hands off to the non-blocking openGameWhenLoaded and
        // nulls call_str so the sleeping path below is skipped.
        if (call_str != null && communicating)
        {
        	try
        	{
        		openGameWhenLoaded(Integer.parseInt(call_str));
        	}
        	catch(Exception e)
        	{
        		androidx.activity.b_2.s(e, "*** call_game_id ", "Kakinoki");
        		Toast.makeText(activityContext, ""+e, Toast.LENGTH_LONG).show();
        	}
        	call_str = null;
        }
        if (call_str != null)
        {
        	try
			{
			int game_id = Integer.parseInt(call_str);
			Log.d("Kakinoki","## game_id="+game_id+" Sleep");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Log.d("Kakinoki", "*** 連携(1) " + e);
				e.printStackTrace();
			}
			// 通信が終わるのを待つ（200ms × 50回まで）
            boolean flg = true;
            for (int n=0 ; n < 50 && flg ; n++)
            {   if (communicating)
            {
                Log.d("Kakinoki","## Waiting...");
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Log.d("Kakinoki", "*** 連携(2) " + e);
                    e.printStackTrace();
                }
            }
            else
                flg = false;
            }
        	int n = 0;
        	for (int i=0 ; i<viewDataCount ; i++)
        	{
        		GameInfo game = gameList.getGame(i);
        		if (game.gameId == game_id)
        		{
        			n = i;
        			success = true;
        			break;
				}
			}
			if (!success)
			{
				try
				{
					Thread.sleep(700);
				} catch (InterruptedException e)
				{
					Log.d("Kakinoki", "*** 連携(3) " + e);
					e.printStackTrace();
				}
				for (int i=0 ; i<viewDataCount ; i++)
				{
					GameInfo game = gameList.getGame(i);
					if (game.gameId == game_id)
					{
						n = i;
						success = true;
						break;
					}
				}
			}
			if (success)
			{
				openGame(n, game_id);
			}
			else
			{
				Log.d("Kakinoki","*** no game game_id="+game_id);
				Toast toast = Toast.makeText(activityContext, getString(R.string.msg_scheme_no_game), Toast.LENGTH_LONG);
				toast.show();
				// The early return also skips the insets listener and the work scheduling further
				// down onCreate.
				return;
			}
    	}
        catch(Exception e)
        {
        	androidx.activity.b_2.s(e, "*** call_game_id ", "Kakinoki");
        	Toast toast = Toast.makeText(activityContext, ""+e, Toast.LENGTH_LONG);
        	toast.show();
        }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = getWindow().getDecorView();
            // On API 35 (VANILLA_ICE_CREAM) and above, window insets on the decor view go to
            // InsetsMarginListener, built with 13.
            InsetsMarginListener marginListener = new InsetsMarginListener(this, 13);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, marginListener);
        }

		Log.w("Kakinoki", "### startWork ===");
		// Enqueues an hourly periodic SampleWorker with no network requirement, tagged so that
		// onDestroy can cancel it. enqueue is called on every onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.NOT_REQUIRED)
					.build();
			// 60分ごとの定期実行
			PeriodicWorkRequest mWorkRequest = new PeriodicWorkRequest.Builder(SampleWorker.class, 60, TimeUnit.MINUTES)
					.setConstraints(constraints)
					.addTag(SampleWorker.WORK_TAG)
					.build();
			WorkManager workManager = WorkManager.getInstance(this);
			workManager.enqueue(mWorkRequest);
			Log.w("Kakinoki", "Worker scheduled");
		}

		Log.d("Kakinoki","--- GameListActivity2 onCreate End ----");
    }
    /**
     * Menu item ids from game_list_menu, compared in onOptionsItemSelected.
     */
    final static int MENU_UPDATE = R.id.menu_update;
    final static int MENU_FULL_UPDATE = R.id.menu_full_update;
    final static int MENU_HELP = R.id.menu_help;
    final static int MENU_PREFERENCE = R.id.menu_pref;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu); 
        MenuInflater inflater = getMenuInflater(); 
        inflater.inflate(R.menu.game_list_menu, menu); 

        return super.onCreateOptionsMenu(menu); 
    }

    /**
     * Saves the scroll state for onRestart. getChildAt(0) is null on an empty list, and the catch
     * absorbs the resulting exception.
     */
    @Override
    public final void onPause()
    {
    	super.onPause();
    	Log.d("Kakinoki", "GameListActivity2 onPause ---");
        try
        {	if (gameListView != null)
        	{	savedFirstVisible = gameListView.getFirstVisiblePosition();
        		savedTop = gameListView.getChildAt(0).getTop();
        	}
        }
        catch (Exception e)
        {
        	androidx.activity.b_2.s(e, "listView", "Kakinoki");
        }
	}

    /**
     * Rebuilds the rows, so read marks and subscription state changed while away show up, then
     * restores the saved scroll position.
     */
    @Override
    public final void onRestart()
    {
    	super.onRestart();
    	Log.d("Kakinoki", "GameListActivity2 onRestart---");
		AppPrefs.hasOrderedSubscription(this);
        try
        {	setList();
        	gameListView.setSelectionFromTop(savedFirstVisible, savedTop);
        }
        catch (Exception e)
        {
        	androidx.activity.b_2.s(e, "listView", "Kakinoki");
        }
    }
    /**
     * Reloads watched-trial data and bookmarks, which may have changed in another screen, and
     * stores start_page = game in the default preferences.
     */
    @Override
    public final void onResume()
    {
    	super.onResume();
    	Log.d("Kakinoki", "GameListActivity2 onResume ---");
        FreeTrial.loadWatched(this);
    	if (userName != null)
        	bookmarks.loadMyBookmark(this);
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    	sharedPref.getBoolean(getString(R.string.pref_shogi_mark_checkbox), false);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("start_page", "game");
		editor.apply();
		Log.d("Kakinoki", "GameListActivity2 onResume End ---");
    }
    @Override
    public final void onStart()
    {
    	super.onStart();
    	Log.d("Kakinoki", "GameListActivity2 onStart ---");
    }
    /**
     * Home finishes the activity, Update tries an incremental download, and Full Update forces a
     * full one. Every path, including unknown ids, returns true.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) 
    {
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			finish();
			return true;
		} else if (id == MENU_UPDATE) {
            AppPrefs.logFirebaseSelectContent(this, "棋譜一覧更新menu");
			updateGameList(true);
			return true;
		} else if (id == MENU_FULL_UPDATE) {
            AppPrefs.logFirebaseSelectContent(this, "棋譜一覧：完全更新menu");
			updateGameList(false);
			return true;
		} else if (id == MENU_PREFERENCE) {
            AppPrefs.logFirebaseSelectContent(this, "棋譜一覧設定menu");
			Intent intent = new Intent(this, PreferenceActivity2.class);
			startActivity(intent);
			return true;
		} else if (id == MENU_HELP) {
            AppPrefs.logFirebaseSelectContent(this, "棋譜一覧ヘルプmenu");
			Intent intent = new Intent(this, HelpView.class);
			startActivity(intent);
			return true; 
		}
		return true;
    }
}
