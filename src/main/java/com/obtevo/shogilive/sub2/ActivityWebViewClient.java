/*
 * Routes WebView callbacks by an integer mode fixed at construction, and casts the stored activity
 * to the type that mode expects: 0 a HelpView, 1 a MeijinActivity, 2 a MeijinLoginActivity, 3 a
 * WebActivity. In mode 1, each finished page updates the activity's loggedIn flag, title and list.
 * In mode 2, reaching the pay page ends the login screen with an OK result. Link handling sends
 * mailto links to the support mail in mode 0, and in mode 3 hands one external site to another app
 * and refreshes the options menu on navigation and history changes.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/*
 * WebViewClient for activity.
 */
public final class ActivityWebViewClient extends WebViewClient {

    /**
     * Selects the branch in every callback. The activity passed with it must match the cast used
     * by that mode's branch, or that branch throws ClassCastException.
     */
    public final int mode;
    public final AppCompatActivity activity;

// Constructor.----------------------------------------------
    public ActivityWebViewClient(final AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

// Methods.--------------------------------------------------
    @Override
    public void onPageFinished(final WebView webView, final String url) {
        switch (mode) {
        default:
            super.onPageFinished(webView, url);
            break;
        case 1:
        {
            final MeijinActivity activity = (MeijinActivity)this.activity;
            Log.d("ShogiLive", "--- onPageFinished url=" + url);
            // Exact string match on the https pay page only, so any other URL, including one with
            // a query string, sets loggedIn back to false.
            activity.loggedIn = url.equals("https://account.example/pay/index.html");

            // In this mode the title and list are refreshed after every finished page, once
            // loggedIn has been assigned.
            activity.updateTitle();
            Log.d("ShogiLive", "--- setListTest ");
            MeijinActivity.refreshList(activity);

            final CookieManager cookieManager = CookieManager.getInstance();
            // getCookie returns null when no cookie is stored for the URL. For "a=1; b=2" the loop
            // logs key=a and key=b, so cookie values never reach the log.
            String cookieStr = cookieManager.getCookie(url);
            Log.d("ShogiLive", "### cookies present:" + (cookieStr != null));
            if (cookieStr != null) {
                // Only the cookie names are logged here.
                final String[] cookies = cookieStr.split(";");
                for (String cookie : cookies) {
                    cookie = cookie.trim();
                    Log.d("ShogiLive", "key=" + cookie.split("=")[0]);
                    cookie.split("=");
                }
            }
        } // case 1:
        break;

            case 2:
            {
                final MeijinLoginActivity activity = (MeijinLoginActivity)this.activity;
                Log.d("ShogiLive", "--- onPageFinished url=" + url);

                final CookieManager cookieManager = CookieManager.getInstance();
                String cookieStr = cookieManager.getCookie(url);
                Log.d("ShogiLive", "### cookies present:" + (cookieStr != null));
                if (cookieStr != null) {
                    final String[] cookies = cookieStr.split(";");
                    for (String cookie : cookies) {
                        cookie = cookie.trim();
                        Log.d("ShogiLive", "key=" + cookie.split("=")[0]);
                        cookie.split("=");
                    }
                }

                // Both the http and https forms of the pay page count as a completed login; any
                // other page leaves the login screen open.
                if (url.equals("http://account.example/pay/index.html") ||
                        url.equals("https://account.example/pay/index.html")) {
                    Log.d("ShogiLive", "ログイン完了");

                    AppPrefs.logFirebaseSelectContent(
                            activity.activity,
                            "名人戦棋譜速報ログイン完了"
                    );

//            Once setResult(RESULT_OK); しておくと、
//            Activityを終了し、かつ呼び出し元Activityでの
//            onActivityResultメソッド内のresultCodeにRESULT_OKが設定される。

                    final Intent intent = new Intent();
                    intent.putExtra("login","OK");
                    intent.putExtra("com.obtevo.shogilive.sub2.MeijinActivity.DATA", "login");
                    // setResult must come before finish, otherwise the caller receives
                    // RESULT_CANCELED instead of RESULT_OK.
                    activity.setResult(Activity.RESULT_OK, intent);

                    activity.finish();
                }
                else {
                    // ログインでないので何もしない
                    Log.d("ShogiLive", "ログインでない");
                }
            } // case 2:
            break;
            }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning true stops the WebView from loading the URL; returning false lets it load
        // normally.
        switch (mode) {
        case 0:
            {
                Log.d("ShogiLive", "shouldOverrideUrlLoading " + url);

                // for mailto:
                final boolean ret;
                // mailto links are not loaded. The support mail goes through AppPrefs, which needs
                // the activity to be a HelpView, and true keeps the WebView from loading the link.
                if (url.startsWith("mailto:")) {
                    AppPrefs.sendSupportMail((HelpView) this.activity);
                    ret = true;
                }
                else {
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
                return ret;
            }

        case 1:         // MeijinActivity
            // Breaks to the final return false, so every link loads inside the WebView.
            break;

        case 2:     // MeijinLoginActivity
            return false;

        default: // case 3: WebActivity
            {
                final WebActivity activity = (WebActivity) this.activity;
                Log.d("ShogiLive", "shouldOverrideUrlLoading " + url);
                final boolean ret;
                // Uses contains rather than startsWith, so the fixed site address matches anywhere
                // in the URL.
                if (url.contains("https://abema.tv/")) {
                    // open in an external app
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    catch (ActivityNotFoundException e) {
                        // If no app can handle the intent, the error is only logged. True is still
                        // returned, so the link is neither opened nor loaded.
                        Log.e("ShogiLive", "*** ActivityNotFoundException " + e);
                    }
                    ret = true;
                }
                else {
                    // Forces the options menu to be rebuilt before the page loads in the WebView.
                    activity.invalidateOptionsMenu();
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
                return ret;
            }
        }

        return false;
    }

    @Override
    public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
        switch (mode) {
        // Mode 3 refreshes the menu on each history change and skips the base call; other modes
        // keep the default behaviour.
        case 3: {
            Log.d("ShogiLive", "doUpdateVisitedHistory url = " + url);
            final WebActivity activity = (WebActivity) this.activity;
            activity.invalidateOptionsMenu();
        } // case 3:
        break;

        default:
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

}
