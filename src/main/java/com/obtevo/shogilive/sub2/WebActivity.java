package com.obtevo.shogilive.sub2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;


public class WebActivity extends AppCompatActivity {

	public static final int MENU_BACK_ID = 0;
	public WebView webView;

	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ShogiLive", "## WebActivity onCreate");

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else {
			Log.e("ShogiLive", "*** actionBar = null");
		}

		FreeTrial.loadWatched(this);

		Intent i = getIntent();
		String url = i.getStringExtra("url");
		android.util.Log.d("ShogiLive", "url=" + url);
		if(url != null) {

			webView = new WebView(getApplicationContext());
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);    // サイトからのjavascriptを有効化
			settings.setSavePassword(false);
			settings.setSaveFormData(false);
			settings.setSupportZoom(true);  // ズーム機能を有効化
			settings.setBuiltInZoomControls(true);  // 画面に表示されているコントロールを有効化
			webView.setWebViewClient(new ActivityWebViewClient(this, 3));

			boolean viewmode_exist = false;

			Log.d("ShogiLive", "=== setCookie ====");
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(webView, true);

			String all_cookie = cookieManager.getCookie(url);
			Log.d("ShogiLive", "### All cookies:" + all_cookie);

			if(all_cookie != null) {
				String[] cookies = all_cookie.split(";");
				for (String keyValue : cookies) {
					keyValue = keyValue.trim();
					Log.d("ShogiLive", "keyValue=" + keyValue);
					if(keyValue.startsWith("viewmode=")) {
						Log.d("ShogiLive","### viewmode あり");
						viewmode_exist = true;
					}
				}
			}

			if(viewmode_exist) {
				cookieManager.setCookie("kifu-viewer.example", "viewmode=sp");
				cookieManager.flush();
			}

			webView.loadUrl(url);
			setContentView(webView);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				View rootView = getWindow().getDecorView();
				InsetsMarginListener2 listener = new InsetsMarginListener2(this, 4);
				ViewCompat.setOnApplyWindowInsetsListener(rootView, listener);
			}
		}
	}

	/** オプションメニュー新規作成要求 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d("ShogiLive","onCreateOptionsMenu");

		int reload_id  = 2;
		{
			MenuItem item = menu.add(Menu.NONE, reload_id, Menu.NONE, R.string.menu_update);
			item.setIcon(R.drawable.ic_menu_refresh);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		{
			MenuItem item = menu.add(Menu.NONE, MENU_BACK_ID, Menu.NONE, R.string.menu_web_back);
			item.setIcon(android.R.drawable.ic_menu_revert);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		{
			MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_web_go);
			item.setIcon(android.R.drawable.ic_media_play);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;
	}

	/** オプションメニュー項目選択処理 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:    // Respond to the action bar's Up/Home button
				finish();
				return true;

			case MENU_BACK_ID:    // Web back
				webView.goBack();
				return true;

			case 1:    // Web forward
				webView.goForward();
				return true;

			case 2:    // Web reload
				webView.reload();
				return true;
		}

		return true;
	}

	/**
	 *  Prepare the Screen's standard options menu to be displayed. This is
	 *  called right before the menu is shown, every time it is shown. You can
	 *  use this method to efficiently enable/disable items or otherwise
	 *  dynamically modify the contents.
	 *
	 *  The default implementation updates the system menu items based on the
	 *  activity's state. Deriving classes should always call through to the
	 *  base class implementation.
	 *
	 *  param The options menu as last shown or first initialized by
	 *              onCreateOptionsMenu().
	 *  return You must return true for the menu to be displayed; if you
	 *             return false it will not be shown.
	 */

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {

		Log.d("ShogiLive","onPrepareOptionsMenu");

		if(webView.canGoBack()) {
			Log.d("ShogiLive","# canGoBack");
			MenuItem menu_item = menu.findItem(MENU_BACK_ID);
			menu_item.setVisible(true);
		}
		else {
			MenuItem menu_item = menu.findItem(MENU_BACK_ID);
			menu_item.setVisible( false);
		}

		if(webView.canGoForward()) {
			MenuItem menu_item = menu.findItem(1);
			menu_item.setVisible(true);
		}
		else {
			MenuItem menu_item = menu.findItem(1);
			menu_item.setVisible( false);
		}

		MenuItem menu_item = menu.findItem(2);
		menu_item.setVisible( true);

		return super.onPrepareOptionsMenu(menu);
	}


}
