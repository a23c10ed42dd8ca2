/*
 * Immutable key and value pair of two strings, with no null checks.
 */
package com.obtevo.shogilive.sub2;

public final class StringPair2 {
    public final String key;
    public final String value;

    public StringPair2(final String key, final String value) {
        this.key = key;
        this.value = value;
    }
}
