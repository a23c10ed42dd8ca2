/*
 * Holds a row's label text view so it can be looked up once and reused.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

/*
 * ラベル表示用の ViewHolder
 */
public final class LabelViewHolder {

    public TextView label;
}
