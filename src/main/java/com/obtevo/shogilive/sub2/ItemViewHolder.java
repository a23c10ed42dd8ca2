/*
 * Holds the icon, title and radio button views of one selectable row.
 */
package com.obtevo.shogilive.sub2;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

// Viewホルダー
public final class ItemViewHolder {
    public ImageView icon;
    public TextView title;
    public RadioButton radio;
}
