/*
 * Runs one of two network jobs in the background, picked by the constructor used: deleting a user
 * through UserDeleteRequest for BillingActivity5, or downloading a kifu text file for
 * MeijinActivity. The download sends cookies already held by the WebView CookieManager and decodes
 * the body as Shift_JIS. It returns -4 for a status of 300 or above or for a returned login page;
 * otherwise it passes the text to the activity's list controller and returns the parser's result.
 * onPostExecute then updates the activity on the main thread. For a deletion it removes the stored
 * login files on success and shows a message. For a download it clears loadingFromWeb, sets the
 * login state, refreshes the list and may show a toast.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/** ユーザ削除およびMeijinHttpTask用のAsyncTask
 *********************************************************************/
public final class HttpRequestTask extends AsyncTask {

	private static final String TAG = "ShogiLive";

	public final AppCompatActivity activity;
	public final Context context;
	public final String url;
	public final String extra;
	/**
	 * Selects the branch in doInBackground and onPostExecute; activity must be a BillingActivity5
	 * for 0 and a MeijinActivity for 1, or the casts there throw.
	 */
	public final int taskType; // 0=userDel, 1=meijin
	/**
	 * Holds the exception text from a failed download; onPostExecute shows it for -3 or -1, since
	 * extra is empty for downloads.
	 */
	private String errorMsg = "";
	

	public HttpRequestTask(final BillingActivity5 act, final Context ctx, final String _url, final String item) {
		Log.d(TAG, "--- HttpUserDelTask ");

		taskType = 0;
		activity = act;
		context = ctx;
		url = _url;
		// For deletion, url is posted together with extra and is also quoted as the user name in
		// the success message.
		extra = item;
	}
    
	public HttpRequestTask(final MeijinActivity act, final MeijinActivity ctx) {
		Log.d(TAG, "##### --- MeijinHttpTask MeijinHttpTask --- _urlStr=https://members.kifu-service.example/pay/kif/league/2023/03/14/C2/13537.txt");
		
		taskType = 1;
		activity = act;
		context = ctx;
		url = "https://members.kifu-service.example/pay/kif/league/2023/03/14/C2/13537.txt";
		extra = "";
		
		// Set here and cleared in onPostExecute, so the activity can tell that a download is in
		// progress.
		act.loadingFromWeb = true;
	}

	@Override
	public final void onPreExecute() {
	}

