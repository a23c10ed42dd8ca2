/*
 * Shows the main game list of a shogi live relay app and routes taps to the viewer, blog,
 * schedule, game list and favorites screens. Cached lists from today.dat and week.dat are shown
 * first, and TodayHttpTask then chains to WeekHttpTask, then NewsHttpTask, and then AI_Task when
 * AI or timing display is on; each onPostExecute rebuilds the rows through setList. Subscription
 * state comes from AppPrefs and a Play Billing client, and users without a use right get the free
 * viewer or a purchase prompt. A five-minute timer (started in onResume, cancelled in onPause) and
 * the local broadcast "ACTION_NAME" both trigger reloads. The click listeners decode row positions
 * with the same layout arithmetic that setList uses to build the rows, so the two must change
 * together.
 */
package com.obtevo.shogilive.sub2;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import app.elsavel.GameListLoader;
import server.ServerClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class GamesActivity3 extends AppCompatActivity implements ActionCallback, View.OnTouchListener, AcknowledgePurchaseResponseListener {
    public static final int MEASURE_MODE;
    private static final String TAG = "LiveApp";

    /**
     * Negative result codes returned by the background tasks' doInBackground; zero means the load
     * succeeded, and onPostExecute picks a toast by code, showing one only for network and file
     * errors.
     */
    public final static int HTTP_ERROR = -1;
    public final static int HTTP_NETWORK_ERROR = -2;
    public final static int HTTP_FILE_ERROR = -3;

    /**
     * Set to this in onCreate and read by the inner tasks and static helpers as the activity
     * context, so it is null until onCreate has run.
     */
    public GamesActivity3 gamesActivity;
    public LinearLayout listLayout;
    public SwipeRefreshLayout swipeRefresh;
    public LocalBroadcastManager mUpdateManager;
    public BroadcastReceiver updateReceiver;
    /**
     * True from TodayHttpTask.onPreExecute until the end of its onPostExecute; the game_id
     * runnable in onCreate re-posts itself while this is set, so it searches the lists only after
     * the download has finished.
     */
    public boolean todayLoading;
    public boolean updateDisabled;     // 1週間の読込中 (WebLoadTask)
    public BadgeView badgeView;        // 未観戦数 (WebLoadTask)
    /**
     * Written on a background thread by WeekHttpTask or TodayHttpTask when the loader returns
     * non-zero, and shown as a toast by the same task's onPostExecute on the main thread.
     */
    public String errorMessage;
    /**
     * Copied from the news loader's start time in NewsHttpTask.onPostExecute; here they are only
     * logged.
     */
    public int videoStartHour;
    public int videoStartMinute;
    /**
     * Time in milliseconds of the last AI_Task start; updateAi skips a call made within 60 seconds
     * of it. It starts at zero, so the first call always runs.
     */
    public long lastAiUpdateTime;
    /**
     * Created by initBilling, which runs only when no subscription is recorded; queryPurchases
     * returns at once while it is null, and onDestroy ends its connection.
     */
    public BillingClient billingClient;
    /**
     * Holds the game id of the last tapped row, set together with selected_game_id by the click
     * listener; the dialog listeners open that game, and onResume counts it toward the review
     * prompt.
     */
    public int launchCount;
    /**
     * Saved in onPause from the first visible row and its pixel offset, then applied in onResume
     * so that returning to this screen keeps the scroll position.
     */
    public int saved_list_index;
    public int saved_list_top;
    /**
     * Counts five-minute timer ticks; set to zero whenever onResume creates a timer and again
     * after each 288th tick.
     */
    public int updateTickCount;
    /**
     * Set by moveKansen and cleared 200 ms later by _kansenResetTask; a second moveKansen within
     * that window is only logged.
     */
    public boolean kansenStarting;
    /**
     * Read from pref_twitter_checkbox (default true) in onResume; it selects the menu resource
     * with the share item and gates that item's handler.
     */
    public boolean twitterEnabled;
    /**
     * Device language code from onCreate; "ja" selects the Japanese texts in get_status and in the
     * share error dialog.
     */
    public String language;
    /**
     * Cached result of AppPrefs.hasOrderedSubscription, refreshed in onCreate and onResume and set
     * true by onComplete on a valid expiry; while false, onResume and the daily timer tick query
     * purchases again.
     */
    public boolean subscribed;
    /**
     * Stored credentials; a non-null user_name adds the Favorite row, which moves the week rows
     * one position later, and enables bookmark loading and the check mark in buildGameText.
     */
    public String user_name;
    public String password;
    /**
     * Bookmarks of the signed-in user, reloaded in onResume; buildGameText prefixes ✔ to rows
     * whose game id it contains.
     */
    public BookMarkList favorites;
    /**
     * When true, △ in strategy text is shown as ☖; onResume sets it to the inverse of the
     * shogi-mark preference.
     */
    public boolean show_shogi_mark = true;
    /**
     * Today's games, built with the argument 100, loaded from today.dat in onCreate and refilled
     * by TodayHttpTask; with n games they fill list positions 1 to n.
     */
    public final GameList todayGames = new GameList(100);
    /**
     * Ids that have AI data; reloaded from storage after each AI_Task, and buildGameText marks
     * rows whose id it contains.
     */
    public final AiGameList aiGames = new AiGameList();
    /**
     * Null until onCreate sets the content view; setList and restore_list_position return early
     * while it is null.
     */
    public ListView gameListView = null;
    /**
     * Past-week games from week.dat, refilled by WeekHttpTask and reloaded on a "Week" broadcast;
     * their rows come after today's games and the menu rows.
     */
    public final GameList weekGames = new GameList(100);
    /**
     * Set in NewsHttpTask.onPreExecute and cleared in its onPostExecute; updateNews returns while
     * it is set, so a second news task does not start during a load.
     */
    public boolean newsLoading = false;
    // NewsTask (the older news loader) writes these
    public String lastMessage;
    public TextView newsText;
    /**
     * Id of the game tapped last; onComplete reopens it in the full viewer when a subscription
     * proves valid while this screen is resumed, and zero means none.
     */
    public int selected_game_id = 0;
    /**
     * Set in onPause and never cleared, so every onResume after the first pause runs the review
     * counting.
     */
    public boolean paused = false;
    /**
     * True between onResume and onPause; onComplete starts the viewer only while it is set.
     */
    public boolean resumed = false;
    /**
     * onResume creates the task and timer only while updateTimer is null, and onPause cancels the
     * timer and sets it back to null, so at most one timer is running.
     */
    public UpdateTimerTask updateTimerTask = null;
    public Timer updateTimer = null;
    /**
     * Created while the activity is constructed on the main thread, so posted work runs there; the
     * timer task and the game_id retry loop use it to reach the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Posted by moveKansen with a 200 ms delay to clear kansenStarting again.
     */
    public final Runnable _kansenResetTask = new Runnable() {
        @Override
        public void run() {
            kansenStarting = false;
        }
    };

    static {
        MEASURE_MODE = 0;
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Runs on the Timer's own background thread, so all its work is posted to handler; updateToday
     * starts an AsyncTask, which must be executed from the main thread.
     */
    public class UpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            // Post代行
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each tick reloads today's list as non-manual, which lets updateWeek skip the
                    // week download while the week list is under an hour old.
                    updateToday(false);
                    // 24時間ごとに実行
                    updateTickCount++;
                    // 60*24/5 = 288 ticks of five minutes is 1440 minutes, so a user without a use
                    // right has purchases queried about once a day while the screen stays resumed;
                    // the count restarts whenever onResume creates a new timer.
                    if (updateTickCount >= 60*24/5) {
                        // 利用権なし
                        if(! subscribed) {
                            Log.d(TAG,"### UpdateTimerTask １日毎、利用権なし call doQueryPurchasesAsync ");
                            queryPurchases();
                        }
                        updateTickCount = 0;
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the adapter through setList without losing the scroll position: it records the
     * first visible row and its top offset and reapplies both after the new adapter is set.
     * Returns without rebuilding when the list view or its first child is missing, for example on
     * an empty or not yet laid out list.
     */
    public static void restore_list_position(GamesActivity3 activity) {
        if (activity.gameListView == null) {
            Log.d(TAG, "* listView == null");
            return;
        }
        // 現在のスクロール位置を記録
        int idx = activity.gameListView.getFirstVisiblePosition();

        View v_child = activity.gameListView.getChildAt(0);
        if (v_child == null) {
            Log.d(TAG, "* listView.getChildAt(0) == null");
            return;
        }

        int pos_y = v_child.getTop();
        // setList replaces the adapter, which would otherwise reset the scroll; for example, row 4
        // with a top of -30 px is shown again at the same partial position.
        activity.setList();
        activity.gameListView.setSelectionFromTop(idx, pos_y);
    }

    /**
     * Logs the analytics event and opens BillingActivity5; BuyDialogListener calls it.
     */
    public static void billScreen(GamesActivity3 activity) {
        Log.d(TAG, "billScreen");
        AppPrefs.logFirebaseSelectContent(activity, "観戦-購入画面へ");
        activity.startActivity(new Intent(activity, BillingActivity5.class));
    }

    /**
     * Opens MeijinActivity only while pref_meijin_checkbox is on (default true). The click
     * listener reaches it only through the meijin row, which setList adds only under the same
     * preference, so the error log marks a row layout that no longer matches.
     */
    public static void goto_meijin(GamesActivity3 activity) {
        Log.d(TAG, "## goto_meijin 名人戦棋譜速報");
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_meijin_checkbox", true)) {
            AppPrefs.logFirebaseSelectContent(activity.gamesActivity, "観戦で名人戦棋譜速報");
            activity.startActivity(new Intent(activity.gamesActivity, MeijinActivity.class));
            return;
        }
        Log.e(TAG, "*** ShowMeijin false で goto_meijin call");
    }

    /**
     * Opens WebActivity with a fixed schedule page passed in the "url" extra.
     */
    public static void mobile_schedule(GamesActivity3 activity) {
        Log.d(TAG, "### === mobile_schedule");
        AppPrefs.logFirebaseSelectContent(activity.gamesActivity, "モバイル中継予定");
        Intent intent = new Intent(activity.gamesActivity, WebActivity.class);
        intent.putExtra("url", "https://www.relay-info.example/m/mobile.php?tab=wy");
        activity.startActivity(intent);
    }

    /**
     * The start date is today in Asia/Tokyo as a yyyyMMdd integer, taken as the previous day before 06:00.
     * When the today list is not empty, it is replaced by the first eight characters of the first
     * game's date.
     */
    public static void showTodayBlog(GamesActivity3 activity) {
        AppPrefs.logFirebaseSelectContent(activity.gamesActivity, "本日の中継ブログ");
        int start_date = 0;
        try {
            Date now_Date = new Date();
            SimpleDateFormat fmt_date = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
            fmt_date.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            // Example: at 03:00 on the 10th in Tokyo this first yields the 10th, and the hour
            // check below turns it into the 9th, because hours before 6 count as the previous day.
            start_date = Integer.parseInt(fmt_date.format(now_Date));
            Log.d(TAG, "start=" + start_date);
            SimpleDateFormat fmt_hh = new SimpleDateFormat("HH", Locale.JAPAN);
            fmt_hh.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            int hh = Integer.parseInt(fmt_hh.format(now_Date));
            Log.d(TAG, "hh=" + hh);
            // 0:00-6:00 は前日扱い
            if (hh < 6) {
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
                cal.setTime(now_Date);
                cal.add(Calendar.DAY_OF_MONTH, -1);
                start_date = Integer.parseInt(fmt_date.format(cal.getTime()));
            }
            GameList games = activity.todayGames;
            if (games.count > 0) {
                String date = games.getGame(0).startDate;
                Log.d(TAG, "### 棋譜の対局日 date=" + date);
                // substring(0, 8) needs startDate to begin with yyyyMMdd; a shorter value throws,
                // and the catch keeps the date computed above and shows a toast.
                String date_str = date.substring(0, 8);
                Log.d(TAG, "date_str=" + date_str);
                start_date = Integer.parseInt(date_str);
                Log.d(TAG, "### start=" + start_date);
            }
        } catch (Exception e) {
            String err_str = "Exception " + e;
            Log.e(TAG, "date error 2 " + e);
            Toast.makeText(activity, err_str, Toast.LENGTH_LONG).show();
        }
        // Runs even after an exception, so the blog screen opens with the last computed date, or
        // with zero when the very first parse failed.
        AppPrefs.putIntPref(activity.getApplicationContext(), "BlogStartDate", start_date);
        AppPrefs.putIntPref(activity.getApplicationContext(), "BlogEndDate", 0);
        AppPrefs.putIntPref(activity.getApplicationContext(), "BlogTodayFlg", 1);
        activity.startActivity(new Intent(activity, BlogTodayActivity.class));
    }

    /**
     * Re-checks the purchase only when no subscription is recorded and user name, password and
     * purchase token are all stored; in every other case it returns false without checking. A
     * missing SubscriptionID falls back to monthly_subscription2.
     */
    public static boolean getExpire(GamesActivity3 activity) {
        Log.d(TAG, "GamesActivity3 get_expire ");
        if (!AppPrefs.hasOrderedSubscription(activity)) {
            String user = AppPrefs.getStringPref(activity, "user_name");
            String pass = AppPrefs.getStringPref(activity, "password");
            String token = AppPrefs.getStringPref(activity, "purchaseToken");
            if (user != null && pass != null && token != null) {
                String subscription_id = AppPrefs.getStringPref(activity, "SubscriptionID");
                if (subscription_id == null) {
                    Log.d(TAG, "*** subscription_id == null ");
                    subscription_id = "monthly_subscription2";
                }
                // The activity is passed twice, once as the context and once as itself;
                // GamesActivity3 implements ActionCallback through onComplete.
                return AppPrefs.checkPurchaseState(activity, activity, subscription_id);
            }
        }
        return false;
    }

    /**
     * Formats a startDate of at least 12 characters in yyyyMMddHHmm form as "M/D H:mm " with a
     * trailing space, dropping the leading zeros of month, day and hour but not of minutes.
     * Example: 202403051903 gives "3/5 19:03 " and 202311050905 gives "11/5 9:05 ". A null or
     * shorter date gives an empty string.
     */
    public static String getDate_min(GameInfo info) {

        if(info.startDate == null) {
            return "";
        }
        String date = info.startDate;
        if(date.length() < 12) {
            Log.d(TAG,"*** getDate date=" +date+" date.length="+date.length());
            return "";
        }
        String dd = date.substring(6, 8);
        if (dd.startsWith("0")) {
            // 0で始まっているか調べる
            dd=dd.substring(1);
        }
        String hh = date.substring(8, 10);
        if (hh.startsWith("0")) {
            // 0で始まっているか調べる
            hh=hh.substring(1);
        }

        date =  date.substring(4, 6) + "/" + dd + " " + hh
                +":" + date.substring(10, 12)
                + " ";

        // The string now starts with the two-digit month, so this drops only the month's leading
        // zero.
        if (date.startsWith("0")) {
            // 0で始まっているか調べる
            date=date.substring(1);
        }

        return date;
    }

    /**
     * Joins both players as family name, given name and title around a separator. With
     * romanizeNames on, names and titles pass through AppPrefs' romanizers and the separator
     * becomes an ASCII hyphen, and when both titles are empty they are left out entirely, giving
     * "Name1 - Name2".
     */
    public static String getTitle(GameInfo info) {
        if(! AppPrefs.romanizeNames) {
            return info.family1
                    + info.name1
                    + info.title1
                    + " ─ "
                    + info.family2
                    + info.name2
                    + info.title2 ;
        }
        // タイトルがない場合
        if (info.title1.isEmpty() && info.title2.isEmpty()) {
            // Without titles no trailing spaces are added, unlike the builder path below, which
            // puts a space after each name.
            return AppPrefs.romanizeName(info.family1 + info.name1)
                    + " - "
                    + AppPrefs.romanizeName(info.family2 + info.name2);
        }

        // タイトルがある場合
        StringBuilder str = new StringBuilder();
        str.append(AppPrefs.romanizeName(info.family1 + info.name1)).append(" ");
        str.append(AppPrefs.romanizeRank(info.title1));
        str.append(" - ");
        str.append(AppPrefs.romanizeName(info.family2 + info.name2)).append(" ");
        str.append(AppPrefs.romanizeRank(info.title2));

        return str.toString();
    }

    /**
     * ActionCallback completion. It reads the stored expiry text and time and returns quietly when
     * either is missing. A future expiry marks the user subscribed, retitles the screen, reopens
     * the selected game in the full viewer while this screen is in front, and refreshes AI data
     * when AI or timing display is on; a past expiry only shows a dialog. Exceptions are logged
     * and not rethrown.
     */
    @Override
    public final void onComplete() {
        Log.d(TAG,"###   === GamesActivity3 onGetSubscriptionComplete ");
        try {
            String expire_date_str=AppPrefs.getSubscriptionExpireText(this);
            long purchase_time=AppPrefs.getSubscriptionExpireLong(this);
            if(purchase_time==0 || expire_date_str==null) {
                return;
            }
            // Only the choice between Japanese and English messages depends on this value.
            String languageToLoad  = Locale.getDefault().getLanguage(); // your language
            Date pDate = new Date(purchase_time);
            Date now_Date = new Date();
            if (now_Date.before(pDate)) {
                Log.d(TAG, "有効 selected_game_id=" + selected_game_id);
                if (languageToLoad.equals("ja")) {
                    Toast.makeText(this, "有効日時：" + expire_date_str, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Expire: " + expire_date_str, Toast.LENGTH_LONG).show();
                }
                this.subscribed = true;
                updateTitle();
                // 既に観戦画面を開いていた場合………観戦画面を再起動する。
                if (resumed) {
                    // Zero means no game was tapped yet, so nothing is reopened.
                    if(selected_game_id!=0) {
                        moveKansen(selected_game_id);
                    }
                }

                // AI mode 1 or more, or the next-time checkbox, needs fresh AI data; updateAi
                // still applies its 60-second throttle.
                if(AppPrefs.getAiMode(gamesActivity) >= 1 ||AppPrefs.isNextTimeCheckboxOn(gamesActivity)) {
                    updateAi();
                }

            } else {
                Log.d(TAG, "*** 期限切れ");
                if (languageToLoad.equals("ja")) {
                    AppPrefs.showMessageDialog(this, "期限切れ", expire_date_str+" に期限切れ");
                } else {
                    AppPrefs.showMessageDialog(this, "Expire", "Expired on "+expire_date_str);
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"*** onGetSubscriptionComplete ", e);
        }
    }

    /**
     * Receives the result of the acknowledgePurchase call made in MyBillingImpl; the response code
     * is only logged.
     */
    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.d(TAG,"### === onAcknowledgePurchaseResponse");
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "### responseCode=" + responseCode);
        if (responseCode != 0) {
            Log.d(TAG, "### OK responseCode=" + responseCode);
        }
    }

    /**
     * PurchasesUpdatedListener given to the BillingClient built in initBilling. It keeps its own
     * private billingClient for initialize, but acknowledgements go through the activity's
     * billingClient.
     */
    public class MyBillingImpl implements PurchasesUpdatedListener {
        private BillingClient billingClient;

        private MyBillingImpl() {}

        /**
         * Builds and connects a separate client with this object as listener; both connection
         * callbacks only log.
         */
        public void initialize() {
            BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(GamesActivity3.this);
            billingClientBuilder.setListener(this);
            BillingClient client = billingClientBuilder.build();
            billingClient = client;
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "*** onBillingServiceDisconnected");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, "### onBillingSetupFinished");
                }
            });
        }

        /**
         * Handles purchase updates only when the response code is 0 and the list is non-null;
         * other codes are only logged. Each purchased item (state 1) is acknowledged when needed,
         * recorded through AppPrefs.recordSubscription and, for the two monthly products,
         * registered as a 31-day period in SubscriptionDates. Pending (2), unspecified (0) and
         * other states only add a line to the logged summary.
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Log.d(TAG, "### === onPurchasesUpdated");
            StringBuilder resultStr = new StringBuilder("");
            int responseCode = billingResult.getResponseCode();
            if (responseCode == 0 && list != null) {
                for(Purchase purchase : list) {
                    Log.d(TAG, "### === handlePurchase");
                    int state = purchase.getPurchaseState();
                    String state_str;
                    if (state == 1) {
                        Log.d(TAG, "### PURCHASED 購入");
                        // A purchase without an "acknowledged" key counts as already acknowledged.
                        // An acknowledgement is sent only when the flag is explicitly false.
                        if (!purchase.isAcknowledged()) {
                            Log.d(TAG, "### acknowledgePurchase 購入を承認する");
                            String purch_token = purchase.getPurchaseToken();
                            // A purchase without a token stops here with IllegalArgumentException,
                            // which onPurchasesUpdated does not catch.
                            if (purch_token == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purch_token).build();
                            // The activity is the AcknowledgePurchaseResponseListener, so the
                            // answer arrives in onAcknowledgePurchaseResponse.
                            GamesActivity3.this.billingClient.acknowledgePurchase(params, GamesActivity3.this);
                        }

                        String purchaseToken = purchase.getPurchaseToken();
                        Log.d(TAG, "### === purchaseToken received");
                        String orderId = purchase.getOrderId();
                        Log.d(TAG, "### === orderId=" + orderId);
                        long purchaseTime = purchase.getPurchaseTime();
                        // Only the first product id is used, both for recording and for the
                        // monthly check below; getProducts must not be empty.
                        String sku_str = purchase.getProducts().get(0);
                        Log.d(TAG, "### === sku=" + sku_str);

                        Date pDate = new Date(purchaseTime);

                        // This formatter uses the device time zone; the formatted date is only
                        // logged.
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                        String purchaseDateStr = timeFormat.format(pDate);
                        Log.d(TAG, "purchaseDateStr=" + purchaseDateStr);
                        AppPrefs.recordSubscription(gamesActivity, purchaseTime,purchaseToken, orderId, sku_str);

                        state_str = "purchased";
                        if (sku_str.equals("monthly_subscription2") || sku_str.equals("monthly_subscription3")) {
                            // 購読日付から31日間を利用権とする
                            LongPair new2 = new LongPair(0);
                            new2.startTime = purchaseTime;
                            // 2678400000 ms is 31 × 24 × 60 × 60 × 1000, so the period ends
                            // exactly 31 days after purchaseTime; other products record no period
                            // here.
                            new2.endTime   = purchaseTime + 2678400000L;
                            SubscriptionDates.registerAndSave(gamesActivity, new2);

                            Log.d(TAG,"### 購入完了 ");
                        }

                    } else if (state == 2) {
                        Log.d(TAG,"### handlePurchase PENDING ");
                        state_str = "pending";
                    } else if (state == 0) {
                        Log.d(TAG,"### handlePurchase UNSPECIFIED_STATE ");
                        state_str = "unspecified state";
                    } else {
                        Log.d(TAG,"### handlePurchase UNKNOWN ");
                        state_str = "UNKNOWN";
                    }

                    resultStr.append(purchase.getProducts().get(0)).append("\n State=");
                    resultStr.append(state_str).append("\n");
                }
                Log.d(TAG,"### resultStr="+resultStr);
                return;
            }
            Log.d(TAG,"*** billingResultCode="+responseCode);
        }
    }

    /**
     * Static receiver with no reference to the activity; it forwards each received intent as a
     * local broadcast with action "ACTION_NAME" and KEY "Update", which MyReceiver turns into
     * updateToday(false).
     */
    public static final class AlarmReceiver extends BroadcastReceiver {

        private LocalBroadcastManager broadcastManager;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"### --- called AlarmReceiver ---");
            this.broadcastManager = LocalBroadcastManager.getInstance(context);

            Log.d(TAG,"### ブロードキャスト送信");
            Intent intentNew = new Intent();
            intentNew.setAction("ACTION_NAME");
            intentNew.putExtra("KEY", "Update");
            this.broadcastManager.sendBroadcast(intentNew);
        }

    }

    /**
     * Returns the short status for one game. A positive result maps to a fixed label: 2 and 3 are
     * draws, 6 time over, 7 and 8 a default, and 4, 5 and all other codes the end label, in
     * Japanese when language is "ja". A result of 0 or below compares startDate, read as Tokyo
     * time, with now to choose before or playing. A missing or short date leaves date_str empty,
     * the parse throws, and four full-width spaces are returned.
     */
    public final String get_status(GameInfo info) {
        if(info.result > 0) {  // 投了、等
            if(info.result == 2) {
                if (language.equals("ja")) {
                    return  "千日手";
                } else {
                    return "Draw";
                }
            }
            if(info.result == 3) {
                if (language.equals("ja")) {
                    return "持将棋";
                } else {
                    return "Draw";
                }
            }

            if(info.result == 4||info.result == 5) {
                if (language.equals("ja")) {
                    return  "終　局";
                } else {
                    return "End";
                }
            }
            if(info.result == 6) {
                if (language.equals("ja")) {
                    return  "時間切れ";
                } else {
                    return "Time over";
                }
            }
            if(info.result == 7||info.result == 8) {
                if (language.equals("ja")) {
                    return  "不戦局";
                } else {
                    return "Default";
                }
            }
            if (language.equals("ja")) {
                return  "終　局";
            } else {
                return "End";
            }
        }

        String date_str="";
        Date now_Date = new Date();
        String date = info.startDate;
        String str_4spaces="　　　　";

        if(date != null) {
            if(date.length() < 12) {
                Log.d(TAG,"*** getDate1 date=" +date+" date.length="+date.length());
            } else {
                // Example: 202403051903 becomes "2024/03/05 19:03:00"; the parser stops at the end
                // of its yyyy/MM/dd HH:mm pattern and ignores the trailing seconds.
                date_str =
                        date.substring(0, 4) + "/"
                                + date.substring(4, 6) + "/"
                                + date.substring(6, 8) + " "
                                +date.substring(8, 10) + ":"
                                +date.substring(10, 12) + ":00";
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // Parsed in Japan time (Asia/Tokyo). A start time still in the future means
            // "before", anything else means "playing".
            Date start_Date = dateFormat.parse(date_str);
            if(now_Date.before(start_Date))	{
                if (language.equals("ja")) {
                    return  "対局前";
                } else {
                    return "Before";
                }
            } else {
                if (language.equals("ja")) {
                    return  "対局中";
                } else {
                    return "Playing";
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"*** parse ", e);
        }
        // Reached only when parsing failed; the full-width spaces keep the status column as wide
        // as a real label.
        return str_4spaces;
    }

    /**
     * Sets up the screen in a fixed order: subscription and credential state, favorites and AI
     * data, the broadcast receiver, the layout, and then the cached lists. Cached lists under 30
     * minutes old are shown directly; older ones start updateToday, which chains the week, news
     * and AI loads. A "game_id" extra opens that game once today's load has finished.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"===========================");
        Log.i(TAG,"=== GamesActivity3 onCreate ===");
        super.onCreate(savedInstanceState);

        // Must come before setContentView; it enables the title-bar progress indicator that the
        // HTTP tasks show and hide.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e(TAG, "*** actionBar == null");
        }

        gamesActivity = this;
        Context context = getApplicationContext();
        // Billing is started here only without a recorded subscription, so subscribed users have
        // no billingClient at this point.
        this.subscribed = AppPrefs.hasOrderedSubscription(context);
        user_name = AppPrefs.getStringPref(gamesActivity, "user_name");
        password = AppPrefs.getStringPref(gamesActivity, "password");
        Log.d(TAG,"userName="+user_name);

        if(! this.subscribed) {
            initBilling();
        }
        FreeTrial.loadWatched(this);

        favorites = new BookMarkList(false);
        if(user_name!=null) {
            // A negative result from loading the stored bookmarks starts a MultiTask for this user
            // instead.
            int r= favorites.loadMyBookmark(this);
            if (r < 0) {
                MultiTask task1 = new MultiTask(this, user_name, false);
                task1.execute();
            }
            favorites.show();
        }
        // AI mode 1 or more, or the next-time checkbox, needs the AI list: it is first loaded from
        // storage so rows can be marked at once, and then refreshed through updateAi.
        if(AppPrefs.getAiMode(this)>=1 ||AppPrefs.isNextTimeCheckboxOn(this)) {
            Log.d(TAG,"### use_ai or use_real_time ");
            try {
                aiGames.load(this);
            } catch (Exception e) {
                Log.e(TAG,"*** ai_game_list.load ", e);
            }
            updateAi();
        }
        // BroadcastManagerを取得
        mUpdateManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // レシーバー生成
        updateReceiver = new MyReceiver();
        // インテントフィルター生成(フィルタリングするアクション名を指定)
        IntentFilter filter = new IntentFilter();
        // The same action string that AlarmReceiver sends; the receiver is unregistered in
        // onDestroy.
        filter.addAction("ACTION_NAME");
        // ブロードキャストレシーバー登録
        mUpdateManager.registerReceiver(updateReceiver, filter);

        listLayout = (LinearLayout) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.games_screen, null, false);
        setContentView(listLayout);
        gameListView = (ListView) findViewById(R.id.game_list_view);

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        // A pull-to-refresh is manual, so the week list is reloaded after today's regardless of
        // its age; the swipe spinner is hidden at once and the title-bar progress shows the actual
        // load.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG,"--Refresh--");
                updateToday(true);
                swipeRefresh.setRefreshing(false);
            }
        });
        this.language  = Locale.getDefault().getLanguage(); // your language
        //gamelistのダウンロード時刻を取得
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        Date today_update_time = new Date(0);
        Date week_update_time = new Date(0);
        try {
            // Each list loads in its own try, so a missing or broken file for one still leaves the
            // other loaded; after a failure its update time stays at the epoch and the age check
            // below forces a reload.
            todayGames.persistRanks(this);
            todayGames.load(this, "today.dat");
            // The cutoff is the last update plus 30 minutes: with lastUpdate at 10:00, a start at
            // 10:20 shows the cached list and one at 10:31 reloads.
            today_update_time = new Date(todayGames.lastUpdate + 1000 * 60 * 30); //最新ファイルの時刻に30分を加算
            AppPrefs.putIntPref(this, "TODAYS_GAMES", todayGames.count);
            Log.d(TAG, "### TODAYS_GAMES=" + todayGames.count);
        } catch (Exception e) {
            Log.e(TAG, "*** gameList.load", e);
        }

        try {
            weekGames.persistRanks(this);
            weekGames.load(this, "week.dat");
            week_update_time = new Date(weekGames.lastUpdate + 1000 * 60 * 30); //最新ファイルの時刻に30分を加算
            Log.w(TAG,"### weekGameList.get_game_n()="+ weekGames.count);
        } catch (Exception e) {
            Log.e(TAG, "*weekGameList.load ", e);
        }
        Date now = new Date();
        Log.d(TAG,"Now="+timeFormat.format(now));
        // updateToday ends by calling updateWeek, so the week checks below are needed only when
        // today's list is still fresh.
        if(now.after(today_update_time)) {
            //前回から30分以上
            Log.d(TAG,"* past 30 min");
            updateToday(false);
        } else {
            Log.d(TAG,"* less than 30 min");
            //前回から30分以内
            setList();
            // An empty week list is requested even when today's is fresh, but updateWeek(false)
            // still skips the download when weekGames.lastUpdate is within 60 minutes and then
            // only loads news.
            if(weekGames.count ==0) {
                updateWeek(false);
            } else {
                if(now.after(week_update_time)) {
                    // 過去１週間
                    Log.d(TAG,"* 過去１週間 past 30 min");
                    updateWeek(false);
                }
            }
        }
        gameListView.setOnItemClickListener(new ListItemClickListener());
        gameListView.setOnItemLongClickListener(new ListItemLongClickListener());
        Intent intentExtra = getIntent();
        String call_game_id = intentExtra.getStringExtra("game_id"); // Extraに加えた文字列を取得
        Log.d(TAG,"#call_game_id="+call_game_id);

        // Handles a game_id extra after onCreate returns, on the main thread, so the first today
        // load has already been started.
        if(call_game_id!=null) {
            handler.post(new Runnable() {
            // The counter lives in this Runnable, which re-posts itself, so it survives between
            // retries.
            int waitCount = 0;
            @Override
            public void run() {
            try {
                // A non-numeric extra throws NumberFormatException, which the catch below shows as
                // a toast.
                int call_game_id_int=Integer.parseInt(call_game_id);
                Log.d(TAG,"## game_id="+call_game_id_int + " Sleep");
                // Waits for todayLoading to clear by posting again every 200 ms, at most 50 times,
                // about 10 seconds in all, leaving the main thread free for onPostExecute.
                if(todayLoading && waitCount < 50) {
                    Log.d(TAG, "## Waiting...");
                    waitCount++;
                    handler.postDelayed(this, 200);
                    return;
                }

                int found_idx=-1;
                for (int i=0; i<todayGames.count; i++) {
                    if(todayGames.getGame(i).gameId ==call_game_id_int) {
                        found_idx=i;
                        break;
                    }
                }
                boolean is_free=false;
                // A game is free when its kisen contains 【無料】. The today list is searched first,
                // and the week list only when the id is not found there.
                if(found_idx>=0) {
                    String senkei = todayGames.getGame(found_idx).kisen;
                    if(senkei!=null && senkei.contains("【無料】")) {
                        is_free = true;
                    }
                }
                if(found_idx==-1) {
                    for (int i=0; i<weekGames.count; i++) {
                        if(weekGames.getGame(i).gameId ==call_game_id_int) {
                            found_idx=i;
                            break;
                        }
                    }
                    if(found_idx>=0) {
                        String senkei = weekGames.getGame(found_idx).kisen;
                        if(senkei!=null && senkei.contains("【無料】")) {
                            is_free = true;
                        }
                    }
                }

                // A game already watched in the free trial opens the full viewer directly;
                // otherwise a non-free game for a user without a use right opens the free viewer,
                // and an id found in neither list counts as non-free.
                if (FreeTrial.isWatched(call_game_id_int)) {
                    moveKansen(call_game_id_int);
                    return;
                } else {
                    Context context2 = GamesActivity3.this.getApplicationContext();
                    // The use right is read fresh from AppPrefs here rather than from the
                    // subscribed field.
                    boolean subscribed = AppPrefs.hasOrderedSubscription(context2);
                    if (is_free == false && (!subscribed)) {
                        GamesActivity3.this.moveKansenFree(call_game_id_int);
                    } else {
                        moveKansen(call_game_id_int);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG,"*** call_game_id ", e);
                Toast.makeText(gamesActivity, "" + e, Toast.LENGTH_LONG).show();
            }
            }
            });
        }

        if (Build.VERSION.SDK_INT >= 35) {
            View decorView = getWindow().getDecorView();
            PurchaseAndInsetsListener helper = new PurchaseAndInsetsListener(this);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, helper);
        }
    }

    /**
     * Maps a tapped position back to the row setList placed there. Position 0 is a header,
     * positions 1 to n are today's games (or one "no game" row when n is 0), then come the menu
     * rows, the week heading, the week games and a final game list row. offset is 1 when a user is
     * signed in (Favorite row) and offset2 is 1 while the meijin row is shown.
     */
    class ListItemClickListener implements AdapterView.OnItemClickListener {
        final GamesActivity3 owner = GamesActivity3.this;

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            GameInfo gameInfo;
            Intent intent;
            ListView listView = (ListView) adapterView;
            Log.d(TAG,"selected position="+position + " listView.getHeight()="+listView.getHeight());
            Log.d(TAG,"listView.getFirstVisiblePosition()="+listView.getFirstVisiblePosition());
            androidx.activity.b_2.t("onItemClick position=", position, "Kakinoki");
            // Position 0 is the header row and does nothing.
            if (position != 0) {
                String meijinUrl;
                String stringPref;
                int offset;
                int offset2 = 0;
                GameList gameList = this.owner.todayGames;
                if (gameList != null) {
                    int j;
                    int i2 = gameList.count;
                    // offset counts the Favorite row, present only for a signed-in user; offset2
                    // counts the meijin row, present only while its preference is on.
                    if (this.owner.user_name != null) {
                        offset = 1;
                    } else {
                        offset = 0;
                    }
                    boolean showMeijin = PreferenceManager.getDefaultSharedPreferences(this.owner.gamesActivity).getBoolean("pref_meijin_checkbox", true);
                    if (showMeijin) {
                        androidx.activity.b_2.v("ShowMeijin=", "Kakinoki", showMeijin);
                        offset2 = 1;
                    }
                    androidx.activity.b_2.q(offset, offset2, "offset=1 offset2=", " offset3=", "Kakinoki");
                    GameList todayGames = this.owner.todayGames;
                    int todayCount = todayGames.count;
                    // With no games today, setList adds a "no game" row at position 1, so meijin
                    // is at 5 and the schedule, game list and favorite rows follow at 5, 6 and 7
                    // plus offset2; the today-all and blog rows at 2 and 3 match no branch here.
                    if (todayCount == 0) {
                        if (showMeijin && position == 5) {
                            GamesActivity3.goto_meijin(this.owner);
                            return;
                        } else if (position == offset2 + 5) {
                            GamesActivity3.mobile_schedule(this.owner);
                            return;
                        } else if (position == 6 + offset2) {
                            AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u68cb\u8b5c\u4e00\u89a7");
                            intent = new Intent(this.owner.gamesActivity, GameListActivity2.class);
                            this.owner.startActivity(intent);
                            return;
                        } else if (position == 7 + offset2 && this.owner.user_name != null) {
                            AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u304a\u6c17\u306b\u5165\u308a");
                            intent = new Intent(this.owner.gamesActivity, BookmarkActivity3.class);
                            this.owner.startActivity(intent);
                            return;
                        }
                    } else if (position == i2 + 1) {
                        // With n games the menu rows follow them: n+1 opens all of today's games,
                        // n+2 and the empty row at n+3 open the blog, n+4 is meijin when shown,
                        // then schedule, game list and favorites, each one later when offset2 is
                        // 1. Example with 2 games and meijin off: 3 opens MultiActivity, 6 the
                        // schedule and 7 the game list.
                        Log.d("Kakinoki", "## \u5bfe\u5c40\u4e00\u89a7");
                        AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u672c\u65e5\u306e\u5bfe\u5c40\u4e00\u89a7");
                        intent = new Intent(this.owner.gamesActivity, MultiActivity.class);
                        this.owner.startActivity(intent);
                        return;
                    } else if (position == i2 + 2) {
                        GamesActivity3.showTodayBlog(this.owner);
                        return;
                    } else if (position == i2 + 2) {
                        Log.d("Kakinoki", "## \u591a\u5206\u3001\u53e4\u3044\u533a\u5207\u308a");
                        return;
                    } else if (position == i2 + 3) {
                        GamesActivity3.showTodayBlog(this.owner);
                        return;
                    } else if (showMeijin && position == i2 + 4) {
                        GamesActivity3.goto_meijin(this.owner);
                        return;
                    } else if (position == (i2 + 4) + offset2) {
                        GamesActivity3.mobile_schedule(this.owner);
                        return;
                    } else if (position == (i2 + 5) + offset2) {
                        AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u68cb\u8b5c\u4e00\u89a7");
                        intent = new Intent(this.owner.gamesActivity, GameListActivity2.class);
                        this.owner.startActivity(intent);
                        return;
                    } else if (position == (i2 + 6) + offset2 && this.owner.user_name != null) {
                        AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u304a\u6c17\u306b\u5165\u308a");
                        intent = new Intent(this.owner.gamesActivity, BookmarkActivity3.class);
                        this.owner.startActivity(intent);
                        return;
                    }
                    int i;
                    // i is the last position before the menu rows: today's game count, or 1 for
                    // the single "no game" row.
                    if (todayCount == 0) {
                        i = 1;
                    } else {
                        i = todayCount;
                    }
                    if (position > i) {
                        // Week games follow today's rows, the fixed menu rows and the optional rows
                        i += 7;
                        // Example: 2 games, no user and meijin off give j = 9 - (2 + 7) = 0 at
                        // position 9, the first week game; the week heading gives j = -1 and is
                        // ignored, and j equal to the week count is the trailing game list row.
                        j = position - (i + offset + offset2);
                        androidx.activity.b_2.q(position, j, "position=", " j=", "Kakinoki");
                        if (j >= 0) {
                            GameList weekGames = this.owner.weekGames;
                            if (j == weekGames.count) {
                                AppPrefs.logFirebaseSelectContent(this.owner.gamesActivity, "\u68cb\u8b5c\u4e00\u89a7");
                                intent = new Intent(this.owner.gamesActivity, GameListActivity2.class);
                                this.owner.startActivity(intent);
                                return;
                            }
                            gameInfo = weekGames.getGame(j);
                            if (gameInfo != null) {
                                androidx.activity.b_2.w(new StringBuilder("game_id="), gameInfo.gameId, "Kakinoki");
                                // Both fields get the same id: selected_game_id for reopening
                                // after onComplete, launchCount for the dialog listeners and the
                                // review counter.
                                this.owner.selected_game_id = this.owner.launchCount = gameInfo.gameId;
                                // Games whose kisen contains this marker open the full viewer
                                // without any subscription check.
                                if (gameInfo.kisen.contains("\u3010\u7121\u6599\u3011")) {
                                    this.owner.moveKansen(gameInfo.gameId);
                                    return;
                                }
                                boolean hasOrdered = AppPrefs.hasOrderedSubscription(this.owner);
                                // For a week game, a recorded subscription opens the full viewer,
                                // and without one, a false getExpire shows the purchase prompt;
                                // when getExpire returns true, nothing is opened here.
                                if (hasOrdered || !GamesActivity3.getExpire(this.owner)) {
                                    if (!hasOrdered) {
                                        AppPrefs.showPurchaseRequired(this.owner);
                                        return;
                                    }
                                    if (hasOrdered) {
                                        this.owner.moveKansen(gameInfo.gameId);
                                        return;
                                    }
                                    Log.d("Kakinoki", "* 利用権が無効");
                                    meijinUrl = AppPrefs.getStringPref(this.owner, "password");
                                    stringPref = AppPrefs.getStringPref(this.owner, "purchaseToken");
                                    androidx.activity.b_2.u("purchaseToken=", stringPref, "Kakinoki");
                                    if (this.owner.user_name == null || meijinUrl == null || stringPref == null || stringPref.length() == 0) {
                                        AppPrefs.showPurchaseRequired(this.owner);
                                        return;
                                    }
                                    this.owner.selected_game_id = gameInfo.gameId;
                                    stringPref = AppPrefs.getStringPref(this.owner.gamesActivity, "SubscriptionID");
                                    if (stringPref == null) {
                                        stringPref = "monthly_subscription2";
                                    }
                                    if (!AppPrefs.checkPurchaseState(this.owner, this.owner, stringPref)) {
                                        AppPrefs.showPurchaseRequired(this.owner);
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        // Today rows sit one below their index because of the header, so position
                        // p holds todayGames entry p - 1.
                        gameInfo = todayGames.getGame(position - 1);
                        if (gameInfo != null) {
                            androidx.activity.b_2.w(new StringBuilder("game_id="), gameInfo.gameId, "Kakinoki");
                            this.owner.selected_game_id = this.owner.launchCount = gameInfo.gameId;
                            if (gameInfo.kisen.contains("\u3010\u7121\u6599\u3011")) {
                                this.owner.moveKansen(gameInfo.gameId);
                                return;
                            }
                            // Without a recorded subscription the free viewer opens with
                            // launchCount, which now equals this game's id; getExpire still runs
                            // so that stored credentials are checked again, and its result is only
                            // logged.
                            boolean hasOrdered = AppPrefs.hasOrderedSubscription(this.owner.getApplicationContext());
                            androidx.activity.b_2.v("right=", "Kakinoki", hasOrdered);
                            if (!hasOrdered) {
                                androidx.activity.b_2.v("get_expire ret=", "Kakinoki", GamesActivity3.getExpire(this.owner));
                            }
                            if (!hasOrdered) {
                                this.owner.moveKansenFree(this.owner.launchCount);
                                return;
                            }
                            if (hasOrdered) {
                                this.owner.moveKansen(gameInfo.gameId);
                                return;
                            }
                            meijinUrl = AppPrefs.getStringPref(this.owner, "password");
                            stringPref = AppPrefs.getStringPref(this.owner, "purchaseToken");
                            androidx.activity.b_2.u("purchaseToken=", stringPref, "Kakinoki");
                            if (this.owner.user_name == null || meijinUrl == null || stringPref == null || stringPref.isEmpty()) {
                                this.owner.moveKansenFree(this.owner.launchCount);
                                return;
                            }
                            String stringPref2 = AppPrefs.getStringPref(this.owner.gamesActivity, "SubscriptionID");
                            if (stringPref2 == null) {
                                stringPref2 = "monthly_subscription2";
                            }
                            if (!AppPrefs.checkPurchaseState(this.owner, this.owner, stringPref2)) {
                                this.owner.moveKansenFree(this.owner.launchCount);
                            }
                        }
                    }
                }
            }
        }
    }

    /** リストが長押しされた時のクラス*/
    class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {

        final GamesActivity3 owner = GamesActivity3.this;

        /**
         * Resolves the long-pressed row to a game id with the same position arithmetic as the
         * click listener, but only for subscribers and with bounds checks on both lists; the id is
         * then only logged. It always returns true, so the long press is consumed and no click
         * follows it.
         */
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            GameInfo gameInfo;
            int offset;
            androidx.activity.b_2.t("### onItemLongClick position=", position, "Kakinoki");
            if (position != 0) {
                boolean hasOrderedSubscriptionf = AppPrefs.hasOrderedSubscription(this.owner.getApplicationContext());
                if (hasOrderedSubscriptionf) {
                    int i;
                    GameList gameList = this.owner.todayGames;
                    if (gameList != null) {
                        if (this.owner.user_name != null) {
                            offset = 1;
                        } else {
                            offset = 0;
                        }
                        int todayCount = gameList.count;
                        if (todayCount == 0) {
                            i = 1;
                        } else {
                            i = todayCount;
                        }
                        int j;
                        if (position > i) {
                            // Week games follow today's rows, the fixed menu rows and the optional row
                            i += 7;
                            // j = position - (today rows + 7 + offset + offset2). With 3 today games, a
                            // signed-in user and the meijin row on, position 12 maps to week game 0.
                            int offset2 = PreferenceManager.getDefaultSharedPreferences(this.owner.gamesActivity).getBoolean("pref_meijin_checkbox", true) ? 1 : 0;
                            j = position - (i + offset + offset2);
                            androidx.activity.b_2.q(position, j, "position=", " j=", "Kakinoki");
                            if (j < 0) {
                                return true;
                            }
                            GameList weekGames = this.owner.weekGames;
                            if (j >= weekGames.count) {
                                return true;
                            }
                            gameInfo = weekGames.getGame(j);
                            if (gameInfo == null) {
                                return true;
                            }
                            i = gameInfo.gameId;
                        } else {
                            // Rows up to the today count map to entry position - 1; with no games,
                            // position 1 is the "no game" row and fails the bound check.
                            j = position - 1;
                            if (j < 0 || j >= todayCount) {
                                return true;
                            }
                            gameInfo = gameList.getGame(j);
                            if (gameInfo == null) {
                                return true;
                            }
                            i = gameInfo.gameId;
                        }
                        androidx.activity.b_2.t("いいね game_id=", i, "Kakinoki");
                        GamesActivity3 gamesActivity = this.owner.gamesActivity;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Picks the menu resource by twitterEnabled, as last read from preferences; only the _tw menu
     * carries the share item.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        if(twitterEnabled) {
            inflater.inflate(R.menu.game_list_tw_menu, menu);
        } else {
            inflater.inflate(R.menu.game_list_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    // 「更新」、「設定」など、選択されたメニュー項目により分岐
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.d(TAG,"GamesActivity3 onOptionsItemSelected");
        // The raw ids 0 to 3 act like the preference, update, help and share items, next to their
        // resource ids.
        switch (menuItem.getItemId()) {
            case 1:
            case R.id.menu_update:
                // A menu update is manual, so the week list is reloaded after today's regardless
                // of its age.
                updateToday(true);
                break;
            case 0:
            case R.id.menu_pref:
                //サブ画面のアクティビティのクラスのインスタンスを生成
                AppPrefs.logFirebaseSelectContent(this,"観戦画面設定メニュー");
                Intent intent = new Intent(this, PreferenceActivity2.class);
                startActivity(intent);
                break;
            case 3:
            case R.id.menu_tweet:
                Log.d(TAG,"## === menu_twitter ===");
                if(twitterEnabled==false)  {
                    break;
                }

                // Shares a PNG of the upper part of the list to an X (Twitter) app: it measures
                // the header and today's rows, copies the list's drawing cache, crops it to that
                // height, writes it to a file and sends it through a FileProvider URI.
                AppPrefs.logFirebaseSelectContent(gamesActivity,"GamesTwitterScreen");

                Bitmap bitmap = null;
                View view=gameListView;	// リスト画面をキャプチャ
                Log.i(TAG,"-- getViewBitmap --");
                int j=todayGames.count;
                ListView view_i = gameListView;
                int listHeight = 0;
                // Sums rows 0 to n inclusive, the header plus today's games, and then adds n
                // divider heights. Example: 3 games, 120 px rows and 2 px dividers give 4 × 120 +
                // 3 × 2 = 486 px.
                for (int i = 0; i < view_i.getCount(); i++) {
                    // getView without a convertView builds a fresh row just for measuring;
                    // measured UNSPECIFIED in both directions it reports its natural height.
                    View listItem = view_i.getAdapter().getView(i, null, view_i);
                    listItem.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));
                    listHeight += listItem.getMeasuredHeight();
                    Log.d(TAG,"### "+i+" height="+listHeight);
                    if(i>=j) {
                        break;
                    }

                }
                int divHeight=view_i.getDividerHeight(); // 区切線の高さを取得
                listHeight += (divHeight * j);

                view.setDrawingCacheEnabled(true);
                Bitmap cache = view.getDrawingCache();
                if (cache == null) {
                    Log.e(TAG, "*** cache == null");
                } else {
                    // The cache is copied before the drawing cache is disabled, because disabling
                    // it discards the cached bitmap.
                    bitmap = Bitmap.createBitmap(cache);
                    view.setDrawingCacheEnabled(false);

                    Log.d(TAG,"## width="+bitmap.getWidth() +" height="+bitmap.getHeight());
                    int w = bitmap.getWidth();
                    int h=listHeight;
                    // The crop height is capped at the captured height because createBitmap
                    // rejects a region larger than its source; the capture covers only what the
                    // list view currently shows.
                    if(listHeight > bitmap.getHeight()) {
                        h=bitmap.getHeight();
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);
                }

                if (bitmap == null) {
                    Log.d(TAG, "画像なし *** bitmap = null");
                    if (!AppPrefs.romanizeNames) {
                        Toast.makeText(this, "画像が取得できません。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Can not get image.", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

                Log.d(TAG, "## -- getUriFromBitmap --");
                // 画像をキャッシュフォルダに保存します。
                // -- キャッシュフォルダの取得
                File file = new File(getExternalCacheDir(), "twitter.png");
                Uri imageUri=null;
                // -- 作成する画像ファイルのボリューム予約(予定)
                try {
                    // The same file name is used each time, so a new share overwrites the previous
                    // image.
                    file.createNewFile();
                    FileOutputStream oStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
                    // -- ストリームを閉じる
                    try {
                        oStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG,"*** IOException e="+e);
                    }
                    // -- 固有のUriを取得
                    try {
                        // The authority must match the app's FileProvider declaration;
                        // getUriForFile throws IllegalArgumentException when the file lies outside
                        // the provider's configured paths, leaving imageUri null.
                        imageUri = FileProvider.getUriForFile(gamesActivity, getPackageName() + ".fileprovider", file);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Log.e(TAG,"*** FileProvider IllegalArgumentException e="+e);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.d(TAG,"*** FileNotFoundException e="+e);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG,"*** IOException e="+e);
                }

                Log.d(TAG,"## imageUri ="+imageUri);

                // When the cache folder gives no URI, the same steps are tried in the external
                // storage root; a FileNotFoundException there shows a dialog asking to turn on
                // storage permission.
                if(imageUri==null) {
                    Log.d(TAG, "## -- getUriFromBitmap2 --");
                    file = new File(Environment.getExternalStorageDirectory(), "twitter.png");
                    // -- 作成する画像ファイルのボリューム予約(予定)
                    try {
                        file.createNewFile();
                        FileOutputStream oStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
                        // -- ストリームを閉じる
                        try {
                            oStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "*** IOException e=" + e);
                        }
                        // -- 固有のUriを取得
                        try {
                            imageUri = FileProvider.getUriForFile(gamesActivity, getPackageName() + ".fileprovider", file);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            Log.d(TAG, "*** FileProvider IllegalArgumentException e=" + e);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.d(TAG, "*** FileOutputStream FileNotFoundException e=" + e);
                        if (language.equals("ja")) {
                            AppPrefs.showMessageDialog(gamesActivity,"設定エラー", "Androidの設定->アプリ->盤上協会ライブ中継月額課金版2->権限->ストレージ をオンにして下さい。");
                        } else {
                            AppPrefs.showMessageDialog(gamesActivity, "Settings Error", "Turn on: Android Settings->Apps->Shogi Live Subscription 2->Permissions->Storage");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "*** IOException e=" + e);
                    }
                    Log.d(TAG, "## imageUri =" + imageUri);
                }

                if(imageUri==null) {
                    Log.d(TAG,"画像なし *** imageUri ="+imageUri);
                    if (!AppPrefs.romanizeNames) {
                        Toast.makeText(this, "画像が取得できません。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Can not get image.", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                Log.d(TAG,"## ComposerActivity");

                // -- ツイートの整形とインテントの発行
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // ここに自動で挿入されてほしい文字列を入力
                String appendMessage = "「盤上協会ライブ中継」本日の中継局！ #ShogiLive ";
                shareIntent.putExtra(Intent.EXTRA_TEXT, appendMessage);
                // 対象アプリを絞り込みたい場合に使う(ここではTwitter指定)
                try {
                    // Sends the intent explicitly to the first matching activity whose class name
                    // contains "twitter" and not "DMActivity"; when none matches, a toast says the
                    // app was not found and no chooser is shown.
                    List<ResolveInfo>  appList = gamesActivity.getPackageManager().queryIntentActivities(shareIntent,0);
                    int len = appList.size();
                    Log.d(TAG,"len="+len);
                    for (int ln_i = 0; ln_i < len; ln_i++) {
                        ResolveInfo app = appList.get(ln_i);
                        Log.d(TAG,"### app.activityInfo.name="+app.activityInfo.name);
                        if (app.activityInfo.name.contains("twitter") && (!app.activityInfo.name.contains("DMActivity"))) {
                            Log.d(TAG,"### app.activityInfo.name="+app.activityInfo.name);
                            Log.d(TAG,"### app.activityInfo.packageName="+app.activityInfo.packageName);
                            ComponentName name =new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
                            Log.d(TAG,"### name="+name);
                            shareIntent.setComponent(name);
                            gamesActivity.startActivity(shareIntent);
                            return true;
                        }
                    }
                    Log.d(TAG,"*** Twitter アプリが見つかりません。");
                    if (!AppPrefs.romanizeNames) {
                        Toast.makeText(this, "X(Twitter) アプリが見つかりません。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Can not find X(Twitter) app.", Toast.LENGTH_LONG).show();
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG,"*** "+e);
                    e.printStackTrace(); }
                break;
            case 2:
            case R.id.menu_help:
                //サブ画面のアクティビティのクラスのインスタンスを生成
                AppPrefs.logFirebaseSelectContent(this,"観戦画面-ヘルプ");
                intent = new Intent(this, HelpView.class);
                startActivity(intent);
                break;
            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        // Every item, including ones not handled above, is reported as consumed.
        return true;
    }

    @Override
    public final void onStart (){
        super.onStart();
        Log.d(TAG,"GamesActivity3 onStart ---");
    }

    /**
     * Refreshes state each time the screen comes to the front: watched games, use right and
     * bookmarks, today's list when stale, scroll position, preferences and the five-minute timer.
     * After a pause it also counts the last game for the review prompt, re-queries purchases
     * without a use right, and finally re-imports the position-search archive when its file fails
     * to load or check.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Log.i(TAG,"=== GamesActivity3 onResume ===");
        this.resumed=true;
        FreeTrial.loadWatched(this);
        this.subscribed = AppPrefs.hasOrderedSubscription(this);

        if(user_name!=null) {
            favorites.loadMyBookmark(this);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 最新ファイルの時刻に10分を加算
        Date pre_Date = new Date(todayGames.lastUpdate+1000*60*10);
        Date now_Date = new Date();
        // Example: with lastUpdate at 14:00, a resume at 14:05 shows the cached list and one at
        // 14:11 reloads; the list also reloads whenever AppPrefs.isSameDay rejects lastUpdate.
        if(now_Date.after(pre_Date) || !AppPrefs.isSameDay(todayGames.lastUpdate)) {
            Log.d(TAG, "* 10分以上で棋譜一覧を更新");
            updateToday(false);
            if(user_name!=null) {
                MultiTask task1 = new MultiTask(this, user_name, false);
                task1.execute();
            }
        }   else {
            // setList alone still rebuilds the rows, so the favorites loaded above and current
            // read marks appear.
            Log.d(TAG, "* 10分未満なので、棋譜一覧を更新しない");
            setList();
        }

        updateTitle();

        try {
            // Restores the position saved in onPause; both values are 0 on the first resume, which
            // leaves the list at the top.
            gameListView.setSelectionFromTop(saved_list_index, saved_list_top);
        } catch (Exception e) {
            Log.e(TAG,"listView", e);
        }

        // The flag is the inverse of the preference, which defaults to false, so the ☖ replacement
        // is on unless the box is ticked.
        this.show_shogi_mark = (preferences.getBoolean(getString(R.string.pref_shogi_mark_checkbox), false))?false:true;

        String start_page = "game";
        // Records this screen as the start page in the default preferences.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("start_page", start_page);
        editor.apply();

        this.twitterEnabled = preferences.getBoolean("pref_twitter_checkbox", true);


        Log.d(TAG,"### startUpdateTimer");
        if(updateTimer ==null) {
            this.updateTimerTask = new UpdateTimerTask();
            updateTickCount = 0;
            // A daemon Timer does not keep the process alive; the first run comes after five
            // minutes, then every five. A TimerTask cannot be scheduled twice, so a new
            // UpdateTimerTask is created together with each timer.
            updateTimer = new Timer(true);
            updateTimer.schedule(updateTimerTask, 1000 * 60 * 5, 1000 * 60 * 5);
        }

        // Runs only after a pause, on returning to this screen, and only with a use right. A
        // review is requested once AppPrefs.reviewWatchedCount reaches 20.
        if(this.paused) {
            Context context = gamesActivity;
            context=context.getApplicationContext();
            if(AppPrefs.hasOrderedSubscription(context)) {
                AppPrefs.loadReviewWatched(gamesActivity);
                // launchCount holds the id of the last tapped game, so returning from a viewer
                // counts that game.
                AppPrefs.addReviewWatchedGame(gamesActivity, this.launchCount);
                int rate =  AppPrefs.reviewWatchedCount;
                Log.d(TAG,"# Review n="+rate);
                if(rate >= 20) {
                    AppPrefs.doReview(gamesActivity);
                }
            }
        }
        // Without a use right, purchases are checked again: a new client queries them once its
        // setup succeeds, and an existing client is queried directly.
        if(this.subscribed == false)  {
            Log.d(TAG,"### GamesActivity3 onResume 利用権なし call doQueryPurchasesAsync ");
            if(billingClient ==null) {
                Log.d(TAG,"### billingClient == null call BillingInit ");
                initBilling();
            } else {
                queryPurchases();
            }
        }

        // Skips the archive check entirely while the position-search data is being updated.
        if(SearchPositionController.isDailyUpdating) {
            Log.e(TAG,"***** dailyUpdate 実行中 ");
            return;
        }
        int ret = SearchPositionController.loadFile("kbk_file.kbk", false);
        Log.d(TAG,"# r="+ret);
        SearchPositionController.logSampleKifu();
        int check_errors=SearchPositionController.checkErrors();
        boolean err=false;
        // Load results -3, -4 and -5, or any positive count from checkErrors, mark the stored data
        // as damaged.
        if(ret==-4 || ret==-3 || ret==-5) {
            err=true;
        }
        if(check_errors>0) {
            err=true;
        }

        if(err) {
            AppPrefs.logFirebaseSelectContent(this,"GamesActivity3 データ異常で再インポート");
            Log.w(TAG,"### データ異常で再インポート ");
            Log.d("LiveApp-KBK","KBK_Datas clear()");
            // Resets the count and the first 30000 flags before importArchive(true) loads the data
            // again.
            SearchPositionController.kifuCount =0;
            // The bound 30000 must not exceed the length of fetchingFlags.
            for(int ln_i=0;ln_i<30000;ln_i++) {
                SearchPositionController.fetchingFlags[ln_i]=false;
            }

            SearchPositionController.importArchive(true);
        }
    }

    /**
     * Saves the scroll position, stops the update timer and marks the screen paused. On an empty
     * list getChildAt(0) is null; the exception is caught after the index was already saved, so
     * the top offset keeps its previous value.
     */
    @Override
    public final void onPause() {	// 中断時に呼び出される
        super.onPause();

        Log.d(TAG,"=== GamesActivity3 onPause ===");
        this.resumed=false;
        try {
            if (gameListView != null) {
                saved_list_index = gameListView.getFirstVisiblePosition();
                // ListViewのtopを取得
                saved_list_top = gameListView.getChildAt(0).getTop();
            }
        } catch (Exception e) {
            Log.e(TAG,"listView", e);
        }

        // 5分毎の読み込みタイマーを削除
        Log.d(TAG,"### stopUpdateTimer");
        // A cancelled Timer cannot be reused, so it is set to null and onResume creates a new one.
        if (updateTimer !=null) {
            updateTimer.cancel() ; // タイマー停止
            updateTimer = null;
        }
        paused = true;
    }

    @Override
    public final void onRestart() {	// 再開時に呼び出される
        super.onRestart();
        Log.d(TAG,"=== GamesActivity3 onRestart ===");
    }

    /**
     * Undoes the receiver registration from onCreate.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"=== GamesActivity3 onDestroy ===");
        // ブロードキャストレシーバー登録解除
        mUpdateManager.unregisterReceiver(updateReceiver);
        // The client exists only if initBilling ran; ending the connection releases the binding to
        // the billing service.
        if(billingClient !=null) {
            billingClient.endConnection();
        }
    }

    /**
     * Builds the activity's BillingClient with a MyBillingImpl as purchase listener and pending
     * purchases enabled for one-time products, then connects it. After a successful setup it
     * checks that subscriptions are supported and, if so, queries owned subscriptions through
     * queryPurchases; failures are only logged.
     */
    public final void initBilling() {
        Log.d(TAG,"### === BillingInit === ");
        MyBillingImpl myBillingImpl = new MyBillingImpl();
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(myBillingImpl);
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        billingClient = builder.build();

        billingClient.startConnection( /* BillingClientStateListener */new BillingClientStateListener() {
            /**
             * Called to notify that setup is complete.
             * @param billingResult The billing result.
             */
            @Override
            public void onBillingSetupFinished(BillingResult billingResult){
                Log.d(TAG,"### BillingInit onBillingSetupFinished 成功");
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    Log.d("Kakinoki", "### onBillingSetupFinished OK");
                    // Code 0 is OK; queryPurchases asks for "subs" products, so subscription
                    // support is checked first.
                    BillingResult br = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                    if (br.getResponseCode() == 0) {
                        Log.d("Kakinoki", "### isFeatureSupported OK");
                        queryPurchases();
                        return;
                    }
                    androidx.activity.b_2.w(new StringBuilder("*** isFeatureSupported getResponseCode()="), br.getResponseCode(), "Kakinoki");
                    return;
                }
                androidx.activity.b_2.t("*** onBillingSetupFinished error responseCode=", responseCode, "Kakinoki");
            }

            /**
             * Called when the service disconnects.
             */
            @Override
            public void onBillingServiceDisconnected(){
                Log.d(TAG,"### BillingClient onBillingServiceDisconnected 失敗");
            }
        });// -- startConnection()
    }

    /**
     * Local receiver registered in onCreate for "ACTION_NAME". KEY "Week" reloads week.dat from
     * storage and rebuilds the list without any network access; KEY "Update" starts a non-manual
     * today load. The KEY extra is required, since the receiver reads and compares it without a
     * null check.
     */
    public class MyReceiver extends BroadcastReceiver {

        /** レシーバーがブロードキャストメッセージを受け取ったときにコールされます */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String KEY = intent.getStringExtra("KEY");
            Log.i(getClass().getSimpleName(), intent.getStringExtra("KEY"));
            Log.d(TAG,"### ブロードキャスト受信 onReceive "+intent.getStringExtra("KEY"));
            if(KEY.equals("Week")) {
                try {
                    // persistRanks comes before load, in the same order as in onCreate.
                    weekGames.persistRanks(GamesActivity3.this);
                    weekGames.load(GamesActivity3.this, "week.dat");
                    // 最新　1週間をファイルから読み込む
                    setList();
                } catch (Exception e) {
                    Log.e(TAG, "*weekGameList.load ", e);
                }

            }
            if(KEY.equals("Update")) {
                updateToday(false);
            }
        }
    }

    /**
     * Starts a TodayHttpTask and must be called on the main thread; the manual flag travels with
     * it so that the week load it chains to can skip its age check.
     */
    public final void updateToday(boolean manual) {
        Log.d(TAG, "---Update--- "+ manual);
        TodayHttpTask task = new TodayHttpTask(manual);
        task.execute();
    }

    /**
     * For non-manual calls, skips the download when the week list is at most 60 minutes old and
     * refreshes only the news. Example: lastUpdate 10:00 and now 10:45 give spend_min 45, so no
     * week download; at 11:01 spend_min is 61 and WeekHttpTask runs, which loads news itself
     * afterwards.
     */
    public final void updateWeek(boolean manual) {
        Log.d(TAG,"### --- GamesActivity3 WeekUpdate--- " + manual);
        if(!manual) {
            long last_update = weekGames.lastUpdate;
            Log.d(TAG,"# last_update_str="+ AppPrefs.formatDateTime(last_update));
            Date now_Date = new Date();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
            String now_str = fmt.format(now_Date);
            Log.d(TAG,"# now_str="+ now_str);
            long sa=(now_Date.getTime() - last_update)/1000;
            int spend_min=(int)sa/60;
            Log.d(TAG,"## week spend_min="+spend_min);
            if(spend_min<=60) {
                Log.d(TAG,"* week 前回から60分未満、更新しない "+spend_min +"分");
                updateNews();
                return;
            }
        }
        WeekHttpTask task = new WeekHttpTask();
        task.execute();
    }

    /**
     * Rebuilds the whole adapter from todayGames and weekGames. Both branches use one layout and
     * differ only in item and adapter types, with strategy text added in the second. The loop
     * index i covers today's games (i < n), then n for all of today's games, n+1 the blog, n+2 an
     * empty row, n+3 meijin when shown, then schedule, game list, favorite, the week heading, the
     * week games and a final game list row.
     */
    public final void setList() {
        if(todayGames ==null) {
            Log.d(TAG,"setList *** gameList == null");
            return;
        }
        if( gameListView ==null) {
            Log.d(TAG,"setList *** listView == null" );
            return;
        }
        Log.d(TAG,"---setList "+ todayGames.count);
        Log.d(TAG,"setList week="+ weekGames.count);

        int ai_mode= AppPrefs.getAiMode(gamesActivity);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean show_senkei = preferences.getBoolean("pref_show_senkei_checkbox", true);
        Log.d(TAG,"ShowSenkei="+show_senkei);

        if(! show_senkei) {
            Log.d(TAG,"--- setList_no_senkei "+ todayGames.count);

            int ai_mode_no_senkei= AppPrefs.getAiMode(gamesActivity);

            ArrayList<TodayListItem> gameRowList = new ArrayList<TodayListItem>();
            TodayListItem item;
            gameRowList.clear();

            item = new TodayListItem(0, "-", "","");
            gameRowList.add(item);

            int todays_games =todayGames.count;
            if(todays_games ==0) {
                item = new TodayListItem(0, this.getString(R.string.message_no_game),  "", "");
                gameRowList.add(item);
            }
            // 観戦画面リスト作成

            int week_game_n =weekGames.count;
            Log.d(TAG,"week_game_n="+week_game_n);

            // list_len counts loop rows: n + 5 + week games + 2, plus 1 for Favorite and 1 for
            // meijin. Example: 3 games, 4 week games, signed in and meijin on give 3 + 5 + 4 + 3 +
            // 1 = 16, so i runs from 0 to 15.
            int list_base = todayGames.count + 5 + week_game_n;
            int list_len = list_base + 2;
            int fav_n;
            if(user_name != null) {
                list_len = list_base + 3;
                fav_n = 1;
            } else {
                fav_n = 0;
            }
            boolean show_meijin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_meijin_checkbox", true);
            int meijin_n;
            if(show_meijin) {
                list_len++;
                meijin_n = 1;
            } else {
                meijin_n = 0;
            }

            for (int i = 0; i < list_len; i++) {
                String g_status;
                if(i<todayGames.count) {
                    g_status= get_status(todayGames.getGame(i));
                } else {
                    g_status= "";
                }
                int game_n = todayGames.count;
                // Index of the week heading: n + 5 + fav_n + meijin_n, 10 in the example above.
                int week_row = game_n + 5 + fav_n + meijin_n;
                String title;
                String line2;
                int type;

                // The order of these tests matters: the heading and the meijin, schedule, game
                // list and favorite rows are checked before i > week_row, so the last index, 15 in
                // the example, becomes a game list row through i == list_len-1 and not a week
                // game.
                if(i == week_row) {
                    // --- 過去１週間
                    title = "week";
                    line2 = "-";
                    type = 0;
                } else if(show_meijin && i==todays_games +3) {
                    // Meijin sits at n + 3; when it is shown, the schedule, game list and favorite
                    // rows each move one index later.
                    title = (! AppPrefs.romanizeNames) ? "名人戦棋譜速報" : "Meijinsen games";
                    line2 = "";
                    type = 4;
                } else if(i==game_n +3 + meijin_n) {
                    title = (! AppPrefs.romanizeNames) ? "モバイル中継予定" : "Relayed games coming 7 days";
                    line2 = "";
                    type = 3;
                } else if(i==game_n +4 + meijin_n || i==list_len-1) {
                    title = (! AppPrefs.romanizeNames) ? "棋譜一覧、検索" : "All Games, Search";
                    line2 = "";
                    type = 3;
                } else if(user_name != null &&  i==game_n +5 + meijin_n) {
                    title = (! AppPrefs.romanizeNames) ? "お気に入り" : "Favorite";
                    line2 = "";
                    type = 3;
                } else if(i > week_row) {
                    //week
                    int j = i - (game_n + 6 + fav_n + meijin_n);
                    // With 3 games, signed in and meijin on, i = 11 gives j = 11 - 11 = 0, the
                    // first week game, and i = 14 the fourth.
                    GameInfo info = weekGames.getGame(j);
                    if(info==null) {
                        Log.d(TAG,"*** info == null 過去１週間 j="+ j);
                        continue;
                    }
                    line2 = buildGameText(info,ai_mode_no_senkei);
                    title = getTitle(info);
                    type = AppPrefs.getKifuReadMark(gamesActivity,info.gameId);
                    g_status = "week";
                } else if (i == game_n) { //  項目名「本日の対局一覧」
                    title = (! AppPrefs.romanizeNames) ? "本日の対局一覧" : "Today's All Games";
                    line2 = "";
                    type = 3;
                } else if (i == game_n + 1) { // 本日の中継ブログ
                    title = (! AppPrefs.romanizeNames) ? "本日の中継ブログ" : "Today's blog";
                    line2 = "";
                    type = 3;
                } else if (i == game_n + 2 || i == game_n + 1) {
                    // --- 空行
                    line2 = "-";
                    title = "";
                    type = 0;
                } else {  // 本日の対局一覧
                    // Remaining indices below n are today's games in list order.
                    GameInfo info = todayGames.getGame(i);
                    if(info==null) {
                        Log.d(TAG,"*** info == null 本日 i="+ i);
                        continue;
                    }
                    line2 = buildGameText(info,ai_mode_no_senkei);
                    title = getTitle(info);
                    type = AppPrefs.getKifuReadMark(gamesActivity,info.gameId);
                }
                item = new TodayListItem(type, line2, title, g_status);
                gameRowList.add(item);
            }

            // The adapter receives the rows together with the unread count and both list sizes.
            int unreadCount = todayGames.getUnreadCount(getApplicationContext());
            GamesAdapter adapter = new GamesAdapter(this, gameRowList, unreadCount, todays_games,week_game_n);
            gameListView.setAdapter(adapter);
            return;
        }
        // --- show_senkei==true
        ArrayList<GameListItem> gameRowList = new ArrayList<GameListItem>();
        GameListItem item;
        gameRowList.clear();

        item = new GameListItem("-", "", "",  0, "");
        gameRowList.add(item);

        int todays_games =todayGames.count;
        if(todays_games ==0) {
            item = new GameListItem(this.getString(R.string.message_no_game),  "", "",  0,"");
            gameRowList.add(item);
        }

        // 観戦画面リスト作成
        int week_game_n =weekGames.count;

        // Here list_base leaves out the week games, so week_row = n + 5 + fav_n + meijin_n equals
        // the index used in the other branch.
        int list_base = todays_games + 5;
        int list_len = list_base + week_game_n + 2;
        int fav_n;
        if(user_name != null) {
            list_len = list_base + week_game_n + 3;
            fav_n = 1;
        } else {
            fav_n = 0;
        }
        boolean show_meijin = preferences.getBoolean("pref_meijin_checkbox", true);
        Log.d(TAG,"### ShowMeijin=" + show_meijin);
        int meijin_n;
        if(show_meijin) {
            list_len++;
            meijin_n = 1;
        } else {
            meijin_n = 0;
        }
        for (int i = 0; i < list_len; i++) {
            String g_status;
            // A missing today game skips the whole loop step, so no row is added for it.
            if(i<todays_games) {
                GameInfo info = todayGames.getGame(i);
                if(info==null) {
                    continue;
                }
                g_status= get_status(info);
            } else {
                g_status= "";
            }
            int week_row = list_base + fav_n + meijin_n;

            String title;
            String line2;
            String senkei;
            int type;

            if(i == week_row) {
                // -- 過去１週間
                title = "week";
                line2 = "-";
                senkei = "";
                type = 0;
            } else if(show_meijin && i==todays_games +3) {
                title = (! AppPrefs.romanizeNames) ? "名人戦棋譜速報" : "Meijinsen games";
                line2 = "";
                senkei = "";
                type = 4;
            } else if(i==todays_games +3 + meijin_n) {
                title = (! AppPrefs.romanizeNames) ? "モバイル中継予定" : "Relayed games coming 7 days";
                line2 = "";
                senkei = "";
                type = 3;
            } else if(i==todays_games +4 + meijin_n || i==list_len-1) {
                title = (! AppPrefs.romanizeNames) ? "棋譜一覧、検索" : "All Games, Search";
                line2 = "";
                senkei = "";
                type = 3;
            } else if(user_name != null &&  i==list_base + meijin_n) {
                // list_base + meijin_n is n + 5 + meijin_n, the same favorite index as in the
                // other branch.
                title = (! AppPrefs.romanizeNames) ? "お気に入り" : "Favorite";
                line2 = "";
                senkei = "";
                type = 3;
            } else if(i > week_row) {
                //week
                int j = i - (todays_games + 6 + fav_n + meijin_n);
                GameInfo info = weekGames.getGame(j);
                if(info==null) {
                    Log.d(TAG,"*** info == null 過去１週間 j="+ j);
                    continue;
                }
                line2=buildGameText(info,ai_mode);
                title=getTitle(info);
                type = AppPrefs.getKifuReadMark(gamesActivity,info.gameId);

                // Week rows show the strategy text alone; today's rows below add heading and
                // remarks around it, separated by full-width spaces.
                senkei =info.senkei;
                if (senkei != null && show_senkei) {
                    if (this.show_shogi_mark) {
                        // replaceAll takes a regular expression, but △ has no special meaning in
                        // one, so every occurrence is replaced literally.
                        senkei = senkei.replaceAll("△", "☖");
                    }
                } else {
                    senkei = "";
                }
                g_status = "week";

            } else if (i == todays_games) { // 一行目「本日の対局一覧」
                Log.d(TAG,"## 本日の対局一覧 get_game_n()="+todays_games);
                title = (! AppPrefs.romanizeNames) ? "本日の対局一覧" : "Today's All Games";
                line2 = "";
                senkei = "";
                type = 3;
            } else if(i==todays_games+1) {  // 本日の中継ブログ
                title = (! AppPrefs.romanizeNames) ? "本日の中継ブログ" : "Today's blog";
                line2 = "";
                senkei = "";
                type = 3;
            } else if(i==todays_games+2 || i==todays_games+1) {
                // --- 空行
                line2 = "-";
                title = "";
                senkei = "";
                type = 0;
            } else {  // 本日の対局一覧
                GameInfo info = todayGames.getGame(i);
                if (info == null) {
                    Log.d(TAG, "*** info == null 本日 i=" + i);
                    continue;
                }
                line2 = buildGameText(info, ai_mode);
                title = getTitle(info);
                type = AppPrefs.getKifuReadMark(gamesActivity,info.gameId);

                senkei =info.senkei;
                if(senkei!=null && show_senkei) {
                    if(this.show_shogi_mark) {
                        senkei=senkei.replaceAll("△","☖");
                    }

                    senkei =  info.heading+"　"
                            + senkei+"　"
                            + info.remarks;
                } else {
                    senkei = "";
                }
            }
            item = new GameListItem(line2, title, g_status, type, senkei);
            gameRowList.add(item);
        }

        int unreadCount = todayGames.getUnreadCount(getApplicationContext());
        GamesAdapter2 adapter = new GamesAdapter2(this, gameRowList,false,unreadCount, todays_games,week_game_n);
        gameListView.setAdapter(adapter);
    }

    /**
     * Builds the second line of a game row: short date plus kisen, then prefixes, each new one put
     * in front. ✔ marks a favorite of a signed-in user, an emoji marks a stored video when video
     * is enabled, and another emoji marks AI data, either in AI mode or, for unfinished games,
     * with the next-time checkbox on. The last prefix added ends up first, for example the AI mark
     * before ✔ before the date.
     */
    public final String buildGameText(GameInfo info,int ai_mode) {
        String line2;
        String date_min= getDate_min(info);
        String jyougi=info.kisen;
        line2 = date_min + jyougi;
        if(user_name != null) {
            if(favorites.contains(info.gameId)) {
                line2="✔ " + getDate_min(info) + jyougi;
            }
        }
        if( AppPrefs.isVideoEnabled(this)) {
            int videoGameId[]=new int[10];
            String youtubeId[]=new String[10];
            String video_url[]=new String[10];
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            int videoCount=preferences.getInt("today_video_game_n", 0);
            String youtube_id=null,video_url2=null;
            // Video entries are numbered from 1 up to today_video_game_n, so slot 0 of the arrays
            // stays unused; the loop stops at the first entry whose game id matches.
            for(int i=1; i<=videoCount; i++) {
                videoGameId[i]=preferences.getInt("today_game_id" + i, 0);
                youtubeId[i]=preferences.getString("today_youtube_id" + i,"");
                video_url[i]=preferences.getString("today_video_url" + i,"");
                if(videoGameId[i]==info.gameId) {
                    Log.d(TAG,"### game_id が一致");
                    youtube_id=youtubeId[i];
                    video_url2=video_url[i];
                    break;
                }
            }
            // Either a video id or a video URL is enough, but only for a signed-in user; the empty
            // defaults of missing keys do not count.
            if( (user_name!=null) && ((youtube_id!=null && !youtube_id.isEmpty()) || (video_url2!=null && !video_url2.isEmpty()))) {
                line2="\uD83C\uDFA5 " + line2;
            }
        }
        // AI mode takes precedence: the timing mark is considered only when ai_mode is 0 or less
        // and the game has no result yet.
        if(ai_mode>0) {
            if(aiGames !=null && aiGames.contains(info.gameId)) {
                line2="\uD83D\uDCBB " + line2;
            }
        } else if(info.result == 0 && AppPrefs.isNextTimeCheckboxOn(gamesActivity)) {  // 終局以外
            if(aiGames !=null && aiGames.contains(info.gameId)) {
                line2="\u23F1 " +line2;
            } else {
                Log.d(TAG,"*** 考慮時間 対象でない game_id="+ info.gameId);
            }
        }
        // The beginner marker in kisen text is replaced wherever it appears in the line.
        line2=line2.replaceAll("（初心者）","\uD83D\uDD30");

        return line2;
    }

    /**
     * Starts a NewsHttpTask unless one is running; it is called after each week load and when a
     * week load is skipped.
     */
    public final void updateNews() {
        Log.d(TAG, "--- NewsUpdate --- ");
        if(newsLoading) {
            Log.d(TAG,"*** http_news_doing ");
            return;
        }
        NewsHttpTask task = new NewsHttpTask();
        task.execute();
    }

    /**
     * Allows one AI list download per 60 seconds. Example: a call at 12:00:00 runs, one at
     * 12:00:40 is skipped (40 s), one at 12:01:00 runs. The time is stored before the task starts,
     * so a failed download also counts for the throttle.
     */
    public final void updateAi() {
        Log.d(TAG, "--- AI_Update --- ");
        long curTime = System.currentTimeMillis();
        long diff_time = (curTime - lastAiUpdateTime) / 1000;
        Log.d(TAG, "前回実行から " + diff_time + "秒");
        if (diff_time < (60 * 1)) {
            Log.d(TAG, "* 前回実行から " + diff_time + "秒 で実行しない");
            return;
        }
        lastAiUpdateTime = curTime;

        AI_Task task = new AI_Task(gamesActivity);
        task.execute();
    }

    /**
     * Downloads the past week into weekGames in the background, stamps lastUpdate with the current
     * time, sorts the list and saves week.dat; onPostExecute then rebuilds the rows, shows network
     * or file errors and chains to updateNews.
     */
    public class WeekHttpTask  extends AsyncTask<String, Void, Integer> {

        private WeekHttpTask() {}

        @Override
        public void onPreExecute() {
            GamesActivity3.this.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public Integer doInBackground(String... urls) {
            int ret;
            try {
                GameListLoader httpGameListLoader = new GameListLoader(weekGames,getApplicationContext());
                // Webから棋譜一覧のデータを取得する
                ret = httpGameListLoader.fetchPage(2,0,0,0);

                Log.d(TAG,"loadFromWeb r="+ret);
                long update_time = (new Date()).getTime();
                // lastUpdate is set and the file saved before the result is checked, so a download
                // that returns an error code still counts as a fresh load for the 60-minute rule.
                weekGames.lastUpdate =update_time;

                weekGames.sort_date_rank2();

                weekGames.save(gamesActivity, "week.dat");
                if(ret!=0) {
                    // On a non-zero loader result its versionName text becomes the toast message
                    // in onPostExecute.
                    errorMessage=(String) httpGameListLoader.versionName;
                    return HTTP_FILE_ERROR;
                }

            } catch (UnknownHostException e) {
                ret=HTTP_NETWORK_ERROR;
                Log.d(TAG,"*** UnknownHostException "+e);
            } catch (Exception e) {
                String err_str = "loadFromWeb" + e;
                Log.e(TAG, "" + e);
                // Exceptions whose text contains "Network is unreachable" count as network errors
                // and all others as HTTP_ERROR, which shows no toast.
                if(err_str.indexOf("Network is unreachable")>=0) {
                    ret=HTTP_NETWORK_ERROR;
                } else {
                    ret = HTTP_ERROR;
                }
            }
            return ret;
        }

        @Override
        public void onPostExecute(Integer result) {
            Log.d(TAG,"Games Week onPostExecute---");

            setList();
            GamesActivity3.this.setProgressBarIndeterminateVisibility(false);
            if(result ==HTTP_NETWORK_ERROR) {
                Toast.makeText(GamesActivity3.this, GamesActivity3.this.getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
            }
            if(result ==HTTP_FILE_ERROR) {
                Toast.makeText(GamesActivity3.this, errorMessage, Toast.LENGTH_LONG).show();
            }

            // News is loaded after every week load, whether it succeeded or not.
            updateNews();
        }

    }

    /**
     * Loads today's news headline, counting hours before 06:00 as the previous day, and keeps its
     * text, color and video start time. onPostExecute clears newsLoading, rebuilds the rows and,
     * when AI mode or the next-time checkbox is on, refreshes AI data.
     */
    public class NewsHttpTask   extends AsyncTask<String, Void, Integer>  {
        private String NewsText;
        NewsTodayLoader httpNews;
        int ret_b;
        int ret_g;
        int ret_r;

        private NewsHttpTask() {}

        @Override
        public void onPreExecute() {
            newsLoading = true;
            NewsText=null;
        }

        @Override
        public Integer doInBackground(String... urls) {
            int ret;
            try {
                // UIスレッドのUIは更新できない点に注意
                Date pre_Date = new Date();
                Date now_Date = pre_Date;
                SimpleDateFormat fmt;
                SimpleDateFormat fmt_date;

                int start_date_int=0;

                // Hour and date here use the device's default time zone, whereas showTodayBlog
                // formats in Asia/Tokyo. Example: 05:30 on the 10th requests the 9th.
                int hh= Integer.parseInt(new SimpleDateFormat("HH", Locale.JAPAN).format(now_Date));

                int hour=6;	// 0:00-6:00
                if(hh<hour) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now_Date);
                    calendar.add( Calendar.DAY_OF_MONTH, -1 );
                    pre_Date =calendar.getTime();
                    fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                    String today_str = fmt.format(pre_Date);
                }

                fmt_date = new SimpleDateFormat("yyyyMMdd");
                String start_date = fmt_date.format(pre_Date);
                start_date_int=Integer.parseInt(start_date);
                Log.d(TAG,"start_date="+start_date_int);

                httpNews = new NewsTodayLoader();
                // The date goes to loadAPI as a yyyyMMdd integer, for example 20240309.
                ret=httpNews.loadAPI(getApplicationContext(),start_date_int);
                if(httpNews.newsTitle ==null || httpNews.newsTitle.isEmpty()) {
                    Log.d(TAG,"* 本日のニュース 受信データ無し");
                } else {
                    NewsText=httpNews.newsTitle;
                    ret_r=httpNews.colorR;
                    ret_g=httpNews.colorG;
                    ret_b=httpNews.colorB;
                }
            }
            catch (UnknownHostException e) {
                ret=HTTP_NETWORK_ERROR;
                Log.d(TAG,"*** UnknownHostException "+e);
            } catch (Exception e) {
                String err_str = "*** NewsHttpTask " + e;
                Log.e(TAG, "" + e);
                if(err_str.indexOf("Network is unreachable")>=0) {
                    ret=HTTP_NETWORK_ERROR;
                } else {
                    ret = HTTP_ERROR;
                }
            }
            return ret;
        }

        @Override
        public void onPostExecute(Integer result) {
            Log.d(TAG,"--- Games News onPostExecute--- result="+result);
            newsLoading = false;

            // httpNews is created in doInBackground before loading, and its start time is copied
            // here on the main thread.
            videoStartHour =httpNews.startHour;
            videoStartMinute =httpNews.startMinute;
            if(videoStartHour>0) {
                Log.d(TAG,"### VideoStartHH="+ videoStartHour +" VideoStartMM="+ videoStartMinute);
            }

            setList();

            // AI data is refreshed only when AI mode is at least 1 or the next-time checkbox is
            // on, and updateAi still throttles it.
            if(AppPrefs.getAiMode(gamesActivity)<1 && !AppPrefs.isNextTimeCheckboxOn(gamesActivity)) {
                return;
            }
            updateAi();
        }
    }

    /**
     * Downloads today's games into todayGames in the background, stamps lastUpdate, sorts them,
     * saves today.dat and stores the count as TODAYS_GAMES. onPostExecute rebuilds the rows,
     * clears todayLoading, shows network or file errors and always continues with updateWeek using
     * the same manual flag.
     */
    public class TodayHttpTask  extends AsyncTask<String, Void, Integer>  {
        private static final String TAG = "LiveApp";
        boolean manual;

        public TodayHttpTask(boolean from_manual) {
            Log.d(TAG, " TodayHttpTask  コンストラクタ");
            this.manual = from_manual;
        }

        @Override
        public void onPreExecute() {
            // Set before the background work starts, so a pending game_id runnable from onCreate
            // waits for this load.
            todayLoading = true;
            GamesActivity3.this.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public Integer doInBackground(String... urls) {
            int ret;
            try {
                GameListLoader gameLoader;
                gameLoader = new GameListLoader(todayGames ,getApplicationContext());
                // Webから棋譜一覧のデータを取得する
                ret = gameLoader.fetchPage(1, 0, 0, 0);

                long update_time = (new Date()).getTime();
                todayGames.lastUpdate = update_time;

                // 整列処理
                todayGames.sort_rank_today();

                todayGames.save(gamesActivity, "today.dat");
                AppPrefs.putIntPref(gamesActivity, "TODAYS_GAMES", todayGames.count);
                Log.d(TAG, "### TODAYS_GAMES=" + todayGames.count);

                if (ret != 0) {
                    errorMessage = (String) gameLoader.versionName;
                    return HTTP_FILE_ERROR;
                }
            } catch (UnknownHostException e) {
                ret=HTTP_NETWORK_ERROR;
                Log.e(TAG,"*** UnknownHostException "+e);
            } catch (Exception e) {
                String err_str = "*** loadFromWeb " + e;
                Log.e(TAG, "" + e);
                if(err_str.indexOf("Network is unreachable")>=0) {
                    ret=HTTP_NETWORK_ERROR;
                } else {
                    ret = HTTP_ERROR;
                }
            }
            return ret;
        }

        @Override
        public void onPostExecute(Integer result) {
            Log.d(TAG, "Games Today onPostExecute--- " + " result=" + result);
            setList();
            GamesActivity3.this.setProgressBarIndeterminateVisibility(false);
            // Cleared only after the rows are rebuilt, so a waiting game_id runnable resumes after
            // the list shows the new data.
            todayLoading = false;

            if (result ==HTTP_NETWORK_ERROR) {
                Toast.makeText(GamesActivity3.this, GamesActivity3.this.getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
            }
            if (result ==HTTP_FILE_ERROR) {
                Toast.makeText(GamesActivity3.this, errorMessage, Toast.LENGTH_LONG).show();
            }

            // Chaining here makes each today load also load the week list, then news and AI data.
            updateWeek(this.manual);
        }
    }


    /**
     * Fetches the given user's favorites through ServerClient in the background; the result is
     * only logged and an exception becomes -1.
     */
    public class HttpFavGetPHPTask  extends AsyncTask<String, Void, Integer> {
        Context context;
        String user;

        public HttpFavGetPHPTask(Context activity, String user_name) {
            Log.d(TAG, " HttpFavGetPHPTask  コンストラクタ");
            this.context = activity;
            this.user=user_name;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Integer doInBackground(String... urls) {
            try {
                ServerClient httpFavGetPHP = new ServerClient(27, false);
                return httpFavGetPHP.getFavorites(context,user,false);
            }
            catch (Exception e) {
                Log.d(TAG,"*** HttpFavGetPHP "+e);
                return -1;
            }
        }

        @Override
        public void onPostExecute(Integer result){
            Log.d(TAG, "HttpFavGetPHPTask onPostExecute--- result=" + result);
        }

    }

    /**
     * Sends a like request through AppPrefs.requestIine with the given mode, user, device id and
     * game id, and turns exceptions into HTTP_ERROR. For every result except HTTP_NETWORK_ERROR it
     * rebuilds the list at the same scroll position and refreshes AI data when AI or timing
     * display is on.
     */
    public class HttpIinePHPTaskG3 extends AsyncTask<String, Integer, Integer> {
        int mode;
        String user;
        String deviceId;
        int game_id;
        boolean http_doing;

        public HttpIinePHPTaskG3(int mode1, String user1, String deviceId1,int game_id1) {
            mode = mode1;
            user =user1;
            deviceId =deviceId1;
            game_id =game_id1;
            http_doing = false;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Integer doInBackground(String... urls) {
            if(http_doing) {
                Log.d(TAG,"*** HttpIinePHPTaskG3 http_doing ");
                return -2;
            }
            http_doing = true;
            Integer result;
            try {
                result = AppPrefs.requestIine(mode,user,deviceId,game_id,-1);
            } catch (Exception e) {
                Log.d(TAG,"*** HttpIinePHPTaskG3 "+e);
                result = HTTP_ERROR;
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            Log.d(TAG,"HttpIinePHPTaskG3 onPostExecute--- result="+ result);
            if(result == HTTP_NETWORK_ERROR) {
                return;
            }
            this.http_doing = false;
            restore_list_position(GamesActivity3.this);

            if(AppPrefs.getAiMode(gamesActivity)>=1 ||AppPrefs.isNextTimeCheckboxOn(gamesActivity)) {
                updateAi();
            }
        }
    }


    /**
     * Downloads the AI game list through GameListDownloader in the background, then reloads
     * aiGames from storage and rebuilds the rows at the same scroll position. It is created only
     * in updateAi, which throttles it.
     */
    public class AI_Task extends AsyncTask<String, Integer, Integer> {
        private final Context context;
        private boolean http_doing;

        public AI_Task(Context context) {
            this.context = context;
            http_doing = false;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Integer doInBackground(String... urls) {
            if(http_doing) {
                Log.d(TAG,"*** AI_Task http_doing ");
                return -2;
            }
            http_doing = true;
            try {
                GameListDownloader downloader  = new GameListDownloader(0);
                return downloader.loadAiGameList(context);
            } catch (Exception e) {
                Log.e(TAG,"*** AI_Task " + e);
                return HTTP_ERROR;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            Log.d(TAG,"AI_Task onPostExecute--- result="+ result);
            http_doing = false;
            // -2 is the value of the http_doing check in doInBackground; then nothing is reloaded.
            if(result ==-2) {
                return;
            }
            try {
                // aiGames is reloaded from storage for every other result, including download
                // errors.
                aiGames.load(context);
            } catch (Exception e) {
                Log.e(TAG,"*** AI_Task ", e);
            }

            restore_list_position(GamesActivity3.this);
        }

    }

    /**
     * Opens KansenActivity for the free view with the game id as a string and today_flg "1",
     * started for result with request code 0 so that onActivityResult can react to its answer.
     */
    public final void moveKansenFree(int game_id) {
        Log.d(TAG," --- moveKansenFree ");
        Intent detailIntent = new Intent(this, KansenActivity.class);//無料観戦用のアクティビティを開く
        try {
            detailIntent.putExtra("game_id", ("" + game_id));//キーを挟んで、データを格納
            detailIntent.putExtra("today_flg", "1");
        } catch (Exception e) {
            Log.e(TAG,"putExtra ", e);
        }
        startActivityForResult(detailIntent,0);
    }

    /**
     * Opens KansenActivity for the full view with today_flg "0". kansenStarting stays set for 200
     * ms; a repeated call in that time is logged and still starts the activity.
     */
    public final void moveKansen(int game_id) {
        Log.d(TAG," --- moveKansen ");
        if(kansenStarting) {
            Log.d(TAG,"*** ２重観戦");
        }
        kansenStarting=true;
        Intent detailIntent = new Intent(this, KansenActivity.class);
        try {
            detailIntent.putExtra("game_id", ("" + game_id));//キーを挟んで、データを格納
            detailIntent.putExtra("today_flg", "0");
        } catch (Exception e) {
            Log.e(TAG,"putExtra ", e);
        }
        startActivity(detailIntent);

        // The new Handler is created on the main thread, so the reset also runs there.
        new Handler().postDelayed(_kansenResetTask, 200);
    }

    // 別画面から戻ったときに呼び出される
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"# GamesActivity3 onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
        // Only request code 0 from moveKansenFree with RESULT_OK is handled; a ResultValue of
        // "to_trial" opens the returned game in the full viewer.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String ret_value = extras.getString("ResultValue");
                Log.d(TAG,"onActivityResult  ResultValue="+ ret_value);
                if(ret_value!=null && ret_value.equals("to_trial" )) {
                    String gid_str = extras.getString("game_id");
                    // parseInt throws on a missing or non-numeric game_id extra.
                    int game_id = Integer.parseInt(gid_str);
                    Log.d(TAG,"game_id="+game_id);
                    moveKansen(game_id);
                }
            }
        }
    }

    /**
     * Uses play_title alone with a recorded subscription and adds a note about 30 free moves today
     * otherwise, in Japanese or English by romanizeNames.
     */
    public final void updateTitle() {
        //Activityタイトルを変更
        String tittle_meiji="";
        Context context = this.getApplicationContext();
        if(AppPrefs.hasOrderedSubscription(context)) {
            tittle_meiji =  gamesActivity.getString(R.string.play_title);
        } else {
            if (!AppPrefs.romanizeNames) {
                tittle_meiji =  gamesActivity.getString(R.string.play_title) + "（本日30手無料）";
            } else {
                tittle_meiji =  gamesActivity.getString(R.string.play_title) + "（Free 30 Moves)";
            }
        }
        setTitle(tittle_meiji);
        Log.d(TAG,"### setTitle " + tittle_meiji);
    }

    /**
     * Returns true, so any view using this listener consumes all touch events.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Asks the activity's BillingClient for owned "subs" products, with a
     * PurchaseAndInsetsListener receiving the answer; before initBilling has created a client it
     * only logs.
     */
    public final void queryPurchases() {
        BillingClient query = billingClient;
        if(query == null) {
            Log.d(TAG,"*** --- doQueryPurchasesAsync --- billingClient == null");
            return;
        }
        PurchasesResponseListener listener = new PurchaseAndInsetsListener(this);

        query.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), listener);
    }

    /**
     * Posted when the stored subscription changes; checks it again through getExpire.
     */
    public static final class ChangedSubscriptionRunnable implements Runnable {
        final GamesActivity3 owner;

        public ChangedSubscriptionRunnable(GamesActivity3 owner) {
            this.owner = owner;
        }

        public void run() {
            GamesActivity3.getExpire(owner);
        }
    }

    /** Dialog button: opens the full viewer for the last tapped game. */
    static final class KansenDialogListener implements DialogInterface.OnClickListener {
        final GamesActivity3 owner;

        public KansenDialogListener(GamesActivity3 owner) {
            this.owner = owner;
        }

        public void onClick(DialogInterface unused, int button) {
            GamesActivity3 gamesActivity3 = this.owner;
            // launchCount holds the game id from the last row tap, so the dialog opens that game.
            gamesActivity3.moveKansen(gamesActivity3.launchCount);
        }
    }

    /** Dialog button: opens the free viewer for the last tapped game. */
    static final class KansenFreeDialogListener implements DialogInterface.OnClickListener {
        final GamesActivity3 owner;

        public KansenFreeDialogListener(GamesActivity3 owner) {
            this.owner = owner;
        }

        public void onClick(DialogInterface unused, int button) {
            GamesActivity3 gamesActivity3 = this.owner;
            gamesActivity3.moveKansenFree(gamesActivity3.launchCount);
        }
    }

    /** Dialog button: opens the billing screen. */
    static final class BuyDialogListener implements DialogInterface.OnClickListener {
        final GamesActivity3 owner;

        public BuyDialogListener(GamesActivity3 owner) {
            this.owner = owner;
        }

        public void onClick(DialogInterface unused, int button) {
            Log.d("Kakinoki", "Buy click");
            GamesActivity3.billScreen(owner);
        }
    }

    /** Dialog button that only closes the dialog. */
    static final class NegativeDialogListener implements DialogInterface.OnClickListener {
        final GamesActivity3 owner;

        public NegativeDialogListener(GamesActivity3 owner) {
            this.owner = owner;
        }

        public void onClick(DialogInterface unused, int button) {
            Log.d("Kakinoki", "# NegativeButton");
        }
    }

}
