/*
 * Holds a title text view and an info text view as a pair.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

public final class DualTextViews {
    public TextView titleView;
    public TextView infoView;
}
