/*
 * Mutable holder of four strings, a short flags value and a count; construction leaves every field
 * null or zero.
 */
package com.obtevo.shogilive.sub2;

public final class SavedState {
    public String value;
    public String label;
    public String tag;
    public String extra;
    public short flags;
    public int count;

    public SavedState() {
        this.tag = null;
        this.extra = null;
        this.flags = 0;
        this.count = 0;
    }
}
