/*
 * Immutable pair of a string name and an int count.
 */
package com.obtevo.shogilive.sub2;

public final class StringIntPair {
    public final String name;
    public final int count;
    public StringIntPair(final String name, final int count) {
        this.name = name;
        this.count = count;
    }
}
