/*
 * Lists blog articles from the stored "blog.dat" JSON, one row per entry, showing the date with
 * the category name above the title. updateBlogList starts SyncTask mode 2 and then rebuilds the
 * list. It runs from onCreate and onRestart when "BlogUpdate" is more than 30 minutes old, and
 * from the update menu items; otherwise onCreate only reparses the stored file. Row clicks are
 * handled by a ListRowClickListener, and openArticle passes the chosen index to
 * BlogArticleActivity through preferences. onComplete, the ActionCallback method, checks the
 * stored subscription expiry and opens the article at selectedPosition while it is still valid.
 * The shogi-mark preference decides whether ▲/△ in titles are drawn as ☗/☖, and onResume rebuilds
 * the list when that setting changes.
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
import android.view.Window;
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
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Class that handles the screen related to blogs.
 * ブログ一覧を表示する画面クラス。
 */
public class BlogActivity2 extends AppCompatActivity implements ActionCallback {

	public ListView listView;


	public boolean showShogiMarks = true; // default to show
	public int blogMax = 100;

	public static final int NO_POSITION = 0 ;
	/**
	 * Read by onComplete to choose the article to open. It defaults to NO_POSITION, which is index
	 * 0, the first row.
	 */
	public int selectedPosition = NO_POSITION;

	/**
	 * Raw entries in list order, replaced by each loadBlogList call, so a row index also indexes
	 * this array.
	 */
	public JSONObject[] blogItems;
	/**
	 * Set true only for the updateBlogList call made from onCreate and cleared right after it.
	 */
	public boolean forceRefresh;
	public ProgressDialog progressDialog;
	public BlogActivity2 self;
	public boolean refreshing;
	public LinearLayout rootLayout;


	// ブログ記事画面の表示
	// 0-origin
	public final void openArticle(int index) {

		Intent intent = new Intent(this, BlogArticleActivity.class);

		Log.d("AppLog", "call position="+ index);
		// The article screen gets its position through preferences rather than intent extras;
		// "BlogTodayFlg" is cleared to 0 on every open.
		AppPrefs.putIntPref(getApplicationContext(),"BlogPosition",index);
		AppPrefs.putIntPref(getApplicationContext(),"BlogTodayFlg", 0);
		startActivity(intent);
	}



	/**
	 * Returns 0 after installing a new adapter, or -1 when the file is missing or a required JSON
	 * value is absent or of the wrong type. On -1 the list view is not touched.
	 */
	public final int loadBlogList() {

		Log.d("AppLog", "setList-- ");


		long lastTime = System.currentTimeMillis();

      // jsonStr読み込み

         String jsonStr = AppPrefs.readFileOrNull(this , "blog.dat");

		if (jsonStr == null) {
			Log.d("AppLog", "*** jsonStr == null");
			return -1;
		}

		try{

			JSONObject rootObject = new JSONObject(jsonStr);
			Log.d("AppLog", "rootObject生成 " + (System.currentTimeMillis() - lastTime +"ms"));

			// total, count and remain are only logged, but getInt throws when any of them is
			// missing, so such a file fails the whole load.
			int total = rootObject.getInt("total");  // 記事の全件数
			Log.d("AppLog", "total=" + total);

			int count = rootObject.getInt("count");  // 取得件数
			int remain = rootObject.getInt("remain");  // 残り件数
			Log.d("AppLog", "count=" + count);

			Log.d("AppLog", "remain=" + remain);

			JSONArray dataArray = rootObject.getJSONArray("data");
			// The row count comes from the array length, not from the "count" field.
			int count2 = dataArray.length();
			Log.d("AppLog", "count2=" + count2);


			blogItems = new JSONObject[count2];

			final ArrayList<StringPair3> items = new ArrayList<>();
			for (int i = 0; i < count2; i++) {
				blogItems[i] = dataArray.getJSONObject(i);

				JSONObject blogObject = blogItems[i].getJSONObject("Blog");

				String title = blogObject.getString("title");
				// showShogiMarks is read from preferences in onCreate before the first load,
				// and again in onResume.
				if (showShogiMarks) {
					// replaceAll takes a regex, but these symbols are not regex metacharacters, so
					// they are replaced literally.
					title = title.replaceAll("▲", "☗");
					title = title.replaceAll("△", "☖");
				}

				String start_date = blogObject.getString("start_date");
					Log.d("AppLog", "start_date=" + start_date);
					// A start_date shorter than 11 characters throws
					// StringIndexOutOfBoundsException, which is not a JSONException and escapes
					// this method. That is why callers wrap loadBlogList in a catch for Exception.
					String date = start_date.substring(0, 11); // yyyy/mm/dd 日付部分のみ

				JSONObject category = blogItems[i].getJSONObject("BlogCategory");
				String catname = category.getString("name");

				date += " "+catname;

				// The first string of the pair is the date and category line, the second is the
				// title.
				items.add(new StringPair3(date, title));
			}
			BlogListAdapter adapter = new BlogListAdapter(this, items);
			listView.setAdapter(adapter);

			   Log.d("AppLog", "setList " + (System.currentTimeMillis() - lastTime + "ms") );

			return 0;

		} catch(JSONException e){
			Log.e("AppLog", "*JSONException " + e);
			Log.e("AppLog", "jsonStr=" + jsonStr);
			return -1;
		}

	}



