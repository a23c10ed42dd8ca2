package com.obtevo.shogilive.sub2;

public final class PurchaseRecord {
    public String family;
    public String message;
    public short kind;
    public short state;
    public String name;
    public String detail;
}
