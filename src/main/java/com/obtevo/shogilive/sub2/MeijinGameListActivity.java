/*
 * Shows the locally stored list of game records for one tournament series, filters it by search
 * criteria or by a position-search result, and opens a chosen game in a viewer activity. gameList
 * holds every loaded game, while viewIndexes[0..viewDataCount) holds the indexes of the games
 * currently shown. searchGames, searchPosition and resetViewData rewrite that window, then
 * setList2 rebuilds the ListView adapter from it and updateTitle redraws the counts in the title.
 * Search criteria come back from a search activity in onActivityResult and are kept in
 * searchParams, whose generic fields are reused: url and description hold the two player names,
 * title the event, imageUrl the opening, level a year and selected whether sides are fixed. The
 * statistics buttons build monospace text tables over the shown games in dialogs. onCreate loads
 * the list, may start a download, and can open the search screen or a given game named in the
 * intent.
 */
package com.obtevo.shogilive.sub2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// 名人戦棋譜一覧

public class MeijinGameListActivity extends AppCompatActivity implements View.OnClickListener, ActionCallback {
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so the three
	 * values must stay distinct.
	 */
	public static final int R_search = 0;
	private static final int R_login = 1;
	private static final int R_kansen = 2;
	public ListView listView;
	/**
	 * Same object as this, set in onCreate; it serves as the Context inside the anonymous listener
	 * and runnables.
	 */
	public MeijinGameListActivity thisActivity;
	/**
	 * Default locale language captured once in onCreate; "ja" selects Japanese text in titles and
	 * dialogs, and any other value selects English.
	 */
	public String language;
	/**
	 * Read from preferences in onCreate; when non-null the bookmark list is loaded (again in
	 * onResume) and bookmarked games get a check mark in list_label.
	 */
	public String user_name;
	/**
	 * Controls the ⛔ prefix in updateTitle; set from the call_login extra, forced true in
	 * position-search mode, set on a successful login result and cleared when the viewer returns
	 * need_login.
	 */
	public boolean loggedIn;
	public BookMarkList favoritList;
	
	public LinearLayout rootLayout;
	/**
	 * First visible row and its pixel offset, saved in onPause and reapplied in onRestart after
	 * the adapter is rebuilt.
	 */
	public int savedScrollPosition, savedScrollTop;
	
	public Button searchButton, allButton, analyzeButton, senkeiButton, nextButton;
	/**
	 * Refreshed in onResume from the hide preference; when true, setList2 swaps △ for ☖ in the
	 * opening text.
	 */
	public boolean show_shogi_mark = true;
    /**
     * Built with the same 15000 that sizes viewIndexes.
     */
    public final GameRecordList gameList = new GameRecordList(15000);
    
    /**
     * Games listed here get a computer mark in list_label when the AI preference is above 0;
     * loaded in onCreate.
     */
    public final AiGameList aiGameList = new AiGameList();
    /**
     * Kept across searches; the analyze and opening buttons read it and may rewrite its player
     * fields, so a later search or dialog sees those rewritten values.
     */
    public final ListItemData searchParams = new ListItemData();
    /**
     * Created only in onCreate when the search_position extra is set.
     */
    public SearchResultStore positionSearchResult;

	/**
	 * Short indexes into gameList; entries 0..viewDataCount-1 are the games shown, in display
	 * order. Entries past viewDataCount may hold indexes left by an earlier filter and are never
	 * read.
	 */
	public final short[] viewIndexes = new short[15000];
	public int viewDataCount;
	public boolean searchPositionMode;

    public ProgressDialog progressDialog;

    /**
     * While true, an empty list shows the communicating message instead of not found, and the
     * game_id runnable in onCreate keeps waiting.
     */
    public boolean communicating;
    /**
     * Static, so the 5-second launch throttle in openGame applies across instances of this
     * activity.
     */
    public static long last_click_time;

	// 全角スペースで指定の文字数までそろえる
	public static String padToWidth(int width, String str){
		str = str.replaceAll("り△","り");
		StringBuilder sb = new StringBuilder(str);
		int byte_width = str.length();
		int len = width - byte_width;
		for(int i=0; i<len; i++)
			sb.append("　");
		return sb.toString();
	}
	
	/**
	 * Called through ActionCallback once subscription data is available: reads the stored expiry,
	 * does nothing when none is stored, toasts the expiry while it lies in the future and shows a
	 * dialog once it has passed. isFinishing checks keep UI off a closing activity; any exception
	 * is only logged.
	 */
	@Override
	public final void onComplete() {
		Log.d("ShogiLog", "###   onGetSubscriptionComplete ");
		try {
			String expire_time = AppPrefs.getSubscriptionExpireText(this);
			long expire_long = AppPrefs.getSubscriptionExpireLong(this);
			// A zero expiry or missing text means no subscription data, so nothing is shown.
			if(expire_long==0||expire_time==null) return;
			String lang = Locale.getDefault().getLanguage();
            Date expire_date = new Date(expire_long);
            Date now = new Date();
			if(now.before(expire_date)){
				Log.d("ShogiLog", "有効");
				if(isFinishing()) return;
               	String expire = null;
            	if(lang.equals("ja")){
            		expire = "有効日時："+ expire_time;
    			}
            	else{
        			expire = "Expire: "+ expire_time;
            	}
               	Toast.makeText(this, expire, Toast.LENGTH_LONG).show();
			}
			else{
				Log.d("ShogiLog", "*** 期限切れ");
				if(isFinishing()) return;
            	if(lang.equals("ja")){
            		String info_expire = "期限切れ";
            		AppPrefs.showMessageDialog(this, info_expire, expire_time + " に期限切れ");
    			}
            	else{
            		AppPrefs.showMessageDialog(this, "Expire", "Expired on " + expire_time);
            	}
			}
		} catch (Exception e) {
			Log.e("ShogiLog", "*** onGetSubscriptionComplete " + e);
		}
		
	}
    
