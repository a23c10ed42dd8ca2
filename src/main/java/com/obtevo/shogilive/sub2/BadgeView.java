/*
 * Draws a red circular badge holding a white count number at the point given by offsetX and
 * offsetY. The constructor reads the default display width once, and onDraw scales the radius,
 * text size and text offsets by that width divided by 480, capped at 2. The circle's centre is
 * also pulled in from the right screen edge. While the position is still at the origin or the
 * count is zero, the circle gets zero alpha and no text is drawn, so the view stays invisible
 * until both are set.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public final class BadgeView extends View {
    public final GamesActivity3 activity;
    public int count;
    /**
     * Captured once in the constructor and final, so a later change of display width is not picked
     * up.
     */
    public final int displayWidth;
    public int offsetX;
    public int offsetY;

    public BadgeView(GamesActivity3 shogiLiveActivity) {
        super(shogiLiveActivity);
        Log.w("AppLog", "BadgeView construct --- _statusBarHeight=0");
        this.activity = shogiLiveActivity;
        this.offsetY = 0;
        this.offsetX = 0;
        this.count = 0;
        WindowManager wm = (WindowManager) shogiLiveActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        this.displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        Log.d("AppLog", "display_width=" + this.displayWidth);
        Log.d("AppLog", "display_height=" + displayHeight);
        // These values are read only for logging; before the view is laid out, both are 0.
        float leftPosition = getLeft();
        float topPosition = getTop();
        Log.d("AppLog", "left=" + leftPosition);
        Log.d("AppLog", "top=" + topPosition);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        boolean zeroParams = false;
        if (this.offsetX == 0 && this.offsetY == 0) {
            zeroParams = true;
        }
        if (this.count == 0) {
            zeroParams = true;
        }
        Paint paint = androidx.activity.b_2.i(true);
        // Without a position or a count the badge is drawn fully transparent
        if (zeroParams) {
            paint.setColor(Color.argb(0, 255, 0, 0));
        } else {
            paint.setColor(Color.rgb(255, 0, 0));
        }
        int pixelX = this.offsetX;
        int pixelY = this.offsetY;
        int i = this.displayWidth;
        // Example: a 1080-pixel display gives 2.25, which is clamped to 2.0 for a radius of 50,
        // while a 720-pixel display gives 1.5 and a radius of 37.5.
        float f_scale = (float) i / 480;
        Log.d("AppLog", "BadgeView onDraw scale=" + f_scale);
        if (f_scale > 2.0f) {
            f_scale = 2.0f;
        }
        float radius = f_scale * 25.0f;
        // Keeps the circle inside the right edge with a 20-pixel margin: with width 1080 and
        // radius 50, any x above 1010 becomes 1010.
        if (pixelX > (i - radius) - 20.0f) {
            Log.d("AppLog", "onDraw 画面をはみ出ない px=" + pixelX + " radius=" + radius);
            pixelX = ((int) (i - radius)) - 20;
        }
        paint.setStyle(Paint.Style.FILL);
        float _cx = pixelX;
        float _cy = pixelY;
        canvas.drawCircle(_cx, _cy, radius, paint);
        if (zeroParams) {
            return;
        }
        int digits = 1;
        // Shifts the text left by 11 scale units, plus 8 more when the count has two or more
        // digits, and moves the baseline down 13 units; counts of 100 and up get the same shift as
        // two-digit counts.
        float offsetX = (f_scale * 11.0f) + 0.0f;
        if (this.count >= 10) {
            digits = 2;
        }
        if (digits == 2) {
            offsetX += f_scale * 8.0f;
        }
        float offsetY = (f_scale * 13.0f) + 0.0f;
        float f_size = f_scale * 35.0f;
        String tempStr = String.valueOf(this.count);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setTextSize(f_size);
        canvas.drawText(tempStr, _cx - offsetX, _cy + offsetY, paint);
    }
}
