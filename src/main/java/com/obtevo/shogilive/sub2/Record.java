/*
 * Plain holder for a label, a short level and an index that starts at 0.
 */
package com.obtevo.shogilive.sub2;

public final class Record {
    public String label;
    public short level;
    public int index = 0;
}
