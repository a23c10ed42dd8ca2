package com.android.billingclient.api;

/**
 * One row of the subscription screen's item catalog (the app's own class, not Play Billing):
 * the product id, the string resource of its name and its kind (3 subscription, 2 test product).
 */
public final class g {
    public final String a;
    public final int b;
    public final int c;

    public g(int nameId, int kind, String sku) {
        this.b = nameId;
        this.c = kind;
        this.a = sku;
    }
}
