/*
 * Holds a single TextView reference for its owner to fill and read.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

public final class LabelHolder {

	public TextView label;
}