	// ブログ記事リストの表示
	// 前回の更新から30分以上経過していれば更新する
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		Log.d("AppLog","\n--- BlogActivity2 onCreate ---");
		super.onCreate(savedInstanceState);

		// Must come before setContentView just below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);


		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		rootLayout = (LinearLayout) inflater.inflate(R.layout.blog2
				, null, false);
		setContentView(rootLayout);


		listView = (ListView)findViewById(R.id.listview);

		self = this;

		FreeTrial.loadWatched(this) ;


		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
		else
			Log.e("AppLog", "*** actionBar = null");


		setTitle(R.string.blog_title);

		// 駒を表す記号の設定を反映
		SharedPreferences markPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference works inverted: when the checkbox is checked, titles keep ▲/△; when it is
		// unset, the default false shows ☗/☖.
		showShogiMarks = ! markPref.getBoolean(getString(R.string.pref_shogi_mark_checkbox), false);


            // blog記事のリスト読み込み
            // 前回の読み込みから 30分未満なら読み込まず
            long lastUpdate = AppPrefs.getLongPref
				(getApplicationContext(), "BlogUpdate", 0);

            // 30 * 60 * 1000 = 1,800,000 ms fits in an int before being added to the long. A
            // refresh happens only when now is strictly after lastUpdate + 1,800,000. When the key
            // has never been saved, the default 0 makes the first visit always refresh.
            Date date30 = new Date(lastUpdate + 30 * 60 * 1000);
            Date now = new Date();

