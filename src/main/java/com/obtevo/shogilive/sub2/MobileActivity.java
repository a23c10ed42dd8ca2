/*
 * Serves as a menu screen that inflates one layout, shows an action bar with an up arrow, and
 * hands off to other screens. onCreate runs super.onCreate, then requests window features, then
 * sets the content view, because feature requests are refused once content exists. The options
 * menu adds items with ids 0, 1 and 7, which onOptionsItemSelected maps to preferences, help and a
 * return to GamesActivity3. The public View-taking handlers have the shape android:onClick needs.
 * Most of them pass a label to AppPrefs and then start another activity, and several open
 * WebActivity with a page address in the "url" extra.
 */
package com.obtevo.shogilive.sub2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public class MobileActivity extends AppCompatActivity {

    /**
     * Group id shared by every options menu item. 0 equals Menu.NONE, so the items belong to no
     * group.
     */
    public static final int MENU_BASE_ID = 0;


    /**
     * Root of the inflated mobile2 layout. It is assigned in onCreate and stays null until then.
     */
    public LinearLayout contentLayout;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        Log.i("ShogiLive", "MobileActivity onCreate ---");

        Locale strLocale = Locale.getDefault();
        final String language = strLocale.getLanguage();

        int watched = FreeTrial.loadWatched(this);
        androidx.activity.b_2.t("### watched=", watched, "ShogiLive");

        super.onCreate(savedInstanceState);

        // Both feature requests must come before setContentView below, because
        // Window.requestFeature throws once content has been set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so no parent LayoutParams are built for the root view before
        // it is handed to setContentView.
        contentLayout = (LinearLayout) inflater.inflate(R.layout.mobile2, null, false);

        setContentView(contentLayout);
        // getSupportActionBar returns null when the theme supplies no action bar, so the up arrow
        // is enabled only when one exists.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        } else {
            Log.e("ShogiLive", "*** actionBar == null");
        }
        setTitle(R.string.mobile_title);

        // Android 15 以降はウィンドウインセットを処理する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View targetView = getWindow().getDecorView();
            // The listener is attached to the decor view, the window's top view, which is where
            // inset dispatch starts.
            ViewCompat.setOnApplyWindowInsetsListener(targetView, new InsetsMarginListener(this, 21));
        }

    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Items are added after the base call, and returning true lets the menu be shown.
        super.onCreateOptionsMenu(menu);

        Log.d("ShogiLive", "onCreateOptionsMenu");
        MenuItem item;

        // These ids must match the cases in onOptionsItemSelected: 0 opens preferences, 1 opens
        // help and 7 goes to the top screen.
        item = menu.add(MENU_BASE_ID, 0, 0, R.string.menu_pref);
        item.setIcon(android.R.drawable.ic_menu_preferences);

        item = menu.add(MENU_BASE_ID, 1, 0, R.string.menu_help);
        item.setIcon(android.R.drawable.ic_menu_help);

        item = menu.add(MENU_BASE_ID, 7, 0, R.string.menu_top);
        item.setIcon(R.drawable.ic_menu_home);

        return true;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every path ends in returning true, unknown ids included, so no selection is passed on to
        // the superclass handler.
        switch (item.getItemId()) {
            case 0:
                startActivity(new Intent(this, PreferenceActivity2.class));
                return true;
            case 7:
                final Intent intent = new Intent(this, GamesActivity3.class);
                // CLEAR_TOP finishes every activity above an existing GamesActivity3 in the
                // task instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //スタックの初期化
                startActivity(intent);
                return true;
            case 3:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sv4.mgzn.jp/sys/reg.php?cid=MAGAZINE_ID")));
                return true;
            case 4:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sv4.mgzn.jp/sys/upd.php?cid=MAGAZINE_ID")));
                return true;
            case 5:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sv4.mgzn.jp/sys/unreg.php?cid=MAGAZINE_ID")));
                return true;
            case 1:
                startActivity(new Intent(this, HelpView.class));
                return true;

            // The up arrow enabled in onCreate arrives with this id. Finishing reveals whatever
            // activity sits below in the task.
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    public void supportMail(View v) {
        AppPrefs.sendSupportMail(this);
    }

    /**
     * Passes the page address under the extra key "url", the same key used by every handler here
     * that opens WebActivity.
     */
    public void moveNews(View v) {
        AppPrefs.logFirebaseSelectContent(this, "将棋ニュース");

        Intent intent = new Intent(this, WebActivity.class);
        String url = "https://www.games-federation.example/news/";

        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void moveColumnNew(View v) {
        AppPrefs.logFirebaseSelectContent(this, "将棋コラム");

        Intent intent = new Intent(this, WebActivity.class);
        String url = "https://www.games-federation.example/column/";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Unlike moveColumnNew, this opens ColumnActivity with no extras instead of a web page.
     */
    public void moveColumn(View v) {
        AppPrefs.logFirebaseSelectContent(this, "過去コラム");
        Intent intent = new Intent(this, ColumnActivity.class);

        startActivity(intent);
    }

    public void moveYotei(View v) {
        AppPrefs.logFirebaseSelectContent(this, "今後１週間の予定");

        Intent intent = new Intent(this, WebActivity.class);
        String url = "https://www.games-federation.example/game/?tab=schedule";
        intent.putExtra("url", url);
        startActivity(intent);
    }


    public void moveResult(View v) {
        AppPrefs.logFirebaseSelectContent(this, "最近１週間の結果");

        Intent intent = new Intent(this, WebActivity.class);
        String url = "https://www.games-federation.example/game/";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void moveTume(View v) {
        AppPrefs.logFirebaseSelectContent(this, "詰将棋");

        Intent intent = new Intent(this, WebActivity.class);
        String url = "https://www.games-federation.example/tsume_shogi/today.php";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void moveWeb(View v) {
        AppPrefs.logFirebaseSelectContent(this, "Web中継ブログ等");

        Intent intent = new Intent(this, BlogMenuActivity.class);
        startActivity(intent);
    }

    public void movePlayerDatabase(View v) {
        AppPrefs.logFirebaseSelectContent(this, "棋士データベース");

        Intent intent = new Intent(this, WebActivity.class);
        String url = "https://www.games-federation.example/player/";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Launches the address through ACTION_VIEW directly and, unlike the neighbouring handlers,
     * passes no label to AppPrefs first.
     */
    public void moveMailMagazine(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sv4.mgzn.jp/sys/reg.php?cid=MAGAZINE_ID")));
    }

    public void movePreference(View v) {
        AppPrefs.logFirebaseSelectContent(this, "コンテンツ設定");

        Intent intent = new Intent(this, PreferenceActivity2.class);
        startActivity(intent);
    }

    public void moveBlog(View v) {
        Log.d("ShogiLive", "moveBlog");
        AppPrefs.logFirebaseSelectContent(this, "blog");

        Intent intent = new Intent(this, BlogActivity2.class);
        startActivity(intent);
    }

    public void moveAnnounce(View v) {
        AppPrefs.logFirebaseSelectContent(this, "お知らせ");

        Intent intent = new Intent(this, AnnounceActivity.class);
        startActivity(intent);
    }

    public void moveHelp(View v) {
        AppPrefs.logFirebaseSelectContent(this, "コンテンツヘルプ");

        Intent intent = new Intent(this, HelpView.class);
        startActivity(intent);
    }


    /**
     * Opens a store listing through the market: scheme. If no installed app handles that scheme,
     * startActivity throws ActivityNotFoundException, which is caught and logged so the screen
     * stays open.
     */
    public void move24(View v) {
        Log.d("ShogiLive", "move24  ");
        AppPrefs.logFirebaseSelectContent(this, "将棋倶楽部24");

        final String gppak = "jp.heroz.shogi24";
        Uri uri = Uri.parse("market://details?id=" + gppak);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("ShogiLive", "market app not found");
        }
    }

    /**
     * Adds only a log line after the base teardown.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        Log.d("ShogiLive", "---onDestroy---");
    }



}
