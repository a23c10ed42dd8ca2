package app.callback;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.x0_2;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivityV2;
import com.android.billingclient.api.p_2;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.play_billing.v_2;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.internal.e0_2;
import com.google.android.material.internal.f0_2;
import com.google.android.material.navigation.NavigationView;
import com.obtevo.shogilive.sub2.BillingActivity5;
import com.obtevo.shogilive.sub2.R;
import com.obtevo.shogilive.sub2.ShogiLiveActivity;
import com.obtevo.shogilive.sub2.YoutubeActivity;
import com.obtevo.shogilive.sub2.RankBookmark;
import com.obtevo.shogilive.sub2.YoutubeInitListener;
import com.obtevo.shogilive.sub2.DialogActionListener;
import com.obtevo.shogilive.sub2.PurchaseUpdateListener;
import com.obtevo.shogilive.sub2.ServerAuthenticator;
import com.obtevo.shogilive.sub2.ActivityRunnable;
import com.obtevo.shogilive.sub2.FinishOnClickListener;
import com.obtevo.shogilive.sub2.ShogiLiveHelper;
import com.obtevo.shogilive.sub2.BackKeyListener;
import com.obtevo.shogilive.sub2.BookMarkList;
import com.obtevo.shogilive.sub2.BookmarkEntry;
import com.obtevo.shogilive.sub2.MiscUtils;

import ha.g0_2;
import ha.w0_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import l.h_2;
import l.j_2;

import o2.s_2;
import o2.w1_2;
import o2.y1_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p2.r_2;

import xa.z0_2;

public class CallbackAdapter implements s_2, androidx.appcompat.app.b_2, h_2, r_2, b0.d_2, b6.e_2, d.a_2, e0_2, t9.a_2, BillingClientStateListener, ea.e_2 {

    public static CallbackAdapter instance;
    public final int kind;
    public Object target;

    public CallbackAdapter(Object x, int k)
    {
        this.kind = k;
        target = x;
    }

    private void noop(j_2 menu) {

    }

    public void onBecameBackground(WeakReference<Activity> activity) {
        z0_2.i("onBecameBackground");
        com.appsflyer.h_2.m = System.currentTimeMillis();
        z0_2.i("callStatsBackground background call");

        final WeakReference<Context> contextReferent = new WeakReference<>(activity.get().getApplicationContext());
        if (contextReferent.get() != null) {
            z0_2.i("app went to background");
            SharedPreferences sharedPreferences = contextReferent.get().getSharedPreferences("appsflyer-data", 0);
            com.appsflyer.i_2 properties = com.appsflyer.i_2.e;
            String savedProperties = new JSONObject(properties.a).toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("savedProperties", savedProperties);
            editor.apply();

            long sessionTime = com.appsflyer.h_2.m - com.appsflyer.h_2.l;
            HashMap<String, String> params = new HashMap<>();
            String afKey = properties.d("AppsFlyerKey");
            String originalId = properties.d("KSAppsFlyerId");
            if (properties.a("deviceTrackingDisabled", false)) {
                params.put("deviceTrackingDisabled", "true");
            }
            com.appsflyer.c_2 amazonId = com.appsflyer.f_2.b(contextReferent.get().getContentResolver());
            if (amazonId != null) {
                params.put("amazon_aid", amazonId.b);
                params.put("amazon_aid_limit", String.valueOf(amazonId.c));
            }
            String advertiserId = properties.d("advertiserId");
            if (advertiserId != null) {
                params.put("advertiserId", advertiserId);
            }
            params.put("app_id", contextReferent.get().getPackageName());
            params.put("devkey", afKey);
            params.put("uid", com.appsflyer.o_2.v(contextReferent));
            params.put("time_in_app", String.valueOf(sessionTime / 1000L));
            params.put("statType", "user_closed_app");
            params.put("platform", "Android");
            params.put("launch_counter", Integer.toString(sharedPreferences.getInt("appsFlyerCount", 0)));
            params.put("gcd_conversion_data_timing",
                    Long.toString(sharedPreferences.getLong("appsflyerGetConversionDataTiming", 0L)));
            String channel = properties.d("channel");
            params.put("channel", channel == null ? com.appsflyer.h_2.t(contextReferent, "CHANNEL") : channel);
            params.put("originalAppsflyerId", originalId == null ? "" : originalId);
            if (properties.a("collectFingerPrint", true)) {
                String fingerPrint = com.appsflyer.h_2.B();
                if (fingerPrint != null) {
                    params.put("deviceFingerPrintId", fingerPrint);
                }
            }
            try {
                com.appsflyer.j_2 statsTask = new com.appsflyer.j_2();
                statsTask.c = params;
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    z0_2.h("Main thread detected. Running callStats task in a new thread.");
                    statsTask.execute(new String[]{"https://stats.appsflyer.com/stats"});
                } else {
                    z0_2.h("Running callStats task (on current thread: " + Thread.currentThread().toString() + " )");
                    statsTask.onPreExecute();
                    statsTask.b(statsTask.a("https://stats.appsflyer.com/stats"));
                }
            } catch (Throwable th) {
                z0_2.j(th);
            }
        }

