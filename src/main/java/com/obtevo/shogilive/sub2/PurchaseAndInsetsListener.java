package com.obtevo.shogilive.sub2;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.billingclient.api.h_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.n_2;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class PurchaseAndInsetsListener implements n_2, o2.s_2 {

    public final GamesActivity3 activity;

	public PurchaseAndInsetsListener(GamesActivity3 activity){
		this.activity = activity;
	}
    
    @Override
    public void a(h_2 billingResult, List<l_2> purchases) {
        int ignored = GamesActivity3.unused;
        if (billingResult.a == 0) {
            Log.d("LiveLog", "### queryPurchasesAsync -----------" );
            l_2 result = null;
            long subscriptionTime = 0;
            Log.d("LiveLog", "# queryPurchasesAsync 有効な購入（新） OK ---" );

            if (purchases == null) {
                Log.e("LiveLog", "*** purchases == null");
                return;
            }

            Log.d("LiveLog", String.format("purchases size is %d", purchases.size() ));
            for (int i=0; i < purchases.size(); i++) {
                l_2 p = purchases.get(i);
                List<String> skus = p.e();
                String sku = skus.get(0);
                String readStr = "### sku=" + sku;
                Log.d("LiveLog", readStr);

                GamesActivity3 activity3 = activity;
                AppPrefs.saveSubscriptionId( activity3.gamesActivity, sku);
                int state = p.b();
                readStr = "# state=" + state;
                Log.d("LiveLog", readStr);

                JSONObject res = p.c;
                boolean autoRenewing = res.optBoolean("autoRenewing");
                readStr = "### autoRenewing=" + autoRenewing;
                Log.d("LiveLog", readStr);

                p.d();
                String orderId = p.a();
                readStr = "### orderId=" + orderId;
                Log.d("LiveLog", readStr);

                long purchaseTime = p.c();
                String purchaseDateStr = AppPrefs.formatDateTime(purchaseTime);
                readStr = "### purchaseDateStr=" + purchaseDateStr;
                Log.d("LiveLog", readStr);

                if ( purchaseTime > subscriptionTime ) {
                    if ( sku.equals("monthly_subscription2") || sku.equals("monthly_subscription3") ) {
                        result = p;
                        subscriptionTime = purchaseTime;
                    }
                }
            }

            if ( result != null ) {
                JSONObject res = result.c;
                boolean autoRenewing = res.optBoolean("autoRenewing");
                String readStr = "# autoRenewing=" + autoRenewing;
                Log.d("LiveLog", readStr);

                Date date = new Date( subscriptionTime );
                SimpleDateFormat selectedMonth = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.JAPAN );
                String purchaseDateStr = selectedMonth.format(date);
                readStr = "purchaseDateStr=" + purchaseDateStr;
                Log.d("LiveLog", readStr);

                List<String> skus = result.e();

                String sku = skus.get(0);
                readStr = "# 最新 sku=" + sku;
                Log.d("LiveLog", readStr);

                String token = result.d();
                // トークンそのものはログに出さない
                readStr = "# 最新 PurchaseToken=" + (token == null ? "null" : "***");
                Log.d("LiveLog", readStr);

                GamesActivity3 outer = activity;
                AppPrefs.saveSubscriptionId( outer.gamesActivity, sku);
                AppPrefs.putStringPref( outer.gamesActivity, "purchaseToken", result.d());
                AppPrefs.putLongPref( outer.gamesActivity, "SubscriptionInitiationTime", result.c());

                outer.runOnUiThread(new GamesActivity3.ChangedSubscriptionRunnable(outer));

                if (autoRenewing && (outer.userName == null || outer.password == null) ) {
                    Log.d("LiveLog", "*** 自動更新中で、ユーザ名なし");
                }

                if (autoRenewing && !AppPrefs.hasOrderedSubscription( outer.gamesActivity ) ) {
                    Log.d("LiveLog", "*** 自動更新中で、利用権なし");
                    long propertyTime = result.c();
                    token = result.d();
                    String orderId = result.a();
                    sku = result.e().get(0);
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
    public o2.y1_2 k(View view, o2.y1_2 insetsCompat) {
        int ignored = GamesActivity3.unused;
        Log.i("LiveLog", "### === setOnApplyWindowInsetsListener ===" );
        g2.c_2 insets;
        insets = insetsCompat.a.f( 7 | 128 );

        String readStr = "insets.top=" + insets.b;
        Log.d("LiveLog", readStr );
        readStr = "insets.bottom=" + insets.d;
        Log.d("LiveLog", readStr );

        readStr = "left=" + insetsCompat.b();
        Log.d("LiveLog", readStr );
        readStr = "right=" + insetsCompat.c();
        Log.d("LiveLog", readStr );

        readStr = "### === setMargins ===  " + insets.b;
        Log.d("LiveLog", readStr );
        if (Build.VERSION.SDK_INT >= 35 ) {
            View listLayout = activity.listLayout;
            LinearLayout topGames = (LinearLayout)listLayout.findViewById(R.id.games_layout );
            if (topGames == null) {
                Log.e("LiveLog", "*** setMargins top_options == null" );
            } else {
                ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
                layoutParams.setMargins(0,insets.b,0,insets.d);
                topGames.setLayoutParams( layoutParams);
                Log.i("LiveLog", "# setMargins setLayoutParams 後  " );
            }
        } else {
            readStr = "*** android.os.Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT;
            Log.d("LiveLog", readStr );
        } 

        return o2.t0.m(view, insetsCompat);
    }
}
