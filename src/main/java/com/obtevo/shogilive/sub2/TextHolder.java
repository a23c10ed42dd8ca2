/*
 * Holds three TextViews for a label, a date and a count.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

/** テキストのView保持用 */
public final class TextHolder {
    public TextView labelView;
    public TextView dateView;
    public TextView countView;
}
