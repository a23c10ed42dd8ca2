/*
 * A single adapter implements many unrelated callback interfaces and serves each callback by
 * casting the shared target field to the object that callback belongs to. Where one interface
 * method serves several owners, the int kind picks the branch: kinds 4 and 6 for the menu
 * callbacks, and kind 1 versus the default for window insets. Constructors set kind and target
 * together, and several build target themselves: an ArrayMap for most int kinds, a view group's
 * overlay, or a text-watching helper for an EditText. Other methods cover attribution stats on
 * backgrounding, profile-install result logging, billing setup and product queries, video player
 * events, license dialogs, and downloading and parsing a ranking bookmark list. loadFavRanking
 * replaces target with a new RankBookmark that parseRankingLines then reads, so on one instance
 * the two must run in that order.
 */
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
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivityV2;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.appsflyer.AFLogger;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.material.internal.CollapsingTextHelper;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.resources.CancelableFontCallback;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;
import com.obtevo.shogilive.sub2.AppPrefs;
import com.obtevo.shogilive.sub2.BillingActivity5;
import com.obtevo.shogilive.sub2.DismissClickListener;
import com.obtevo.shogilive.sub2.FavoriteEntry;
import com.obtevo.shogilive.sub2.GamesActivity3;
import com.obtevo.shogilive.sub2.R;
import com.obtevo.shogilive.sub2.YoutubeActivity;
import com.obtevo.shogilive.sub2.RankBookmark;
import com.obtevo.shogilive.sub2.YoutubeInitListener;
import com.obtevo.shogilive.sub2.PurchaseUpdateListener;
import com.obtevo.shogilive.sub2.ServerAuthenticator;
import com.obtevo.shogilive.sub2.ActivityRunnable;
import com.obtevo.shogilive.sub2.FinishOnClickListener;
import com.obtevo.shogilive.sub2.BackKeyListener;
import com.obtevo.shogilive.sub2.BookMarkList;
import com.obtevo.shogilive.sub2.MiscUtils;

import internals.ActionMenuViewFields;
import internals.BottomAppBarFields;
import internals.CollapsingToolbarLayoutFields;
import internals.CoordinatorLayoutFields;
import internals.ToolbarFields;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p2.r_2;

public class CallbackAdapter implements OnApplyWindowInsetsListener, ActionBarDrawerToggle.Delegate, MenuBuilder.Callback, r_2, b0.d_2, CancelableFontCallback.ApplyFont, ActivityResultCallback, ViewUtils.OnApplyWindowInsetsListener, t9.a_2, BillingClientStateListener, YouTubePlayer.PlayerStateChangeListener {

    public static CallbackAdapter instance;
    /**
     * Selects which owner a shared callback serves. Every constructor sets it once, and it is
     * compared only in onMenuModeChange, onMenuItemSelected, the two-argument onApplyWindowInsets
     * and the int constructor.
     */
    public final int kind;
    /**
     * The object the callbacks act on. Each method casts it to the type it expects, so calling a
     * callback on an adapter built for another owner throws ClassCastException. It is not final:
     * loadFavRanking replaces it.
     */
    public Object target;

    /**
     * Generic constructor for an owner that already exists; k must match the branch the owner's
     * callbacks expect.
     */
    public CallbackAdapter(Object x, int k)
    {
        this.kind = k;
        target = x;
    }

    private void noop(MenuBuilder menu) {

    }

