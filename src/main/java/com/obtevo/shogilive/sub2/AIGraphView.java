/*
 * Draws a horizontal bar whose filled part is fillPercent of the bar's width, inside a black
 * one-pixel outline. Width and height start at 180 by 60 and are replaced by the saved
 * "AIGraphViewWidth" and "AIGraphViewHeight" preferences at construction, and an
 * AIGraphSizeListener is then registered for global layout. onDraw reads these fields on every
 * draw.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/***
 * Custom View class that draws a horizontal bar filled to a percentage.
 * 割合を横棒で表示するCustomViewクラス。
 */
public class AIGraphView extends View {
    public final Context context;
    public int graphWidth = 180;
    public int graphHeight = 60;
    public int fillPercent;

    public AIGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;


        // 保存された設定値を取得
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        graphWidth = pref.getInt("AIGraphViewWidth", graphWidth);
        graphHeight = pref.getInt("AIGraphViewHeight", graphHeight);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            Log.d("K", "*** wm == null");
            return;
        }

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // Registration happens only when the window manager exists; the early return above skips
        // it.
        viewTreeObserver.addOnGlobalLayoutListener(new AIGraphSizeListener(this, 4));

    }


    @Override
    public final void onDraw(Canvas canvas) {
        // A negative percent draws nothing at all, not even the outline.
        if (fillPercent < 0) return;

        Paint paint = androidx.activity.b_2.i(true);

        // The outline is 10 px narrower than graphWidth. With 180 px and 50 %, fullWidth is 170
        // and fillWidth is 50 * 170 / 100 = 85. Multiplying before dividing keeps small
        // percentages from being truncated to zero.
        int fullWidth = graphWidth - 10;
        int fillWidth = 0;

        int height = graphHeight;
        fillWidth = fillPercent * fullWidth / 100;

        Rect bar = new Rect(0, 0, fillWidth, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(148, 255, 185));
        canvas.drawRect(bar, paint);

        Rect frame = new Rect(0, 0, fullWidth, height);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(0, 0, 0));
        canvas.drawRect(frame, paint);

    }



}