    /**
     * Rebuilds viewIndexes from searchParams by scanning every game in gameList and keeping, in
     * list order, those that pass every active filter: period, event, opening, player 1, player 2,
     * start date and end date. Unset filters are skipped. Callers must then run setList2 and
     * updateTitle, as onActivityResult does, for the result to appear.
     */
    public final void searchGames(){
	    long start_time, end_time;
		Log.d("ShogiLog", "===  Search ===");
		ListItemData sp = searchParams;
		Log.d("ShogiLog", "Search player1='" + sp.url + "'");
		Log.d("ShogiLog", "Search player2='" + sp.description + "'");
		start_time = System.currentTimeMillis();
		String not_set = getString(R.string.search_not_set);
		// Player fields carrying the search screen's not-set label are cleared here, so the player
		// filters below treat them as absent; this also changes searchParams for later calls.
		if(sp.url!=null&&sp.url.equals(not_set)) sp.url = null;
		if(sp.description!=null&&sp.description.equals(not_set)) sp.description = null;

		if(sp.imageUrl==null)
			Log.d("ShogiLog", "Search senkei= *null*");
		else
			Log.d("ShogiLog", "Search senkei='" + sp.imageUrl);

		// The event filter is active only for a name other than 指定なし; otherwise title is nulled so
		// the loop skips it.
		if(sp.title!=null&&!sp.title.equals("指定なし")){
			Log.d("ShogiLog", "Search kisen='" + sp.title);
		}
		else{
			sp.title = null;
			Log.d("ShogiLog", "Search kisen= *null*");
		}

		String level = "";
		if(sp.level!=0) {
			// sp.level holds a year, not a period number: the year minus 1941 gives the period, so
			// 2024 becomes "第83期". Games are then matched by substring on kisen.
			level = "第" + (sp.level - 1941) + "期";
		}
		Log.d("ShogiLog", "Search kiStr='" + level);
		
		// Converts the integer bounds to Date objects; a failed parse is logged and that bound
		// stays null.
		DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        Date start_date = null,end_date = null;

		// startDate and endDate hold yyyyMMdd dates as integers, such as 20160211, not
		// milliseconds. They are turned into a string and parsed with the yyyyMMdd pattern above.
		if(sp.startDate>0){
			Log.d("ShogiLog", "Search start='" + sp.startDate);
			try{
	        	String date_str = ""+ sp.startDate;
	            start_date = df.parse(date_str); // date型に
			}
			catch(Exception e){
				Log.d("ShogiLog", "*** Exception " + e);
	    		e.printStackTrace();
			}
		}
		if(sp.endDate>0){
			Log.d("ShogiLog", "Search end='" + sp.endDate);
			try{
	        	String date_str = ""+ sp.endDate;
	            end_date = df.parse(date_str); // date型に
			}
			catch(Exception e){
				Log.e("ShogiLog", "*** Exception " + e);
			}
		}
		// データフィルタリング
		int n = 0;
		for (int i = 0; i < gameList.count; i++) {
			GameFile gi = gameList.getGame(i);
			
			// Period filter: kisen must contain the 第N期 text built above, as a substring.
			if(sp.level!=0&&!gi.kisen.contains(level)) continue;
			if(sp.title!=null){
				// An empty statement: when kisen already contains the title, the game skips the
				// special cases and goes straight to the exclusion check below. Otherwise one of
				// the special cases must match, or the game is dropped by the final else.
				if(gi.kisen.indexOf(sp.title)>=0) ; else
				if(sp.title.contains("日本シリーズ")){
					if(!gi.kisen.contains("日本シリーズ")) continue;
				}
				else if(sp.title.equals("YAMADAチャレンジ杯")){
						if(!gi.kisen.contains("ＹＡＭＡＤＡ")) continue;
						if(gi.kisen.contains("女")) continue;
				}
				else if(sp.title.equals("YAMADA女流チャレンジ杯")){
					if(!gi.kisen.contains("ＹＡＭＡＤＡ女流")) continue;
				}
				else if(sp.title.contains("女流順位戦")){
					// A search for the women's ranking league also accepts kisen containing 白玲戦.
					if(!(gi.kisen.contains("女流順位戦")||gi.kisen.contains("白玲戦"))) continue;
				}
				else if(sp.title.contains("清麗戦")){
					if(!gi.kisen.contains("清麗戦")) continue;
				}
				else if(sp.title.contains("女流王座戦")){
					if(!gi.kisen.contains("女流王座戦")) continue;
				}
				else if(sp.title.contains("棋聖戦")){
					if(!gi.kisen.contains("棋聖戦")) continue;
				}
				else if(sp.title.contains("朝日杯")){
					if(!gi.kisen.contains("朝日杯")) continue;
				}
				else if(sp.title.contains("女流名人戦")){
					if(!gi.kisen.contains("女流名人戦")) continue;
				}
				else if(sp.title.contains("女流王位戦")){
					if(!gi.kisen.contains("女流王位戦")) continue;
				}
				else if(sp.title.contains("女流王将戦")){
					if(!gi.kisen.contains("女流王将戦")) continue;
				}
				else if(sp.title.contains("倉敷藤花")){
					if(!gi.kisen.contains("倉敷藤花")) continue;
				}
				else if(sp.title.contains("王将戦")){
					// This branch must stay after the women's-event branches: "王将戦" is also a
					// substring of "女流王将戦", so games whose kisen contains "女" are dropped here.
					// The 王位戦 branch below relies on the same ordering.
					if(gi.kisen.contains("女")) continue; // 「女流王将戦」の場合
					if(!gi.kisen.contains("王将戦")) continue;
				}
				else if(sp.title.contains("王位戦")){
					if(gi.kisen.contains("女")) continue; // 「女流王位戦」の場合
					if(!gi.kisen.contains("王位戦")) continue;
				}
				else if(sp.title.contains("棋王戦")){
					if(!gi.kisen.contains("棋王戦")) continue;
				}
				else continue;

				// For these open events, women's and amateur games that also contain the event
				// name are dropped. Example: searching 王座戦 passes the substring test for a 女流王座戦
				// game, which is then removed here because kisen contains 女流.
				if(sp.title.equals("王座戦")||sp.title.equals("王位戦")||sp.title.equals("王将戦")||
						sp.title.equals("名人戦")||sp.title.equals("YAMADAチャレンジ杯")){
					if(gi.kisen.contains("女流")||gi.kisen.contains("朝日アマ")) continue;
				}
			}
			
			// Opening filter; the literal text "null" counts as unset, like null and 指定なし. Games
			// with an empty opening never match a set filter.
			if(sp.imageUrl!=null&&!sp.imageUrl.equals("指定なし")&&!sp.imageUrl.equals("null")){
				if(gi.senkei.isEmpty()) continue;
				// The 全般 choices match a whole family by substring; any other choice must equal
				// the game's opening exactly, with two spelling variants accepted as equal.
				if(sp.imageUrl.equals("横歩取り全般")){
					if(gi.senkei.indexOf("横歩取り")<0) continue; 
				}
				else if(sp.imageUrl.equals("角換わり全般")){
					if(gi.senkei.indexOf("角換わり")<0) continue; 
				}
				else if(sp.imageUrl.equals("振り飛車全般")){
					// Any opening containing "飛車" matches here, except ones containing "居飛車", so
					// this group is wider than the 中飛車 group.
					if(gi.senkei.indexOf("飛車")<0||gi.senkei.indexOf("居飛車")>=0) continue; 
				}
				else if(sp.imageUrl.equals("中飛車全般")){
					if(gi.senkei.indexOf("中飛車")<0) continue; 
				}
				else{
					// Example: choosing 向かい飛車 also keeps games recorded as 向飛車.
					if(!(sp.imageUrl.equals("向かい飛車")&&gi.senkei.equals("向飛車"))&&
							!(sp.imageUrl.equals("角換わり腰掛け銀")&&gi.senkei.equals("角換わり腰掛銀"))&&
							!sp.imageUrl.equals(gi.senkei)) continue; 
				}
			}

			
			// Player 1 filter. With selected set (sides fixed) the name must be in the first seat,
			// and games whose opening field says sides are not yet decided pass regardless of
			// name; otherwise either seat matches.
			if(sp.url!=null&&!sp.url.isEmpty()){
				String p1_name = gi.family1 + gi.name1;
				if(sp.selected){
					// Each listed name pair is treated as one player in both directions by exact
					// match on the full name; any other name matches by substring, so a family
					// name alone finds every game of players with that family name.
					if(gi.senkei.equals("先後未定")||gi.senkei.equals("振り駒前")||
							(sp.url.equals("谷口由紀")&&p1_name.equals("室谷由紀"))||
							(sp.url.equals("室谷由紀")&&p1_name.equals("谷口由紀"))||
							(sp.url.equals("里見咲紀")&&p1_name.equals("川又咲紀"))||
							(sp.url.equals("川又咲紀")&&p1_name.equals("里見咲紀"))||
							p1_name.contains(sp.url));
					else continue;
				}
				else{
					String p2_name = gi.family2 + gi.name2;
					if(
							(sp.url.equals("谷口由紀")&&p1_name.equals("室谷由紀"))||
							(sp.url.equals("室谷由紀")&&p1_name.equals("谷口由紀"))||
							(sp.url.equals("里見咲紀")&&p1_name.equals("川又咲紀"))||
							(sp.url.equals("川又咲紀")&&p1_name.equals("里見咲紀"))||
							
							(sp.url.equals("谷口由紀")&&p2_name.equals("室谷由紀"))||
							(sp.url.equals("室谷由紀")&&p2_name.equals("谷口由紀"))||
							(sp.url.equals("里見咲紀")&&p2_name.equals("川又咲紀"))||
							(sp.url.equals("川又咲紀")&&p2_name.equals("里見咲紀"))||
							
							p1_name.contains(sp.url)||p2_name.contains(sp.url));
					else continue;
				}
			}
			// Player 2 filter mirrors player 1, checking the second seat when sides are fixed and
			// either seat otherwise. With both names set a game must pass both filters.
			if(sp.description!=null&&!sp.description.isEmpty()){
				String p2_name = gi.family2 + gi.name2;
				if(sp.selected){
					if(gi.senkei.equals("先後未定")||gi.senkei.equals("振り駒前")||
							(sp.description.equals("谷口由紀")&&p2_name.equals("室谷由紀"))||
							(sp.description.equals("室谷由紀")&&p2_name.equals("谷口由紀"))||
							(sp.description.equals("里見咲紀")&&p2_name.equals("川又咲紀"))||
							(sp.description.equals("川又咲紀")&&p2_name.equals("里見咲紀"))||
							p2_name.contains(sp.description));
					else continue;
				}
				else{
					String p1_name = gi.family1 + gi.name1;
					if(
						(sp.description.equals("谷口由紀")&&(p1_name.equals("室谷由紀")||p2_name.equals("室谷由紀")))||
						(sp.description.equals("室谷由紀")&&(p1_name.equals("谷口由紀")||p2_name.equals("谷口由紀")))||
						(sp.description.equals("里見咲紀")&&(p1_name.equals("川又咲紀")||p2_name.equals("川又咲紀")))||
						(sp.description.equals("川又咲紀")&&(p1_name.equals("里見咲紀")||p2_name.equals("里見咲紀")))||
							
							p1_name.contains(sp.description)||p2_name.contains(sp.description));
					else continue;
				}
			}
			if(sp.startDate>0){
				Log.d("ShogiLog", "dateStr=" + gi.startDate);
				
				Date check_date = get_date(gi.startDate);
				// Game dates are compared at day precision through get_date. before() and after()
				// are strict, so games on the start or end day itself are kept, as are games
				// without a date.
				if(check_date != null && check_date.before(start_date)) continue;
			}
			// The end bound is compared against the game's start date too, so a game is judged by
			// the day it began; an exception while comparing is logged and the game is kept.
			if(sp.endDate>0){
				try{
					Date check_date = get_date(gi.startDate);
					if(check_date == null){
						Log.e("ShogiLog", "*** start_date=" + gi.startDate);
					}
					if(check_date.after(end_date)) continue;
				}
				catch(Exception e){
					Log.e("ShogiLog", "*** searchPara.end Exception " + e);
				}
			}

			// Stored as short; indexes up to 32767 survive the cast.
			viewIndexes[n] = (short)i;
			n++;
		}
		viewDataCount = n;
		end_time = System.currentTimeMillis();
		Log.d("ShogiLog", "Search view_data_n=" + viewDataCount + " "+ (end_time-start_time) + "ms");
    }

