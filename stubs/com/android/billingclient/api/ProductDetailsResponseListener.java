/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which cannot be had here.
 * Only the members the app calls; it always answers "not subscribed": no purchases.
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
