/*
 * Shows a ListView of today's games, link rows, a favorites row and the past week's games, and can
 * share today's rows as a PNG. onCreate restores the saved game lists and builds rows through
 * setList or setList_no_senkei. It then starts TodayGamesTask and HttpRequestTask, and also
 * MultiTask when no local favorites file exists. onResume repeats the fetches and starts a
 * five-minute Timer that onPause cancels, and onActivityResult rebuilds the rows after login or
 * game-viewer replies. The row builders and label helpers share loggedIn, userName, languageCode
 * and the list objects, so languageCode must be set in onCreate before any of them runs.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Navigation uses request code 1 for the game viewer (moveKansen) and code 0 for login;
 * onActivityResult handles both, plus code 2 the same way as 1.
 */
public class MeijinActivity extends AppCompatActivity {

    /**
     * onActivityResult counts a login as successful only when the result is RESULT_OK and the
     * "login" extra equals "OK".
     */
    public static final int REQUEST_LOGIN = 0;

    static {
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Set true only by a successful login reply. While false, setList puts a login row first,
     * turns off the real-time flag used for labels, and updateTitle shows the logged-out title;
     * the share crop also reads it.
     */
    public boolean loggedIn;
    /**
     * Set by moveKansen. A second open while it is already true is only logged, not blocked.
     */
    public boolean kansenOpened;
    public final Handler handler = new Handler();

    /**
     * Read from the "user_name" preference in onCreate. When null, no favorites are loaded, no
     * favorites row is built, and getGameLabel adds neither the favorite mark nor the video mark.
     */
    public String userName;
    /**
     * Taken from the default Locale in onCreate and compared with "ja" by updateTitle, setList,
     * getStatus and the share error dialog; each calls equals on it, so it must be set before they
     * run.
     */
    public String languageCode;
    public ListView listView;
    /**
     * Self reference set in onCreate and used as the Context by the static helpers and several
     * calls below.
     */
    public MeijinActivity activity;
    /**
     * Always true; setList copies it into replaceMark to decide whether "△" in a strategy note
     * becomes "☖". The preference of the same name is a separate local inside setList.
     */
    public final boolean showSenkei = true;

    /**
     * board, startBoard and kifu are handed to the GameListController built in onCreate.
     */
    public final Board board = new Board();
    public final Board startBoard = new Board();
    public final Kifu kifu = new Kifu();
    public GameListController listController;

    //------------------------------------------------------------
    public LinearLayout rootLayout;
    public boolean twitterEnabled;

    //------------------------------------------------------------
    // WebView関連
    public WebView webView;

    //------------------------------------------------------------
    // お気に入りリスト bookmarkArray
    public final BookMarkList bookmarkArray = new BookMarkList(true);
    /**
     * Loaded in onCreate from "meijin_today_game_list.txt"; its count fixes where every link row
     * lands in setList and how many rows the share image covers.
     */
    public final GameRecordList todayGameRecordList = new GameRecordList(100);
    /**
     * Loaded in onCreate from "meijin_recent_game_list.txt"; its count adds rows after the "week"
     * header in setList.
     */
    public final GameRecordList weekGameRecordList = new GameRecordList(500);
    /**
     * Filled in onCreate only when AI or the real-time preference is on; getGameLabel checks game
     * ids against it for the AI mark.
     */
    public final AiGameList aiGameList = new AiGameList();

    //------------------------------------------------------------
    // AI
    public boolean useAi;

    /**
     * Only read in this class: loadFromWeb returns early while it is true, so a request started
     * elsewhere is not run twice.
     */
    public boolean loadingFromWeb = false;

    //------------------------------------------------------------
    // 自動リロードタイマー
    public int savedVisiblePosition;
    /**
     * With savedVisiblePosition, captured in onPause as the first visible row index and that row's
     * pixel offset from the list top.
     */
    public int savedListY;

    public MeijinActivity() {
        super();
    }

    //------------------------------------------------------------
    // バックグランドから復帰時
    @Override
    public final void onResume() {
        // The order runs the web load first, then reloads favorites, then the non-viewer update,
        // then the timer and the delayed list refresh.
        super.onResume();
        Log.d("ShogiLive", "=== MeijinActivity onResume ===");

        //------------------------------------------------------------
        // WebView
        loadFromWeb();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.getBoolean("pref_meijin_autologin_checkbox", true);
        //------------------------------------------------------------
        // お気に入りリスト bookmarkArray
        if (userName != null)
            bookmarkArray.loadMyBookmark(this);
        // false is the kansen_mode flag; onCreate and the menu update pass true instead.
        startUpdate(false);

        twitterEnabled = pref.getBoolean("pref_twitter_checkbox", true);

        //　リロードを開始する
        Log.d("ShogiLive", "### startUpdateTimer");
        // The timer is null before the first resume and after onPause clears it, so at most one
        // timer runs. A fresh DelayedPost is made each time because a TimerTask that has been
        // scheduled cannot be scheduled again. The first run comes after 300000 ms, then every
        // 300000 ms, on a daemon thread.
        if (updateTimer == null) {
            //------------------------------------------------------------
            // 自動タイマーON（５分）
            updateTimerTask = new DelayedPost(this, 2);
            updateTimer = new Timer(true);
            updateTimer.schedule(updateTimerTask, 300000, 300000);        // 5分　300000
        }

        // This Handler is created on the main thread, so listRefreshTask runs there 1000 ms later,
        // after the rows built above have had time to lay out.
        Handler handler = new Handler();
        handler.postDelayed(listRefreshTask, 1000);

        MeijinKbkDatas.loadFile("meijin_kbk_file.kbk", false);
        MeijinKbkDatas.daily_update(false);

    }


    //------------------------------------------------------------
    // リロードタイマー
    public Timer updateTimer = null;
    public DelayedPost updateTimerTask = null;
    public long last_update_time;

    @Override
    public final void onPause() {
        super.onPause();
        Log.d("ShogiLive","=== MeijinActivity onPause ===");

        //------------------------------------------------------------
        // バックグランドに回ったときにリストの位置を覚えておく
        try {
            // If the list has no laid-out rows, getChildAt(0) is null; the exception is caught and
            // logged, and the previously saved position stays.
            if (listView != null) {
                savedVisiblePosition = listView.getFirstVisiblePosition();
                savedListY = listView.getChildAt(0).getTop();
                Log.d("ShogiLive", "### visible_position=" + savedVisiblePosition + " listview_y=" + savedListY);
            }
        } catch (Exception e) {
            Log.e("ShogiLive", "listView" + e);
        }

        // リロードを停止する
        Log.d("ShogiLive", "### stopUpdateTimer");
        // Cancelling and clearing the field lets the next onResume create a new timer, so no
        // update runs while the screen is in the background.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    // startActivityForResult により別Activityから戻った場合に呼び出す
    // 結果を受け取る
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ShogiLive", "### MeijinActivity onActivityResult ---");
        if (requestCode == REQUEST_LOGIN) {
            // REQUEST_LOGIN の場合
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ShogiLive", "### onActivityResult REQUEST_LOGIN RESULT_OK ---");
                // Extras are read only for RESULT_OK; a canceled reply changes nothing.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String login_str = extras.getString("login");
                    Log.d("ShogiLive", "loginStr=" + login_str);
                    if (login_str.equals("OK")) {
                        //---------------------------------------------
                        // ログインしたときの処理
                        loggedIn = true;
                        // The title and rows both depend on loggedIn, so both are rebuilt, which
                        // removes the login row; then a fresh update runs with kansen_mode false.
                        updateTitle();
                        setList();

                        startUpdate(false);
                    }
                }
            }
        }
        // Code 1 is the viewer opened by moveKansen. A "need_login" reply rebuilds the rows and
        // reloads the web page; any other value is ignored.
        if (requestCode == 1) {
            // REQUEST_KANSEN の場合
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ShogiLive", "### onActivityResult REQUEST_KANSEN ---");
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String login_str = extras.getString("ResultValue");
                    Log.d("ShogiLive", "resultStr=" + login_str);
                    if (login_str.equals("need_login")) {
                        setList();
                        loadFromWeb();
                    }
                }
            }
        }
        // Code 2 gets exactly the same handling as code 1.
        if (requestCode == 2) {
            // REQUEST_KANSEN の場合
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ShogiLive", "### onActivityResult REQUEST_KANSEN ---");
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String login_str = extras.getString("ResultValue");
                    Log.d("ShogiLive", "resultStr=" + login_str);
                    if (login_str.equals("need_login")) {
                        setList();
                        loadFromWeb();
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("ShogiLive", "=== MeijinActivity onCreate ===============");

        // コンテントビュー
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and kept in rootLayout before becoming the content
        // view.
        rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.activity_meijin, null, false);
        setContentView(rootLayout);

        activity = this;
        //---------------------------------------------------------
        // このコンテキストでのユーザー情報の設定
        userName = AppPrefs.getStringPref(this, "user_name");
        AppPrefs.getStringPref(activity, "password");

        Log.d("ShogiLive", "userName=" + userName);

        //---------------------------------------------------------
        // 言語設定
        Locale locale = Locale.getDefault();
        // Must run before updateTitle and setList further down, since both call equals on it.
        languageCode = locale.getLanguage();  // "ja"

        //---------------------------------------------------------
        // バックキーを有効にする
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow; onOptionsItemSelected treats android.R.id.home as finish.
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("ShogiLive", "*** actionBar = null");
        }

        //---------------------------------------------------------
        // ListView 設定
        listView = (ListView) findViewById(R.id.listview);
        // The controller shares the activity's board, start board and kifu objects.
        listController = new GameListController(kifu, board, startBoard);

        try {
            // Each list gets its own try block: if loading one file fails, the failure is logged
            // and the other list still loads.
            todayGameRecordList.persistRanks(this);
            todayGameRecordList.load(this, "meijin_today_game_list.txt");
        } catch (Exception e) {
            Log.e("ShogiLive", "***" + e);
        }


        try {
            weekGameRecordList.persistRanks(this);
            weekGameRecordList.load(this, "meijin_recent_game_list.txt");
        } catch (Exception e) {
            Log.e("ShogiLive", "***" + e);
        }

        // Favorites exist only for a named user. A negative result means no local file, so a
        // MultiTask fetch starts; show runs either way.
        if (userName != null) {
            if (bookmarkArray.loadMyBookmark(this) < 0) {
                //*** ファイルがない場合
                new MultiTask(this, userName, true).execute();
            }
            bookmarkArray.show();
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The preference stores a number as text, default "1". Any value above 0 turns AI marking
        // on.
        String ai_str = pref.getString("pref_ai", "1");
        useAi = (Integer.parseInt(ai_str) > 0);

        // The AI list is loaded if either AI or the real-time option is on, because getGameLabel
        // shows the AI mark when either flag holds.
        boolean use_real_time = pref.getBoolean("pref_next_time_chekbox", true);
        if (useAi || use_real_time) {
            Log.d("ShogiLive", "### use_ai or use_real_time ");
            try {
                aiGameList.load(this);
            } catch (Exception e) {
                Log.e("ShogiLive", "*** ai_game_list.load ", e);
            }
        }

        // The first build uses only the data loaded from files above. startUpdate then fetches
        // fresh data with kansen_mode true.
        updateTitle();
        setList();

        startUpdate(true);

        //---------------------------------------------------
        // WebViewの設定
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();

        // JavaScript is on for the page; saving passwords is on, and saving form data is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(false); // ディスクへデータの保存はなし
        webSettings.setSupportZoom(false);
        //---------------------------------------------------
        // デフォルトは非表示
        webView.setVisibility(View.GONE);

        ActivityWebViewClient client = new ActivityWebViewClient(this, 1);
        webView.setWebViewClient(client);

        loadFromWeb();

        // Row taps go to ListRowClickListener with code 9; rows have no handling of their own
        // here.
        listView.setOnItemClickListener(new ListRowClickListener(this, 9));

        // Only on API 35 and above is the decor view padded by hand for the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View contentRoot = getWindow().getDecorView();
            ViewCompat.setOnApplyWindowInsetsListener(contentRoot, (v, insets) -> {

                // ステータスバーの高さ分だけ上端を空ける
                int statusBarHeight = 0;
                // If the platform "status_bar_height" dimension is missing, the identifier is 0
                // and the top padding stays 0.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }

                int paddingTop = statusBarHeight;

                ViewGroup rootView = (ViewGroup) v;
                // Only the top edge is padded; left, right and bottom are set to 0.
                rootView.setPadding(0, paddingTop, 0, 0);

                // The insets are returned unchanged, so child views still receive them.
                return insets;
            });

        }
    }

    // 観戦画面から戻ったときのタスク
    public final DelayedScrollTask kansenReturnTask = new DelayedScrollTask(this, 1);

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d("ShogiLive", "### onCreateOptionsMenu");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read each time the menu is built. The menu with the share item is used only when this
        // preference is on.
        boolean twitterFlag = pref.getBoolean("pref_twitter_checkbox", true);

        MenuInflater inflater = getMenuInflater();
        if (twitterFlag)
            inflater.inflate(R.menu.menu_meijin_tw, menu);
        else
            inflater.inflate(R.menu.menu_meijin, menu);

        // The return value comes from the superclass call, made after one of the two menus is
        // inflated.
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true always shows the menu as built, with no per-item changes.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.menu_update) {
            // A manual refresh uses kansen_mode true, the same as the first load in onCreate.
            startUpdate(true);
            return true;
        }

        if (id == R.id.menu_pref) {
            // Logs the selection through AppPrefs, then opens the settings screen.
            AppPrefs.logFirebaseSelectContent(this, "名人戦棋譜速報画面-設定メニュー");
            Intent intent = new Intent(this, PreferenceActivity2.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_help) {
            AppPrefs.logFirebaseSelectContent(this, "観戦画面-ヘルプ");
            Intent intent = new Intent(this, HelpView.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.menu_tweet) {
            Log.d("ShogiLive", "## === menu_twitter ===");
            if (twitterEnabled) {
                // With no games today there is no row to capture, so the item does nothing.
                if (todayGameRecordList.count == 0)
                    return true;
                AppPrefs.logFirebaseSelectContent(activity, "名人戦TwitterScreen");
                //=================================
                // リストビューの本日の対局部分を画像にする
                Log.i("ShogiLive", "-- getViewBitmap --");
                int gameCount = todayGameRecordList.count;
                int totalHeight = 0;
                // The last game row is gameCount, or gameCount + 1 when the login row comes first.
                int lastRow = loggedIn ? gameCount : gameCount + 1;
                // Measures rows 0 through lastRow. The loop breaks right after index lastRow.
                for (int i = 0; i < listView.getCount(); i++) {
                    // Each row is built again by the adapter, off screen, and measured with no
                    // size limit to get its natural height. The rows shown on screen are not used.
                    View child = listView.getAdapter().getView(i, null, listView);
                    child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += child.getMeasuredHeight();
                    Log.d("ShogiLive", " " + i + " height=" + totalHeight);
                    if (i >= lastRow)
                        break;
                }
                // lastRow is also the number of dividers between rows 0 and lastRow. The separator
                // row always comes before the games, which is why the game rows end at gameCount
                // rather than gameCount - 1.
                int imageHeight = listView.getDividerHeight() * lastRow + totalHeight;
                listView.setDrawingCacheEnabled(true);
                // The drawing cache covers only the ListView's current on-screen size, so rows
                // below the visible area are not in it.
                Bitmap cache = listView.getDrawingCache();
                Bitmap bitmap;
                if (cache == null) {
                    Log.d("ShogiLive", "*** cache == null");
                    bitmap = null;
                } else {
                    // The cache is copied before caching is turned off, because turning it off
                    // destroys the cached bitmap.
                    Bitmap fullBitmap = Bitmap.createBitmap(cache);
                    listView.setDrawingCacheEnabled(false);
                    Log.d("ShogiLive", "## width=" + fullBitmap.getWidth() + " height=" + fullBitmap.getHeight());
                    // Clamping keeps the crop inside the captured bitmap; createBitmap throws if
                    // the region goes past its height.
                    if (imageHeight > fullBitmap.getHeight()) {
                        imageHeight = fullBitmap.getHeight();
                    }
                    // ログイン行は画像に含めない
                    int loginHeight;
                    // When not logged in, row 0 is the login row and its height is cut from the
                    // top. With 3 games, 100 px rows and a 2 px divider, the crop starts at y=100
                    // with height 408.
                    if (!loggedIn) {
                        View loginRow = listView.getAdapter().getView(0, null, listView);
                        loginRow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        loginHeight = loginRow.getMeasuredHeight();
                        Log.d("ShogiLive", "### 0 login_height=" + loginHeight);
                    } else {
                        loginHeight = 0;
                    }
                    bitmap = Bitmap.createBitmap(fullBitmap, 0, loginHeight, fullBitmap.getWidth(), imageHeight - loginHeight);
                }
                if (bitmap == null) {
                    Log.d("ShogiLive", "画像なし *** bitmap = null");
                    Toast toast;
                    if (!AppPrefs.romanizeNames) {
                        toast = Toast.makeText(this, "画像が取得できません。", Toast.LENGTH_LONG);
                    } else {
                        toast = Toast.makeText(this, "Can not get image.", Toast.LENGTH_LONG);
                    }
                    toast.show();
                    return true;
                }
                //
                Uri imageUri;
                Log.d("ShogiLive", "## -- getUriFromBitmap --");

                // The same "twitter.png" name is written each time, so each share replaces the
                // previous image.
                File file = new File(getExternalCacheDir(), "twitter.png");
                try {
                    file.createNewFile();
                    // Opening the stream truncates any existing file, so createNewFile returning
                    // false for an existing file does not matter.
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("ShogiLive", "*** IOException e=" + e);
                    }
                    try {
                        // The authority is the package name plus ".fileprovider". getUriForFile
                        // throws IllegalArgumentException when the file is outside the provider's
                        // configured paths, which leaves imageUri null and triggers the second
                        // attempt.
                        imageUri = FileProvider.getUriForFile(activity, getPackageName() + ".fileprovider", file);
                    } catch (IllegalArgumentException e) {
                        imageUri = null;
                        e.printStackTrace();
                        Log.e("ShogiLive", "*** FileProvider IllegalArgumentException e=" + e);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.d("ShogiLive", "*** FileNotFoundException e=" + e);
                    imageUri = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("ShogiLive", "*** IOException e=" + e);
                    imageUri = null;
                }

                Log.d("ShogiLive", "## imageUri =" + imageUri);

                // Second attempt: the same PNG in the external storage root, turned into a URI
                // through the same provider.
                if (imageUri == null) {
                    //--------------------------------------------------------------
                    // 外部ストレージに保存して再試行
                    Log.d("ShogiLive", "## -- getUriFromBitmap2 --");
                    File file1 = new File(Environment.getExternalStorageDirectory(), "twitter.png");
                    try {
                        file1.createNewFile();
                        FileOutputStream outputStream = new FileOutputStream(file1);

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("ShogiLive", "*** IOException e=" + e);
                        }
                        try {
                            imageUri = FileProvider.getUriForFile(activity, getPackageName() + ".fileprovider", file1);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            Log.e("ShogiLive", "*** FileProvider IllegalArgumentException e=" + e);
                            imageUri = null;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.d("ShogiLive", "*** FileOutputStream FileNotFoundException e=" + e);
                        // Failing to open the file in shared storage is reported as a settings
                        // problem: a dialog, in Japanese or English, asks the user to turn on the
                        // storage permission.
                        if (languageCode.equals("ja")) {
                            AppPrefs.showMessageDialog(this, "設定エラー", "Androidの設定->アプリ->将棋連盟ライブ中継月額課金版2->権限->ストレージ をオンにして下さい。");
                        } else {
                            AppPrefs.showMessageDialog(this, "Settings Error", "Turn on: Android Settings->Apps->Shogi Live Subscription 2->Permissions->Storage");
                        }
                        imageUri = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("ShogiLive", "*** IOException e=" + e);
                        imageUri = null;
                    }
                    Log.d("ShogiLive", "## imageUri =" + imageUri);
                }
                //
                if (imageUri == null) {
                    Log.d("ShogiLive", "画像なし *** imageUri =" + imageUri);
                    Toast toast;
                    if (!AppPrefs.romanizeNames) {
                        toast = Toast.makeText(this, "画像が取得できません。", Toast.LENGTH_LONG);
                    } else {
                        toast = Toast.makeText(this, "Can not get image.", Toast.LENGTH_LONG);
                    }
                    toast.show();
                    return true;
                }

                //---------------------------------
                Log.d("ShogiLive", "## ComposerActivity");
                // A send intent carrying the PNG URI and fixed hashtag text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                // MIMEタイプを指定
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.putExtra(Intent.EXTRA_TEXT, "「日本将棋連盟ライブ中継」名人戦棋譜速報、本日の中継局！ #ShogiLive #meijinsen ");

                // 投稿ページを開く
                try {
                    // Resolves every activity that accepts this intent, without launching any of
                    // them.
                    List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
                    int len = resInfo.size();
                    Log.d("ShogiLive", "len=" + len);
                    for (int i = 0; i < len; i++) {
                        ResolveInfo app = resInfo.get(i);
                        Log.d("ShogiLive", "# app.activityInfo.name=" + app.activityInfo.name);
                        // The first activity whose class name contains "twitter" but not
                        // "DMActivity" is made the explicit target and started. If none matches, a
                        // toast explains that the app was not found.
                        if (app.activityInfo.name.contains("twitter") && !app.activityInfo.name.contains("DMActivity")) {
                            Log.d("ShogiLive", "### app.activityInfo.name=" + app.activityInfo.name);
                            Log.d("ShogiLive", "### app.activityInfo.packageName=" + app.activityInfo.packageName);
                            ComponentName name = new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
                            Log.d("ShogiLive", "### name=" + name);
                            intent.setComponent(name);
                            activity.startActivity(intent);
                            return true;
                        }
                    }

                    Log.e("ShogiLive", "*** Twitter アプリが見つかりません。");
                    Toast toast;
                    if (!AppPrefs.romanizeNames) {
                        toast = Toast.makeText(this, "Twitter アプリが見つかりません。", Toast.LENGTH_LONG);
                    } else {
                        toast = Toast.makeText(this, "Can not find Twitter app.", Toast.LENGTH_LONG);
                    }
                    toast.show();
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.e("ShogiLive", "*** " + e);
                    e.printStackTrace();
                    return true;
                }
            }

            return true;
        }

        // Every menu id, known or not, is reported as handled.
        return true;
    }

    //------------------------------------------------------------
    // お気に入り画面への移動
    public static void openBookmarks(MeijinActivity meijinActivity) {
        // Does nothing without a user name. Otherwise it opens the favorites screen with the extra
        // "meijin" set to 1.
        Log.d("ShogiLive", "menu_bookmove ");
        if (meijinActivity.userName != null) {
            AppPrefs.logFirebaseSelectContent(meijinActivity.activity, "名人戦棋譜速報-お気に入り");
            Intent intent = new Intent(meijinActivity.activity, BookmarkActivity3.class);
            intent.putExtra("meijin", 1);
            meijinActivity.startActivity(intent);
            return;
        }
        Log.d("ShogiLive", "menu_bookmove *** userName なし");
    }

    //------------------------------------------------------------
    // スクロール位置を保ったままリストを作り直す
    public static void refreshList(MeijinActivity meijinActivity) {
        // setList installs a new adapter, which resets scrolling. The first visible index and its
        // pixel offset are saved beforehand and restored with setSelectionFromTop.
        ListView listView = meijinActivity.listView;
        if (listView == null) {
            Log.d("ShogiLive", "* listView == null");
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // With no laid-out row there is no offset to keep, so the list is not rebuilt at all.
        if (meijinActivity.listView.getChildAt(0) == null) {
            Log.d("ShogiLive", "* listView.getChildAt(0) == null");
            return;
        }
        int top = meijinActivity.listView.getChildAt(0).getTop();
        meijinActivity.setList();
        meijinActivity.listView.setSelectionFromTop(firstVisiblePosition, top);
    }

    /**
     * Any exception thrown while starting the task is logged. It is shown as a toast only while
     * the activity is not finishing.
     */
    public final void loadFromWeb() {
        try {
            if (loadingFromWeb) {
                Log.d("ShogiLive", "*** meijinLoadFromWebAsync ２重実行 ");
                return;
            }
            HttpRequestTask task = new HttpRequestTask(this, this);
            task.execute();
        } catch (Exception e) {
            Log.e("ShogiLive", "*** meijinLoadFromWebAsync " + e);
            if (!isFinishing()) {
                Toast toast;
                toast = Toast.makeText(this, "error: " + e, Toast.LENGTH_LONG);
                toast.show();
            }
        }

    }

    //------------------------------------------------------------
    //* バックグランドで更新する場合(速報)
    public final void startUpdate(boolean kansen_mode) {
        // The channel is fixed at 1. The task receives the activity twice, once as this and once
        // through the activity field, plus the mode flag.
        Log.d("ShogiLive", "--- Update --- "+kansen_mode);

        int channel = 1;
        TodayGamesTask task = new TodayGamesTask(this, activity, channel, kansen_mode);
        task.execute();
    }

    public final void openGameList() {

        AppPrefs.logFirebaseSelectContent(activity, "名人戦棋譜速報-棋譜一覧");
        Intent intent = new Intent(activity, MeijinGameListActivity.class);
        // The extra "call_login" is 1 when logged in and 0 otherwise.
        intent.putExtra("call_login",loggedIn ? 1 : 0);
        Log.d("ShogiLive", "### game_list login="+loggedIn);
        startActivity(intent);
    }

    //--------------------------------------------------
    // 観戦画面への移動
    public final void moveKansen(GameFile info) {
        // The extras carry the game path, the game id as text, and "0" for the "today_flg" extra.
        // A failure while adding them is logged and the screen still opens.
        Log.d("ShogiLive", " --- moveKansen ");
        if (kansenOpened) Log.d("ShogiLive", "*** ２重観戦");
        kansenOpened = true;
        Intent intent = new Intent(this, KansenActivity.class);
        try {
            intent.putExtra("kif_key", info.path);
            intent.putExtra("game_id", "" + info.gameId);
            intent.putExtra("today_flg", "0");
        } catch (Exception e) {
            Log.e("ShogiLive", "*** putExtra ", e);
        }

        // 戻ってくるときに結果を返してほしい場合に使う
        startActivityForResult(intent, 1);
        // 遅延タスク起動の登録
        Handler handler = new Handler();
        // kansenReturnTask runs on the main thread 200 ms after the viewer is started.
        handler.postDelayed(kansenReturnTask, 200);
    }


    /**
     * Row layout, traced for 3 games today, 2 this week, a user name and logged in: list_n =
     * 3+2+7+1+1 = 14. After the leading separator, i=0..2 are today's games, 3 is all today's
     * games, 4 is the board link, 5 is a separator, 6 is the top page, 7 is search, 8 is
     * favorites, 9 is "week", and 10 and 11 are week games j=0 and j=1. i=13, equal to list_n - 1,
     * repeats search.
     */
    public final void setList() {
        Log.d("ShogiLive", "--- setList ");
        if (listView == null) {
            Log.d("ShogiLive", "*** listView == null");
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // This preference decides between the two layouts. When it is off, setList_no_senkei
        // builds the same row positions with TodayListItem.
        boolean showSenkei = pref.getBoolean("pref_show_senkei_checkbox", true);
        Log.d("ShogiLive", "ShowSenkei="+showSenkei);

        if (!showSenkei) {
            setList_no_senkei();
            return;
        }

        ArrayList elements = new ArrayList<>();
        elements.clear();
        if (!loggedIn)
            if (languageCode.equals("ja")) {
                // The login row uses number 5 and the separator uses 6. Link rows use 3, header
                // rows 0, and game rows their read mark from AppPrefs.
                elements.add(new GameListItem("", "ログインする", "", 5, ""));
            } else {
                elements.add(new GameListItem("", "Login", "", 5, ""));
            }
        elements.add(new GameListItem("-", "", "", 6, ""));

        int today_game_n = todayGameRecordList.count;
        int weekGameCount = weekGameRecordList.count;

        Log.d("ShogiLive", "week_game_n=" + weekGameCount);
        int list_n = (today_game_n + weekGameCount + 7);
        int offset = 0;
        // offset is 1 only when there are games today; it makes room for the two extra links that
        // exist only then. offset2 makes room for the favorites row, which exists only when
        // userName is set.
        if (today_game_n > 0) {
            list_n++;
            offset = 1;
        }
        int offset2 = 0;
        if (userName != null) {
            offset2 = 1;
            list_n++;
        }
        if (today_game_n == 0) {
            list_n--;
        }
        if (!loggedIn) {
            list_n++;
        }
        Log.d("ShogiLive", "offset=" + offset);
        Log.d("ShogiLive", "offset2=" + offset2);
        Log.d("ShogiLive", "list_n="+list_n);

        int ai_level = Integer.parseInt(pref.getString("pref_ai", "1"));
        Log.w("ShogiLive", " ### pref_ai="+ ai_level);
        boolean ai = ai_level >= 1;

        boolean use_real_time = pref.getBoolean("pref_next_time_chekbox", true);

        // Logged out, the real-time flag is forced off, so the AI mark then depends on the AI
        // setting alone.
        if (!loggedIn)
            use_real_time = false;

        for (int i = 0; i < list_n; i++) {
            //------------------------------------
            // 対局状態
            String opt;
            // Only indices below today's count get a status text; all other rows get an empty
            // string, and week rows are then tagged "week".
            if (i < today_game_n) {
                GameFile info = todayGameRecordList.getGame(i);
                if (info == null) {
                    // A missing game skips the whole row, so the element count can end up below
                    // list_n.
                    continue;
                }
                opt = getStatus(info);
            } else {
                opt = "";
            }

            // bookmarkRow and weekRow are recomputed on each pass but depend only on the counts;
            // the chain below tests fixed positions before falling through to game rows.
            int bookmarkRow = today_game_n + 4 + offset;
            int weekRow = bookmarkRow + offset2;
            String title;
            String value3;
            String bookmark;
            int number;
            if (i == weekRow) {
                title = "week";
                value3 = "";
                bookmark = "-";
                number = 0;
            } else
            if (i == today_game_n + 2 + offset) {
                // 名人戦棋譜速報トップ
                if (!AppPrefs.romanizeNames)
                    title = "名人戦棋譜速報トップ";
                else
                    title = "Meijin Kifu Top";
                bookmark = "";
                value3 = "";
                number = 3;
            } else
            if (i == today_game_n + 3 + offset || i == list_n - 1) {
                // 棋譜一覧、検索
                if (!AppPrefs.romanizeNames)
                    title = "棋譜一覧、検索";
                else
                    title = "All Games, Search";
                bookmark = "";
                value3 = "";
                number = 3;
            } else
            if (userName != null && i == bookmarkRow) {
                // お気に入り
                if (!AppPrefs.romanizeNames)
                    title = "お気に入り";
                else
                    title = "Favorite";
                bookmark = "";
                value3 = "";
                number = 3;
            } else {
                boolean replaceMark = this.showSenkei;
                if (i > weekRow) {
                    // Week games start one row after the header: j = i - (today + 5 + offset +
                    // offset2), so with 3 today and both offsets equal to 1, i=10 gives j=0.
                    int j = i - (today_game_n + 5 + offset + offset2);
                    GameFile info3 = weekGameRecordList.getGame(j);
                    if (info3 == null) {
                        Log.d("ShogiLive", "*** info == null 過去１週間 j="+j);
                        continue;
                    }

                    bookmark = getGameLabel(info3, ai, use_real_time);
                    title = getGameTitle(info3);
                    number = AppPrefs.getKifuReadMark(activity, info3.gameId);

                    // A week row shows only the strategy note. An empty string replaces it when it
                    // is null or the preference is off.
                    value3 = info3.senkei;
                    // 戦型表示
                    if (value3 != null && showSenkei) {
                        if (replaceMark)
                            value3 = value3.replaceAll("△", "☖");
                    } else {
                        value3 = "";
                    }
                    opt = "week";
                } else
                if (i == today_game_n && today_game_n > 0) {
                    Log.d("ShogiLive", "## 本日の対局一覧 get_game_n()="+today_game_n);
                    // 本日の対局一覧
                    if (!AppPrefs.romanizeNames)
                        title = "本日の対局一覧";
                    else
                        title = "Today's All Games";
                    bookmark = "";
                    value3 = "";
                    number = 3;
                } else
                if (i == today_game_n + 1 && today_game_n > 0) {
                    // 応援掲示板
                    if (!AppPrefs.romanizeNames)
                        title = "本日の応援掲示板";
                    else
                        title = "Today's Board";
                    bookmark = "";
                    value3 = "";
                    number = 3;
                } else
                if (i == today_game_n + 2 || i == today_game_n + offset) {
                    title = "";
                    value3 = "";
                    bookmark = "-";
                    number = 0;
                } else {

                    GameFile info2 = todayGameRecordList.getGame(i);
                    if (info2 == null) {
                        Log.d("ShogiLive", "*** info == null 本日 i="+i);
                        continue;
                    }

                    bookmark = getGameLabel(info2, ai, use_real_time);
                    title = getGameTitle(info2);
                    number = AppPrefs.getKifuReadMark(activity, info2.gameId);

                    // 戦型表示
                    String note = info2.senkei;
                    if (note != null && showSenkei) {
                        if (replaceMark)
                            note = note.replaceAll("△", "☖");
                        // The third cell of a today row joins the start time, the note and the
                        // time limit with full-width spaces. Without a note, two spaces separate
                        // the start time and the limit.
                        value3 = info2.startTime + "　" + note + "　" + info2.timeLimit;
                    } else {
                        value3 = info2.startTime + "　　" + info2.timeLimit;
                    }
                }
            }

            elements.add(new GameListItem(bookmark, title, opt, number, value3));
        }

        // Besides the rows, the adapter is given the unread count and both list sizes.
        int valid_game_n = todayGameRecordList.getUnreadCount(getApplicationContext());
        GamesAdapter arrayAdapter = new GamesAdapter(this, elements, valid_game_n, today_game_n, weekGameCount);
        listView.setAdapter(arrayAdapter);

        updateTitle();

    }

    /**
     * Rebuilds the same positions as setList, using four-field TodayListItem rows and no strategy
     * notes. The login row text is Japanese only here.
     */
    private void setList_no_senkei() {
        Log.d("ShogiLive", "--- setList_no_senkei " + todayGameRecordList.count);
        if (listView == null) {
            Log.d("ShogiLive", "*** listView == null");
            return;
        }

        ArrayList elements = new ArrayList<>();
        if (!loggedIn)
            elements.add(new TodayListItem(5, "", "ログインする", ""));
        elements.add(new TodayListItem(0, "-", "", ""));

        int today_game_n = todayGameRecordList.count;
        int weekGameCount = weekGameRecordList.count;
        Log.d("ShogiLive", "week_game_n=" + weekGameCount);
        // The list_n and offset arithmetic matches setList, so both layouts put the links at the
        // same indices.
        int list_n = (today_game_n + weekGameCount + 7);
        int offset = 0;
        if (today_game_n > 0) {
            list_n++;
            offset = 1;
        }
        int offset2 = 0;
        if (userName != null) {
            offset2 = 1;
            list_n++;
        }
        if (today_game_n == 0) {
            list_n--;
        }
        if (!loggedIn) {
            list_n++;
        }
        Log.d("ShogiLive", "list_n="+list_n);

        SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(this);
        int ai_level = Integer.parseInt(pref2.getString("pref_ai", "1"));
        Log.w("ShogiLive", " ### pref_ai="+ ai_level);
        boolean ai = ai_level >= 1;
        boolean use_real_time = pref2.getBoolean("pref_next_time_chekbox", true);

        for (int i = 0; i < list_n; i++) {
            String status;
            if (i < today_game_n) {
                GameFile info = todayGameRecordList.getGame(i);
                if (info == null) {
                    Log.e("ShogiLive", "i=" + i + " info == null");
                    continue;
                }
                status = getStatus(info);
            } else {
                status = "";
            }

            int bookmarkRow = today_game_n + 4 + offset;
            int weekRow = bookmarkRow + offset2;
            String cell_01;
            String cell_02;
            int number;
            if (i == weekRow) {
                cell_01 = "-";
                cell_02 = "week";
                number = 0;
            } else
            if (i == today_game_n + 2 + offset) {
                cell_02 = !AppPrefs.romanizeNames ? "名人戦棋譜速報トップ" : "Meijin Kifu Top";
                cell_01 = "";
                number = 3;
            } else
            if (i == today_game_n + 3 + offset || i == list_n - 1) {
                cell_02 = !AppPrefs.romanizeNames ? "棋譜一覧、検索" : "All Games, Search";
                cell_01 = "";
                number = 3;
            } else
            if (userName != null && i == bookmarkRow) {
                // お気に入り
                cell_02 = !AppPrefs.romanizeNames ? "お気に入り" : "Favorite";
                cell_01 = "";
                number = 3;
            } else if (i > weekRow) {
                //---------------------------------------------------
                int j = i - (today_game_n + 5 + offset + offset2);
                Log.d("ShogiLive", "i=" + i + " j=" + j);
                GameFile info = weekGameRecordList.getGame(j);
                if (info == null) {
                    Log.d("ShogiLive", "*** info == null 過去１週間 j=" + j);
                    continue;
                }
                cell_01 = getGameLabel(info, ai, use_real_time);
                cell_02 = getGameTitle(info);
                number = AppPrefs.getKifuReadMark(activity, info.gameId);
                status = "week";
            } else if (i == today_game_n && today_game_n > 0) {
                Log.d("ShogiLive", "## 本日の対局一覧 get_game_n()=" + today_game_n);
                cell_02 = !AppPrefs.romanizeNames ? "本日の対局一覧" : "Today's All Games";
                cell_01 = "";
                number = 3;
            } else if (i == today_game_n + 1 && today_game_n > 0) {
                cell_02 = !AppPrefs.romanizeNames ? "本日の応援掲示板" : "Today's Board";
                cell_01 = "";
                number = 3;
            } else if (i == today_game_n + 2 || i == today_game_n + offset) {
                cell_02 = "";
                cell_01 = "-";
                number = 0;
            } else {
                GameFile info = todayGameRecordList.getGame(i);
                if (info == null) {
                    Log.d("ShogiLive", "*** info == null 本日 i=" + i);
                    continue;
                }
                cell_01 = getGameLabel(info, ai, use_real_time);
                cell_02 = getGameTitle(info);
                number = AppPrefs.getKifuReadMark(activity, info.gameId);
            }
            elements.add(new TodayListItem(number, cell_01, cell_02, status));
        }

        int valid_game_n = todayGameRecordList.getUnreadCount(getApplicationContext());
        // The adapter receives the same counts as in setList.
        GamesAdapter arrayAdapter = new GamesAdapter((Activity) this, elements, valid_game_n, today_game_n, weekGameCount);
        listView.setAdapter(arrayAdapter);

        updateTitle();

    }

    // リストに表示する対局名（お気に入り・動画・AIの印付き）
    public final String getGameLabel(GameFile info, boolean ai, boolean use_real_time) {
        // The label starts as the short date from getDate followed by info.kisen; each mark added
        // below goes in front of it.
        String label = getDate(info) + info.kisen;
        // The favorite mark appears only for a named user whose list holds this game's id.
        if (userName != null && bookmarkArray.contains(info.id)) {
            label = "\u2714 " + getDate(info) + info.kisen;
        }

        // Video entries are stored as preference keys numbered from 1 to "today_video_game_n". The
        // arrays have room for at least 10 and for index n, so the 1-based loop fits.
        if (AppPrefs.isVideoEnabled(this)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            int videoGameCount = pref.getInt("today_video_game_n", 0);
            int[] gameIds = new int[Math.max(10, videoGameCount + 1)];
            String[] youtubeIds = new String[gameIds.length];
            String[] videoUrls = new String[gameIds.length];
            String youtubeId = null;
            String videoUrl = null;
            // The scan stops at the first entry whose game id matches. Entries after it are never
            // read.
            for (int k = 1; k <= videoGameCount; k++) {
                gameIds[k] = pref.getInt("today_game_id" + k, 0);
                youtubeIds[k] = pref.getString("today_youtube_id" + k, "");
                videoUrls[k] = pref.getString("today_video_url" + k, "");
                if (gameIds[k] == info.gameId) {
                    Log.d("ShogiLive", "### game_id が一致");
                    youtubeId = youtubeIds[k];
                    videoUrl = videoUrls[k];
                    break;
                }
            }
            // The video mark needs a user name and either a non-empty video id or a non-empty URL.
            if (userName != null && (youtubeId != null && !youtubeId.isEmpty() || videoUrl != null && !videoUrl.isEmpty())) {
                label = "\ud83c\udfa5 " + label;
            }
        }

        int gameId = info.gameId;
        // Ids of 0 or below never get the AI mark. Because it is added last, it ends up in front
        // of the video and favorite marks.
        if (gameId > 0 && (ai || use_real_time)) {
            if (aiGameList != null && aiGameList.contains(gameId)) {
                label = "\uD83D\uDCBB " + label;
            }
        }

        // Any "（初心者）" in the finished label is replaced by a single symbol.
        return label.replaceAll("（初心者）", "\uD83D\uDD30");
    }

    // 対局者
    public static String getGameTitle(GameFile info) {
        String title;
        // Romanized with either rank present: names are joined as stored and only the ranks are
        // romanized. With no ranks, each full name is looked up through AppPrefs.romanizeName instead.
        if (AppPrefs.romanizeNames) {

            if (!info.title1.isEmpty() || !info.title2.isEmpty()) {
                StringBuilder strBuff = new StringBuilder();
                strBuff.append(info.family1 + info.name1);
                strBuff.append(" ");
                strBuff.append(AppPrefs.romanizeRank(info.title1));
                strBuff.append(" - ");
                strBuff.append(info.family2 + info.name2);
                strBuff.append(" ");
                strBuff.append(AppPrefs.romanizeRank(info.title2));
                title = strBuff.toString();
            } else {
                String black = AppPrefs.romanizeName(info.family1 + info.name1);
                String white = AppPrefs.romanizeName(info.family2 + info.name2);
                title = black + " - " + white;
            }
        } else
            title = info.family1 + info.name1 + info.title1 + " ─ " + info.family2 + info.name2 + info.title2;
        return title;
    }

    // 対局状態
    public final String getStatus(GameFile info) {
        String game_status;
        // A result of 0 or below means no result yet. The game is "before" until the startDate
        // time and "playing" from then on.
        if (info.result <= 0) {
            // 対局前か対局中か
            Date now_date = new Date();
            String str_t = info.startDate;
            // The text is read as Japan time. A parse failure returns four
            // full-width spaces instead of a status.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            try {
                // sdf.parse reads the text as "yyyy/MM/dd HH:mm" in Tokyo time. The game is
                // "before" only while now is strictly earlier than that moment.
                if (now_date.before(sdf.parse(str_t))) {
                    if (languageCode.equals("ja")) {
                        game_status = "\u5BFE\u5C40\u524D";               // 対局前
                    } else {
                        game_status = "Before";
                    }
                } else {
                    if (languageCode.equals("ja")) {
                        game_status = "\u5BFE\u5C40\u4E2D";            // 対局中
                    } else {
                        game_status = "Playing";
                    }
                }
            } catch (Exception e) {
                Log.e("ShogiLive", "*** parse " + e);
                return "　　　　";
            }
        } else switch (info.result) {
            case 2:
                // Draw
                if (languageCode.equals("ja"))
                    game_status = "千日手";
                else
                    game_status = "Draw";
                break;
            case 3:
                // Draw
                if (languageCode.equals("ja"))
                    game_status = "持将棋";
                else
                    game_status = "Draw";
                break;
            case 6:
                // Time over
                if (languageCode.equals("ja"))
                    game_status = "時間切れ";
                else
                    game_status = "Time over";
                break;
            case 7:
            case 8:
                // Default
                if (languageCode.equals("ja"))
                    game_status = "不戦局";
                else
                    game_status = "Default";
                break;
            case 4:
            case 5:
            default:
                // End
                if (languageCode.equals("ja"))
                    game_status = "終　局";
                else
                    game_status = "End";
                break;
        }
        return game_status;
    }

    // 対局日
    public static String getDate(GameFile info) {
        // Expects text in the "yyyy/MM/dd HH:mm" form; null or fewer than 15 characters gives an
        // empty prefix.
        String d = info.startDate;
        if (d == null ) {
            Log.e("ShogiLive", "*** date == null");
            return "";
        }
        if (d.length() < 15) {
            Log.e("ShogiLive", "*** getDate date="+d+ " date.length=" + d.length());
            return "";
        }
        // Drops the first five characters (the "yyyy/" part) and one leading zero, so "yyyy/0M/dd
        // HH:mm" becomes "M/dd HH:mm" plus a trailing space. Only the month loses its zero.
        String m_d = d.substring(5);
        if (m_d.startsWith("0"))
            m_d = m_d.substring(1);
        return m_d + " ";
    }

    //===============================
    // リスト表示後のタスク
    public final DelayedScrollTask listRefreshTask = new DelayedScrollTask(this, 0);

    /**
     * Called after every list rebuild and after login, so the title always matches loggedIn;
     * languageCode must already be set.
     */
    public final void updateTitle() {

        if (languageCode.equals("ja")) {
            if (loggedIn)
                setTitle("名人戦棋譜速報　"+"\u2705ログイン中");
            else
                setTitle("名人戦棋譜速報　"+"\u26D4ログアウト中");
        } else {
            if (loggedIn)
                setTitle("Meijinsen　" + "\u2705logging in");
            else
                setTitle("Meijinsen　" +"\u26D4logging out");
        }

    }


}
