/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which cannot be had here.
 * Only the members the app calls; it always answers "not subscribed": no purchases.
 */
package com.android.billingclient.api;

/** A product the store could not describe. The stand-in describes every product it is asked for. */
public final class UnfetchedProduct {
    private final String productId;
    private final String productType;

    UnfetchedProduct(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}
