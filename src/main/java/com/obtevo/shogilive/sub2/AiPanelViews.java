/*
 * Groups an AI panel's graph view with its name, score and rate text views.
 */
package com.obtevo.shogilive.sub2;

import android.widget.TextView;

public final class AiPanelViews {
    public AIGraphView graphView;
    public TextView nameView;
    public TextView scoreView;
    public TextView rateView;
}
