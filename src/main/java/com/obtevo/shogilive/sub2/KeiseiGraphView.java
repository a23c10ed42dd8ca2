/*
 * Plots a win-rate graph for a game record: moves along the x axis, the first player's win rate in
 * percent along y, with grid lines, labels, a blue line at the current move and a red dot for each
 * move that has a rate in AiData. Sizes are recomputed in every onDraw from the activity's
 * screenWidth against a 480-unit design width. rateToY and onSingleTapUp reuse the values onDraw
 * leaves in the fields. Touches go through a GestureDetector; a single tap not below the 0% line
 * returns the tapped move number to the activity as the string extra TESUU and finishes it.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public final class KeiseiGraphView extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener{

    /**
     * Pixels per percent of win rate; it is not multiplied by scale, so 0% to 100% always spans
     * 1000 px.
     */
    public final float rateStep;
    public final KeiseiGraphActivity activity;
    public final Kifu kifu;
    public final AiData rateTable;
    public float baseY;
    public float graphWidth;
    public boolean useMarkSymbols;
    public float pixelsPerMove;
    public float scale;
    public final int currentMove;
    public float leftMargin;
    public final GestureDetector gestureDetector;

    /**
     * The view's Context is parentActivity, while screenWidth, preferences, the result and finish
     * all come from activity.
     */
    public KeiseiGraphView(KeiseiGraphActivity activity,KeiseiGraphActivity parentActivity,Kifu kifu,AiData rateTable,int currentMove) {
        super(parentActivity);

        this.rateStep = 10.0F;
        this.useMarkSymbols = true;
        this.scale = 1.0F;
        this.leftMargin = 20.0F;
        this.baseY = 200.0F;
        this.graphWidth = 480.0F;
        this.pixelsPerMove = 3.0F;
        Log.i("Kakinoki", "--- KeiseiGraphView construct ---");
        this.scale = (activity.screenWidth / 480.0F);
        Log.d("Kakinoki", "scale=" + this.scale);
        this.activity = activity;
        this.kifu = kifu;
        this.rateTable = rateTable;
        this.currentMove = currentMove;

        String language = Locale.getDefault().getLanguage();
        Log.d("Kakinoki", "Language=" + language);

        this.gestureDetector = new GestureDetector(this);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String s=activity.getString(R.string.pref_shogi_mark_checkbox);
        boolean settingValue = sharedPrefs.getBoolean(s, false);
        // The preference works inverted: when checked the names keep ▲/△, and when unchecked (the
        // default) they are swapped for ☗/☖.
        if(settingValue) {
            this.useMarkSymbols=false;
        }else{
            this.useMarkSymbols =true;
        }

    }

    // Converts a win rate in percent to a y coordinate (50% lies on baseY)
    public final float rateToY(int paramInt)
    {
        // With baseY 280, 60% gives 280 - 10*10 = 180 and 40% gives 380, so higher rates are drawn
        // higher up.
        return this.baseY - (paramInt - 50) * this.rateStep;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent paramMotionEvent) {
        Log.d("Kakinoki", "onDoubleTap");
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent paramMotionEvent) {
        Log.d("Kakinoki", "onDoubleTapEvent");
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent paramMotionEvent) {
        Log.d("Kakinoki", "KeiseiGraphView onDown");
        return true;
    }

    @Override
    public final void onDraw(Canvas paramCanvas)
    {
        if (this.kifu == null)
        {
            Log.w("Kakinoki", "KeiseiGraphView.onDraw kifu == null");
            return;
        }

        int i = this.kifu.countBranches();
        androidx.activity.b_2.t("get_kifu_size=", i, "Kakinoki");
        // The horizontal axis always spans at least 100 moves
        int graphMoves;
        if (i > 100) {
            graphMoves = i;
        }
        else {
            graphMoves = 100;
        }
        this.scale =(this.activity.screenWidth / 480.0F);
        Log.d("Kakinoki", "scale=" + this.scale);
        this.graphWidth = (480.0F * this.scale);
        this.leftMargin = (30.0F * this.scale);
        this.baseY = (280.0F * this.scale);
        // Spreads graphMoves plus 10*scale spare moves over the width right of leftMargin; e.g.
        // screenWidth 1080 gives scale 2.25 and leftMargin 67.5, and for 100 moves (1080 - 67.5) /
        // (22.5 + 100) ≈ 8.27 px per move.
        this.pixelsPerMove = ((this.activity.screenWidth - this.leftMargin) / (this.scale * 10.0F + graphMoves));
        Log.d("Kakinoki", "X_RES=" + this.pixelsPerMove);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 255, 255));

        // Horizontal grid every 10%, skipping 50 because the black base line is drawn on baseY
        // further down.
        for ( int j=0; j<=100; j=j+10 ) {
            float y = rateToY(j);
            if (j != 50) {
                paramCanvas.drawLine(leftMargin , y, leftMargin + graphWidth, y, paint);
            }
        }

        paint.setColor(Color.rgb(0, 0, 0));
        paint.setTextSize(16.0F*scale);
        for (int j = 0; j <= 100; j=j+10) {
            String s=String.format(Locale.JAPAN, "%2d", j);
            float x = leftMargin -27.0F * this.scale;
            float y = rateToY(j);
            paramCanvas.drawText(s, x, y+8.0F*scale, paint);
        }
        // Vertical grid lines go every 10 moves up to 600 whatever the game length; lines past the
        // view's width fall outside the canvas.
        for(int j=10; j<=600; j=j+10) {
            paint.setColor(Color.rgb(0, 255, 255));
            float x = j * pixelsPerMove + leftMargin;
            paramCanvas.drawLine(x, rateToY(0), x, rateToY(100), paint);
        }

        paint.setColor(Color.rgb(0, 0, 0));
        paramCanvas.drawLine(leftMargin , baseY, leftMargin + graphWidth, baseY, paint);
        paramCanvas.drawLine(leftMargin , rateToY(0), leftMargin, rateToY(100), paint);
        paramCanvas.drawLine(leftMargin , rateToY(0), leftMargin + graphWidth, rateToY(0), paint);
        paramCanvas.drawLine(leftMargin , rateToY(100), leftMargin + graphWidth, rateToY(100), paint);

        paint.setColor(Color.rgb(0, 0, 0));
        // Move labels every 20 moves are shifted left by 8 or 10 scaled pixels so two- and
        // three-digit numbers sit roughly centred on their grid line.
        for(int j=20; j<=600; j=j+20) {
            float x = j * pixelsPerMove + leftMargin;
            if(j<100){
                x+=-8*scale;
            }
            else{
                x+=-10*scale;
            }
            String teIta = MiscUtils.concatInt(j, "");
            paramCanvas.drawText(teIta,x,16*scale+baseY,paint);
        }
        paint.setColor(Color.rgb(0, 0, 255));
        paramCanvas.drawText("手数", leftMargin+ 2.0F, baseY + 14.0F * this.scale, paint);
        paint.setColor(Color.rgb(0, 0, 255));
        paramCanvas.drawText("先手勝率 ％", 2.0F, rateToY(105) - 5.0F * this.scale, paint);

        paint.setColor(Color.rgb(0, 0, 255));
        // This x is truncated to whole pixels, unlike the dots below, which use the exact float.
        float x = (int)(currentMove * pixelsPerMove + leftMargin);
        paramCanvas.drawLine(x, rateToY(0), x, rateToY(100), paint);

        int rate;
        // A negative rate means no value for that move: for k above 0 the loop then stops at the
        // first missing node, and for a node with from 1 and to below 11 it draws the previous
        // move's rate instead; a negative rate at move 0 is just skipped.
        for (int k = 0; k <= i + 1; ++k)
        {
            rate = this.rateTable.getRate(k);
            if ((rate < 0) && (k > 0))
            {
                KifuNode node = this.kifu.getNode(k);
                if (node == null) {
                    break;
                }
                // At the end of the game, show the rate of the previous move
                if ((node.from == 1) && (node.to < 11))
                {
                    Log.d("Kakinoki", " 手数=" + k + " 終局　rate=" + rate);
                    rate = this.rateTable.getRate(k - 1);
                }
            }
            if(rate >= 0) {
                x=k * pixelsPerMove +leftMargin;
                float y=rateToY(rate);
                // The dot radius of 8 is not multiplied by scale, so dots keep the same pixel size
                // on any screen.
                Paint circlePaint=androidx.activity.b_2.i(true);
                circlePaint.setColor(Color.rgb(255, 0, 0));
                paramCanvas.drawCircle(x,y,8.0F,circlePaint);
            }
        }

        paint.setColor(Color.rgb(0, 0, 0));
        paint.setTextSize(18.0F * this.scale);
        // rateToY(-10) lies 100 px below the 0% line; date, title and player names are stacked
        // under it 25*scale apart.
        float y1 = rateToY(-10);
        paramCanvas.drawText(this.kifu.startDateTime, this.leftMargin, y1, paint);
        paramCanvas.drawText(this.kifu.kisen, this.leftMargin, y1 + 25.0F * this.scale, paint);
        String s = "▲" + kifu.senteName + " ー △" + kifu.goteName;
        if (useMarkSymbols) {
            s = s.replaceAll("▲", "☗").replaceAll("△", "☖");
        }
        paramCanvas.drawText(s, this.leftMargin, y1 + 50.0F * this.scale, paint);
    }

    @Override
    public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        Log.d("Kakinoki", "onFling");
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent paramMotionEvent) {
        Log.d("Kakinoki", "onLongPress");
    }

    @Override
    public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        Log.d("Kakinoki", "onScroll distanceX=" + paramFloat1 + " distanceY=" + paramFloat2);
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent paramMotionEvent) {
        Log.d("Kakinoki", "onShowPress");
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
        Log.d("Kakinoki", "onSingleTapConfirmed");
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent paramMotionEvent){
        Log.d("Kakinoki", "# onSingleTapUp");
        float x=paramMotionEvent.getX();
        float y=paramMotionEvent.getY();
        int tesuu;
        if( y>rateToY(0) || y < rateToY(1000)){
            return false;
        }else{
            // Inverts the x mapping of onDraw: x 150 with leftMargin 67.5 and 8.27 px per move
            // gives 82.5 / 8.27 ≈ 9.97, truncated to move 9; taps left of the margin clamp to 0,
            // and values past the last move are passed on unchanged.
            tesuu =(int)((x-leftMargin)/pixelsPerMove);
            if(tesuu < 0) tesuu=0;
            androidx.activity.b_2.t(" tesuu=",tesuu,"Kakinoki");
            // Return the tapped move number to the caller
            Intent intent = new Intent();
            // The move number is sent as a string, so the receiving activity has to parse it.
            intent.putExtra("TESUU", "" + tesuu);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return true;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent){
        // Every event is consumed whether or not the detector used it, so the whole gesture stays
        // with this view.
        if(gestureDetector.onTouchEvent(motionEvent)){
            return true;
        }
        motionEvent.getPointerCount();
        return true;
    }
}
