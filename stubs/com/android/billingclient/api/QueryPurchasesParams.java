/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which cannot be had here.
 * Only the members the app calls; it always answers "not subscribed": no purchases.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private String productType;

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductType() {
        return productType;
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            QueryPurchasesParams params = new QueryPurchasesParams();
            params.productType = productType;
            return params;
        }
    }
}
