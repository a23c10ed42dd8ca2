/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which cannot be had here.
 * Only the members the app calls; it always answers "not subscribed": no purchases.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** A product the store sells: here each subscription the app asks for, with one offer. */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails = new ArrayList<>();

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            subscriptionOfferDetails.add(new SubscriptionOfferDetails(productId + ":base"));
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType) ? subscriptionOfferDetails : null;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