            DateFormat sdFormatDebug = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                    Locale.US);  // ログ表示用はUS

            String dateUpdateStr = sdFormatDebug.format(date30);
            String nowStr = sdFormatDebug.format(now);

            Log.d("AppLog", "DateUpdate 30分後=" + dateUpdateStr);
            Log.d("AppLog", "Now=" + nowStr);

            boolean needUpdate = now.after(date30);

			if (needUpdate) {
                Log.d("AppLog", "* past 30 min");

                forceRefresh = true;
				updateBlogList();
			} else {
                Log.d("AppLog", "* less than 30 min");

                try {
                    loadBlogList();

                } catch (Exception e) {
                    androidx.activity.b_2.s(e, "load ", "AppLog");
                }
            }


			// Cleared in both branches, so forceRefresh is true only during the updateBlogList
			// call above.
			forceRefresh = false;


		listView.setOnItemClickListener(new ListRowClickListener(this, 3));

        // Android 15 対策
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View decorView = getWindow().getDecorView();
            InsetsMarginListener insetsListener = new InsetsMarginListener(this, 1);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsListener);
        }

    }


	//	オプションメニュー
    @Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d("AppLog", "onCreateOptionsMenu");

		//XMLからメニューを読み込む
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.blog_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// ActionBarを戻るボタンにする
		int id = item.getItemId();
		androidx.activity.b_2.t("onOptionsItemSelected id=", id, "AppLog");
        if (id == android.R.id.home) {
            finish();  // アイコンタップで戻る
        } else if (id == R.id.menu_update) {
			Log.d("AppLog", "Menu 更新");
			forceRefresh = false;
			// Clearing "BlogUpdate" also makes the next 30-minute check in onCreate or onRestart
			// treat the list as stale.
			AppPrefs.putLongPref(getApplicationContext(), "BlogUpdate", 0 );  // 前回更新日時をリセット
			updateBlogList();
        } else if (id == 2) {
			// Id 2 does exactly what menu_update does.
			forceRefresh = false;
			AppPrefs.putLongPref(getApplicationContext(), "BlogUpdate", 0 );  // 前回更新日時をリセット
			updateBlogList();
		} else if (id == R.id.menu_top) {
			Intent intent = new Intent(this, GamesActivity3.class);
			// CLEAR_TOP finishes activities above an existing GamesActivity3 in the task
			// instead of stacking another copy.
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(intent);
        } else if (id == R.id.menu_pref) {
            Intent intent = new Intent(this, PreferenceActivity2.class);
            startActivity(intent);
        } else if (id == R.id.menu_help) {
            Intent intent = new Intent(this, HelpView.class);
			startActivity(intent);
		}

		return true;
	}



	// ブログ記事の更新
	public final void updateBlogList() {
		Log.d("AppLog", "--- Update ---");
        // The list is reloaded right after execute() returns, from whatever blog.dat holds at that
        // moment.
        SyncTask task = new SyncTask(this, 2);
        task.execute();

        try { // ブログリストを開く
            // On success, blogMax (100 unless changed) is saved as "blog_max". On failure,
            // "BlogUpdate" is reset to 0 so the next onCreate or onRestart check retries.
            if (loadBlogList() == 0) { // 正常時は最大件数を保存
               AppPrefs.putLongPref(getApplicationContext() , "blog_max", blogMax);
            } else { // エラーは日時リセット
                AppPrefs.putLongPref(getApplicationContext() , "BlogUpdate", 0 );
            }
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "*** setList ", "AppLog");
        }

	}


	@Override
	public final void onRestart() {
		super.onRestart();
		Log.d("AppLog", "onRestart---");

        // blog記事のリスト読み込み
        // 前回の読み込みから 30分未満なら読み込まず
        long lastUpdate = AppPrefs.getLongPref
            (getApplicationContext(), "BlogUpdate", 0);
        Log.d("AppLog","BlogUpdate="+ lastUpdate);


        // Same 30-minute rule as onCreate, but forceRefresh is not set on this path.
        Date date30 = new Date(lastUpdate + 30 * 60 * 1000);
        Date now = new Date();
        DateFormat sdFormatDebug = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                Locale.US);  // ログ表示用はUS

        String dateUpdateStr = sdFormatDebug.format(date30);
        String nowStr = sdFormatDebug.format(now);

        Log.d("AppLog", "DateUpdate=" + dateUpdateStr);
        Log.d("AppLog", "Now=" + nowStr);


        boolean needUpdate = now.after(date30);

        if (needUpdate) {
            Log.d("AppLog", "* past 30 min");

            updateBlogList();
        } else {
            Log.d("AppLog", "* less than 30 min");

        }

    }

    @Override
	public final void onResume() { // 復帰時に追加
		super.onResume();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// 駒を表す記号の設定を反映
		boolean marks = ! pref.getBoolean(getString(R.string.pref_shogi_mark_checkbox), false);
		// The list is reparsed only when the setting actually changed. onCreate has already read
		// the same preference, so the resume that follows creation normally finds no change.
		if (marks != showShogiMarks) {
			showShogiMarks = marks;
			try {
				loadBlogList();
			} catch (Exception e) {
				androidx.activity.b_2.s(e, "load ", "AppLog");
			}
		}


	}


	// 有料会員の情報取得完了後に呼ばれる

	@Override
	public final void onComplete() {
		Log.d("AppLog", "###   onGetSubscriptionComplete ");

		try{

			String sExpire = AppPrefs.getSubscriptionExpireText(this);
			long expireMilis  = AppPrefs.getSubscriptionExpireLong(this);

			// メタデータ未取得の場合
			if (expireMilis == 0 || sExpire == null) return;

			// The language code "ja" selects the Japanese messages below; any other language gets
			// English.
			String lang = Locale.getDefault().getLanguage();
            Date expireDate = new Date(expireMilis);
			Date now = new Date(); //現在日時を取得

			// before() is strict, so an expiry equal to the current time counts as expired.
			if ( now.before(expireDate ) )
			{
				Log.d("AppLog", "有効");

				if (lang.equals("ja"))
					Toast.makeText(this, "有効日時：" + sExpire, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this, "Expire: " + sExpire, Toast.LENGTH_LONG).show();
				// Opens the article only after a valid expiry, and only after the toast has been
				// shown.
				openArticle(selectedPosition);
			}
			else // 期限を過ぎた場合
			{
				Log.d("AppLog", "*** 期限切れ");
				if (lang.equals("ja"))
					AppPrefs.showMessageDialog(this, "期限切れ",  sExpire + "に期限切れ");
				else
					AppPrefs.showMessageDialog(this, "Expire", "Expired on " + sExpire);
			}
		} catch(Exception e) {
			androidx.activity.b_2.B(e, "*** onGetSubscriptionComplete ", "AppLog");
		}

	}


}