    //局面検索
	public final void searchPosition(){
	    int n;
		int meijin_id;
	
	    int max = positionSearchResult.results.size();
		Log.d("ShogiLog", "# SearchPosition gameList棋譜=" + gameList.count + " 検索結果=" + max);
		n = 0;
		for (int i = 0; i < max; i++) {
			meijin_id = positionSearchResult.results.get(i).index;
			int i0;
			for (i0 = 0; i0 < gameList.count; i0++){
				GameFile gi = gameList.getGame(i0);
				// The first game with this id is taken and the scan stops, so each result adds at
				// most one index.
				if(gi.id==meijin_id){
					viewIndexes[n++] = (short)i0;
					break;
				}
			}
			// i0 equal to count means the inner loop ended without a match.
			if(i0 == gameList.count)
				Log.d("ShogiLog", "*** error meijin_id がなかった " + meijin_id);
		}
		viewDataCount = n;
		Log.d("ShogiLog", "SearchPosition view_data_n=" + viewDataCount);
		setList2();
		updateAllButton();
		updateTitle();
	}

	/**
	 * Shows every game in load order with an identity mapping, 0 to count-1; callers must redraw
	 * the list and title afterwards.
	 */
	public final void resetViewData(){
		viewDataCount = gameList.count; // 全データ表示
		for (int i = 0; i < viewDataCount; i++)
			viewIndexes[i] = (short) i; //初期化
		Log.d("ShogiLog", "gameListToViewData "+ viewDataCount);
	}
	
	/**
	 * Parses the first 10 chars of a game's date text as yyyy/MM/dd, so any time after the date is
	 * ignored. Returns null for an empty string or a parse failure, and the date filters keep such
	 * games.
	 */
	public static Date get_date(String s){
		if(s.isEmpty()){
			Log.e("ShogiLog", "*** get_date str='"+ s +"'");
    		return null;
		}
		if(s.length()>10){
			s = s.substring(0,10); // 2016/02/11
		}
		// SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next month
		// instead of failing.
		DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
		try {
			return formatter.parse(s);
		} catch (Exception e) {
			Log.e("ShogiLog", "*** get_date parse " + e);
		}
		return null;
	}
	
	/**
	 * Returns the yyyy/MM/dd prefix, or an empty string when the date is missing or shorter than
	 * 10 chars, so labels still build from short data.
	 */
	public static String get_date_label(GameFile info){
		if(info.startDate==null){
			Log.e("ShogiLog","*** date == null");
    		return "";
		}
		else if(info.startDate.length() < 10){
    		Log.d("ShogiLog", "*** getDate date=" + info.startDate+ " date.length=" + info.startDate.length());
    		return "";
		}
		else{
			// Includes a trailing space so the label can be concatenated directly in front of
			// kisen.
			return info.startDate.substring(0,10) + " ";
		}
	}

	/**
	 * Builds the row label: date prefix plus event name, with ✔ in front for bookmarked games
	 * (only when a user name is stored), then 💻 in front of that for games in aiGameList when
	 * ai_flag is set, and 🔰 replacing the beginner marker. Example: a bookmarked AI game yields 💻
	 * ✔ followed by date and event.
	 */
	public final String list_label(GameFile info, boolean ai_flag){
    	String str = get_date_label(info) + info.kisen;
    	
        if(user_name!=null){
        	int q_game_id = info.id;
        	// Bookmarks are looked up by id; the AI list below is looked up by gameId.
        	if(favoritList.contains(q_game_id)){
        		str = "✔ " + get_date_label(info) + info.kisen;
        	}
        }
   		if(ai_flag){
   			if(aiGameList.contains(info.gameId))
   				str = "💻 " + str;
   		}
		// The full-width parentheses are not regex metacharacters, so replaceAll matches them
		// literally.
		str = str.replaceAll("（初心者）", "🔰");
   		return str;
	}
	
	/**
	 * Disabled exactly when every game is shown, so a search that happens to match all games also
	 * leaves it disabled.
	 */
	public final void updateAllButton(){
		if(viewDataCount == gameList.count)
			allButton.setEnabled(false);
		else
			allButton.setEnabled(true);
	}
	
   /**
    * Opens the viewer for one game with request code R_kansen. A tap within 5 s of the last
    * accepted launch is ignored and does not move the timestamp. In position-search mode it also
    * passes psearch_tesuu, the move count stored in the result whose index equals this game's
    * gameId, or -1 when none matches.
    */
   public final void openGame(int i, GameFile info){
		int game_id = info.gameId;

	    // Example: after a launch at time t, taps at t+3000 and t+4999 ms are dropped and one at
	    // t+5001 opens the game.
	    long current_time = new Date().getTime();
	    if(current_time - last_click_time > 5000){
	    	last_click_time = current_time;
	    }
	    else{
	    	Log.d("ShogiLog", "* 前回から5秒以下 ");
	    	return;  // ５秒に一回よりも多い場合はリターン
	    }
		Intent intent = new Intent(MeijinGameListActivity.this, KansenActivity.class);
		try{
			intent.putExtra("kif_key", info.path);
			intent.putExtra("game_id", "" + game_id);
			intent.putExtra("today_flg", "0");
			intent.putExtra("call_game_list", 1);
			intent.putExtra("meijin", 1);
			if(searchPositionMode){
				int max = positionSearchResult.results.size();
				short t = -1;
				for (int i2 = 0; i2 < max; i2++) {
					Record record = positionSearchResult.results.get(i2);
					if(record.index==game_id){
						t = record.level;
						break;
					}
				}
				intent.putExtra("psearch_tesuu", "" + t);
			}
		}
		catch(Exception e){
			Log.e("ShogiLog", "putExtra " + e);
		}
		this.startActivityForResult(intent, R_kansen);
    }
    
