package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewTreeObserver;

/**
 * The app's own layout listener. Kind 4: once an AIGraphView is laid out,
 * its size becomes the bar size and is saved as AIGraphViewWidth/Height, which the next
 * AIGraphView reads in its constructor.
 */
public final class AIGraphSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object owner;

    public AIGraphSizeListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        if (kind != 4) {
            return;
        }
        AIGraphView view = (AIGraphView) owner;
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0 || width == view.graphWidth && height == view.graphHeight) {
            return;
        }
        Log.d("K", "AIGraphView width=" + width + " height=" + height);
        view.graphWidth = width;
        view.graphHeight = height;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(view.context).edit();
        editor.putInt("AIGraphViewWidth", width);
        editor.putInt("AIGraphViewHeight", height);
        editor.apply();
        view.invalidate();
    }
}
