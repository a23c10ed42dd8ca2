/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which cannot be had here.
 * Only the members the app calls; it always answers "not subscribed": no purchases.
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