	/**
	 * Handles three request codes in turn: a search result rebuilds searchParams and reruns
	 * searchGames, a login result marks the user logged in, and a viewer result of need_login
	 * marks them logged out and shows a message. Each block checks RESULT_OK and non-null extras
	 * before reading.
	 */
	@Override
	public final void onActivityResult(int reqCode, int resultCode, Intent i) {
		super.onActivityResult(reqCode, resultCode, i);

		Log.d("ShogiLog", "MeijinGameListActivity onActivityResult ---");
		String info;
		// R_search is the request code used by the search button in onClick.
		if(reqCode == R_search){ // 検索
		if(resultCode == RESULT_OK){
          Bundle extras = i.getExtras(); 
          if(extras != null) {
				String title;
				// getInt yields 0 when no year was sent, which turns the period filter off in
				// searchGames.
				int yearInt = extras.getInt("year");
				searchParams.level = yearInt;
				Log.d("ShogiLog", "onActivityResult  year=" + yearInt);
				// This title is only passed to AppPrefs.logFirebaseSelectContent at the end; the
				// screen title comes from updateTitle.
				if(yearInt != 0) {
					info = "第" + (searchParams.level - 1941) + "期";
					title = "名人戦検索  " + info;
				}
				else{
					title = "名人戦検索 ";
				}
				
				String kisenStr = extras.getString("Kisen");
				if(kisenStr != null  && !kisenStr.equals("指定なし")) {
					Log.d("ShogiLog", "onActivityResult  kisen=" + kisenStr);
					title += " " + kisenStr;
				}
				else{
					Log.d("ShogiLog", "onActivityResult  kisen=(null)");
					kisenStr = null;
				}
				searchParams.title = kisenStr;

				searchParams.url = extras.getString("Player1");
				searchParams.description = extras.getString("Player2");

				if(searchParams.url != null) {
					title = title + " " + searchParams.url;
				}
				if(searchParams.description != null) {
					title = title + " " + searchParams.description;
				}
				String startStr = extras.getString("Start");
				// Start and End must arrive as numeric yyyyMMdd text; parseInt throws on null or
				// other text, which ends this method before searchGames runs.
				searchParams.startDate = Integer.parseInt(startStr);
				Log.d("ShogiLog", "onActivityResult  start=" + startStr);
				
				searchParams.endDate = Integer.parseInt(extras.getString("End"));

				String senkei = extras.getString("Senkei");
				if(senkei == null) {
					Log.d("ShogiLog", "onActivityResult  senkei=(null)");
				}
				else{
					Log.d("ShogiLog", "onActivityResult  senkei=" + senkei);
					title += " " + senkei;
				}
				searchParams.imageUrl = senkei;
				
				// sengo true means sides are fixed, so the player filters check each seat
				// separately.
				boolean sengo = i.getBooleanExtra("sengo", false);
				Log.d("ShogiLog", "onActivityResult  sengo=" + sengo);
				searchParams.selected = sengo;
				Log.d("ShogiLog", "#  sengo=" + searchParams.selected);
				
				// Order matters: searchGames fills viewIndexes before setList2 reads it and before
				// updateTitle shows the counts.
				searchGames(); // 棋譜検索
				setList2();
		    	updateAllButton();
				updateTitle();
				AppPrefs.logFirebaseSelectContent(this, title);
          }
		}
		}

        if(reqCode == R_login){
    		if(resultCode == RESULT_OK){
    			Log.d("ShogiLog", "### onActivityResult REQUEST_LOGIN RESULT_OK ---");
            	Bundle extras = i.getExtras();
            	if(extras != null){
            		String login = extras.getString("login");
            		Log.d("ShogiLog",  "loginStr=" + login);
            		// Only the exact text OK counts as a login; setList2 is rerun so the rows are
            		// rebuilt.
            		if(login.equals("OK")){
            			loggedIn = true;
            			updateTitle();
            			setList2();
	       			}
            	}
    		}
    	}

    	if(reqCode == R_kansen){
    	   	if(resultCode == RESULT_OK){
    			Log.d("ShogiLog", "### onActivityResult REQUEST_KANSEN RESULT_OK ---");
        		Bundle extras = i.getExtras();
        		if(extras != null) {
        			String return_str = extras.getString("ResultValue");
        			Log.d("ShogiLog",  "returnStr=" + return_str); // need_login
        			// need_login from the viewer clears loggedIn so the title gains the ⛔ prefix;
        			// the return in the Japanese branch ends the method, which is the last block
        			// anyway.
        			if(return_str.equals("need_login")){
                		loggedIn = false;
               			updateTitle();
           				if(language.equals("ja")){
        	           		AppPrefs.showMessageDialog(this, "", "ログインが必要です。");
        	           		return;
        	 			}
        	 			else{
        	        		AppPrefs.showMessageDialog(this, "", "You need to login");
        	 			}
        			}
            	}
    		}
    	}
	}

	/**
	 * Dispatches on the clicked view by identity, so one block runs per click. Search starts the
	 * search screen for a result, all clears filters, analyze and opening show statistics over the
	 * shown games, and next shows next-move statistics for a position search.
	 */
	@Override
	public final void onClick(View v) {
		if (v == searchButton) {
			AppPrefs.logFirebaseSelectContent(this, "名人戦-検索ボタン");
			Intent it = new Intent(this, SearchActivity2.class);
		    it.putExtra("meijin", "meijin");
			startActivityForResult(it, R_search);
        }

		// Leaving position-search mode hides the next button. Only the player fields are cleared,
		// so event, opening, period and dates stay in searchParams for the next search.
		if (v == allButton) {
			if(searchPositionMode){
			    searchPositionMode = false;
			    nextButton.setVisibility(View.GONE);
			}
			searchParams.url = null;
			searchParams.description = null;

			resetViewData();
	    	setList2();
	    	allButton.setEnabled(false);
			updateTitle();
		}
		
		// Counts results over the shown games: repetitions, impasses and fouls by result code,
		// first-mover and second-mover wins by winner, and wins and losses of the searched player,
		// taken as player 1 when set and otherwise player 2.
		if (v == analyzeButton) {
			AppPrefs.logFirebaseSelectContent(this, "名人戦-勝率ボタン");
			GameRecordList gl = gameList;
			short[] vi = viewIndexes;
			Log.d("ShogiLog", "# analyzeDialog\n");
			ListItemData sp = searchParams;
			Log.d("ShogiLog", "Search player1=" + sp.url);
			GameFile gi;
			int view_draw = 0,view_rep = 0,view_mate = 0,p_win = 0,p_lose = 0;
			int win = 0, lose = 0;

			String not_set = getString(R.string.search_not_set);
			if(sp.url!=null&&sp.url.equals(not_set)) sp.url = null;
			if(sp.url!=null){
				// Folds each listed name pair onto one spelling so the substring tests below treat
				// both as one player; this rewrites searchParams itself.
				if(sp.url.equals("谷口由紀")) sp.url = "室谷由紀";
				if(sp.url.equals("里見咲紀")) sp.url = "川又咲紀";
			}

			if(sp.description!=null&&sp.description.equals(not_set)) sp.description = null;
			if(sp.description!=null){
				if(sp.description.equals("谷口由紀")) sp.description = "室谷由紀";
				if(sp.description.equals("里見咲紀")) sp.description = "川又咲紀";
			}

			for (int i = 0; i < viewDataCount; i++) {
				gi = gl.getGame(vi[i]);
				if(gi==null) continue;

				// The else chain counts each game under at most one result code.
				if(gi.result == 2) view_rep++; else // 千日手
				if(gi.result == 3) view_draw++; else // 持将棋
				if(gi.result == 4||gi.result == 5) view_mate++; // 反則
				
				// winner 0 adds to neither side. A first-mover win counts as a win for the
				// searched player only if the first seat's name contains that player; otherwise it
				// counts as a loss for them, and likewise for second-mover wins and the second
				// seat.
				switch(gi.winner){
				case 0:
					break;
				case 1:
					win++;
					
					if(sp.url!=null){
						String p1_name = gi.family1 + gi.name1;
						if(p1_name.equals("谷口由紀")) p1_name = "室谷由紀";
						if(p1_name.equals("里見咲紀")) p1_name = "川又咲紀";
						if(!p1_name.contains(sp.url)){
							p_lose++; // 先手勝の場合は先手に対して検索
						}
						else{
							p_win++;
						}
					}
					else if(sp.description!=null){
						String p1_name = gi.family1 + gi.name1;
						if(p1_name.equals("谷口由紀")) p1_name = "室谷由紀";
						if(p1_name.equals("里見咲紀")) p1_name = "川又咲紀";
						if(!p1_name.contains(sp.description)){
							p_lose++; // 先手勝の場合は先手に対して検索
						}
						else{
							p_win++;
						}
					}
					break;
					
				case 2:
					lose++;
					
					if(sp.url!=null){
						String p2_name = gi.family2 + gi.name2;
						if(p2_name.equals("谷口由紀")) p2_name = "室谷由紀";
						if(p2_name.equals("里見咲紀")) p2_name = "川又咲紀";
						if(!p2_name.contains(sp.url)){
							p_lose++; // 後手勝の場合は後手に対して検索
						}
						else{
							p_win++;
						}
					}
					else if(sp.description!=null){
						String p2_name = gi.family2 + gi.name2;
						if(p2_name.equals("谷口由紀")) p2_name = "室谷由紀";
						if(p2_name.equals("里見咲紀")) p2_name = "川又咲紀";
						if(!p2_name.contains(sp.description)){
							p_lose++; // 後手勝の場合は後手に対して検索
						}
						else{
							p_win++;
						}
					}
					break;
				}
			}
			Log.d("ShogiLog", "# p_win=" + p_win);
			Log.d("ShogiLog", "# p_lose=" + p_lose);

			double p_rate1 = 0,p_rate2 = 0,p_rate_total=0;
			int total_win = win+lose; //引き分け・千日手・持将棋を除いた勝敗数
			// Rates are fractions of decided games only. Example: 30 first-mover and 20
			// second-mover wins give 0.6000 and 0.4000; with no decided games both stay 0.
			if(total_win>0){
				double raw = total_win;
				p_rate1 = win/raw;
				p_rate2 = lose/raw;
			}
			
			int pl_total = p_win+p_lose; //引き分け・千日手・持将棋を除いた勝敗数
			if(pl_total>0){
				// Example: 7 wins and 3 losses give 0.7000.
				p_rate_total = (double)p_win/pl_total;
			}

			LayoutInflater factory = LayoutInflater.from(this);    //LayoutInflaterのインスタンス生成
    	    final View dialogLayout = factory.inflate(R.layout.dialog_analize, null);
    	    TextView textView = (TextView) dialogLayout.findViewById(R.id.text_view);
    	    textView.setTypeface(Typeface.MONOSPACE);
			textView.setTextSize(20f);
			String str = "";
			if(language.equals("ja")){
				str = String.format(Locale.US, "先手勝ち：%4d局\n", win);
				str = str + String.format(Locale.US, "後手勝ち：%4d局\n", lose);
				str = str + String.format(Locale.US, "千日手　：%4d局\n", view_rep);
				str = str + String.format(Locale.US, "持将棋　：%4d局\n", view_draw);
				str = str + String.format(Locale.US, "反　則　：%4d局\n", view_mate);

				// Locale.US keeps the decimal point a period in every locale; %4.4f prints four
				// decimals.
				str = str + String.format(Locale.US, "先手勝率：%4.4f\n", p_rate1);
				str = str + String.format(Locale.US, "後手勝率：%4.4f\n", p_rate2);
				
       	    	// Only one player line is added: player 1 when set, otherwise player 2.
       	    	if(sp.url!=null)
           	    	str = str + String.format(Locale.US, sp.url + "の勝率：%4.4f  %d勝%d敗\n", p_rate_total, p_win, p_lose);
       	    	else if(sp.description!=null)
           	    	str = str + String.format(Locale.US, sp.description + "の勝率：%4.4f  %d勝%d敗\n", p_rate_total, p_win, p_lose);
			}
			else{
				str = "Black Win：" + win + " games\n";
				str = str + "White Win：" + lose + " games\n";
				
				str = str + "Repetition：" + view_rep + " games\n";
				str = str + "Draw：" + view_draw + " games\n";
				str = str + "Illegal：" + view_mate + " games\n";

				str = str + String.format(Locale.US, "Black Win Rate：%4.4f\n", p_rate1);
				str = str + String.format(Locale.US, "White Win Rate：%4.4f\n", p_rate2);
				
       	    	if(sp.url!=null)
           	    	str = str + String.format(Locale.US, sp.url + " Win Rate：%4.4f  %d win %d lose\n", p_rate_total, p_win, p_lose);
       	    	else if(sp.description!=null)
           	    	str = str + String.format(Locale.US, sp.description + " Win Rate：%4.4f  %d win %d lose\n", p_rate_total, p_win, p_lose);
			}
			
			textView.setText(str);
	    	new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.dialog_analize_title)
                .setView(dialogLayout)
                .setPositiveButton("OK", new DismissClickListener(12))
                .create()
                .show();
		}
	