	@Override
	public final Object doInBackground(Object[] urls) {
		final String urlStr = url;
		// Stays -1 if the request throws before any result is produced.
		int post_r = -1;
		
		if (taskType == 0) { // ユーザ削除
			Log.d(TAG, "HttpUserDelTask doInBackground --- ");
			
			try {
				// The literal text "null" returns -2 without sending any request.
				if (urlStr.equals("null"))
					return -2;
				
				post_r = new UserDeleteRequest(context).post(urlStr, extra);
			}
			catch(Exception e) {
				Log.e(TAG, "*** HttpFavDelPHPTask " + e);
			}
			return post_r;
			
		} else {// 名人戦
			Log.d(TAG, "--- MeijinHttpTask doInBackground --- urls=" + urls);

			MeijinActivity ctx = (MeijinActivity)activity;
			Log.d(TAG, "### get_meijin_kifu " + urlStr);

			final long startTime = System.currentTimeMillis();
			final byte[] buf = new byte[1024];
			HttpURLConnection conn = null;
			InputStream in = null;
			ByteArrayOutputStream out = null;

			try {
				conn = (HttpURLConnection) new URL(urlStr).openConnection();
				conn.setRequestMethod("GET");

				// WebViewで取得済みのCookieを付ける
				final String cookie = CookieManager.getInstance().getCookie(conn.getURL().toString());
				if (cookie != null) {
					Log.d(TAG, "set cookie");
					conn.setRequestProperty("Cookie", cookie);
				} else {
					Log.d(TAG, "*** set cookie=null ");
				}

				conn.connect();
				final int resCode = conn.getResponseCode();
				Log.d(TAG, "res_code=" + resCode);

				// ヘッダを最後まで走査する
				for (int i = 0; ; i++) {
					final String key = conn.getHeaderFieldKey(i);
					final String value = conn.getHeaderField(i);
					if (key == null && value == null)
						break;
				}

				final List<String> cookieList = conn.getHeaderFields().get("Set-Cookie");
				if (cookieList != null) {
					Log.d(TAG, "# cookieList size=" + cookieList.size());
				} else {
					Log.d(TAG, "# cookieList=null ");
				}

				// Status 400 or above returns -4 before the body is read, and the user is marked
				// as logged out.
				if (resCode >= 400) {
					ctx.loggedIn = false;
					conn.disconnect();
					return -4;
				}

				in = conn.getInputStream();
				out = new ByteArrayOutputStream();
				for (;;) {
					// read returns -1 at end of stream; the len <= 0 test also stops on a
					// zero-length read.
					final int len = in.read(buf);
					if (len <= 0)
						break;
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
				conn.disconnect();

				// The body is decoded as Shift_JIS; another charset would garble the Japanese
				// text.
				final String text = out.toString("SJIS");
				Log.d(TAG, "棋譜受信 " + (System.currentTimeMillis() - startTime) + "ms  length=" + text.length() + "文字");

				// The login-page marker takes priority over the status code: a 200 that returns
				// the login page still gives -4, and codes 300 to 399 also give -4 because only
				// codes below 300 count as logged in.
				if (text.contains("<!--ログイン-->")) { // ログイン画面が返された
					Log.w(TAG, "get_meijin_kifu *** ログイン画面");
					ctx.loggedIn = false;
					post_r = -4;
				} else if (resCode < 300) {
					ctx.loggedIn = true;
					Log.i(TAG, "ログイン中");
					// The parser's return value becomes the task result, and onPostExecute treats
					// any non-negative value as success.
					post_r = ctx.listController.parseKifu(text);
				} else {
					ctx.loggedIn = false;
					post_r = -4;
				}
			}
			catch(Exception e) {
				androidx.activity.b_2.B(e, "*** get_meijin_kifu e ", TAG);
				// Keeps the error text for the toast; the connection and streams are closed here
				// because the normal path closes them only after a full read.
				errorMsg = e.toString();
				try {
					if (conn != null)
						conn.disconnect();
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				}
				catch(Exception e2) {
					androidx.activity.b_2.B(e2, "*** get_meijin_kifu e2", TAG);
				}
			}
			return post_r;
		}
	}

	@Override
	public final void onPostExecute(Object result) {
		if (taskType == 0) { // ユーザ削除
			final int result2 = (int)result;
			final BillingActivity5 act = (BillingActivity5)activity;
			Log.d(TAG, "HttpUserDelTask onPostExecute --- result=" + result2);
	
			// On success the stored user-name and password files are deleted, so those credentials
			// are no longer kept on the device.
			if (result2 == 0)
			{
				/** login情報を削除 */
				final String filename = "user_name" + ".pref";
				new File(act.getFilesDir(), filename).delete();
				
				final String filename2 = "password" + ".pref";
				new File(act.getFilesDir(), filename2).delete();
			}
						
			// Widgets and the user name are refreshed whether or not the deletion succeeded.
			act.setupWidgets();
			act.showUserName();
				
			if (result2 == 0) {
				AppPrefs.showMessageDialog(act, "", 
						act.language.equals("ja") ? 
						"ユーザ名 '" + url + "' を削除しました。": 
						"user-name '" + url + "' was deleted.");
			} else {
				String msg2;
				
				if (act.language.equals("ja")) {
					msg2 = String.format(Locale.US, "Error code=" + result2);
				} else {
					msg2 = String.format(Locale.US, "Error code=" + result2);
				}

				AppPrefs.showMessageDialog(act, "", msg2);
			}
		} else { // 名人戦

			int r = (int)result;
			
			final MeijinActivity ctxt3 = (MeijinActivity)context;
			
			MiscUtils.logInteger("--- MeijinHttpTask onPostExecute --- result=", r, TAG);
			
			final MeijinActivity act = (MeijinActivity)activity;
			act.loadingFromWeb = false;

			// -4 stands for a login page or an HTTP status of 300 or above; only the login flag
			// changes and no message is shown.
			if (r == -4) {
				Log.d(TAG, "*** ログイン画面 ");
				act.loggedIn = false;
			} else {
				// Any non-negative parse result counts as logged in and refreshes the title and
				// list; only 0 also logs the logged-in message, and other positive values pass
				// silently.
				if (r >= 0) {
					act.loggedIn = true;
					act.updateTitle();
					MeijinActivity.refreshList(act);
				}
			
				String msg;
			
				if (r == 0) { /** ログイン成功 */
					msg = ctxt3.languageCode.equals("ja") ? "### ログインしています。" : "You are logged in.";
					Log.d(TAG, msg);
				
					if (act.isFinishing()) {
						// すでに名人戦が表示されている場合は何もしない。
					}
				} else if (r == -3 || r == -1) {
					// For downloads extra is always empty, so the message is the exception text
					// saved in errorMsg.
					msg = extra.isEmpty() ? errorMsg : extra;
					if (r == -3) {
						// For -3, an exception text mentioning cleartext HTTP is replaced by a
						// short localized message.
						if (msg.indexOf("Cleartext HTTP") != -1) {
							msg = ctxt3.languageCode.equals("ja") ? 
									"http のサイトには、接続できません。" : "Con not connect http site";
						}
					}
				
					Log.e(TAG, msg);
				
					// No toast is shown once the activity is finishing.
					if ( !act.isFinishing() ) {
						Toast toast = Toast.makeText(ctxt3, msg, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			
		}
	}
    
}
