/*
 * Holds five text views of a list row: title, count, date, detail and status.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

public final class ViewHolder5 {

    public TextView titleView;
    public TextView countView;
    public TextView dateView;
    public TextView detailView;
    public TextView statusView;
}
