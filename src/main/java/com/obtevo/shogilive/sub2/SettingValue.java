/*
 * Holds a win rate and a label, starting at -1 and null.
 */
package com.obtevo.shogilive.sub2;

public final class SettingValue {
    public float winRate = -1f;
    public String label = null;
}
