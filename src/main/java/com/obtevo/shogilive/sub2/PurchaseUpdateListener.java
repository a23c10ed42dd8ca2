package com.obtevo.shogilive.sub2;

import android.util.Log;

import androidx.media3.ui.z_2;

import com.android.billingclient.api.g;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.r_2;

import util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class PurchaseUpdateListener implements o_2 {
    public final BillingActivity5 activity;

    public PurchaseUpdateListener(BillingActivity5 billingActivity5) {
        this.activity = billingActivity5;
    }

    @Override // com.android.billingclient.api.o_2
    public void onPurchasesUpdated(h_2 billingResult, List list) {
        String state;
        Log.d("Kakinoki", "### === onPurchasesUpdated");
        StringBuffer stringBuffer = new StringBuffer("");
        int responseCode = billingResult.a;
        BillingActivity5 billingActivity5 = this.activity;
        if (responseCode != 0 || list == null) {
            StringUtils.logInt("*** billingResultCode=", responseCode, "Kakinoki");
            g[] products = BillingActivity5.subscriptionProducts;
            billingActivity5.setWaitVisible(false);
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            l_2 purchase = (l_2) it.next();
            g[] products2 = BillingActivity5.subscriptionProducts;
            Log.d("Kakinoki", "### === handlePurchase");
            int purchaseState = purchase.b();
            if (purchaseState == 1) {
                Log.d("Kakinoki", "### PURCHASED 購入完了");
                if (!purchase.c.optBoolean("acknowledged", true)) {
                    Log.d("Kakinoki", "### acknowledgePurchase 購入を承認する");
                    String token = purchase.d();
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    z_2 params = new z_2();
                    params.a = token;
                    billingActivity5.billingClient.a(params, billingActivity5);
                }
                String purchaseToken = purchase.d();
                Log.d("Kakinoki", "### === purchaseToken=" + (purchaseToken != null ? "***" : null));
                String orderId = purchase.a();
                Log.d("Kakinoki", "### === orderId=" + orderId);
                long purchaseTime = purchase.c();

                Object productList = purchase.e();
                String subscription_id = (String) ((List) productList).get(0);
                Log.d("Kakinoki", "### === sku=" + subscription_id);
                Date currentTime = new Date(purchaseTime);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                String format = simpleDateFormat.format(currentTime);
                androidx.activity.b_2.u("purchaseDateStr=", format, "Kakinoki");
                AppPrefs.recordSubscription(billingActivity5.activity, purchaseTime, purchaseToken, orderId, subscription_id);
                Log.d("Kakinoki", "   --- getExpiredAfterBuy ---");
                String subscription_id2 = AppPrefs.getStringPref(billingActivity5.activity, "purchaseToken");
                if (subscription_id2 != null) {
                    subscription_id2 = AppPrefs.getStringPref(billingActivity5.activity, "SubscriptionID");
                    if (subscription_id2 == null) {
                        subscription_id2 = "monthly_subscription3";
                    }
                    if (subscription_id2.equals("monthly_subscription3")) {
                        billingActivity5.isMonthly = true;
                    } else {
                        billingActivity5.isMonthly = false;
                    }
                    AppPrefs.fetchPurchaseState(billingActivity5, billingActivity5, subscription_id2);
                } else {
                    Log.d("Kakinoki", "*** token = null");
                }
                if (subscription_id.equals("monthly_subscription2") || subscription_id.equals("monthly_subscription3")) {
                    LongPair longPair = new LongPair(0);
                    longPair.startTime = purchaseTime;
                    longPair.endTime = 2678400000L + purchaseTime;
                    KifuDate.registerAndSave(billingActivity5.activity, longPair);
                    billingActivity5.subscriptionsChecked = true;
                    billingActivity5.setWaitVisible(false);
                    billingActivity5.setupWidgets();
                }
                state = "purchased";
                new SaveTask(billingActivity5, billingActivity5.userName, subscription_id, billingActivity5.deviceId, format, purchaseToken, orderId).execute(new String[0]);
            } else if (purchaseState == 2) {
                Log.d("Kakinoki", "### handlePurchase PENDING ");
                state = "pending";
            } else if (purchaseState == 0) {
                Log.d("Kakinoki", "### handlePurchase UNSPECIFIED_STATE ");
                state = "unspecified state";
            } else {
                Log.d("Kakinoki", "### handlePurchase UNKNOWN ");
                state = "UNKNOWN";
            }
            stringBuffer.append((String) purchase.e().get(0)).append("\n State=").append(state).append("\n");
        }
        Log.d("Kakinoki", "### resultStr=" + ((Object) stringBuffer));
    }

    public void handlePurchaseHistory(h_2 billingResult, com.google.android.gms.internal.measurement.f3_2 result) {
        List list = (List) result.r_3;
        int responseCode = billingResult.a;
        if (responseCode == 0) {
            Log.w("Kakinoki", "### size=" + list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                this.activity.purchaseStatus = (k_2) it.next();
                Log.w("Kakinoki", "### 成功");
                Log.w("Kakinoki", "ID=" + this.activity.purchaseStatus.c);
                Log.w("Kakinoki", "Name=" + this.activity.purchaseStatus.f);
                Log.w("Kakinoki", "Type=" + this.activity.purchaseStatus.d);
            }
            Iterator it2 = ((List) result.s).iterator();
            while (it2.hasNext()) {
                r_2 failedProduct = (r_2) it2.next();
                Log.w("Kakinoki", "### 失敗");
                Log.w("Kakinoki", "ID=" + failedProduct.b);
                Log.w("Kakinoki", "Type=" + failedProduct.c);
            }
        }
    }
}
