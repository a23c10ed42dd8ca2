/*
 * Holds three text views of a list row: title, icon and subtitle.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

public final class ViewHolder3 {

    public TextView titleView;
    public TextView iconView;
    public TextView subtitleView;
}
