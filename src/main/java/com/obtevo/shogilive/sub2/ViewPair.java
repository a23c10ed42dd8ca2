/*
 * Pairs a label TextView with the TextView showing its value.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

final public class ViewPair {
    public TextView labelView;
    public TextView valueView;
}
