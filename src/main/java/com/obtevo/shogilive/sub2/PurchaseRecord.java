package com.obtevo.shogilive.sub2;

/**
 * Holds family and name strings with their Yomi counterparts, plus kind and rank shorts.
 */
public final class PurchaseRecord {
    public String family;
    public String familyYomi;
    public short kind;
    public short rank;
    public String name;
    public String nameYomi;
}