		// Builds a histogram of openings over the shown games, leaving out undecided ones, and
		// shows count, share and first-mover win rate per opening, most frequent first after the
		// no-opening row.
		if (v == senkeiButton) {
			AppPrefs.logFirebaseSelectContent(this, "名人戦-戦型ボタン");
			Log.d("ShogiLog", "# senkeiDialog \n");
			GameFile gi;
			int hist_n = 1;
			// GameRecord fields are reused: flags holds the game count, count the first-mover
			// wins and code the second-mover wins. Slot 0 is reserved for games with no opening.
			GameRecord[] opening = new GameRecord[30];

			// Every slot is filled first so later lookups by index never meet a null.
			for (int i = 0; i < 30; i++) {
				opening[i] = new GameRecord();
			}
			if(language.equals("ja")){
				opening[0].name = "（戦型なし）";
			}
			else{
				opening[0].name = "（No data）";
			}

			ListItemData sp = searchParams;
			Log.d("ShogiLog", "Search player1=" + sp.url);
			String not_set = getString(R.string.search_not_set);
			if(sp.url!=null&&sp.url.equals(not_set)) sp.url = null;
			if(sp.description!=null&&sp.description.equals(not_set)) sp.description = null;
			
			for (int i = 0; i < viewDataCount; i++) {
				int view_i = viewIndexes[i];

				gi = gameList.getGame(view_i);
				if(gi==null) continue;

				// Games whose opening field marks the opening or sides as not yet settled are
				// skipped entirely, so they enter no row.
				if(gi.senkei.equals("振り駒前")||
						gi.senkei.equals("未定")||
						gi.senkei.equals("戦型未定")||
						gi.senkei.equals("先後決定"))	continue; 

				// Only logs games without a winner; they are still counted under their opening
				// below.
				if(gi.winner == 0){
					if(gi.result == 2){
						Log.d("ShogiLog", "千日手\n");
					}
					else if(gi.result == 3){
						Log.d("ShogiLog", "持将棋\n");
					}
					else{
						Log.d("ShogiLog", "# 勝敗未定 " + gi.startDate + " " + gi.family1);
					}
				}
			
				// Empty openings are tallied in slot 0 and never enter the named slots.
				if(gi.senkei==null||gi.senkei.isEmpty()){ // 戦型なし
					opening[0].flags++;
					if(gi.winner == 1) opening[0].count++; else // 先手勝ち
					if(gi.winner == 2) opening[0].code++; // 後手勝ち
					continue;
				}
				boolean found = false;
				// Linear search over slots 1 to hist_n-1; the first slot with the same name is
				// updated.
				for (int j = 1; j < hist_n; j++) {
					if(gi.senkei.equals(opening[j].name)){ // 戦型名が同じ
						opening[j].flags++;

						if(gi.winner == 1) // 先手勝ち
							opening[j].count++;
						else
						if(gi.winner == 2) // 後手勝ち
							opening[j].code++;
						found = true;
						break;
					}
				}
				// New openings take the next slot while hist_n is under 29, so at most 28 named
				// openings are listed; games with any further new opening appear in no row.
				if(!found && hist_n<30-1){ // 新しい戦型が発見
					opening[hist_n].name = gi.senkei;
					opening[hist_n].flags = 1;
					if(gi.winner == 1) opening[hist_n].count++; else // 先手勝ち
					if(gi.winner == 2) opening[hist_n].code++; // 後手勝ち
					hist_n++;
				}
			}

			// 棋譜数の多い順に並べ替え（0番目の「戦型なし」は除く）
			for (int i = 1; i < hist_n - 1; i++) {
				// Exchange sort, descending by game count, over slots 1 to hist_n-1 only, so the
				// no-opening row stays first.
				for(int j = i + 1; j < hist_n; j++){
					if(opening[i].flags < opening[j].flags){
						GameRecord tmp = opening[i];
						opening[i] = opening[j];
						opening[j] = tmp;
					}
				}
			}
			
			LayoutInflater factory = LayoutInflater.from(this);    //LayoutInflaterのインスタンス生成
    	    final View dialogLayout = factory.inflate(R.layout.dialog_analize, null);
    	    TextView textView = (TextView) dialogLayout.findViewById(R.id.text_view);
    	    textView.setTypeface(Typeface.MONOSPACE);
    	    
	        String output = "";
	        if(language.equals("ja")){
				output = "　　　戦型　　　  棋譜数 割合% 先手勝率\n";
			}
			else{
				output = "　Opening     Games Rate% Black-Win\n";
			}

	        for(int i=0; i<hist_n; i++){
				String pstr = padToWidth(8, opening[i].name);
				// Share divides by viewDataCount, which still counts the skipped undecided games,
				// so the rows can sum below 100. Example: 12 of 40 shown games print 30.00.
				float f = (float)(opening[i].flags*100)/viewDataCount;
				if(language.equals("ja")){
					output = output + String.format(Locale.US, "%2d %s %3d %5.2f", i, pstr, opening[i].flags, f);
				}
				else{
					output = output + String.format(Locale.US, "%2d %s %3d %5.2f", i, pstr, opening[i].flags, f);
				}
	        	if(opening[i].count+opening[i].code>0){
					// First-mover win rate among decided games in this row. Example: 5 first-mover
					// and 3 second-mover wins print 0.625.
					output = output + String.format(Locale.US, "  %4.3f\n", (float)opening[i].count/(opening[i].count+opening[i].code));
				}
	        	else{
					output = output + "\n";
				}
	        }
			
			textView.setText(output);
			Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    		int width = disp.getWidth();
    		int height = disp.getHeight();

    		Log.d("ShogiLog", "width=" + width + " height=" + height);
    		
	    	AlertDialog dialog = new AlertDialog.Builder(this)
    	    .setIcon(R.drawable.icon)
    	    .setTitle(R.string.dialog_senkei_title)
    	    .setView(dialogLayout)
    	    .setPositiveButton("OK", new DismissClickListener(13))
    	    .create();
    	    // The size is set after show(), once the dialog window exists: 98% of display width
    	    // and 90% of display height.
    	    dialog.show();
	        int dialogWidth = (int)(width * 0.98); // 横方向サイズを画面に対して98%に
	        int dialogHeight = (int)(height * 0.9);     // 縦方向サイズを画面に対して90%に
	        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
		}

