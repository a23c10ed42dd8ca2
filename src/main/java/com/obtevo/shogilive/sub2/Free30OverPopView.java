/*
 * Shows a popup over a half-transparent black backdrop: a background panel scaled to 80% of the
 * screen width and centred, with a buy button and a close button on it. The images are chosen by
 * device language and, for Japanese, by whether the stored SubscriptionID shows an earlier
 * purchase. The constructor decodes, scales and places every bitmap once, onDraw paints them, and
 * onTouchEvent keeps pressed flags so a pressed image shows while a finger is over a button. On
 * release, a tap outside the panel or on close removes the view from the activity's container, and
 * a tap on buy also starts BillingActivity5.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

public final class Free30OverPopView extends View {

    public final int buyLeft;
    public final int buyTop;
    public final int closeLeft;
    public final int closeTop;
    public final int panelLeft;
    public final int panelTop;
    public final Bitmap backBitmap;
    public final Bitmap buyBitmap;
    public final Bitmap buyPressedBitmap;
    public final Bitmap closeBitmap;
    public final Bitmap closePressedBitmap;
    public final KansenActivity activity;
    public final int screenWidth;
    public boolean buyPressed;
    /**
     * Each flag is set while a finger is over its button and cleared on release; onDraw reads both
     * flags to choose between the normal and the pressed image.
     */
    public boolean closePressed;
    public final int panelWidth;
    public final int panelHeight;
    /**
     * Last touch position in view coordinates, overwritten by every down, move and up event.
     */
    public int touchX=0;
    public int touchY=0;
    public final float buyHeight;
    public final float closeHeight;
    public final float closeWidth;

    /**
     * Every bitmap and position is computed here and stored in final fields, so a changed screen
     * size or language needs a new instance.
     */
    public Free30OverPopView(KansenActivity activity) {
        super(activity);
        this.activity = activity;
        Log.d("Kakinoki", "Free30OverPopView construct -----");
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        this.screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        Log.d("Kakinoki", "width=" + this.screenWidth);
        Log.d("Kakinoki", "height=" + screenHeight);
        String language = Locale.getDefault().getLanguage();
        // Alpha 127 of 255 dims whatever lies behind the panel to about half.
        setBackgroundColor(Color.argb(127, 0, 0, 0));
        Resources resources = activity.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks the decoder for 2-byte pixels without alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap backSource;
        if (language.equals("ja"))
            backSource = BitmapFactory.decodeResource(resources, R.drawable.free30over_pop_back, options);
        else {
            backSource = BitmapFactory.decodeResource(resources, R.drawable.e_free30over_pop_back, options);
        }
        float backWidth = backSource.getWidth();
        float backHeight = backSource.getHeight();
        Log.d("Kakinoki", "back_image_width=" + backWidth);
        Log.d("Kakinoki", "back_image_height=" + backHeight);
        float screenWidthF = this.screenWidth;
        // The panel is 80% of the screen width, e.g. 864 px on a 1080 px screen; it is clamped to
        // 1 because createScaledBitmap rejects a zero size.
        int panelWidth = ((int)(screenWidthF*0.8F));
        if (panelWidth <= 0) {
            panelWidth = 1;
        }
        this.panelWidth = panelWidth;

        // Scale factor from the source images to the panel on screen
        float imageScale = this.panelWidth / backWidth;
        Log.d("Kakinoki", "image_scale=" + imageScale);
        // The height keeps the background's aspect ratio: a 600×800 source on an 864 px panel
        // gives 800*864/600 = 1152.
        int panelHeight=((int)(backHeight * this.panelWidth / backWidth));
        if (panelHeight <= 0) {
            panelHeight = 1;
        }
        this.panelHeight = panelHeight;
        this.backBitmap = Bitmap.createScaledBitmap(backSource, this.panelWidth, this.panelHeight, false);
        // Centring leaves equal margins, e.g. (1080 - 864) / 2 = 108 on each side.
        this.panelLeft = ((this.screenWidth - this.panelWidth) / 2);
        this.panelTop = ((screenHeight - this.panelHeight) / 2);

        String lastPurchaseID=AppPrefs.getStringPref(activity,"SubscriptionID");
        androidx.activity.b_2.u("### getLastPurchaseID=",lastPurchaseID,"Kakinoki");

        boolean isTrialAvailable;
        // Only the exact id "monthly_subscription3" counts as an earlier purchase; a missing
        // preference or any other id keeps the trial images, and the flag only affects the
        // Japanese images.
        if((lastPurchaseID != null) && (lastPurchaseID.equals("monthly_subscription3"))){
            Log.d("Kakinoki", "### 新購読購入歴あり");
            isTrialAvailable =false;
        }else{
            Log.d("Kakinoki", "### 無料試用可能");
            isTrialAvailable =true;
        }

        Bitmap buySource;
        if (language.equals("ja"))
        {
            if(isTrialAvailable) {
                buySource = BitmapFactory.decodeResource(resources, R.drawable.free30over_pop_trial, options);
            }
            else {
                buySource = BitmapFactory.decodeResource(resources, R.drawable.free30over_pop_buy, options);
            }
        }
        else {
            buySource = BitmapFactory.decodeResource(resources, R.drawable.e_free30over_pop_buy, options);
        }
        float sourceWidth = buySource.getWidth();
        float sourceHeight = buySource.getHeight();
        // The buy button is 80% of the panel width rather than scaled by imageScale, and its
        // height follows its own image's ratio; because buyLeft centres it on the screen, its
        // right edge is screenWidth - buyLeft, which the touch tests use.
        float buyWidth = this.panelWidth * 0.8F;
        if (buyWidth <= 0.0F) {
            buyWidth = 1.0F;
        }
        float buyHeight = (buyWidth * sourceHeight / sourceWidth);
        if (buyHeight <= 0.0F) {
            buyHeight = 1.0F;
        }
        this.buyHeight = buyHeight;
        this.buyBitmap = Bitmap.createScaledBitmap(buySource, (int)buyWidth, (int)this.buyHeight, false);
        this.buyLeft = ((int)(screenWidthF - buyWidth) / 2);
        // The button's top sits 67.6% of the panel height below the panel top, e.g. a 1152 px
        // panel gives panelTop + 778.75, truncated to panelTop + 778.
        this.buyTop = ((int)(this.panelTop + this.panelHeight * 0.676d));
        Bitmap buyPressedSource;
        if(language.equals("ja")){
            if(isTrialAvailable) {
                buyPressedSource = BitmapFactory.decodeResource(resources, R.drawable.free30over_pop_trial_press, options);
            }
            else {
                buyPressedSource = BitmapFactory.decodeResource(resources, R.drawable.free30over_pop_buy_press, options);
            }
        }
        else {
            buyPressedSource = BitmapFactory.decodeResource(resources, R.drawable.e_free30over_pop_buy_press, options);
        }
        // The pressed image is scaled to exactly the same size, so swapping it in onDraw does not
        // move the button.
        this.buyPressedBitmap = Bitmap.createScaledBitmap(buyPressedSource, (int)buyWidth, (int)this.buyHeight, false);
        Bitmap closeSource = BitmapFactory.decodeResource(resources, R.drawable.free30over_pop_close, options);
        sourceWidth = closeSource.getWidth();
        sourceHeight = closeSource.getHeight();
        // The close button uses the background's imageScale so it keeps its size relative to the
        // panel artwork.
        float closeWidth = (sourceWidth*imageScale);
        if (closeWidth <= 0.0F) {
            closeWidth = 1.0F;
        }
        this.closeWidth = closeWidth;
        float closeHeight = (sourceHeight*imageScale);
        if (closeHeight <= 0.0F) {
            closeHeight = 1.0F;
        }
        this.closeHeight = closeHeight;
        this.closeBitmap = Bitmap.createScaledBitmap(closeSource, (int)this.closeWidth, (int)this.closeHeight, false);
        // The close button sits on the top right corner of the panel
        this.closeLeft=((int)(this.screenWidth - this.panelLeft -(this.closeWidth / 2.0f) - 14.0f * imageScale));
        // screenWidth - panelLeft is the panel's right edge because the panel is centred: 1080 -
        // 108 = 972, from which half the close width and 14 source pixels times imageScale are
        // taken; closeTop likewise puts the button's centre 14 scaled pixels below the panel's top
        // edge.
        this.closeTop=((int)(this.panelTop - this.closeHeight / 2.0f + 14.0f * imageScale));
        this.closePressedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.free30over_pop_close_press, options), (int)this.closeWidth, (int)this.closeHeight, false);

    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.backBitmap, this.panelLeft, this.panelTop, null);
        // The panel is drawn first so both buttons end up on top of it.
        if (this.buyPressed) {
            canvas.drawBitmap(this.buyPressedBitmap, this.buyLeft, this.buyTop, null);
        }
        else{
            canvas.drawBitmap(this.buyBitmap, this.buyLeft, this.buyTop, null);
        }
        if (this.closePressed) {
            canvas.drawBitmap(this.closePressedBitmap, this.closeLeft, this.closeTop, null);
        }
        else{
            canvas.drawBitmap(this.closeBitmap, this.closeLeft, this.closeTop, null);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent)
    {
        int i=motionEvent.getAction();
        if (i == MotionEvent.ACTION_DOWN) {
            this.touchX = ((int)motionEvent.getX());
            this.touchY = ((int)motionEvent.getY());
            androidx.activity.b_2.w(new StringBuilder("onTouchDown x=").append(this.touchX).append(" y="), this.touchY, "Kakinoki");
            // The buy area runs from buyLeft to its mirror screenWidth - buyLeft; the close area
            // below is widened by 5 px on every side so the small button is easier to hit.
            if ((this.touchX >= this.buyLeft) && (this.touchX <= this.screenWidth - this.buyLeft) && (this.touchY >= this.buyTop) && (this.touchY <= this.buyTop + this.buyHeight)) {
                Log.d("Kakinoki", "### buy down ");
                this.buyPressed =true;
                invalidate();
            }
            if ((this.touchX >= this.closeLeft -5) && (this.touchX <= this.closeLeft + this.closeWidth+5.0F) && (this.touchY >= this.closeTop -5 ) && (this.touchY <= this.closeTop + this.closeHeight+5.0F)) {
                Log.d("Kakinoki", "### close down ");
                this.closePressed=true;
                invalidate();
            }
        }
        // While dragging, each flag follows whether the finger is still inside its button, and
        // invalidate is called only when a flag actually changes.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            this.touchX = ((int)motionEvent.getX());
            this.touchY = ((int)motionEvent.getY());
            if ((this.touchX >= this.buyLeft) && (this.touchX <= this.screenWidth - this.buyLeft) && (this.touchY >= this.buyTop) && (this.touchY <= this.buyTop + this.buyHeight)) {
                if (this.buyPressed != true) {
                    Log.d("Kakinoki", "### buy move ");
                    this.buyPressed=true;
                    invalidate();
                }
            }
            else if (this.buyPressed) {
                this.buyPressed =false;
                invalidate();
            }

            // Leaving the close area sideways clears its pressed state, while leaving it only
            // vertically keeps the flag as it was.
            if ((this.touchX >= this.closeLeft -5) && (this.touchX <= this.closeLeft + this.closeWidth+5.0F)) {
                if ((this.touchY >= this.closeTop-5) && (this.touchY <= this.closeTop + this.closeHeight+5.0F) && (this.closePressed != true)) {
                    Log.d("Kakinoki", "### close move ");
                    this.closePressed=true;
                    invalidate();
                }
            } else if (this.closePressed) {
                this.closePressed=false;
                invalidate();
            }
        }
        // Release clears both pressed images first, then decides the action from the release point
        // alone, not from where the press began.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.touchX =((int)motionEvent.getX());
            this.touchY =((int)motionEvent.getY());
            androidx.activity.b_2.w(new StringBuilder("Free30OverPopView onTouchUp x=").append(this.touchX).append(" y="), this.touchY, "Kakinoki");
            if (this.buyPressed) {
                this.buyPressed=false;
                invalidate();
            }
            if (this.closePressed) {
                this.closePressed=false;
                invalidate();
            }
            KansenActivity localFreeUserPopView1 = this.activity;
            // A tap outside the panel closes the popup
            if ((this.touchY < this.panelTop) || (this.touchY > this.panelTop + this.panelHeight)) {
                close();
            }
            if ((this.touchX < this.panelLeft) || (this.touchX > this.panelLeft + this.panelWidth)) {
                close();
            }
            // A release on buy closes the popup, logs a select-content event through AppPrefs and
            // opens BillingActivity5 from the activity; close can run more than once for one
            // release, e.g. on the part of the close button that lies outside the panel.
            if ((this.touchX >= this.buyLeft) && (this.touchX <= this.screenWidth - this.buyLeft) && (this.touchY >= this.buyTop) && (this.touchY <= this.buyTop + this.buyHeight)) {
                Log.d("Kakinoki", "### buy Tap ");
                close();
                Log.d("Kakinoki", "go_bill");
                AppPrefs.logFirebaseSelectContent(localFreeUserPopView1, "観戦-購入画面へ");
                Intent intent = new Intent(localFreeUserPopView1, BillingActivity5.class);
                localFreeUserPopView1.startActivity(intent);
            }
            if ((this.touchX >= this.closeLeft -5) && (this.touchX <= this.closeLeft + this.closeWidth+5.0F) && (this.touchY >= this.closeTop -5) && (this.touchY <= this.closeTop + this.closeHeight+5.0F)) {
                Log.d("Kakinoki", "### close Tap ");
                close();
            }
        }
        return true;
    }

    /**
     * Takes this popup off the screen. A second popup may lie on top of it, so the activity forgets
     * only the one it holds.
     */
    private void close() {
        this.activity.container.removeView(this);
        if (this.activity.analysisView == this) {
            this.activity.analysisView = null;
        }
    }
}
