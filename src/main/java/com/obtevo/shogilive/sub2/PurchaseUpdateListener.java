/*
 * Receives two billing callbacks on behalf of BillingActivity5: purchase updates and
 * product-details query results. For each purchased item, it acknowledges the purchase if needed
 * and records it in AppPrefs. It then uses the stored token and subscription id to set
 * expiredAfterBuyFlag and start a purchase-state fetch. For the two monthly ids, it also saves a
 * 31-day date range and refreshes the widgets, and it always starts a SaveTask with the purchase
 * details. Pending, unspecified and unknown states are only logged. Product-details results are
 * copied into activity.purchaseStatus one after another.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;
import com.android.billingclient.api.g;

import util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener, ProductDetailsResponseListener {
    public final BillingActivity5 activity;

    public PurchaseUpdateListener(BillingActivity5 billingActivity5) {
        this.activity = billingActivity5;
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        String state;
        Log.d("Kakinoki", "### === onPurchasesUpdated");
        StringBuffer stringBuffer = new StringBuffer("");
        int responseCode = billingResult.getResponseCode();
        BillingActivity5 billingActivity5 = this.activity;
        // Response code 0 means OK in the billing library. Any other code, or a null list, only
        // logs the code and hides the wait indicator, and no purchase is handled.
        if (responseCode != 0 || list == null) {
            StringUtils.logValue("*** billingResultCode=", responseCode, "Kakinoki");
            g[] products = BillingActivity5.subscriptionProducts;
            billingActivity5.setWaitVisible(false);
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            g[] products2 = BillingActivity5.subscriptionProducts;
            Log.d("Kakinoki", "### === handlePurchase");
            int purchaseState = purchase.getPurchaseState();
            // In the billing library, purchase state 1 is PURCHASED, 2 is PENDING and 0 is
            // UNSPECIFIED_STATE, matching the branches below.
            if (purchaseState == 1) {
                Log.d("Kakinoki", "### PURCHASED 購入完了");
                // Acknowledges only purchases not yet acknowledged, and passes the activity itself
                // as the listener for the acknowledge result.
                if (!purchase.isAcknowledged()) {
                    Log.d("Kakinoki", "### acknowledgePurchase 購入を承認する");
                    String token = purchase.getPurchaseToken();
                    if (token == null) {
                        // A null token throws out of the whole callback, so any later purchases in
                        // the list are not processed.
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                    billingActivity5.billingClient.acknowledgePurchase(params, billingActivity5);
                }
                String purchaseToken = purchase.getPurchaseToken();
                Log.d("Kakinoki", "### === purchaseToken=" + (purchaseToken != null ? "***" : null));
                String orderId = purchase.getOrderId();
                Log.d("Kakinoki", "### === orderId=" + orderId);
                long purchaseTime = purchase.getPurchaseTime();

                Object productList = purchase.getProducts();
                // Only the first product id of the purchase is used, both for recording and for
                // the date range below.
                String subscription_id = (String) ((List) productList).get(0);
                Log.d("Kakinoki", "### === sku=" + subscription_id);
                Date currentTime = new Date(purchaseTime);
                // Formats the purchase time in the device's default time zone. This string is
                // logged and also sent to SaveTask.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                String format = simpleDateFormat.format(currentTime);
                androidx.activity.b_2.u("purchaseDateStr=", format, "Kakinoki");
                AppPrefs.recordSubscription(billingActivity5.activity, purchaseTime, purchaseToken, orderId, subscription_id);
                Log.d("Kakinoki", "   --- getExpiredAfterBuy ---");
                String subscription_id2 = AppPrefs.getStringPref(billingActivity5.activity, "purchaseToken");
                // The follow-up fetch runs only when a purchaseToken preference exists. A missing
                // SubscriptionID falls back to monthly_subscription3, and only that id sets
                // expiredAfterBuyFlag to true.
                if (subscription_id2 != null) {
                    subscription_id2 = AppPrefs.getStringPref(billingActivity5.activity, "SubscriptionID");
                    if (subscription_id2 == null) {
                        subscription_id2 = "monthly_subscription3";
                    }
                    if (subscription_id2.equals("monthly_subscription3")) {
                        billingActivity5.expiredAfterBuyFlag = true;
                    } else {
                        billingActivity5.expiredAfterBuyFlag = false;
                    }
                    AppPrefs.fetchPurchaseState(billingActivity5, billingActivity5, subscription_id2);
                } else {
                    Log.d("Kakinoki", "*** token = null");
                }
                if (subscription_id.equals("monthly_subscription2") || subscription_id.equals("monthly_subscription3")) {
                    LongPair longPair = new LongPair(0);
                    longPair.startTime = purchaseTime;
                    // 2678400000 ms is 31 × 86400000 ms, so the stored range ends 31 days after
                    // the purchase time.
                    longPair.endTime = 2678400000L + purchaseTime;
                    SubscriptionDates.registerAndSave(billingActivity5.activity, longPair);
                    billingActivity5.subscriptionsChecked = true;
                    billingActivity5.setWaitVisible(false);
                    billingActivity5.setupWidgets();
                }
                state = "purchased";
                // Runs for every purchased item, including product ids other than the two monthly
                // subscriptions.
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
            // Builds one summary line per purchase, such as "<id>\n State=pending". The buffer is
            // only logged.
            stringBuffer.append((String) purchase.getProducts().get(0)).append("\n State=").append(state).append("\n");
        }
        Log.d("Kakinoki", "### resultStr=" + ((Object) stringBuffer));
    }

    @Override // com.android.billingclient.api.ProductDetailsResponseListener
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
        List list = result.getProductDetailsList();
        int responseCode = billingResult.getResponseCode();
        // Nothing happens on a non-OK response, not even logging.
        if (responseCode == 0) {
            Log.w("Kakinoki", "### size=" + list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // Each product overwrites purchaseStatus, so after the loop the field holds the
                // last product in the list.
                this.activity.purchaseStatus = (ProductDetails) it.next();
                Log.w("Kakinoki", "### 成功");
                Log.w("Kakinoki", "ID=" + this.activity.purchaseStatus.getProductId());
                Log.w("Kakinoki", "Name=" + this.activity.purchaseStatus.getName());
                Log.w("Kakinoki", "Type=" + this.activity.purchaseStatus.getProductType());
            }
            // Products the query could not fetch are only logged.
            Iterator it2 = result.getUnfetchedProductList().iterator();
            while (it2.hasNext()) {
                UnfetchedProduct failedProduct = (UnfetchedProduct) it2.next();
                Log.w("Kakinoki", "### 失敗");
                Log.w("Kakinoki", "ID=" + failedProduct.getProductId());
                Log.w("Kakinoki", "Type=" + failedProduct.getProductType());
            }
        }
    }
}