		// For each shown game, finds its position-search result by id and tallies the move that
		// follows the searched position, keyed by move number plus move text; shows count, share
		// and first-mover win rate per move, sorted by count, with a total row.
		if (v == nextButton) {
			AppPrefs.logFirebaseSelectContent(this, "名人戦-次の手ボタン");
			Log.d("ShogiLog", "# nextDialog \n");
			GameFile gi;
			int hist_n = 0;
			GameRecord[] opening = new GameRecord[40];

			for (int i = 0; i < 40; i++) {
				opening[i] = new GameRecord();
			}

			int view_data_n2 = 0;
			int view_win = 0,view_lose = 0;
			
			for (int i = 0; i < viewDataCount; i++) {
				gi = gameList.getGame(viewIndexes[i]);
				if(gi==null) continue;
					int q_game_id = gi.id;
					int max = positionSearchResult.results.size();
					Record record;
					int i1;
					for (i1 = 0; i1 < max; i1++) {
						record = positionSearchResult.results.get(i1);
						if(record.index == q_game_id)
							break;
					}
					// Games without a result are skipped and not counted in view_data_n2, so
					// shares use only games that had a result.
					if(i1 == max){
						Log.d("ShogiLog", "* nextDialog game_idがない " + "\n");
						continue;
					}
					view_data_n2++;
					record = positionSearchResult.results.get(i1);
					int tesuu = record.level;
					// level is the move count at the searched position, so the next move is
					// numbered level+1; example: level 24 gives a key starting with 25 followed by
					// the label.
					String next = "" + (tesuu+1) + record.label; // 次の手

					if(gi.winner == 1) view_win++; else
					if(gi.winner == 2) view_lose++;
					
					boolean found = false;
					for (int j = 0; j < hist_n; j++) {
						if(next.equals(opening[j].name)){
							opening[j].flags++;
	
							if(gi.winner == 1) opening[j].count++; else // 先手勝ち
							if(gi.winner == 2) opening[j].code++; // 後手勝ち
							found = true;
							break;
						}
					}
					// At most 39 distinct moves get a row; games with a further new move still
					// count in the total row and its win rate but in no row.
					if(!found && hist_n<39){ // 新しい次の手が発見
						opening[hist_n].name = next;
						opening[hist_n].flags = 1;
						if(gi.winner == 1) opening[hist_n].count++; else // 先手勝ち
						if(gi.winner == 2) opening[hist_n].code++; // 後手勝ち
						hist_n++;
					}
			}
			Log.d("ShogiLog", "view_data_n=" + viewDataCount + " data_n=" + view_data_n2);
			
			// Exchange sort over all kept rows, most frequent first.
			for (int i = 0; i < hist_n - 1; i++) {
				for(int j = i + 1; j < hist_n; j++){
					if(opening[i].flags < opening[j].flags){
						GameRecord tmp = opening[i];
						opening[i] = opening[j];
						opening[j] = tmp;
					}
				}
			}
			
			LayoutInflater factory = LayoutInflater.from(this);    //LayoutInflaterのインスタンス生成
    	    final View dialogLayout = factory.inflate(R.layout.dialog_analize, null);
    	    TextView textView = (TextView) dialogLayout.findViewById(R.id.text_view);
			textView.setTypeface(Typeface.MONOSPACE);
	        String output = "";
	        if(language.equals("ja")){
				output = "　　　 次の手　　棋譜数　割合％　先手勝率\n";
			}
			else{
				output = "Next move　  Games  Rate%  Black-Win\n";
			}
			for(int i=0; i<hist_n; i++){
				if(opening[i].name==null){
					Log.e("ShogiLog",  "* i=" + i + "hist[i].name == null");
					continue;
				}
			
				String pstr = padToWidth(6, opening[i].name);
				// Share here divides by view_data_n2, so the rows that were kept sum to 100.
				// Example: 6 of 24 games print 25.00.
				float f = opening[i].flags*100;
				if(language.equals("ja")){
					output = output + String.format(Locale.US, "%2d　%s %4d　%5.2f",i+1, pstr, opening[i].flags, f/view_data_n2);
				}
				else{
					output = output + String.format(Locale.US, "%2d　%s %4d　%5.2f",i+1, pstr, opening[i].flags, f/view_data_n2);
				}
	        	if(opening[i].count+opening[i].code>0){
					output = output + String.format(Locale.US, "　%5.3f\n", (float)opening[i].count/(opening[i].count+opening[i].code));
				}
	        	else{
					output = output + "\n";
				}
			}
			output = output + "-----------------------------------\n";
			if(language.equals("ja")){
				// The total row prints 100.00 as its share; full-width spaces align it under the
				// columns, and its win rate is the first-mover rate over all counted games.
				output = output + String.format(Locale.US, "  \u3000計\u3000\u3000\u3000\u3000\u3000\u3000%4d %6.2f", view_data_n2, 100.0f);
			}
			else{
				output = output + String.format(Locale.US, "  \u3000Total \u3000\u3000\u3000\u3000%4d %6.2f", view_data_n2, 100.0f);
			}

			if(view_win+view_lose>0){
				output = output + String.format(Locale.US, "　%5.3f\n", (float)view_win/(view_win+view_lose));
			}
			else{
				output = output + "\n";
			}
			
			textView.setText(output);
			Log.d("ShogiLog", "text=" + output);
			Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    		int width = disp.getWidth();
    		int height = disp.getHeight();

    		Log.d("ShogiLog", "width=" + width + " height=" + height);
    		
	    	AlertDialog dialog = new AlertDialog.Builder(this)
    	    .setIcon(R.drawable.icon)
    	    .setTitle(R.string.dialog_next_title)
    	    .setView(dialogLayout)
    	    .setPositiveButton("OK", new DismissClickListener(11))
    	    .create();
    	    dialog.show();
	        int dialogWidth = (int)(width * 0.98); // 横方向サイズを画面に対して98%に
	        int dialogHeight = (int)(height * 0.9);     // 縦方向サイズを画面に対して90%に
	        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
		}
    }

	/**
	 * Sets up the screen in order: window feature before content, then views and listeners,
	 * bookmark and AI lists, the stored game list, login state and title. In position-search mode
	 * it loads saved results and filters to them; otherwise it shows the list and starts a
	 * background download when AppPrefs.isSameDayAfter6am rejects the list's update time. Last it
	 * schedules an optional search screen or a game to open, from intent extras.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Log.d("ShogiLog", "===== MeijinGameListActivity onCreate =====");
		long start_time = System.currentTimeMillis();
		long end_time;
		super.onCreate(savedInstanceState);

        //ProgressBarの表示をつけるため
   		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
        	actionBar.setDisplayHomeAsUpEnabled(true);
        }
        else{
        	Log.e("ShogiLog", "*** actionBar = null");
        }

		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout) inflater.inflate(R.layout.game_list_screen, null, false);
		this.setContentView(rootLayout);

		thisActivity = this;
		progressDialog = null;
		language = Locale.getDefault().getLanguage();
		communicating = false;
		user_name = AppPrefs.getStringPref(thisActivity, "user_name");
		// Overwritten below from the call_login extra, which defaults to 1.
		loggedIn = true;
		favoritList = new BookMarkList(true);
		if(user_name!=null){
			favoritList.loadMyBookmark(this);
		}
		
		try {
			aiGameList.load(this);
		} catch (Exception e1) {
			Log.e("ShogiLog", "*** ai_game_list.load " + e1);
		}
		
		listView = (ListView) findViewById(R.id.listview);
		searchButton = (Button)findViewById(R.id.button_search);
		searchButton.setOnClickListener(this);
		allButton = (Button)findViewById(R.id.button_all);
		allButton.setOnClickListener(this);
		analyzeButton = (Button)findViewById(R.id.button_analyze);
		analyzeButton.setOnClickListener(this);
		senkeiButton = (Button)findViewById(R.id.button_senkei);
		senkeiButton.setOnClickListener(this);
		nextButton = (Button)findViewById(R.id.button_next);
		nextButton.setOnClickListener(this);

        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
   		long gameListUpdate = 0;
   		Date update_date = new Date(0);
		try{
			// A failed load is only logged; resetViewData is then skipped, leaving viewDataCount
			// at 0 and the list showing the empty placeholder.
			gameList.persistRanks(this);
			gameList.load(this,"meijin_all_game_list.txt");
			gameListUpdate = gameList.lastUpdate;
			update_date = new Date(gameList.lastUpdate);
			Log.d("ShogiLog", "gameList.update=" + df.format(update_date) + " 棋譜数=" + gameList.count);
			resetViewData();
		}
		catch(Exception e){
			Log.e("ShogiLog", "gameList.load " + e);
		}

		// ログイン情報
		Intent it = getIntent();
		int call_login = it.getIntExtra("call_login", 1);
		// A missing extra counts as logged in.
		if(call_login>0) loggedIn = true; else loggedIn = false;
		Log.d("ShogiLog", "### call_login=" + call_login);
		updateTitle();
		// Disabled because all games are shown at this point; searchPosition below re-enables it
		// through updateAllButton when it filters.
		allButton.setEnabled(false);

		
		// 局面検索
		searchPositionMode = it.getBooleanExtra("search_position", false);
		Log.d("ShogiLog", "# SearchPositionFlg=" + searchPositionMode);
		if(searchPositionMode){
	    	// Position-search mode forces loggedIn; updateTitle ran above with the earlier value
	    	// and searchPosition calls it again.
	    	loggedIn = true;
	    	positionSearchResult = new SearchResultStore();
			try {
				// A failed load is logged and searchPosition then runs on whatever the store
				// holds.
				positionSearchResult.load(); // 局面検索の結果読み込み
			} catch (Exception e) {
				Log.e("ShogiLog", "*** load " + e);
			}

			searchPosition();
		}
		else{
			nextButton.setVisibility(View.GONE);
		}

		if(!searchPositionMode){
			if(!AppPrefs.isSameDayAfter6am(gameListUpdate)){
				Log.d("ShogiLog", "* not same day 更新");
			    // setList2 runs immediately on the stored data rather than after the task
			    // finishes.
			    new GameListDownloadTask(MeijinGameListActivity.this, true).execute();
				setList2();
				updateTitle();
			}
			else{
				Log.d("ShogiLog", "* same day 更新しない");
				setList2();
			}
		}

		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	try {
					 Log.d("ShogiLog", "listView position="+position);
					 // Keeps taps on the single placeholder row from opening anything: when
					 // nothing is shown, its position 0 is not below viewDataCount 0.
					 if (position < viewDataCount)
					 {
				        int index = viewIndexes[position];
				        GameFile info = gameList.getGame(index);
						openGame(position, info);
		      		 }
      		     }
      		     catch (Exception e) {
      		    	 Log.e("ShogiLog", "! openKansen " + e);
      		     }
	    	  }
		});

	    // 対局情報からの検索
		boolean call_search = it.getBooleanExtra("search", false);
		Log.d("ShogiLog", "# call_search=" + call_search);
		if(call_search){
		    // Posted 100 ms later so the click runs after onCreate returns, through the button's
		    // own listener.
		    new Handler().postDelayed(new Runnable(){
		    	@Override
				public void run() {
		    		findViewById(R.id.button_search).performClick();
		    	}
		    }, 100);
		}
		
        // game_id names a game to open once the list is ready.
        String call_game_id = it.getStringExtra("game_id");
        Log.d("ShogiLog", "# call_game_id=" + call_game_id);
        if(call_game_id!=null){
	    	new Handler().post(new Runnable() {
	    	int waitCount = 0;
	    	@Override
	    	public void run() {
	    	try {
	    		int game_id = Integer.parseInt(call_game_id);

	    		Log.d("ShogiLog", "## game_id="+ game_id + " Sleep");
	    		// Waits for a running download by posting again every 200 ms, at most 50 times,
	    		// about 10 s, leaving the main thread free for onPostExecute; then retries once
	    		// more after 700 ms.
	    		if(communicating && waitCount < 50){
	    			Log.d("ShogiLog", "## Waiting...");
	    			waitCount++;
	    			new Handler().postDelayed(this, 200);
	    			return;
	    		}
	    		
				int i;
				// i equal to viewDataCount after the loop means the gameId was not found.
				for (i = 0; i < viewDataCount; i++) {
					GameFile info = gameList.getGame(i);

					if(info.gameId == game_id) {
	        			break;
					}
				}

	    		if(i == viewDataCount){
	        		try {
	        			// After one 700 ms pause the scan runs once more; if the game is still
	        			// missing a toast reports it and nothing opens.
	        			Thread.sleep(700);
	        		} catch (InterruptedException e) {
	        			Log.d("ShogiLog", "*** 連携(3) "+ e);
	        			e.printStackTrace();
	        		}
    				for (i = 0; i < viewDataCount; i++) {
    					GameFile info = gameList.getGame(i);

    					if(info.gameId == game_id) {
    	        			break;
    					}
    				}
    				
					if(i == viewDataCount){
						Log.d("ShogiLog", "*** no game game_id="+ game_id);
			    		if(!isFinishing()) Toast.makeText(thisActivity, getString(R.string.msg_scheme_no_game), Toast.LENGTH_LONG).show();
						return;
					}
	    		}

	    		int index = viewIndexes[i];
				GameFile gi = gameList.getGame(index);
				openGame(i, gi);
	    	}
	    	catch (Exception e) {
	    		Log.e("ShogiLog", "*** call_game_id " + e);
	    		e.printStackTrace();
	    		if(!isFinishing()) Toast.makeText(thisActivity, "" + e, Toast.LENGTH_LONG).show();
	    	}
	    	}
	    	});
        }
        // On API 35 and later an InsetsMarginListener is attached to the decor view to receive
        // window insets.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){ // Android15以降
			final View content = this.getWindow().getDecorView();

	        InsetsMarginListener windowInsetsListener = new InsetsMarginListener(MeijinGameListActivity.this, 18);
	        ViewCompat.setOnApplyWindowInsetsListener(content, windowInsetsListener);
		}
		end_time = System.currentTimeMillis();
   		Log.d("ShogiLog", "=== MeijinGameListActivity onCreate end === " +
   				(end_time-start_time) + " ms");
	}

	/* オプションメニューを作成する */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // Inflates the update, settings and help items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.meijin_game_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	// アプリ終了時の処理
	@Override
	public final void onDestroy() {
		super.onDestroy();
		Log.d("ShogiLog", "--- MeijinGameListActivity onDestroy ---");
        // Dismisses and clears progressDialog if it is showing.
        if(progressDialog != null && progressDialog.isShowing()){
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
    
	// オプションメニューの選択処理
	@Override
	public final boolean onOptionsItemSelected(MenuItem item){
		// Every item returns true, including unknown ones. The update item starts
		// GameListDownloadTask with false, where onCreate passes true, and redraws the list at
		// once from stored data.
		int itemId = item.getItemId();
		if(itemId == android.R.id.home){
	   		finish();
	   		return true;
		}
		if(itemId == R.id.menu_update){
	        AppPrefs.logFirebaseSelectContent(this, "名人戦棋譜速報棋譜一覧更新menu");
			new GameListDownloadTask(MeijinGameListActivity.this, false).execute();
			setList2();
		   	updateTitle();
	    	return true;
		}
		if(itemId == R.id.menu_pref){
	       	AppPrefs.logFirebaseSelectContent(this, "名人戦棋譜速報棋譜一覧設定menu");
	   		Intent intent = new Intent(this, PreferenceActivity2.class);
	   		startActivity(intent);
	   		return true;
		}
		if(itemId == R.id.menu_help){
	       	AppPrefs.logFirebaseSelectContent(this, "名人戦棋譜速報棋譜一覧ヘルプmenu");
	       	Intent intent3 = new Intent(this, HelpView.class);
	       	startActivity(intent3);
		}
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		Log.d("ShogiLog", "MeijinGameListActivity onPause ---");
		
    	// Saves the first visible row and its top offset for onRestart; any exception is logged
    	// and the earlier values kept.
    	try{
    		if(listView != null){
    			savedScrollPosition = listView.getFirstVisiblePosition();
        		View view = listView.getChildAt(0);
        		savedScrollTop = view.getTop();
    		}
    	}
    	catch(Exception e){
    		Log.e("ShogiLog", "listView" + e);
    	}
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		Log.d("ShogiLog", "MeijinGameListActivity onRestart---");

    	try{
    		Log.d("ShogiLog", "###  onRestart の setList()");
    		// setList2 replaces the adapter, which resets scrolling, so the saved position is
    		// reapplied after it.
    		setList2();
			listView.setSelectionFromTop(savedScrollPosition, savedScrollTop);
		}
    	catch(Exception e){
    		Log.e("ShogiLog", "listView" + e);
    	}
	}

	@Override
	public final void onResume() {
		super.onResume();
		Log.d("ShogiLog", "MeijinGameListActivity onResume ---");
		long start_time = System.currentTimeMillis();
		long end_time;
	   	// Reloads bookmarks and the mark preference each time the screen returns but does not
	   	// redraw; on a return onRestart runs before onResume, so its setList2 used the previous
	   	// show_shogi_mark value.
	   	FreeTrial.loadWatched(this);
	
		if(user_name!=null){
			favoritList.loadMyBookmark(this);
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(thisActivity);
		String keyHide = getString(R.string.pref_shogi_mark_checkbox);
		boolean hide = pref.getBoolean(keyHide, false);
		show_shogi_mark = !hide;

		// Records this screen as the start page in shared preferences.
		SharedPreferences.Editor e = pref.edit();
		e.putString("start_page", "game");
		e.apply();

		end_time = System.currentTimeMillis();
   		Log.d("ShogiLog", "onResume End " + (end_time-start_time) + "ms");
	}

	/**
	 * Rebuilds the ListView adapter from viewIndexes[0..viewDataCount). With the show-opening
	 * preference off it builds GameRowItem rows in adapter mode 1 and returns; otherwise it builds
	 * LabeledItem rows in mode 0 that add the opening and, in position-search mode, the next move
	 * from the matching result. Both paths show one placeholder row with the not-found or
	 * communicating message when nothing is shown.
	 */
	public final void setList2(){
    	Log.d("ShogiLog", "### 名人 setList ----- " + viewDataCount + "/" + gameList.count);
    	long start_time,end_time;
    	start_time = System.currentTimeMillis();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean show_senkei = pref.getBoolean("pref_show_senkei_checkbox", true);
		Log.d("ShogiLog", "# SearchPositionFlg=" + searchPositionMode);

		GameFile gi;
    	short[] vi = viewIndexes;
    	
		if(!show_senkei){ // 戦型を表示しない
  		  	Log.d("ShogiLog", "### 名人 setList_no_senkei " + gameList.count);
	    	start_time = System.currentTimeMillis();
    		boolean ai_flag;

    		SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(this);
    		// pref_ai is stored as text; a level above 0 turns on the computer mark in list_label.
    		String ai_level_str = pref2.getString("pref_ai", "1");
       		int ai_level = Integer.parseInt(ai_level_str);
       		ai_flag = (ai_level>0);
    		pref2.getBoolean("pref_next_time_chekbox", true);

   			ArrayList items2 = new ArrayList();
   			if(viewDataCount==0){
   				String s = getString(R.string.search_not_found);
   		       	if(communicating) s = getString(R.string.message_communicating);
   				items2.add(new GameRowItem("", 0, s));
   			}
   			else{
       			for (int i = 0; i < viewDataCount; i++) {
       				int index = vi[i];
       				gi = gameList.getGame(index);
       				if(gi==null) continue;
       				
       				String upper, bottom;
       				// Names use the native form with titles when romanization is off; otherwise
       				// romanized names when neither player has a title, or native names with
       				// romanized titles when either has one.
       				if(!AppPrefs.romanizeNames){
       					upper = gi.family1 + gi.name1 + gi.title1 + " ─ " + gi.family2 + gi.name2 + gi.title2;
       				}
       				else{
       					if(gi.title1.isEmpty()&&gi.title2.isEmpty()){
       						upper = AppPrefs.romanizeName(gi.family1 + gi.name1);
       						bottom = AppPrefs.romanizeName(gi.family2 + gi.name2);
       						upper = upper +" - "+ bottom;
       					}
       					else{
       						upper = gi.family1 + gi.name1 + " " + AppPrefs.romanizeRank(gi.title1) +" - ";
       						upper += gi.family2 + gi.name2 + " " + AppPrefs.romanizeRank(gi.title2);
       					}
       					Log.d("ShogiLog", "str='" + upper);
       				}

       				int read = AppPrefs.getKifuReadMark(thisActivity, gi.gameId);
            		String label = list_label(gi, ai_flag);

       				items2.add(new GameRowItem(label, read, upper));
       			}
    		}
   			listView.setAdapter(new GameListAdapter2(this, items2, 1)); //アタッチする

   			end_time = System.currentTimeMillis();
   			Log.d("ShogiLog", "### 名人 setList_no_senkei End --- " +(end_time-start_time)+" ms view_data_n=" + viewDataCount);
            return;
		}

		boolean ai_flag;
		String ai_level_str = pref.getString("pref_ai", "1");
   		int ai_level = Integer.parseInt(ai_level_str);
   		ai_flag = (ai_level>0);
		pref.getBoolean("pref_next_time_chekbox", true);

		ArrayList objects = new ArrayList();
		if(viewDataCount==0){ // 該当なし
			String s = getString(R.string.search_not_found);
	       	if(communicating) s = getString(R.string.message_communicating);
			objects.add(new LabeledItem( 0, "", s, ""));
		}
		else{
   			for (int i = 0; i < viewDataCount; i++) {
   				int index = vi[i];
   				gi = gameList.getGame(index);
   				if(gi==null){
   					Log.d("ShogiLog", "*** info == null");
   					continue;
   				}
   				String upper,left_bottom;
   				if(!AppPrefs.romanizeNames){
   					upper = gi.family1 + gi.name1 + gi.title1 + " ─ " + gi.family2 + gi.name2 + gi.title2;
   				}
   				else{
   					if(gi.title1.isEmpty()&&gi.title2.isEmpty()){
   						upper = AppPrefs.romanizeName(gi.family1 + gi.name1);
   						left_bottom = AppPrefs.romanizeName(gi.family2 + gi.name2);
   						upper = upper +" - "+ left_bottom;
   					}
   					else{
   						upper = gi.family1 + gi.name1 + " " + AppPrefs.romanizeRank(gi.title1) +" - ";
   						upper += gi.family2 + gi.name2 + " " + AppPrefs.romanizeRank(gi.title2);
   					}
   					Log.d("ShogiLog", "str='" + upper);
   				}
   				int read = AppPrefs.getKifuReadMark(thisActivity, gi.gameId);
           		left_bottom = (gi.senkei!=null) ? gi.senkei : "";
           		// △ is no regex metacharacter, so replaceAll swaps it literally.
           		if(show_shogi_mark) left_bottom = left_bottom.replaceAll("△", "☖");
           		if(searchPositionMode){ // 局面検索
	   		       	// Finds this game's result by id, as searchPosition does, and appends the next
	   		       	// move number and text.
	   		       	int meijin_id = gi.id;
	   				int max = positionSearchResult.results.size();
	   				for (int i2 = 0; i2 < max; i2++) {
	   					Record result = positionSearchResult.results.get(i2);
	   					if(result.index == meijin_id){
	       					//今指している次の手
	   						left_bottom = left_bottom + "　　" + (result.level+1) + result.label;
	       					break;
	   					}
	   				}
           		}

   				String label = list_label(gi, ai_flag);
   				
   				objects.add(new LabeledItem(read, label, upper, left_bottom));
   			}
		}

    	listView.setAdapter(new GameListAdapter2(this, objects, 0)); //アタッチする

    	end_time = System.currentTimeMillis();
        Log.d("ShogiLog", "### 名人 setList End --- " +(end_time-start_time)+" ms view_data_n=" + viewDataCount);
	}
	
	/**
	 * Title depends on login (⛔ prefix when logged out), whether a subset is shown,
	 * position-search mode and language; English text does not mark position search. Example: 120
	 * of 3000 games after a search in Japanese gives 検索棋譜 120 / 3000.
	 */
	public final void updateTitle(){
		if(!loggedIn) Log.e("ShogiLog", "*** setTitle logout\n");
	   	String title_str= (loggedIn) ? "" : "⛔";
		if(viewDataCount != gameList.count){ // 条件検索
			if(language.equals("ja")){
				if(searchPositionMode){ // 局面検索
					title_str = title_str + "局面検索 " + viewDataCount + " / " + gameList.count;
					Log.d("ShogiLog", "# setTitle " + title_str);

				}
				else{
					title_str = title_str + "検索棋譜 " + viewDataCount + " / " + gameList.count;
				}
			}
			else{
				title_str = title_str + "Searched " + viewDataCount + " / " + gameList.count;
			}
		}
		else{
			if(language.equals("ja")){
				if(searchPositionMode){ // 局面検索
					title_str = title_str + "局面検索 " + viewDataCount + " / " + gameList.count;
				}
				else{
					title_str = title_str + "棋譜一覧 " + gameList.count + "局";
				}
			}
			else{
				title_str = title_str + "Meijin" + gameList.count + " Games";
			}
		}
		setTitle(title_str);
	}

}