    /**
     * Stores the background timestamp and then, if the activity's context can still be reached,
     * saves the current properties and sends a session stats report. Afterwards, if remote debug
     * is on, it uploads the buffered remote-debug data. Session length is the gap between the
     * timestamp stored here and an earlier one kept as l in the same static class.
     */
    public void onBecameBackground(WeakReference<Activity> activity) {
        AFLogger.afInfoLog("onBecameBackground");
        com.appsflyer.h_2.m = System.currentTimeMillis();
        AFLogger.afInfoLog("callStatsBackground background call");

        // The activity may already have been collected, so the application context is captured
        // once into a weak reference, and each later use checks it for null. With a null activity
        // only the remote-debug check runs.
        final WeakReference<Context> contextReferent = new WeakReference<>(activity.get() != null ? activity.get().getApplicationContext() : null);
        if (contextReferent.get() != null) {
            AFLogger.afInfoLog("app went to background");
            // The properties are serialized to JSON and stored under savedProperties. Because
            // apply() writes asynchronously, the report below does not wait on disk.
            SharedPreferences sharedPreferences = contextReferent.get().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
            com.appsflyer.i_2 properties = com.appsflyer.i_2.e;
            String savedProperties = new JSONObject(properties.a).toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("savedProperties", savedProperties);
            editor.apply();

            // Elapsed milliseconds are sent below as whole seconds; for example, 125400 ms becomes
            // a time_in_app of 125.
            long sessionTime = com.appsflyer.h_2.m - com.appsflyer.h_2.l;
            HashMap<String, String> params = new HashMap<>();
            String afKey = properties.d("AppsFlyerKey");
            String originalId = properties.d("KSAppsFlyerId");
            // The key is added only when the flag is true; when it is false the key is absent
            // rather than set to false.
            if (properties.a("deviceTrackingDisabled", false)) {
                params.put("deviceTrackingDisabled", "true");
            }
            // The id and its limit flag are added only when the content resolver yields an id
            // object; the flag is sent as a string.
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
            // Missing counters fall back to 0, so the report carries both keys on every run.
            params.put("launch_counter", Integer.toString(sharedPreferences.getInt("appsFlyerCount", 0)));
            params.put("gcd_conversion_data_timing",
                    Long.toString(sharedPreferences.getLong("appsflyerGetConversionDataTiming", 0L)));
            String channel = properties.d("channel");
            // A channel set in the properties wins; otherwise one is looked up under the CHANNEL
            // key.
            params.put("channel", channel == null ? com.appsflyer.h_2.t(contextReferent, "CHANNEL") : channel);
            // An absent original id is sent as an empty string rather than left out.
            params.put("originalAppsflyerId", originalId == null ? "" : originalId);
            // Fingerprint collection is on unless the property disables it, and a null fingerprint
            // is left out.
            if (properties.a("collectFingerPrint", true)) {
                String fingerPrint = com.appsflyer.h_2.B();
                if (fingerPrint != null) {
                    params.put("deviceFingerPrintId", fingerPrint);
                }
            }
            try {
                com.appsflyer.j_2 statsTask = new com.appsflyer.j_2();
                statsTask.c = params;
                // On the main thread the task is started with execute, which the log describes as
                // running on a new thread. On any other thread, its pre-execute, request and
                // result steps are called directly and block the caller.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    AFLogger.afDebugLog("Main thread detected. Running callStats task in a new thread.");
                    statsTask.execute(new String[]{"https://stats.appsflyer.com/stats"});
                } else {
                    AFLogger.afDebugLog("Running callStats task (on current thread: " + Thread.currentThread().toString() + " )");
                    statsTask.onPreExecute();
                    statsTask.b(statsTask.a("https://stats.appsflyer.com/stats"));
                }
            } catch (Throwable th) {
                // Any failure while building or sending the report is only logged, so the
                // remote-debug step below still runs.
                AFLogger.afErrorLog(th);
            }
        }

