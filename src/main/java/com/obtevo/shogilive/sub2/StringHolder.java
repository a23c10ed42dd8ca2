/*
 * Mutable holder for one String, so several places can share and change it.
 */
package com.obtevo.shogilive.sub2;

public final class StringHolder {
    public String value;
}
