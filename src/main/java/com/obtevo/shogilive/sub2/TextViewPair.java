/*
 * Holds a label TextView and a value TextView together.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

public final  class TextViewPair {
    public TextView labelView;
    public TextView valueView;
}