        com.appsflyer.p_2 rdInstance = com.appsflyer.p_2.e();
        // The remote-debug branch runs only while flag c is set. Here g() is called after the
        // upload attempt whether or not the context was still reachable.
        if(rdInstance.c) {
            rdInstance.l();
            if (contextReferent.get() != null) {
                String packageName = contextReferent.get().getPackageName();
                PackageManager pkgMgr = contextReferent.get().getPackageManager();
                try {
                    com.appsflyer.p_2.e().f(pkgMgr, packageName);
                    com.appsflyer.p_2 debugger = com.appsflyer.p_2.e();
                    String data;
                    // The buffered entries are attached and serialized while holding the
                    // debugger's monitor. b() is called only after toString succeeds. A
                    // JSONException leaves data null, and that null is still handed to the upload
                    // task.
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
                    // The upload URL carries the package name as app_id. Any throwable from the
                    // package lookup or the upload is swallowed.
                    debugTask.execute(new String[]{"https://monitorsdk.appsflyer.com/remote-debug?app_id=" + packageName});
                } catch (Throwable th) {

                }
            }
            rdInstance.g();
        }else{
            AFLogger.afDebugLog("RD status is OFF");

        }
    }

    @Override
    public void e() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        switch (kind) {
            case 4: {
                MenuBuilder.Callback callback = ((ActionMenuViewFields) target).M;
                if (callback != null) {
                    callback.onMenuModeChange(menu);
                }
                return;
            }
            case 6: {
                ToolbarFields localToolbar = (ToolbarFields) target;
                if (!localToolbar.isOverflowMenuShowing()) {
                    Iterator iterator = localToolbar.a0.b.iterator();
                    // a non-empty list is rejected
                    if (iterator.hasNext()) {
                        throw androidx.activity.b_2.k(iterator);
                    }
                }
                MenuBuilder.Callback callback = localToolbar.i0;
                if (callback != null) {
                    callback.onMenuModeChange(menu);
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

        // Codes 6, 7 and 8 log at error level, with obj cast to Throwable so the log includes its
        // stack trace. Every other code logs at debug level, where obj is ignored.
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
    public Context getActionBarThemedContext() {
        Activity activity = (Activity) target;

        ActionBar ab = activity.getActionBar();
        return ab != null ? ab.getThemedContext() : activity;
    }

    @Override
    public void apply(Typeface typeface) {
        CollapsingTextHelper x = ((CollapsingTextHelper) target);
        x.setCollapsedTypeface(typeface);
    }

    @Override
    public void setActionBarUpIndicator(Drawable icon, int contentDescRes) {
        Activity activity = (Activity) target;

        ActionBar ab = activity.getActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(icon);
            ab.setHomeActionContentDescription(contentDescRes);
        }
    }

    @Override
    public Drawable getThemeUpIndicator() {
        // Reads homeAsUpIndicator through the action-bar style of the themed context, so the icon
        // follows the action bar's theme. The TypedArray is recycled once the drawable has been
        // read.
        final TypedArray a = getActionBarThemedContext().obtainStyledAttributes(
                null, new int[]{android.R.attr.homeAsUpIndicator}, android.R.attr.actionBarStyle, 0);
        Drawable result = a.getDrawable(0);
        a.recycle();
        return result;
    }

    @Override
    public void setActionBarDescription(int contentDescRes) {
        Activity activity = (Activity) target;

        ActionBar ab = activity.getActionBar();
        if (ab != null) {
            ab.setHomeActionContentDescription(contentDescRes);
        }
    }

    @Override
    public boolean isNavigationVisible() {
        Activity activity = (Activity) target;

        ActionBar ab = activity.getActionBar();
        return ab != null && ((ab.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        switch (kind) {
            case 4: {
                rb.c_2 menuItemClickListener = ((ActionMenuViewFields) target).R;
                boolean handled = false;
                if (menuItemClickListener != null) {
                    ToolbarFields toolbar = (ToolbarFields) menuItemClickListener.s;
                    Iterator iterator = toolbar.a0.b.iterator();
                    // a non-empty list is rejected
                    if (iterator.hasNext()) {
                        throw androidx.activity.b_2.k(iterator);
                    }
                    Toolbar.OnMenuItemClickListener listener = toolbar.c0;
                    if (listener != null ? listener.onMenuItemClick(item) : false) {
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
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat initialInsets) {
        // Kind 1 stores the new insets on the coordinator layout; every other kind stores them on
        // the collapsing toolbar layout.
        switch (kind) {
            case 1: {
                WindowInsetsCompat windowInset = initialInsets;
                CoordinatorLayoutFields coordinatorLayout = (CoordinatorLayoutFields) target;
                // Work happens only when the insets differ from the stored ones, so repeated equal
                // insets do not trigger requestLayout.
                if (!Objects.equals(coordinatorLayout.E, initialInsets)) {
                    coordinatorLayout.E = initialInsets;

                    // A positive top inset marks an area to draw. Drawing is turned off only when
                    // there is neither that area nor a background; for example, a top inset of 0
                    // with no background sets willNotDraw to true.
                    coordinatorLayout.F = initialInsets.getSystemWindowInsetTop() > 0;
                    coordinatorLayout.setWillNotDraw(!coordinatorLayout.F && coordinatorLayout.getBackground() == null);
                    if (!windowInset.isConsumed()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = coordinatorLayout.getChildAt(i);
                            if (child.getFitsSystemWindows()) {
                                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                                if (lp.getBehavior() != null && windowInset.isConsumed()) {
                                    break;
                                }
                            }
                        }
                    }

                    coordinatorLayout.requestLayout();
                }
                // Unlike the default branch, this one returns the insets unchanged rather than
                // consumed.
                return initialInsets;
            }
            default: {
                CollapsingToolbarLayoutFields collapsingToolbarLayout = (CollapsingToolbarLayoutFields) target;
                // When the layout does not fit system windows, the stored value becomes null.
                // Toggling fitsSystemWindows alone therefore also counts as a change and triggers
                // a relayout.
                WindowInsetsCompat insetsCompat3 = collapsingToolbarLayout.getFitsSystemWindows() ? initialInsets : null;

                if (!Objects.equals(collapsingToolbarLayout.Q, insetsCompat3)) {

                    collapsingToolbarLayout.Q = insetsCompat3;
                    collapsingToolbarLayout.requestLayout();
                }
                // The system-window insets are consumed on return whether or not anything changed.
                return initialInsets.consumeSystemWindowInsets();
            }
        }
    }

    @Override
    public boolean c(View view) {
        ((f8.c_2) target).a0(((ViewPager2) view).getCurrentItem() + 1);
        return true;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        // The bottom inset is stored only while y0 is set. The left and right insets count as
        // changed only when their flag is set and the new value differs from the stored one.
        BottomAppBarFields bottomAppBar = (BottomAppBarFields) target;
        boolean shouldAddToCradleOffset = false;
        boolean shouldAddToFabOffset = false;
        if (bottomAppBar.y0) {
            bottomAppBar.D0 = insets.getSystemWindowInsetBottom();
        }
        boolean leftInsetsChanged =
                bottomAppBar.z0 && bottomAppBar.F0 != insets.getSystemWindowInsetLeft();
        boolean rightInsetsChanged =
                bottomAppBar.A0 && bottomAppBar.E0 != insets.getSystemWindowInsetRight();

        if (leftInsetsChanged) {
            shouldAddToCradleOffset = true;
            bottomAppBar.F0 = insets.getSystemWindowInsetLeft();
        }
        if (rightInsetsChanged) {
            shouldAddToFabOffset = true;
            bottomAppBar.E0 = insets.getSystemWindowInsetRight();
        }
        // On either change, any running animator held in q0 is cancelled before M() and L() run.
        // For example, with z0 set, a stored left of 0 and a new left of 24, F0 becomes 24 and
        // both methods run.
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
        // Logs the player view's size and its aspect ratio as width divided by height; for
        // example, 1280 by 720 logs about 1.78. A zero height gives Infinity or NaN in float
        // division rather than an exception.
        float youtube_width = ((YoutubeActivity) (((YoutubeInitListener) target).activity)).playerView.getWidth();
        Log.d("K", "# youtube_height=" + youtube_height + " width=" + youtube_width);
        Log.d("K", "## video_rate=" + (youtube_width / youtube_height));
    }

    @Override
    public void onVideoEnded() {

        Log.d("K", "# onVideoEnded");
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason youtubeError) {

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
                youtubeActivity.player.release();

            }
            // The field is cleared even when it is already null, so after every overlay error it
            // is null.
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
        int responseCode = result.getResponseCode();

        if (responseCode == 0) {

            billingActivity5.billingSetupFinished = true;
            Log.d("AppLog", "### onBillingSetupFinished OK");

            BillingResult responseCode3 = billingActivity5.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

            if (responseCode3.getResponseCode() == 0) {

                Log.d("AppLog", "### isFeatureSupported OK");

                Log.d("AppLog", "### querySkuList 購入したいアイテムを問い合わせる");
                ArrayList<String> skuList = new ArrayList<>();

                skuList.add("android.test.purchased");
                skuList.add("android.test.canceled");
                skuList.add("android.test.refunded");
                skuList.add("android.test.item_unavailable");
                skuList.add("monthly_subscription3");

                QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("monthly_subscription3").setProductType("subs").build());
                // The list must be non-empty and all of one product type. Each pass of the loop
                // adds the same type, so for this one-product list the set ends with size 1 and
                // neither exception is thrown.
                if (productList == null || productList.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                HashSet<String> productTypes = new HashSet<>();
                UnmodifiableListIterator<QueryProductDetailsParams.Product> iterator = productList.listIterator(0);
                while (iterator.hasNext()) {
                    iterator.next();
                    productTypes.add("subs");
                }
                if (productTypes.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                paramsBuilder.setProductList(productList);
                billingActivity5.billingClient.queryProductDetailsAsync(paramsBuilder.build(), new PurchaseUpdateListener(billingActivity5));
                // The purchase query starts right after the product-details query is issued;
                // neither waits for the other's result.
                billingActivity5.queryPurchases();

            } else {
                Log.d("AppLog", "*** isFeatureSupported getResponseCode()=" + responseCode3.getResponseCode());
                billingActivity5.showDialog(3);

            }
        } else {
            androidx.activity.b_2.t("*** startConnection onBillingSetupFinished error responseCode=", responseCode, "AppLog");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The disconnect is only logged; no reconnection is attempted here.
        Log.e("AppLog", "*** onBillingServiceDisconnected");
    }

    /**
     * Downloads the ranking text for the chosen list and passes it to parseRankingLines, which
     * fills and saves the RankBookmark created here. Returns 0 on success. On failure it closes
     * whatever was opened and rethrows, returning -1 only if that cleanup itself throws.
     */
    public int loadFavRanking(boolean meijinFlg, Context context) throws IOException {

        Log.d("AppLog", "--- HttpFavRankPHP2 load meijin_flg=" + meijinFlg);
        long a = System.currentTimeMillis();

        // target is replaced before any network work, so even a failed download leaves this
        // adapter holding a new bookmark of the requested kind.
        target = new RankBookmark(meijinFlg);

        // Authenticator.setDefault applies to the whole process, so the authenticator set here
        // serves every later credential challenge on any connection.
        Authenticator.setDefault(new ServerAuthenticator(8));

        String urlText;
        if (meijinFlg) {
            // API 25 (N_MR1) and later use HTTPS, while older devices use plain HTTP for the same
            // path. The meijin flag selects the file with the _m suffix.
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

        // Response bytes are copied through a 1 KB buffer, and a non-positive read count ends the
        // copy loop.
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
            // The credentials are the site id and password joined by a colon and Base64-encoded
            // without line wraps. They are sent up front in the Authorization header rather than
            // in answer to a challenge.
            String basic = Base64.encodeToString((siteID + ":" + passwd).getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + basic);
            // Both timeouts are 300000 ms, which is five minutes each.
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
            // The body is decoded as UTF-8 before parsing. Elapsed time is logged both after
            // receiving and after parsing.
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
            // Precise rethrow lets this compile: the try block can throw only IOException or
            // unchecked exceptions, and the throws clause covers both.
            throw e;
        }
    }

    /**
     * Parses blocks of key=value lines into FavoriteEntry objects, adds them to the RankBookmark
     * in target, then saves it to a file chosen by its meijin flag. Lines starting with '/' end a
     * block, blank lines and lines starting with '#' are skipped, and unknown keys are ignored.
     * Any exception, such as a non-numeric game_id, ends parsing and is logged, and the save is
     * skipped.
     */
    public void parseRankingLines(Context context, String data) {
        try {
            RankBookmark rankBookmark = (RankBookmark) target;
            rankBookmark.count = 0;
            String[] lines = data.split("\n");

            Log.d("AppLog", "--- HttpFavRankPHP2 loadByte  lines.length=" + lines.length);

            // The outer loop never advances m itself. The inner loop does, and leaves m just past
            // the '/' terminator so the next block starts there.
            for (int m = 0; m < lines.length; ) {
                FavoriteEntry be = new FavoriteEntry();
                // histCount stays 1 when a block has no hist= line.
                be.histCount = 1;

                // For example, the lines game_id=5, sente=A, gote=B and / give one entry with
                // gameId 5 and histCount 1, and m then points past the slash.
                for (; m < lines.length; m++) {
                    String line = lines[m];
                    if (line == null) {
                        m++;
                        break;
                    }
                    if (line.length() <= 0 || line.startsWith("#")) {
                        continue;
                    }
                    // m must be incremented before break because break skips the loop's own m++.
                    // Without it, the terminator would be read again as the next block's first
                    // line and close that block empty.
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
                        be.histCount = Integer.parseInt(line.substring(5));
                    }
                }
                // Blocks whose gameId is still 0 are not added; they are only logged.
                if (be.gameId != 0) {
                    ((RankBookmark) target).addEntry(be);

                } else {
                    Log.d("AppLog", "* game_id=0");
                }
            }
            Log.d("AppLog", "## game_n=" + ((RankBookmark) target).count);

            BookMarkList bookmarks = (RankBookmark) target;
            try {
                // A save failure is logged and has no effect on the entries already added.
                if (bookmarks.meijinFlag) {
                    bookmarks.save(context, "MeijinRankingBookmark.dat");
                } else {
                    bookmarks.save(context, "RankingBookmark.dat");
                }
            } catch (Exception e) {
                MiscUtils.appendExceptionMessage(e, new StringBuilder("*** saveRankBookmark "), "AppLog");
            }

        } catch (Exception e) {

            Log.e("AppLog", "*** loadByte " + e.getMessage());

        }
    }

    /**
     * Returns early once the activity is finishing, before any toast or dialog is queued.
     * Otherwise it posts a toast through the activity's handler and shows a dialog whose only
     * button uses FinishOnClickListener and whose keys go to BackKeyListener.
     */
    public void showLicenseErrorDialog() {

        GamesActivity3 shogiLiveActivity = (GamesActivity3) target;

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

        // The dialog cannot be dismissed by touching outside it, so the user must use the button
        // or a key handled by the listener.
        builder.show().setCanceledOnTouchOutside(false);
    }

    public void onDowloadProgress(int progress) {

    }

    /**
     * Returns early once the activity is finishing. Otherwise it posts the allow toast and stores
     * the current date as the license_date preference.
     */
    public void onLicenseAllowed() {

        GamesActivity3 shogiLiveActivity = (GamesActivity3) target;
        if (shogiLiveActivity.isFinishing()) {
            return;
        }

        String msg = shogiLiveActivity.getString(R.string.allow);
        shogiLiveActivity.handler.post(new ActivityRunnable(shogiLiveActivity, msg, Toast.LENGTH_LONG));

        Date date2 = new Date();
        String dateText = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(date2);    // formattingした文字列
        // The date is saved as a four-digit year, two-digit month and two-digit day separated by
        // slashes, and replaces any earlier value.
        AppPrefs.putStringPref(shogiLiveActivity.getApplicationContext(), "license_date", dateText);

    }

    /**
     * Returns early once the activity is finishing. Otherwise the error code is formatted into the
     * application_error string, and that same message is shown both as a toast and in a dialog
     * with an OK button.
     */
    public void showApplicationError(s6.g errorCode) {

        GamesActivity3 shogiLiveActivity = (GamesActivity3) target;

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

        builder.setPositiveButton("OK", new DismissClickListener(21));
        builder.create();
        builder.show();
    }

    public void onStatusChanged(int i) {

    }

    /**
     * Only settings_version 3 uses the g8.d_2 transform. Any other version logs and uses w9.f_2
     * instead, which the log message describes as default values. A missing settings_version makes
     * getInt throw JSONException.
     */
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
    public void onActivityResult(Object obj) {

        ProxyBillingActivityV2 proxyBillingActivityV2 = ((ProxyBillingActivityV2) target);
        ActivityResult result = (ActivityResult) obj;
        Intent intent = result.getData();
        int responseCode = zzc.zzh(intent, "ProxyBillingActivityV2").getResponseCode();
        ResultReceiver resultReceiver = proxyBillingActivityV2.getIntent().getParcelableExtra("external_offer_flow_result_receiver");
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, intent == null ? null : intent.getExtras());
        }

        int i = result.getResultCode();
        if (i != -1 || responseCode != 0) {
            zzc.zzn("ProxyBillingActivityV2", "External offer dialog finished with resultCode: " + i + " and billing's responseCode: " + responseCode);
        }

        proxyBillingActivityV2.finish();
    }
    /**
     * All the map methods below synchronize on this adapter, so they do not interleave on the
     * shared ArrayMap. An inner map is dropped once its last key is removed, after which hasKey
     * for that namespace is false. Removing an absent key changes nothing.
     */
    public synchronized void removeEntry(String key, String namespace) {
        Map<String, Boolean> map = (Map<String, Boolean>) ((ArrayMap) target).get(namespace);
        if (map != null) {
            Boolean removed = map.remove(key);
            if (removed != null && map.isEmpty()) {
                ((ArrayMap) target).remove(namespace);
            }
        }
    }

    /**
     * Checks the outer map, so the argument here is a namespace, not an entry key.
     */
    public synchronized boolean hasKey(String key) {
        return ((ArrayMap) target).containsKey(key);
    }

    /**
     * An absent namespace and an absent key both read as false, and entries added by putIfAbsent
     * also read as false.
     */
    public synchronized boolean getBoolean(String key, String namespace) {
        Map<String, Boolean> map = (Map<String, Boolean>) ((ArrayMap) target).get(namespace);
        if (map != null) {
            Boolean value = map.get(key);
            return value == null ? false : value;
        }
        return false;
    }

    /**
     * Returns true only the first time a key is put into a namespace: the first call returns true,
     * and a repeat call returns false after storing false again.
     */
    public synchronized boolean putIfAbsent(String key, String namespace) {
        Map<String, Boolean> map = (Map<String, Boolean>) ((ArrayMap) target).get(namespace);
        if (map == null) {
            // Inner maps are created lazily on the first insert into a namespace.
            map = new ArrayMap(0);
            ((ArrayMap) target).put(namespace, map);
        }

        Boolean oldValue = map.put(key, false);

        return oldValue == null;
    }

    public CallbackAdapter(QueryProductDetailsParams paramsBuilder) {
        kind = 16;
        target = paramsBuilder.zza();
    }

    /**
     * Kind 27 leaves target null; every other kind starts with an empty ArrayMap for the namespace
     * methods.
     */
    public CallbackAdapter(int k) {
        kind = k;
        switch (k) {
            case 27:
                return;
            default:
                target = new ArrayMap(0);
                return;
        }
    }

    public CallbackAdapter(ViewGroup group) {
        kind = 23;
        target = group.getOverlay();
    }

    /**
     * Only x becomes target; the extra argument is not stored.
     */
    public CallbackAdapter(hc.e_2 x, hc.c_2 extra) {
        kind = 12;
        target = x;
    }

    /**
     * Kind 13 attaches a text watcher to the EditText, installs a shared editable factory on it,
     * and keeps the EditText and watcher in a helper object held as target.
     */
    public CallbackAdapter(EditText editText) {
        kind = 13;
        f3_2 helper = new f3_2();
        helper.r_3 = editText;
        b3.h_2 watcher = new b3.h_2(editText);
        helper.s = watcher;
        editText.addTextChangedListener(watcher);
        // Double-checked creation of the shared factory: the static field is tested again inside
        // the lock so that two threads do not both create a factory. A failed class lookup is
        // swallowed, and the factory is still stored.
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
