package com.obtevo.shogilive.sub2;

public final class PurchaseRecord {
    public String productId;
    public String message;
    public short kind;
    public short state;
    public String purchaseToken;
    public String detail;
}
