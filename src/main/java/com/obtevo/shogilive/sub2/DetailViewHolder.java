/*
 * Holds references to the date, name, status, time and detail text views of one row.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

public final class DetailViewHolder {
    public TextView dateView;
    public TextView nameView;
    public TextView statusView;
    public TextView timeView;
    public TextView detailView;
}
