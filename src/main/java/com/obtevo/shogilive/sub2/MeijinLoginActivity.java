/*
 * Opens a login page for the Meijin game-record service inside a full-screen WebView. onCreate
 * sets the title by locale and configures the WebView: JavaScript on, passwords saved, form data
 * not saved, zoom off, with ActivityWebViewClient handling navigation. Before loading the page it
 * enables cookies, including third-party ones for this WebView. It lists the existing cookie names
 * for the page and may write a "viewmode=sp" cookie. On Android 15 and later an
 * InsetsMarginListener is attached to the window's decor view. Any action bar item finishes the
 * activity when it is the up arrow.
 */
package com.obtevo.shogilive.sub2;

import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public class MeijinLoginActivity extends AppCompatActivity {
	public static final int DEFAULT_VALUE;

	static {
		// Set once when the class is initialized and never changed.
		DEFAULT_VALUE = 0;
	}

	/**
	 * Holds this activity so the insets listener can be given it.
	 */
	public MeijinLoginActivity activity;
	
	/**
	 * Only "ja" selects the Japanese title; any other language gets the English one.
	 */
	public String language;
	
	public WebView webView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("LiveApp", "MeijinLoginActivity ====");

		activity = this;
		
		// 言語
		Locale locale = Locale.getDefault();
		language = locale.getLanguage();
		
		// アクションバー
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else {
			Log.e("LiveApp", "*** actionBar = null");
		}

		if (language.equals("ja")) {
			setTitle("名人戦棋譜速報　ログイン画面");
		}
		else {
			setTitle("Meijinsen Login");
		}

		// WebView作成
		webView = new WebView(getApplicationContext());
		
		// JavaScriptの使用
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		// パスワードの保存は常に行う
		settings.setSavePassword(true);

		// フォームの保存はしない
		settings.setSaveFormData(false);
		
		settings.setSupportZoom(false); // ズーム
		
		// クライアントの設定
		ActivityWebViewClient wvc = new ActivityWebViewClient(this, 2);
        webView.setWebViewClient(wvc);	
        
        // ログイン
        // URLの指定
        String url = "https://member.live-service.example/pay/index.html";
        Log.d("LiveApp", "setCookie ====");

    	CookieManager cookieManager = CookieManager.getInstance();

        // Cookieを許可
        cookieManager.setAcceptCookie(true);
		// サードパーティーCookieを許可
		cookieManager.setAcceptThirdPartyCookies(webView, true);
        
        // Cookieの確認（値はログに出さない）
        String cookies = cookieManager.getCookie(url);
        // Only the number of entries is logged, e.g. "a=1; b=2" logs "2 items".
        Log.d("LiveApp", "### All cookies:" + (cookies != null ? cookies.split(";").length + " items" : "null"));
        boolean has_viewmode = false;
        if (cookies != null) {
	        String[] temp1 = cookies.split(";");

	        for (String cookie : temp1){
	        	// Entries arrive separated by "; ", so trimming turns " viewmode=pc" into
	        	// "viewmode=pc"; the logged key is the text before the first '=', or the whole
	        	// entry if it has none.
	        	String keyValue = cookie.trim();
	        	int eq = keyValue.indexOf('=');
	        	Log.d("LiveApp", "key="+(eq >= 0 ? keyValue.substring(0, eq) : keyValue));

	        	// Matches a viewmode cookie with any value.
	        	if (keyValue.startsWith("viewmode=")) {
		        	Log.d("LiveApp", "### viewmode あり");
	        		has_viewmode = true;
	        	}

	            keyValue.split("=");
	        }
        }
        // The cookie is rewritten only when a viewmode cookie already exists, setting it to "sp"
        // on the site's host.
        if (has_viewmode) {
	        // 携帯表示になるCookieを設定
	        String cookieKey = "viewmode";
	        String cookieValue = "sp";

	        cookieManager.setCookie("live-service.example", cookieKey + "=" + cookieValue);
	        cookieManager.flush(); // Cookie をすぐ保存
        }
        
        // Cookies are set before loading, so the first request already carries them.
        webView.loadUrl(url);
        
        setContentView(webView);
        
        // The listener is attached only on API level 35 and above; older versions keep the default
        // window insets.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window = getWindow();
            View rootView = window.getDecorView();
            ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsMarginListener(activity, 0x13));
        }
	}
	
	// actionbar の戻るボタン押下で、Activityを終了させる
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow finishes the screen; every item, including unhandled ones, is reported as
		// consumed by returning true.
		if (id == android.R.id.home) {
			finish();
		}
		return true;
	}
}
