/*
 * Drives a drawer-arrow icon in the action bar from DrawerLayout events, in the manner of
 * ActionBarDrawerToggle. The constructor uses the activity's own toggle delegate when it provides
 * one, and otherwise a CallbackAdapter; the arrow drawable is built from that delegate's themed
 * context. Slide events move the arrow's progress between 0 and 1. Open and close events pin the
 * arrow at one end and switch the action bar description between the close and open strings. Among
 * the methods shown, only syncState hands the arrow to the action bar, which it does from the
 * drawer's current START-side state.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

import app.callback.CallbackAdapter;

public final class DrawerToggleListener implements DrawerLayout.DrawerListener {
    /**
     * Selects a branch in the open and close handlers; both branches shown do the same work.
     */
    public final int mode;
    public final DrawerArrowDrawable arrowDrawable;
    public final int closeRes;
    public final DrawerLayout drawerLayout;
    public final int openRes;
    public final ActionBarDrawerToggle.Delegate toggle;
    /**
     * Set once the missing-navigation-icon warning has been logged, so syncState logs it at most
     * once per listener.
     */
    public boolean warned;

    public DrawerToggleListener(Activity activity, DrawerLayout drawerLayout, int type) {
        this.mode = type;
        this.warned = false;
        if (activity instanceof ActionBarDrawerToggle.DelegateProvider) {
            this.toggle = ((ActionBarDrawerToggle.DelegateProvider) activity).getDrawerToggleDelegate();
        } else {
            this.toggle = new CallbackAdapter(activity, 2);
        }
        this.drawerLayout = drawerLayout;
        int i = R.string.drawer_open;
        this.openRes = i;
        this.closeRes = R.string.drawer_close;
        this.arrowDrawable = new DrawerArrowDrawable(this.toggle.getActionBarThemedContext());
        this.toggle.getThemeUpIndicator();
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        // Clamps the offset into 0..1, so an overshoot of 1.2 becomes 1.0 and -0.1 becomes 0.0.
        float glyphOffset = Math.min(1.0f, Math.max(0.0f, slideOffset));
        setArrowProgress(glyphOffset);
    }

    @Override
    public final void onDrawerOpened(View view) {
        switch (this.mode) {
            case 0:
                Log.d("K", "# onDrawerOpened ");
                setArrowProgress(1.0f);
                int res = this.closeRes;
                this.toggle.setActionBarDescription(res);
                break;
            default:
                Log.d("K", "# onDrawerOpened ");
                setArrowProgress(1.0f);
                int res2 = this.closeRes;
                this.toggle.setActionBarDescription(res2);
                break;
        }
    }

    @Override
    public final void onDrawerClosed(View view) {
        switch (this.mode) {
            case 0:
                Log.d("K", "# onDrawerClosed ");
                setArrowProgress(0.0f);
                int res = this.openRes;
                this.toggle.setActionBarDescription(res);
                break;
            default:
                Log.d("K", "# onDrawerClosed ");
                setArrowProgress(0.0f);
                int res2 = this.openRes;
                this.toggle.setActionBarDescription(res2);
                break;
        }
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }

    /**
     * Sets the vertical mirror only when the arrow is fully open and clears it only when fully
     * closed. Values in between keep the last setting, so the direction of the flip during a slide
     * depends on which end the arrow last rested at.
     */
    public final void setArrowProgress(float progress) {
        DrawerArrowDrawable arrow = this.arrowDrawable;
        if (progress == 1.0f) {
            arrow.setVerticalMirror(true);
        } else if (progress == 0.0f) {
            arrow.setVerticalMirror(false);
        }
        arrow.setProgress(progress);
    }

    public final void syncState() {
        int res;
        // Only the START-side drawer is checked. The arrow is set first, then the description is
        // picked from the same state, and both go to the action bar together.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            setArrowProgress(1.0f);
        } else {
            setArrowProgress(0.0f);
        }
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            res = this.closeRes;
        } else {
            res = this.openRes;
        }
        if (!this.warned && !this.toggle.isNavigationVisible()) {
            Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            this.warned = true;
        }
        this.toggle.setActionBarUpIndicator(this.arrowDrawable, res);
    }
}
