/*
 * Serves BillingActivity5 as two listeners. As the purchase-query listener, it records the store's
 * subscription in AppPrefs: each purchase's first product id is saved as it is scanned. The newest
 * purchase of monthly_subscription2 or monthly_subscription3 then overwrites that id and stores
 * its token and purchase time before the activity checks expiry. As the insets listener, it logs
 * the top and bottom insets and sets margins on bill_layout from them.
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

public final class SubscriptionRestoreListener implements OnApplyWindowInsetsListener, PurchasesResponseListener {
	public final BillingActivity5 activity;

	public SubscriptionRestoreListener(BillingActivity5 activity) {
		this.activity = activity;
    }

	// queryPurchasesAsync() の結果を受け取る
	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
		// 0 is the Play Billing OK code; any other code skips all processing and only logs the
		// end.
		int responseCode = billingResult.getResponseCode();
		String sku="";
		long latest = 0;
		long purchaseDate=0;
		if (responseCode == 0) {
			BillingActivity5 billingActivity = activity;
			Log.d("LiveApp", "### queryPurchasesAsync -----------");
			Log.d("LiveApp", "# queryPurchasesAsync 有効な購入（新） OK ---");
			// A null list returns before the final log line.
			if( purchases == null ) {
				Log.e("LiveApp", "*** purchases == null");
				return;
			}
			Log.d("LiveApp", String.format("purchases size=%d", purchases.size()));
			Purchase lastPurchase = null ;
			for(int i=0; i < purchases.size(); i++ ) {
                Purchase purchase = (Purchase) purchases.get(i);
                sku = (String) purchase.getProducts().get(0);
                androidx.activity.b_2.u("### sku=", sku, "LiveApp");
                // Saved for every purchase, so after the loop the stored id is the last
                // purchase's, whatever its product; the block after the loop replaces it when a
                // monthly subscription was found.
                AppPrefs.saveSubscriptionId(billingActivity.activity, sku);
                androidx.activity.b_2.t("# state=", purchase.getPurchaseState(), "LiveApp");
                Log.d("LiveApp", "### autoRenewing=" + purchase.isAutoRenewing());
                Log.d("LiveApp", "# purchaseToken=***");
                Log.d("LiveApp", "### orderId=" + purchase.getOrderId());
                purchaseDate = purchase.getPurchaseTime();
                androidx.activity.b_2.u("### purchaseDateStr=", AppPrefs.formatDateTime(purchaseDate), "LiveApp");
                boolean sub_sku = (sku.equals("monthly_subscription2") || sku.equals("monthly_subscription3") );
                // latest starts at 0 and the test is strict, so a purchase time of 0 is never
                // picked, and among equal times the first in the list wins. For example, times of
                // 100 for subscription2 and 200 for subscription3 pick the one at 200. Other
                // products never count.
                if (purchaseDate > latest && sub_sku) {
                    latest = purchaseDate;
                    lastPurchase = purchase ;
                }
            }
            if (lastPurchase != null) {
				// 最新の購入一件のみ対象にする
				boolean autoRenewing = lastPurchase.isAutoRenewing();
				Log.d("LiveApp", "# autoRenewing=" + autoRenewing);
                Date pdate = new Date(latest);
				String purchaseDateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(pdate);
				Log.d("LiveApp", "purchaseDateStr=" + purchaseDateStr);
				// Reads the product again from the chosen purchase, because sku still holds the
				// last scanned one.
				sku = (String) lastPurchase.getProducts().get(0);
				Log.d("LiveApp", "# 最新 sku=" + sku);
				Log.d("LiveApp", "# 最新 PurchaseToken=***");
				AppPrefs.saveSubscriptionId(billingActivity.activity, sku);
				AppPrefs.putStringPref(billingActivity.activity, "purchaseToken", lastPurchase.getPurchaseToken());
				AppPrefs.putLongPref(billingActivity.activity, "SubscriptionInitiationTime", lastPurchase.getPurchaseTime());
				// 期限切れを確認する
				billingActivity.checkExpiredSubscription() ;
                // 自動更新中の場合
                if( autoRenewing ) {
					// subscriptionsChecked is set only for an auto-renewing latest purchase; a
					// missing user name or password is only logged.
					billingActivity.subscriptionsChecked = true;
					String name = billingActivity.userName;
					String pw = billingActivity.password;
					if (name == null || pw == null) {
                        Log.d("LiveApp", "*** 自動更新中で、ユーザ名なし");
                    }
                }
				// This case is only logged; nothing is changed.
				if (autoRenewing && AppPrefs.hasOrderedSubscription(billingActivity.activity) == false) {
                    Log.d("LiveApp", "*** 自動更新中で、利用権なし");
                }
		    } else{
				Log.d("LiveApp", "*** last_purchase=null");
            }
        }
		Log.d("LiveApp", "queryPurchasesAsync 終了 -----------");
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		Log.i("LiveApp", "# --- setOnApplyWindowInsetsListener ---");
		// Reads the insets for type mask 135; their top and bottom values, in pixels, feed both
		// the log and the margins.
		Insets bars = insets.getInsets(135);
		StringBuilder topLog = androidx.activity.b_2.p(new StringBuilder("insets.top="), bars.top, "LiveApp",
				"insets.bottom=");
        int bottom_insets = bars.bottom;
		StringBuilder bottomLog = androidx.activity.b_2.p(topLog, bottom_insets, "LiveApp", "# --- setMargins ---  ");
		int top_insets = bars.top;
		androidx.activity.b_2.C(bottomLog, top_insets, "LiveApp");

		// Android 15 以降はレイアウトにインセット分の余白を付ける
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			LinearLayout bill_layout = (LinearLayout) activity.rootLayout.findViewById(R.id.bill_layout);
			if (bill_layout == null) {
				Log.e("LiveApp", "*** setMargins top_options == null");
			} else {
				// New FrameLayout params that fill the parent replace whatever bill_layout had, on
				// every insets pass. For example, a top of 63 and a bottom of 48 give margins of
				// 68 and 53, with 5 pixels added to each.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
	            int margin = 5;
	            top_insets += margin ;
	            bottom_insets += margin ;
				params.setMargins(0, top_insets, 0, bottom_insets);
				Log.i("LiveApp", "# setMargins setLayoutParams 前  ");
	            bill_layout.setLayoutParams(params);
	            Log.i("LiveApp", "# setMargins setLayoutParams 後  ");
			}
        }
		// Hands the unchanged insets to the view's own handling and returns what that gives.
		return ViewCompat.onApplyWindowInsets(v, insets);
	}

};
