/*
 * Shows the announcement text stored in "announce.html" in a WebView, with every http or https URL
 * wrapped by makeLinks in a blue, underlined link. onCreate builds the WebView, loads the stored
 * file, and also starts SyncTask mode 1 when the saved "AnnounceUpdate" time falls on a different
 * calendar day from today. The "update" menu item starts the same task on demand, and the home
 * button finishes the screen. On Android 15 and later, an InsetsMarginListener is attached to the
 * decor view.
 */
package com.obtevo.shogilive.sub2;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.sync.SyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 告知表示画面
 */
public class AnnounceActivity extends AppCompatActivity {
    public WebView webView;
    public boolean loading = false;
	public ProgressDialog progressDialog;
    public static final int NO_ACTION =  0;


	// makeLinks()
	//	   文中のURLをHTMLのA要素で囲む
	public static String makeLinks(String str) {

		// Null input comes back as null. Linking starts at whichever of "http:" and "https:" occurs
		// first in the string. Later URLs of either kind are linked by the recursive call on the tail.
		Log.d("K", "### url_link ---");

		if (str == null) {
			Log.d("K", "*** null");
			return str;
		}

		int start = str.indexOf("http:");   // 通常のURL
		int startS = str.indexOf("https:");   // HTTPSのURL
		// "https:" does not contain "http:", so both searches are needed. When "http:" is missing,
		// start takes startS, which may itself be -1 and then skips linking.
		if (start < 0 || (startS >= 0 && startS < start)) {
			start = startS;
            androidx.activity.b_2.t("start=", start, "K");
        }


		if (start >= 0) {

			String before = str.substring(0, start);
			String rest = str.substring(start);

			// URL末尾を検索
			int end = rest.indexOf(" ");

			// ")" で終了する場合がある
			int end2 = rest.indexOf(")");
			// Each of the following blocks keeps the smallest non-negative index among space, ")",
			// full-width ")" and "<". A -1 from any search never replaces a found position.
			if (end < 0) end = end2;
			else if (end2 >= 0) {
				if (end2 < end) end = end2;
			}

			// ")" 全角の場合
			end2 = rest.indexOf("）");
			if (end < 0) end = end2;
			else if (end2 >= 0) {
				if (end2 < end) end = end2;
			}

			// "<" で終了する場合がある
			end2 = rest.indexOf("<");
			if (end < 0) end = end2;
			else if (end2 >= 0) {
				if (end2 < end) end = end2;
			}


			// With no terminator, the URL runs to the end of the string.
			if (end < 0) end = rest.length();

			if (end >= 0) {
				// 後半を再帰的に処理
				String after = rest.substring(end);
				// Only the tail after the URL is processed by the recursive call, so the anchor
				// built below is never rescanned and its href is not linked twice. The tail is
				// always shorter than str, so the recursion ends.
				after = makeLinks(after);

				String url = rest.substring(0, end);
				Log.d("K", "url='" +url+"'");

				// URLをA要素で囲む
				String blue = "<U><FONT color=\"#0000ff\"><a href=\"" + url + "\" target=\"_blank\">" + url + "</a></FONT></U>";
				// The URL text is used both as href and as the visible link text.
				str = before + blue + after;
			}
		}
		return str;
	}

	// announce.html ファイルを読み込んで webView を表示
	public final void loadAnnouncement() {
		// If the read yields null, makeLinks passes the null through and it goes to the WebView as
		// is.
		String text = AppPrefs.readFileOrNull(getApplicationContext() , "announce.html");
		text = makeLinks(text);

		// Using the asset folder as base URL makes relative references in the HTML resolve against
		// the app's bundled assets.
		webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);

	}



	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.i("K", "AnnounceActivity ====");

		// The window feature must be requested before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);


		Log.d("K", "AnnounceActivity=");

        String lang = Locale.getDefault().getLanguage();

		int watched = FreeTrial.loadWatched(this) ;
		Log.d("K", "### watched=" + watched);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
		else
			Log.e("K", "*** actionBar = null");

		webView = new WebView(getApplicationContext());
		WebSettings webSettings = webView.getSettings();

		// JavaScript 有効化（処理を許可）
		webSettings.setJavaScriptEnabled(true);
        // パスワード保存無効
		webSettings.setSavePassword(false);
        // フォーム保存無効
		webSettings.setSaveFormData(false);
        // ズーム無効
		webSettings.setSupportZoom(false);


        // With a default of 0, a value that was never saved formats as the epoch day. It therefore
        // never matches today, so the first visit always syncs.
        long lastUpdate = AppPrefs.getLongPref(getApplicationContext(), "AnnounceUpdate", 0);
        Log.d("K", "AnnounceUpdate=" + lastUpdate);
        Date date = new Date(lastUpdate);
        Date now = new Date();

        DateFormat sdFormatDebug = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                Locale.US);  // ログ表示用はUS

        String dateFileStr = sdFormatDebug.format(date);
        String nowStr = sdFormatDebug.format(now);
        Log.d("K", "DateFile=" + dateFileStr);
        Log.d("K", "Now=" + nowStr);

        DateFormat sdFormat= new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);

        dateFileStr = sdFormat.format(date);
        nowStr = sdFormat.format(new Date());
        Log.d("K", "DateFile="+ dateFileStr);
        Log.d("K", "Now=" + nowStr);

        // Whole days are compared, not elapsed time. A last update at 23:50 and a visit at 00:10
        // counts as a new day after 20 minutes, while 00:10 to 23:50 on the same day does not.
        boolean dateUpdated = ! dateFileStr.equals(nowStr); // 異なる場合= 前回日付
        if(dateUpdated) {
            Log.d("K", "* not same day");
            // The stored file is loaded in both branches; the only difference is that the new-day
            // branch also starts the SyncTask.
            loadAnnouncement();
            SyncTask task = new SyncTask(this, 1);
            task.execute();

        } else {
            Log.d("K", "* same day");
            loadAnnouncement();
        }


		setContentView(webView);

        // Android 15 以降: decor view に insets listener を設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View decorView = getWindow().getDecorView();
            InsetsMarginListener insetsListener = new InsetsMarginListener(this, 0);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsListener);
        }

	}


@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d("K", "onCreateOptionsMenu");

		//メニュー
        menu.add(0, 1, 0, R.string.menu_update).setIcon(R.drawable.ic_menu_refresh);

		return true;

	}

	
	// オプションメニュー
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// ActionBarを戻るボタンにする
		int id = item.getItemId();
		androidx.activity.b_2.t("onOptionsItemSelected id=", id, "K");

		if (id == android.R.id.home) {
			finish();
        } else if (id == 1) {
			// Uses the same SyncTask mode as the new-day path in onCreate.
			SyncTask task = new SyncTask(this, 1);
			task.execute();
		}
		return true;
	}


}
