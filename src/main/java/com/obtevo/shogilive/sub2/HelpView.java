/*
 * Shows the bundled help page in a WebView, in Japanese when the device language is ja and in
 * English otherwise. onCreate looks up the app's version name and reads the matching HTML asset as
 * UTF-8 text. It replaces each /version/ marker with that name and loads the result into the
 * WebView, which then becomes the content view. The up arrow in the action bar closes the activity
 * through onOptionsItemSelected.
 */
package com.obtevo.shogilive.sub2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class HelpView extends AppCompatActivity {
    public WebView webView ;
    public String language;

    public static final int defaultIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.i("Kakinoki", "HelpView onCreate=");

        // Only the language code is compared, so a ja locale with any region picks the Japanese
        // title and page.
        String user_lang = Locale.getDefault().getLanguage();
        language = user_lang ;

        // タイトル部分にプログレスバー（＝インジケータ）を表示させるのに使用
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }else{
            Log.e("Kakinoki", "*** actionBar = null") ;
        }

        // ヘルプのタイトル文字列設定
        if (language.equals("ja")) {
            setTitle("ヘルプ");
        }else{
            setTitle("Help");
        }

        new Handler();

        // WebViewの生成
        webView = new WebView(getApplicationContext());
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the help page, and file access is allowed so that the page,
        // loaded with an asset base URL, can refer to other files.
        settings.setJavaScriptEnabled(true);			//* JAVA Script を有効にするかどうか
        settings.setSavePassword(false);					//* パスワードの保存をするかどうか
        settings.setSaveFormData(false);					//* フォームデータの保存をするかどうか
        settings.setSupportZoom(false);						//* ズーム対応の有無
        settings.setAllowFileAccess(true);					//* ファイルアクセスの許可

        webView.setWebViewClient(new ActivityWebViewClient(this, 0));

        String pkgname = this.getPackageName();

        PackageManager pkgMan = getPackageManager();
        PackageInfo packageInfo = null;
        // Stays empty if the package lookup fails, so the version marker in the page is then
        // replaced with nothing.
        String versionStr = "" ;
        try {
            packageInfo = pkgMan.getPackageInfo(pkgname, 0);
            if (packageInfo != null) versionStr = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("Kakinoki", "*** getPackageInfo error" + e) ;
        }

        androidx.activity.b_2.u("versionStr=", versionStr, "Kakinoki");

        // WebView呼び出し、入力ファイルの取得と置換
        InputStream in = null;
        BufferedReader in2 = null ;

        // The page is built by appending each line plus "\n", because readLine drops line
        // terminators; CRLF line ends therefore become LF.
        String utf8str = "" ;
        try {
            if (language.equals("ja")) {
                in = getAssets().open("help_jp.html");
            } else {
                in = getAssets().open("help_en.html");
            }
            in2 = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String str = "";
            while((str = in2.readLine()) != null){
                utf8str = utf8str + str + "\n" ;
            }
        } catch (Throwable e) {
            // 読み込みに失敗した場合は閉じて表示せずに終了
            try {
                // On any read failure the streams opened so far are closed, and onCreate returns
                // before setContentView, leaving the activity without the help content.
                if (in != null) {
                    in.close();
                }
                if (in2 != null) {
                    in2.close();
                }
                throw e;
            } catch(Exception e2) {
                e2.printStackTrace();
            }
            return;
        }
        try {
            if (in != null) {
                in.close();
            }
            // in2 is non-null on this path because the read loop finished.
            in2.close();
        } catch(Exception e2) {
            e2.printStackTrace();
            return;
        }
        // The pattern /version/ has no regex metacharacters, so every literal occurrence is
        // replaced; with version name 1.2, "Ver /version/" becomes "Ver 1.2".
        String data = utf8str.replaceAll("/version/", versionStr) ;

        // The asset base URL lets relative links and images in the HTML resolve against the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/",data, "text/html; charset=UTF-8", "utf-8", null);
        setContentView(webView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = getWindow().getDecorView();
            InsetsMarginListener listener = new InsetsMarginListener(this, 14);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, listener);
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d("Kakinoki", "onCreateOptionsMenu");
        // Returning true lets the options menu be created, although no items are added here.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only the home button, enabled in onCreate, has an
        // effect, and it finishes the activity.
        switch ( item.getItemId() ) {

            case android.R.id.home:
                finish() ;
                break ;

            default:
        }

        return true;
    }
}
