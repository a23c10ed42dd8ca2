/*
 * Shows a list of blog articles read from the cached file blogtoday.dat, and decides on each
 * creation or restart whether to start a SyncTask refresh first. onCreate, onRestart and the menu
 * items all go through startUpdate, which starts the sync and then calls loadList to parse the
 * file into list rows and the articles array. Success or failure is recorded in preferences
 * (BlogTodayUpdate, BlogTodayUpdateDate, blog_max), and those values drive the next 30-minute
 * staleness check. onComplete opens the row at selectedPosition once a subscription expiry in the
 * future is confirmed. startDate holds the list's yyyymmdd start day, and the menu can move it
 * back by one day.
 */
package com.obtevo.shogilive.sub2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.sync.SyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogTodayActivity extends AppCompatActivity implements ActionCallback {
	
	public static final int NONE = 0;
	/**
	 * Set to this in onCreate before the first updateTitle call; updateTitle reads the title
	 * string through it, so it must be assigned before any count above 0 is shown.
	 */
	public BlogTodayActivity activity;
	public ListView listView;
	/**
	 * One JSON object per row from the last successful parse, in list order; it is left unchanged
	 * when the file is missing or total is 0.
	 */
	public JSONObject[] articles;
	public ProgressDialog progressDialog;
	public boolean pending = false;
	
	/**
	 * Start day as an 8-digit yyyymmdd int, 20100101 by default; it is read from BlogStartDate and
	 * can be moved back by the yesterday menu item.
	 */
	public int startDate;
	/**
	 * The total field from the last parsed file; a value of 0 makes openArticle do nothing.
	 */
	public int total;
	public boolean refreshing;
	public LinearLayout rootLayout;
	/**
	 * Whether title triangles are swapped for shogi piece marks; onResume refreshes it from
	 * preferences, so the parse done in onCreate still uses the initial true.
	 */
	public boolean showShogiMark = true;
	/**
	 * Stored as blog_max after each successful load.
	 */
	public int maxCount = 100;
	/**
	 * Set once the yesterday item has been used; onPrepareOptionsMenu hides that item from then
	 * on.
	 */
	public boolean yesterdaySet = false;
	/**
	 * Row index that onComplete opens after a valid subscription is confirmed.
	 */
	public int selectedPosition = 0;

	
	/*
	 * サブスクリプション取得完了時の処理
	 */
	@Override
	public final void onComplete() {
		// Runs when the subscription query finishes. Nothing happens when no expiry is stored (0)
		// or its display text is null. A future expiry shows the expiry text and opens the pending
		// row; a past expiry shows a dialog instead. Japanese text is used only for the ja locale.
		Log.d("Kakinoki", "###   onGetSubscriptionComplete ");
		try {
			String subscriptionStr = AppPrefs.getSubscriptionExpireText(this);
			
			long expire =  AppPrefs.getSubscriptionExpireLong(this);
			
			if(expire != 0 && subscriptionStr != null){
				String language = Locale.getDefault().getLanguage();
				Date expireDate = new Date(expire);

				Date dateNow = new Date();
				
				if(dateNow.before(expireDate) == true){
					Log.d("Kakinoki", "有効");
					if(language.equals("ja")){
						Toast.makeText(this, "有効日時：" + subscriptionStr, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(this, "Expire: " + subscriptionStr, Toast.LENGTH_LONG).show();
					}
					
					openArticle(selectedPosition);
				}else{
					Log.w("Kakinoki", "*** 期限切れ");
					if(language.equals("ja")){
						AppPrefs.showMessageDialog(this, "期限切れ", subscriptionStr + "に期限切れ");
					}else{
						AppPrefs.showMessageDialog(this, "Expire", "Expired on " + subscriptionStr);
					}
				}
			}
		}catch (Exception e) {
			androidx.activity.b_2.B(e, "*** onGetSubscriptionComplete ", "Kakinoki");
		}
	}
	
	public final void startUpdate(){
        Log.d("Kakinoki", "Update ----");
		
        // Starts the sync task and then parses blogtoday.dat in this same call, so the list shows
        // the file as it stands at the moment loadList reads it.
        SyncTask syncTask = new SyncTask(this, 4);
        syncTask.execute(new String[0]);
        
        try {
			int ret = loadList();
			// On success, the load time, maxCount and startDate are stored, so a later onCreate
			// can skip the network for 30 minutes if startDate is unchanged. On failure,
			// BlogTodayUpdate becomes 0; because 0 plus 30 minutes lies in the past, the next
			// onCreate or onRestart refreshes again.
			if(ret == 0){
				long now = (new Date()).getTime();
				AppPrefs.putLongPref(getApplicationContext(), "BlogTodayUpdate", now);
				AppPrefs.putLongPref(getApplicationContext(), "blog_max", maxCount);
				AppPrefs.putLongPref(getApplicationContext(), "BlogTodayUpdateDate", startDate);
			}else{
				AppPrefs.putLongPref(getApplicationContext(), "BlogTodayUpdate", 0);
			}
		} catch (Exception e) {
			androidx.activity.b_2.B(e, "*** setList ", "Kakinoki");
		}
	}
	
	public final void openArticle(int position){
		// With total 0 there is no article to open.
		if(total == 0){
			return;
		}
		Intent intent = new Intent(this, BlogArticleActivity.class);
		
		Log.d("Kakinoki", "call position=" + position);
		
		// The chosen row and a flag of 1 are passed to BlogArticleActivity through preferences,
		// not intent extras.
		AppPrefs.putIntPref(getApplicationContext(), "BlogPosition", position);
		AppPrefs.putIntPref(getApplicationContext(), "BlogTodayFlg", 1);

		startActivity(intent);
	}
	
	/**
	 * Returns 0 when the file was parsed, including the empty case. Returns -1 when blogtoday.dat
	 * is missing or its JSON is malformed; in those cases the list adapter is not replaced.
	 */
	public final int loadList(){
		Log.d("Kakinoki", "--- setList --- ");
    	long start = System.currentTimeMillis();
    	
    	String jsonStr = AppPrefs.readFileOrNull(this, "blogtoday.dat");
    	
    	if(jsonStr == null){
    		Log.d("Kakinoki", "*** jsonStr == null");
    		updateTitle(0);
    		return -1;
    	}

    	long afterLoad = System.currentTimeMillis(); //  処理時間の測定
    	
    	MiscUtils.appendLongAndLog(new StringBuilder("loadFile "),  (afterLoad - start), "ms", "Kakinoki");
    	
        try {
        	JSONObject rootObject = new JSONObject(jsonStr);
        	
        	long after = System.currentTimeMillis(); //  処理時間の測定
        	Log.d("Kakinoki", "rootObject生成 " + (after - start) + "ms");
    	
        	// total, count and remain must all be present, or the resulting JSONException makes
        	// the method return -1; count and remain are only logged.
        	total = rootObject.getInt("total");
        	Log.d("Kakinoki", "total=" + total);
        	
        	int count = rootObject.getInt("count");
        	int remain = rootObject.getInt("remain");
        	Log.d("Kakinoki", "count=" + count);
        	Log.d("Kakinoki", "remain=" + remain);
        	
        	// An empty result still counts as success: a single placeholder row with the no_data
        	// text replaces the list, and the title shows no count.
        	if(total == 0) {
        		ArrayList<StringPair3> articleList = new ArrayList<>();
        		articleList.add(new StringPair3("", getString(R.string.no_data)));
        		listView.setAdapter(new BlogListAdapter(this, articleList));
        		updateTitle(0);
        		return 0;
        	}
        	
        	JSONArray itemArray = rootObject.getJSONArray("data");
        	
        	if(itemArray == null){
        		Log.d("Kakinoki", "* itemArray == null");
        	}
        	
			int count2 = itemArray.length();
			Log.d("Kakinoki", "count2=" + count2);
			
			// Sized from the data array, not from total or count, so row positions line up with
			// articles indexes.
			articles = new JSONObject[count2];
			
			ArrayList<StringPair3> articleList = new ArrayList<>();
			
			for(int i = 0; i < count2; ++i){
				articles[i] = itemArray.getJSONObject(i);
				
				JSONObject blog = articles[i].getJSONObject("Blog");
				String title = blog.getString("title");
				
				if(showShogiMark == true){
					// replaceAll takes a regex, but these single characters have no special
					// meaning in one, so every occurrence is replaced literally.
					title = title.replaceAll("▲", "☗");  
					title = title.replaceAll("△", "☖");
				}

				// The first 11 characters of start_date, followed by the category name, form the
				// row's small caption.
				String date = blog.getString("start_date").substring(0, 11);
				
				JSONObject category = articles[i].getJSONObject("BlogCategory");
				String category_name = category.getString("name");
				
				String rubi = date + " " + category_name;
				
				articleList.add(new StringPair3(rubi, title));
			}
			listView.setAdapter(new BlogListAdapter(this, articleList));
			
			updateTitle(count2);
			
			long end = System.currentTimeMillis(); //  処理時間の測定
			Log.d("Kakinoki", "setList " + (end - start) + "ms");
			
		} catch (JSONException e) {
			Log.e("Kakinoki", "*JSONException " + e);
			Log.e("Kakinoki", "jsonStr=" + jsonStr);
			
			return -1;
		}
        return 0;
	}
	
	/**
	 * A count of 0 gives the bare title; any other count is appended after a space, so 12 rows
	 * give the title plus " 12".
	 */
	public final void updateTitle(int count) {
		if(count == 0){
			setTitle(R.string.games_blog_title);
		}else{
			setTitle(activity.getString(R.string.games_blog_title) + " " + count);
		}
	}

	/*
	 * Called when the activity is first created.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		Log.d("Kakinoki", "\n=== BlogTodayActivity ===");
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
		
		LayoutInflater inflater;
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout) inflater.inflate( R.layout.blog2, null, false );
		
		setContentView(rootLayout);
		
		listView = findViewById(R.id.listview);
		
		activity = this;

		Log.d("Kakinoki", "### watched=" + FreeTrial.loadWatched(this)); 
    	
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);  // アイコンからの戻る（<-）を使用可能にする
		}else{
			Log.e("Kakinoki", "*** actionBar = null"); 
		}
		
		int default_date = 20100101;
		// A stored BlogStartDate takes precedence over the built-in 20100101.
		startDate = AppPrefs.getIntPref(getApplicationContext(), "BlogStartDate", default_date);	
		
		Log.d("Kakinoki", "date_start=" + startDate);
		
		updateTitle(0);
		
		long updateTime = AppPrefs.getLongPref(getApplicationContext(), "BlogTodayUpdate", 0);
		
		// 0.5時間後  ミリ秒
		long half_hour = 30 * 60 * 1000;

		// Data counts as fresh for half an hour: 30 * 60 * 1000 = 1800000 ms after the last
		// successful update. A stored 0 puts this point in the past, which forces a refresh.
		Date updateDate = new Date(updateTime + half_hour);
		Date currentDate = new Date();
		
		DateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US );
		
		Log.d("Kakinoki", "DateUpdate 30分後 =" + dataFormat.format(updateDate));		
		Log.d("Kakinoki", "Now=" + dataFormat.format(currentDate));		
		
		/*
		 * 1. ロード後30分以上を過ぎていたらネットから更新
		 * 1.2 開始日が変わっていたらネットから更新
		 * 2. 問題なければファイルからロード
	     */
		
		if(currentDate.after(updateDate) == true){
			Log.d("Kakinoki", "* past 30 min");
			
			refreshing = true;
			
			startUpdate();
		}else{
			Log.d("Kakinoki", "* less than 30 min");
			// 30分以内
			long savedStartDate = AppPrefs.getLongPref(getApplicationContext(), "BlogTodayUpdateDate", 0);
			
			// Within the half hour, a refresh is still needed when startDate differs from the day
			// stored by the last successful load, for example after the yesterday item stored a
			// different day.
			if(savedStartDate != startDate){
				refreshing = true;
				startUpdate();
			}else{
				try {
					loadList();
				} catch (Exception e) {
					androidx.activity.b_2.s(e, "load ", "Kakinoki");
				}
			}
		}
		// refreshing stays true only during the startUpdate calls made above.
		refreshing = false;
		
		listView.setOnItemClickListener(new ListRowClickListener(this, 5));
		
		// VANILLA_ICE_CREAM is API 35; from that level on, a window insets listener is installed
		// on the decor view.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			View rootView = getWindow().getDecorView();
			ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsMarginListener(this, 4));
		}
	}

	/* Creates the menu items */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		Log.d("Kakinoki", "onCreateOptionsMenu");
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.blog_today_menu, menu );
		
		return super.onCreateOptionsMenu(menu);

	}

	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		androidx.activity.b_2.t("onOptionsItemSelected id=", id, "Kakinoki");
		
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		
		else if (id == R.id.menu_update)
		{
			Log.d("Kakinoki", "Menu 更新");

			refreshing = false;
			
			startUpdate();
			
			return true;
		}
		else if (id == R.id.menu_yesterday)
		{
			Log.d("Kakinoki", "Menu 前日");

			int yesterday;

			// A repeated request keeps the already moved startDate instead of going back another
			// day.
			if(yesterdaySet){
				Log.w("Kakinoki", "--- yesterday --- * 既に前日");
				yesterday = startDate;
			}else{
				yesterdaySet = true;

				/*
				 * date_start は yyyymmdd 8桁
				 */
				
				int year = startDate / 10000;
				// startDate is split as yyyymmdd: 20100101 gives year 2010, monthdate 101, month 1
				// and day 1.
				int monthdate = startDate % 10000;
				
				int month = monthdate / 100;
				int date = monthdate % 100;
				
				Log.w("Kakinoki", "### --- yesterday --- date_start=" + startDate + " year=" + year);
				Log.d("Kakinoki", "### month=" + month + " date=" + date);

				Calendar today = Calendar.getInstance();
				today.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
				// Calendar months are 0-based, hence month - 1. Subtracting one day lets Calendar
				// roll over the month and year, so 20100101 becomes 20091231.
				today.set(year, month - 1, date);
				
				today.add(Calendar.DATE, -1);
				
				int yyyy = today.get(Calendar.YEAR);
				int mm = today.get(Calendar.MONTH) + 1;  // 0が1月
				int dd = today.get(Calendar.DATE);
				
				yesterday = yyyy * 10000 + mm * 100 + dd;
				
				Log.w("Kakinoki", "### yesterday=" + yesterday);
			}
			
			// The new day is kept only in memory and is not written to BlogStartDate. startUpdate
			// stores it as BlogTodayUpdateDate on success, so the next onCreate sees a mismatch
			// and refreshes from the network.
			startDate = yesterday;
			refreshing = false;
			
			startUpdate();
			
			return true;
		}
		
		else if (id == R.id.menu_top)
		{
			// NEW_TASK with CLEAR_TOP brings back an existing GamesActivity3 in the task and
			// closes the activities above it, instead of stacking a new copy.
			Intent intent = new Intent(this, GamesActivity3.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			
			return true;
		}
		
		else if (id == R.id.menu_pref)
		{
			startActivity(new Intent(this, PreferenceActivity2.class));
			
			return true;
		}

		else if (id == R.id.menu_help)
		{
			// Help also ends at the final return true.
			startActivity(new Intent(this, HelpView.class));
		}
		
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
	//　メニューキーで呼ばれる
	// 起動後でも呼ばれる  onCreateOptionsMenu() の後
	{
		Log.d("Kakinoki", "onPrepareOptionsMenu");
		
        // Runs before the menu is shown, so the yesterday item disappears once it has been used.
        if(yesterdaySet){
        	menu.findItem(R.id.menu_yesterday).setVisible(false); // 既に1回押していたら無効化
        }else{
        	menu.findItem(R.id.menu_yesterday).setVisible(true);
        }
		
		return super.onPrepareOptionsMenu(menu);

	}
	
	@Override
	public final void onRestart()
	{
		super.onRestart();
		
		Log.d("Kakinoki", "onRestart---");
		
		// Applies the same half-hour freshness rule as onCreate, but without the start-date check.
		long updateTime = AppPrefs.getLongPref(getApplicationContext(), "BlogTodayUpdate", 0);
		
		// 0.5時間後  ミリ秒
		long half_hour = 30 * 60 * 1000;
		
		Date updateDate = new Date(updateTime + half_hour);
		Date currentDate = new Date();
		
		DateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		
		Log.d("Kakinoki", "DateUpdate 30分後 =" + dataFormat.format(updateDate));		
		Log.d("Kakinoki", "Now=" + dataFormat.format(currentDate));		
		
		/*
		 * ロード後30分以上を過ぎていたらネットから更新
	     */
		
		if(currentDate.after(updateDate) == true) {
			Log.d("Kakinoki", "* past 30 min");
			
			startUpdate();
		} else {
			Log.d("Kakinoki", "* less than 30 min");
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is inverted: checking it turns the shogi marks off, and its default of
		// false keeps them on. A changed value only affects the next loadList.
		showShogiMark = !settings.getBoolean(getString(R.string.pref_shogi_mark_checkbox), false);
	}
}
