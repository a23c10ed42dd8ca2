/*
 * Holds the radio button and the label text view of one list row.
 */
package com.obtevo.shogilive.sub2;

import android.widget.RadioButton;
import android.widget.TextView;

public final class RadioRowHolder {
   public RadioButton radio;
   public TextView label;
}
