/*
 * Provides two callbacks for GamesActivity3. One takes the billing library's purchase query result
 * and stores the newest subscription purchase in app preferences. The other applies window insets
 * as top and bottom margins on the games layout. The purchase path scans every purchase, keeps the
 * latest one whose product id is one of two subscription ids, saves its product id, token and
 * start time, and then posts ChangedSubscriptionRunnable. The insets path changes the layout only
 * on API 35 and later, and then passes the insets on to default handling.
 */
package com.obtevo.shogilive.sub2;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class PurchaseAndInsetsListener implements PurchasesResponseListener, OnApplyWindowInsetsListener {

    public final GamesActivity3 activity;

	public PurchaseAndInsetsListener(GamesActivity3 activity){
		this.activity = activity;
	}
    
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Only a zero response code is processed. Any other code falls through to the closing log,
        // and nothing is saved.
        if (billingResult.getResponseCode() == 0) {
            Log.d("LiveLog", "### queryPurchasesAsync -----------" );
            Purchase result = null;
            long subscriptionTime = 0;
            Log.d("LiveLog", "# queryPurchasesAsync 有効な購入（新） OK ---" );

            if (purchases == null) {
                Log.e("LiveLog", "*** purchases == null");
                return;
            }

            Log.d("LiveLog", String.format("purchases size is %d", purchases.size() ));
            // Each purchase's first product id is saved as soon as it is read. After the loop, the
            // stored id is the one from the last purchase in the list, unless a subscription found
            // below overwrites it.
            for (int i=0; i < purchases.size(); i++) {
                Purchase p = purchases.get(i);
                List<String> skus = p.getProducts();
                // Only the first product of each purchase is considered.
                String sku = skus.get(0);
                String readStr = "### sku=" + sku;
                Log.d("LiveLog", readStr);

                GamesActivity3 activity3 = activity;
                AppPrefs.saveSubscriptionId( activity3.gamesActivity, sku);
                int state = p.getPurchaseState();
                readStr = "# state=" + state;
                Log.d("LiveLog", readStr);

                boolean autoRenewing = p.isAutoRenewing();
                readStr = "### autoRenewing=" + autoRenewing;
                Log.d("LiveLog", readStr);

                p.getPurchaseToken();
                String orderId = p.getOrderId();
                readStr = "### orderId=" + orderId;
                Log.d("LiveLog", readStr);

                long purchaseTime = p.getPurchaseTime();
                String purchaseDateStr = AppPrefs.formatDateTime(purchaseTime);
                readStr = "### purchaseDateStr=" + purchaseDateStr;
                Log.d("LiveLog", readStr);

                // This keeps the latest matching purchase. subscriptionTime starts at 0, so with
                // times 100 then 200 the second purchase is picked, and with equal times the
                // earlier one in the list stays. Any other product id is never picked.
                if ( purchaseTime > subscriptionTime ) {
                    if ( sku.equals("monthly_subscription2") || sku.equals("monthly_subscription3") ) {
                        result = p;
                        subscriptionTime = purchaseTime;
                    }
                }
            }

            if ( result != null ) {
                boolean autoRenewing = result.isAutoRenewing();
                String readStr = "# autoRenewing=" + autoRenewing;
                Log.d("LiveLog", readStr);

                Date date = new Date( subscriptionTime );
                // The Japan-locale format is used only for the log line.
                SimpleDateFormat selectedMonth = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.JAPAN );
                String purchaseDateStr = selectedMonth.format(date);
                readStr = "purchaseDateStr=" + purchaseDateStr;
                Log.d("LiveLog", readStr);

                List<String> skus = result.getProducts();

                String sku = skus.get(0);
                readStr = "# 最新 sku=" + sku;
                Log.d("LiveLog", readStr);

                String token = result.getPurchaseToken();
                // トークンそのものはログに出さない
                readStr = "# 最新 PurchaseToken=" + (token == null ? "null" : "***");
                Log.d("LiveLog", readStr);

                GamesActivity3 outer = activity;
                // The three values are saved before the runnable is posted, so anything the
                // runnable reads from preferences is already updated.
                AppPrefs.saveSubscriptionId( outer.gamesActivity, sku);
                AppPrefs.putStringPref( outer.gamesActivity, "purchaseToken", result.getPurchaseToken());
                AppPrefs.putLongPref( outer.gamesActivity, "SubscriptionInitiationTime", result.getPurchaseTime());

                // The runnable is posted through runOnUiThread, so any view changes it makes
                // happen on the main thread.
                outer.runOnUiThread(new GamesActivity3.ChangedSubscriptionRunnable(outer));

                // This check only logs and changes nothing.
                if (autoRenewing && (outer.user_name == null || outer.password == null) ) {
                    Log.d("LiveLog", "*** 自動更新中で、ユーザ名なし");
                }

                // If the purchase auto-renews but hasOrderedSubscription is false, the purchase is
                // recorded with its time, token, order id and product id. The runnable is then
                // posted a second time so the screen picks up the new state.
                if (autoRenewing && !AppPrefs.hasOrderedSubscription( outer.gamesActivity ) ) {
                    Log.d("LiveLog", "*** 自動更新中で、利用権なし");
                    long propertyTime = result.getPurchaseTime();
                    token = result.getPurchaseToken();
                    String orderId = result.getOrderId();
                    sku = result.getProducts().get(0);
                    AppPrefs.recordSubscription( outer.gamesActivity, propertyTime, token, orderId, sku );
                    outer.runOnUiThread(new GamesActivity3.ChangedSubscriptionRunnable(outer));
                }

            } else {
            	Log.d("LiveLog" , "*** last_purchase=null" );
            }

        }
        Log.d("LiveLog", "queryPurchasesAsync 終了 -----------" );
    }
    
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        Log.i("LiveLog", "### === setOnApplyWindowInsetsListener ===" );
        Insets insets;
        // Reads the insets for the combined type mask 7 | 128 as a single Insets value.
        insets = insetsCompat.getInsets( 7 | 128 );

        String readStr = "insets.top=" + insets.top;
        Log.d("LiveLog", readStr );
        readStr = "insets.bottom=" + insets.bottom;
        Log.d("LiveLog", readStr );

        readStr = "left=" + insetsCompat.getSystemWindowInsetLeft();
        Log.d("LiveLog", readStr );
        readStr = "right=" + insetsCompat.getSystemWindowInsetRight();
        Log.d("LiveLog", readStr );

        readStr = "### === setMargins ===  " + insets.top;
        Log.d("LiveLog", readStr );
        // The margins change only on API 35 and later; older versions only log the SDK level.
        if (Build.VERSION.SDK_INT >= 35 ) {
            View listLayout = activity.listLayout;
            LinearLayout topGames = (LinearLayout)listLayout.findViewById(R.id.games_layout );
            if (topGames == null) {
                Log.e("LiveLog", "*** setMargins top_options == null" );
            } else {
                // New layout params replace the existing ones, with match-parent width and height.
                // The top and bottom margins equal the insets, and the left and right margins are
                // zero.
                ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
                layoutParams.setMargins(0,insets.top,0,insets.bottom);
                topGames.setLayoutParams( layoutParams);
                Log.i("LiveLog", "# setMargins setLayoutParams 後  " );
            }
        } else {
            readStr = "*** android.os.Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT;
            Log.d("LiveLog", readStr );
        } 

        // Passes the insets to the view's default handling and returns its result.
        return ViewCompat.onApplyWindowInsets(view, insetsCompat);
    }
}