        com.appsflyer.p_2 rdInstance = com.appsflyer.p_2.e();
        if(rdInstance.c) {
            rdInstance.l();
            if (contextReferent.get() != null) {
                String packageName = contextReferent.get().getPackageName();
                PackageManager pkgMgr = contextReferent.get().getPackageManager();
                try {
                    com.appsflyer.p_2.e().f(pkgMgr, packageName);
                    com.appsflyer.p_2 debugger = com.appsflyer.p_2.e();
                    String data;
                    synchronized (debugger) {
                        data = null;
                        try {
                            System.currentTimeMillis();
                            ((JSONObject) debugger.d).put("data", (JSONArray) debugger.e);
                            data = ((JSONObject) debugger.d).toString();
                            debugger.b();
                        } catch (JSONException e) {
                        }
                    }
                    com.appsflyer.j_2 debugTask = new com.appsflyer.j_2();
                    debugTask.d = data;
                    debugTask.f = false;
                    debugTask.execute(new String[]{"https://monitorsdk.appsflyer.com/remote-debug?app_id=" + packageName});
                } catch (Throwable th) {

                }
            }
            rdInstance.g();
        }else{
            z0_2.h("RD status is OFF");

        }
    }

    @Override
    public void e() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void f(j_2 menu) {
        switch (kind) {
            case 4: {
                h_2 callback = ((ActionMenuView) target).M;
                if (callback != null) {
                    callback.f(menu);
                }
                return;
            }
            case 6: {
                Toolbar localToolbar = (Toolbar) target;
                androidx.appcompat.widget.j_2 actionMenuPresenter = localToolbar.r.K;
                if (actionMenuPresenter == null || !actionMenuPresenter.h()) {
                    Iterator iterator = localToolbar.a0.b.iterator();
                    // a non-empty list is rejected
                    if (iterator.hasNext()) {
                        throw androidx.activity.b_2.k(iterator);
                    }
                }
                rb.c_2 callback = localToolbar.i0;
                if (callback != null) {
                    callback.f(menu);
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void g(int code, Object obj) {
        String resString = "";

        switch (code) {
            case 1:
                resString = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resString = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resString = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resString = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resString = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resString = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resString = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resString = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resString = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resString = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;

        }

        if (code == 6
                || code == 7
                || code == 8) {

            Log.e("ProfileInstaller", resString, (Throwable) obj);

        } else {
            Log.d("ProfileInstaller", resString);
        }
        ((ProfileInstallReceiver) target).setResultCode(code);
    }


    @Override
    public Context h() {
        Activity activity = (Activity) target;

        ActionBar ab = activity.getActionBar();
        return ab != null ? ab.getThemedContext() : activity;
    }

    @Override
    public void i(Typeface typeface) {
        com.google.android.material.internal.b_2 x = ((com.google.android.material.internal.b_2) target);
        if (x.n(typeface)) {
            x.i(false);
        }
    }

    @Override
    public void j(Drawable icon, int i) {
        Activity activity = (Activity) target;

        ActionBar ab = activity.getActionBar();
        if (ab != null) {
            androidx.appcompat.app.d_2.b(ab, icon);
            androidx.appcompat.app.d_2.a(ab, i);
        }
    }

    @Override
    public Drawable m() {
        final TypedArray a = h().obtainStyledAttributes(
                null, new int[]{android.R.attr.homeAsUpIndicator}, android.R.attr.actionBarStyle, 0);
        Drawable result = a.getDrawable(0);
        a.recycle();
        return result;
    }

    @Override
    public void n(int options) {
        Activity activity = (Activity) target;

        ActionBar ab = activity.getActionBar();
        if (ab != null) {
            androidx.appcompat.app.d_2.a(ab, options);
        }
    }

    @Override
    public boolean d() {
        Activity activity = (Activity) target;

        ActionBar ab = activity.getActionBar();
        return ab != null && ((ab.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Override
    public boolean l(j_2 menu, MenuItem item) {
        switch (kind) {
            case 4: {
                rb.c_2 menuItemClickListener = ((ActionMenuView) target).R;
                boolean handled = false;
                if (menuItemClickListener != null) {
                    Toolbar toolbar = (Toolbar) menuItemClickListener.s;
                    Iterator iterator = toolbar.a0.b.iterator();
                    // a non-empty list is rejected
                    if (iterator.hasNext()) {
                        throw androidx.activity.b_2.k(iterator);
                    }
                    x0_2 listener = toolbar.c0;
                    if (listener != null ? listener.a.b.onMenuItemSelected(0, item) : false) {
                        handled = true;
                    }
                }
                return handled;
            }
            case 6: {
                return false;
            }
            default: {
                ((NavigationView) target).getClass();
                return false;
            }
        }
    }

    @Override
    public y1_2 k(View view, y1_2 initialInsets) {
        switch (kind) {
            case 1: {
                w1_2 windowInset = initialInsets.a;
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;
                if (!Objects.equals(coordinatorLayout.E, initialInsets)) {
                    coordinatorLayout.E = initialInsets;

                    coordinatorLayout.F = initialInsets.d() > 0;
                    coordinatorLayout.setWillNotDraw(!coordinatorLayout.F && coordinatorLayout.getBackground() == null);
                    if (!windowInset.m()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = coordinatorLayout.getChildAt(i);
                            if (child.getFitsSystemWindows()) {
                                androidx.coordinatorlayout.widget.c_2 lp = (androidx.coordinatorlayout.widget.c_2) child.getLayoutParams();
                                if (lp.a != null && windowInset.m()) {
                                    break;
                                }
                            }
                        }
                    }

                    coordinatorLayout.requestLayout();
                }
                return initialInsets;
            }
            default: {
                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) target;
                y1_2 insetsCompat3 = collapsingToolbarLayout.getFitsSystemWindows() ? initialInsets : null;

                if (!Objects.equals(collapsingToolbarLayout.Q, insetsCompat3)) {

                    collapsingToolbarLayout.Q = insetsCompat3;
                    collapsingToolbarLayout.requestLayout();
                }
                return initialInsets.a.c();
            }
        }
    }

    @Override
    public boolean c(View view) {
        ((f8.c_2) target).a0(((ViewPager2) view).u + 1);
        return true;
    }

    @Override
    public y1_2 q(View view, y1_2 insets, f0_2 initialPadding) {
        BottomAppBar bottomAppBar = (BottomAppBar) target;
        boolean shouldAddToCradleOffset = false;
        boolean shouldAddToFabOffset = false;
        if (bottomAppBar.y0) {
            bottomAppBar.D0 = insets.a();
        }
        boolean leftInsetsChanged =
                bottomAppBar.z0 && bottomAppBar.F0 != insets.b();
        boolean rightInsetsChanged =
                bottomAppBar.A0 && bottomAppBar.E0 != insets.c();

        if (leftInsetsChanged) {
            shouldAddToCradleOffset = true;
            bottomAppBar.F0 = insets.b();
        }
        if (rightInsetsChanged) {
            shouldAddToFabOffset = true;
            bottomAppBar.E0 = insets.c();
        }
        if (shouldAddToCradleOffset || shouldAddToFabOffset) {
            if (bottomAppBar.q0 != null) {
                bottomAppBar.q0.cancel();
            }
            bottomAppBar.M();

            bottomAppBar.L();
        }
        return insets;
    }

    @Override
    public Object b(Object json) {
        return ((hc.e_2) target).g(null, json);
    }

    @Override
    public void onAdStarted() {

        Log.d("K", "# onAdStarted");
    }

    @Override
    public void onLoaded(String videoId) {

        androidx.activity.b_2.u("# onLoaded ", videoId, "K");
    }

    @Override
    public void onVideoStarted() {

        Log.d("K", "# onVideoStarted");

        float youtube_height = ((YoutubeActivity) ((YoutubeInitListener) target).activity).playerView.getHeight();
        float youtube_width = ((YoutubeActivity) (((YoutubeInitListener) target).activity)).playerView.getWidth();
        Log.d("K", "# youtube_height=" + youtube_height + " width=" + youtube_width);
        Log.d("K", "## video_rate=" + (youtube_width / youtube_height));
    }

    @Override
    public void onVideoEnded() {

        Log.d("K", "# onVideoEnded");
    }

    @Override
    public void onError(ea.c_2 youtubeError) {

        Log.d("K", "*** onError " + youtubeError);
        YoutubeActivity youtubeActivity = (YoutubeActivity) ((YoutubeInitListener) target).activity;

        Toast.makeText(youtubeActivity.self, youtubeError + "", Toast.LENGTH_LONG).show();

        float youtube_height = youtubeActivity.playerView.getHeight();
        float youtube_width = youtubeActivity.playerView.getWidth();
        Log.d("K", "# youtube_height=" + youtube_height + " width=" + youtube_width);

        if ((youtubeError + "").contains("UNAUTHORIZED_OVERLAY")) {
            Log.d("K", "### UNAUTHORIZED_OVERLAY ");
            Log.d("K", "## === close_YouTube === ");

            if (youtubeActivity.player != null) {
                ((fa.o_2) youtubeActivity.player).e(true);

            }
            youtubeActivity.player = null;

        }
    }

    @Override
    public void onLoading() {

        Log.d("K", "# onLoading");

    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {

        BillingActivity5 billingActivity5 = (BillingActivity5) target;
        int responseCode = result.a;

        if (responseCode == 0) {

            billingActivity5.billingSetupFinished = true;
            Log.d("AppLog", "### onBillingSetupFinished OK");

            BillingResult responseCode3 = billingActivity5.billingClient.c();

            if (responseCode3.a == 0) {

                Log.d("AppLog", "### isFeatureSupported OK");

                Log.d("AppLog", "### querySkuList 購入したいアイテムを問い合わせる");
                ArrayList<String> skuList = new ArrayList<>();

                skuList.add("android.test.purchased");
                skuList.add("android.test.canceled");
                skuList.add("android.test.refunded");
                skuList.add("android.test.item_unavailable");
                skuList.add("monthly_subscription3");

                rb.c_2 paramsBuilder = new rb.c_2(20, false);
                w0_2 productList = g0_2.s(new p_2());
                if (productList == null || productList.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                HashSet<String> productTypes = new HashSet<>();
                ha.e0_2 iterator = productList.listIterator(0);
                while (iterator.hasNext()) {
                    iterator.next();
                    productTypes.add("subs");
                }
                if (productTypes.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                paramsBuilder.s = com.google.android.gms.internal.play_billing.s_2.o(productList);
                if (paramsBuilder.s == null) {
                    throw new IllegalArgumentException("Product list must be set to a non empty list.");
                }
                billingActivity5.billingClient.e(new CallbackAdapter(paramsBuilder), new PurchaseUpdateListener(billingActivity5));
                billingActivity5.queryPurchases();

            } else {
                Log.d("AppLog", "*** isFeatureSupported getResponseCode()=" + responseCode3.a);
                billingActivity5.showDialog(3);

            }
        } else {
            r0.a_2.r("*** startConnection onBillingSetupFinished error responseCode=", responseCode, "AppLog");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.e("AppLog", "*** onBillingServiceDisconnected");
    }

    public int loadFavRanking(boolean meijinFlg, Context context) throws IOException {

        Log.d("AppLog", "--- HttpFavRankPHP2 load meijin_flg=" + meijinFlg);
        long a = System.currentTimeMillis();

        target = new RankBookmark(meijinFlg);

        Authenticator.setDefault(new ServerAuthenticator(8));

        String urlText;
        if (meijinFlg) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                urlText = "https://www.rank-server.example/cgi-bin/live/fav_rank_m.txt";

            } else {
                urlText = "http://www.rank-server.example/cgi-bin/live/fav_rank_m.txt";

            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                urlText = "https://www.rank-server.example/cgi-bin/live/fav_rank.txt";
            } else {
                urlText = "http://www.rank-server.example/cgi-bin/live/fav_rank.txt";
            }
        }
        URL url = null;

        byte[] bs = new byte[1024];

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        int readLen;

        try {

            url = new URL(urlText);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            String siteID = "YOUR_SITE_ID";
            String passwd = "YOUR_PASSWORD";
            String basic = Base64.encodeToString((siteID + ":" + passwd).getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + basic);
            connection.setConnectTimeout(1000 * 300);
            connection.setReadTimeout(1000 * 300);

            connection.connect();

            inputStream = connection.getInputStream();
            byteArrayOutputStream = new ByteArrayOutputStream();

            while ((readLen = inputStream.read(bs)) > 0) {
                byteArrayOutputStream.write(bs, 0, readLen);
            }
            byteArrayOutputStream.close();

            inputStream.close();
            connection.disconnect();

            byte[] s = byteArrayOutputStream.toByteArray();

            Log.d("AppLog", "### HttpFavRankPHP2 受信 " + (System.currentTimeMillis() - a) + "ms");
            parseRankingLines(context, new String(s, "utf-8"));
            Log.d("AppLog", "### HttpFavRankPHP2 load " + (System.currentTimeMillis() - a) + "ms");
            return 0;
        } catch (Exception e) {
            androidx.activity.b_2.B(e, "*** HttpFavRankPHP2 ", "AppLog");
            try {

                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }

            } catch (Exception e1) {
                androidx.activity.b_2.B(e1, "*** HttpFavRankPHP2 ", "AppLog");
                return -1;
            }
            throw e;
        }
    }

    public void parseRankingLines(Context context, String data) {
        try {
            RankBookmark rankBookmark = (RankBookmark) target;
            rankBookmark.count = 0;
            String[] lines = data.split("\n");

            Log.d("AppLog", "--- HttpFavRankPHP2 loadByte  lines.length=" + lines.length);

            for (int m = 0; m < lines.length; ) {
                BookmarkEntry be = new BookmarkEntry();
                be.hist = 1;

                for (; m < lines.length; m++) {
                    String line = lines[m];
                    if (line == null) {
                        m++;
                        break;
                    }
                    if (line.length() <= 0 || line.startsWith("#")) {
                        continue;
                    }
                    if (line.startsWith("/")) {
                        m++;
                        break;
                    } else if (line.startsWith("game_id=")) {
                        be.gameId = Integer.parseInt(line.substring(8));
                    } else if (line.startsWith("meijin_id=")) {
                        be.meijinId = Integer.parseInt(line.substring(10));
                    } else if (line.startsWith("kif_key=")) {
                        be.kifKey = line.substring(8);
                    } else if (line.startsWith("date=")) {
                        be.date = line.substring(5);
                    } else if (line.startsWith("kisen=")) {
                        be.kisen = line.substring(6);
                    } else if (line.startsWith("senkei=")) {
                        be.senkei = line.substring(7);
                    } else if (line.startsWith("sente=")) {
                        be.sente = line.substring(6);
                    } else if (line.startsWith("gote=")) {
                        be.gote = line.substring(5);
                    } else if (line.startsWith("hist=")) {
                        be.hist = Integer.parseInt(line.substring(5));
                    }
                }
                if (be.gameId != 0) {
                    ((RankBookmark) target).addEntry(be);

                } else {
                    Log.d("AppLog", "* game_id=0");
                }
            }
            Log.d("AppLog", "## game_n=" + ((RankBookmark) target).count);

            BookMarkList bookmarks = (RankBookmark) target;
            try {
                if (bookmarks.meijinFlg) {
                    bookmarks.saveBookmarks(context, "MeijinRankingBookmark.dat");
                } else {
                    bookmarks.saveBookmarks(context, "RankingBookmark.dat");
                }
            } catch (Exception e) {
                MiscUtils.appendExceptionMessage(e, new StringBuilder("*** saveRankBookmark "), "AppLog");
            }

        } catch (Exception e) {

            Log.e("AppLog", "*** loadByte " + e.getMessage());

        }
    }

    public void showLicenseErrorDialog() {

        ShogiLiveActivity shogiLiveActivity = (ShogiLiveActivity) target;

        if (shogiLiveActivity.isFinishing()) {
            return;
        }

        String msg = shogiLiveActivity.getString(R.string.dont_allow);

        shogiLiveActivity.handler.post(new ActivityRunnable(shogiLiveActivity, msg, Toast.LENGTH_LONG));

        Log.e("AppLog", "### LVL showLicenseErrorDialog ");

        AlertDialog.Builder builder = new AlertDialog.Builder(shogiLiveActivity);

        builder.setTitle(R.string.unlicensed_dialog_title);
        builder.setMessage(R.string.unlicensed_dialog_body);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton("OK", new FinishOnClickListener(shogiLiveActivity, 0));
        builder.setOnKeyListener(new BackKeyListener());
        builder.create();

        builder.show().setCanceledOnTouchOutside(false);
    }

    public void onDowloadProgress(int progress) {

    }

    public void onLicenseAllowed() {

        ShogiLiveActivity shogiLiveActivity = (ShogiLiveActivity) target;
        if (shogiLiveActivity.isFinishing()) {
            return;
        }

        String msg = shogiLiveActivity.getString(R.string.allow);
        shogiLiveActivity.handler.post(new ActivityRunnable(shogiLiveActivity, msg, Toast.LENGTH_LONG));

        Date date2 = new Date();
        String dateText = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(date2);    // formattingした文字列
        ShogiLiveHelper.putStringPref(shogiLiveActivity.getApplicationContext(), "license_date", dateText);

    }

    public void showApplicationError(s6.g errorCode) {

        ShogiLiveActivity shogiLiveActivity = (ShogiLiveActivity) target;

        if (shogiLiveActivity.isFinishing()) {
            return;
        }

        Log.e("AppLog", "*** applicationError errorCode=" + errorCode);

        String msg = String.format(shogiLiveActivity.getString(R.string.application_error), errorCode);

        shogiLiveActivity.handler.post(new ActivityRunnable(shogiLiveActivity, msg, Toast.LENGTH_LONG));

        AlertDialog.Builder builder = new AlertDialog.Builder(shogiLiveActivity);

        builder.setTitle(R.string.application_error_title);
        builder.setMessage(msg);
        builder.setIcon(R.drawable.icon);

        builder.setPositiveButton("OK", new DialogActionListener(21));
        builder.create();
        builder.show();
    }

    public void onStatusChanged(int i) {

    }

    public cb.b_2 parseSettingsJson(JSONObject json) throws JSONException {
        int version = json.getInt("settings_version");
        cb.d_2 transform;
        if (version != 3) {
            Log.e("FirebaseCrashlytics",
                    "Could not determine SettingsJsonTransform for settings version " + version
                    + ". Using default settings values.", null);
            transform = new w9.f_2();
        } else {
            transform = new g8.d_2();
        }
        return transform.g((g8.d_2) target, json);
    }

    @Override
    public void a(Object obj) {

        ProxyBillingActivityV2 proxyBillingActivityV2 = ((ProxyBillingActivityV2) target);
        ActivityResult result = (ActivityResult) obj;
        Intent intent = result.s;
        int responseCode = v_2.e(intent, "ProxyBillingActivityV2").a;
        ResultReceiver resultReceiver = proxyBillingActivityV2.w;
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, intent == null ? null : intent.getExtras());
        }

        int i = result.r;
        if (i != -1 || responseCode != 0) {
            v_2.h("ProxyBillingActivityV2", "External offer dialog finished with resultCode: " + i + " and billing's responseCode: " + responseCode);
        }

        proxyBillingActivityV2.finish();
    }
    public synchronized void removeEntry(String key, String namespace) {
        Map<String, Boolean> map = (Map<String, Boolean>) ((r.e_2) target).get(namespace);
        if (map != null) {
            Boolean removed = map.remove(key);
            if (removed != null && map.isEmpty()) {
                ((r.e_2) target).remove(namespace);
            }
        }
    }

    public synchronized boolean hasKey(String key) {
        return ((r.e_2) target).containsKey(key);
    }

    public synchronized boolean getBoolean(String key, String namespace) {
        Map<String, Boolean> map = (Map<String, Boolean>) ((r.e_2) target).get(namespace);
        if (map != null) {
            Boolean value = map.get(key);
            return value == null ? false : value;
        }
        return false;
    }

    public synchronized boolean putIfAbsent(String key, String namespace) {
        Map<String, Boolean> map = (Map<String, Boolean>) ((r.e_2) target).get(namespace);
        if (map == null) {
            map = new r.e_2(0);
            ((r.e_2) target).put(namespace, map);
        }

        Boolean oldValue = map.put(key, false);

        return oldValue == null;
    }

    public CallbackAdapter(rb.c_2 paramsBuilder) {
        kind = 16;
        target = (com.google.android.gms.internal.play_billing.s_2) paramsBuilder.s;
    }

    public CallbackAdapter(int k) {
        kind = k;
        switch (k) {
            case 27:
                return;
            default:
                target = new r.e_2(0);
                return;
        }
    }

    public CallbackAdapter(ViewGroup group) {
        kind = 23;
        target = group.getOverlay();
    }

    public CallbackAdapter(hc.e_2 x, hc.c_2 extra) {
        kind = 12;
        target = x;
    }

    public CallbackAdapter(EditText editText) {
        kind = 13;
        f3_2 helper = new f3_2();
        helper.r_3 = editText;
        b3.h_2 watcher = new b3.h_2(editText);
        helper.s = watcher;
        editText.addTextChangedListener(watcher);
        if (b3.a_2.b == null) {
            Object lock = b3.a_2.a;
            synchronized (lock) {
                if (b3.a_2.b == null) {
                    b3.a_2 factory = new b3.a_2();
                    try {
                        b3.a_2.c = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                b3.a_2.class.getClassLoader());
                    } catch (Throwable e) {
                    }
                    b3.a_2.b = factory;
                }
            }
        }
        editText.setEditableFactory(b3.a_2.b);
        target = helper;
    }

}
