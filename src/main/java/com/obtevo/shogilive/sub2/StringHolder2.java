/*
 * Immutable holder for a single String set at construction.
 */
package com.obtevo.shogilive.sub2;

public final class StringHolder2 {
    public final String value;

    public StringHolder2(String v) {
        this.value = v;
    }
}
