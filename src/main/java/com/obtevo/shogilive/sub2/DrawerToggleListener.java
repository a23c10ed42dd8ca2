package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.callback.CallbackAdapter;
import graphics.ArrowDrawable;

public final class DrawerToggleListener implements x2.b_2 {
    public final int mode;
    public final ArrowDrawable arrowDrawable;
    public final int closeRes;
    public final DrawerLayout drawerLayout;
    public final int openRes;
    public final androidx.appcompat.app.b_2 toggle;
    public boolean warned;

    public DrawerToggleListener(Activity activity, DrawerLayout drawerLayout, int type) {
        this.mode = type;
        this.warned = false;
        if (activity instanceof androidx.appcompat.app.c_2) {
            this.toggle = ((androidx.appcompat.app.c_2) activity).getDrawerToggleDelegate();
        } else {
            this.toggle = new CallbackAdapter(activity, 2);
        }
        this.drawerLayout = drawerLayout;
        int i = R.string.drawer_open;
        this.openRes = i;
        this.closeRes = R.string.drawer_close;
        this.arrowDrawable = new ArrowDrawable(this.toggle.h());
        this.toggle.m();
    }

    @Override
    public final void a(float slideOffset) {
        float glyphOffset = Math.min(1.0f, Math.max(0.0f, slideOffset));
        setArrowProgress(glyphOffset);
    }

    @Override
    public final void b(View view) {
        switch (this.mode) {
            case 0:
                Log.d("K", "# onDrawerOpened ");
                setArrowProgress(1.0f);
                int res = this.closeRes;
                this.toggle.n(res);
                break;
            default:
                Log.d("K", "# onDrawerOpened ");
                setArrowProgress(1.0f);
                int res2 = this.closeRes;
                this.toggle.n(res2);
                break;
        }
    }

    @Override
    public final void c(View view) {
        switch (this.mode) {
            case 0:
                Log.d("K", "# onDrawerClosed ");
                setArrowProgress(0.0f);
                int res = this.openRes;
                this.toggle.n(res);
                break;
            default:
                Log.d("K", "# onDrawerClosed ");
                setArrowProgress(0.0f);
                int res2 = this.openRes;
                this.toggle.n(res2);
                break;
        }
    }

    public final void setArrowProgress(float progress) {
        ArrowDrawable arrow = this.arrowDrawable;
        if (progress == 1.0f) {
            if (!arrow.flipped) {
                arrow.flipped = true;
                arrow.invalidateSelf();
            }
        } else if (progress == 0.0f && arrow.flipped) {
            arrow.flipped = false;
            arrow.invalidateSelf();
        }
        arrow.setProgress(progress);
    }

    public final void syncState() {
        int res;
        // 8388611 = Gravity.START
        View navDrawer = this.drawerLayout.d(8388611);
        if (navDrawer != null ? DrawerLayout.l(navDrawer) : false) {
            setArrowProgress(1.0f);
        } else {
            setArrowProgress(0.0f);
        }
        View navDrawer2 = this.drawerLayout.d(8388611);
        if (navDrawer2 != null ? DrawerLayout.l(navDrawer2) : false) {
            res = this.closeRes;
        } else {
            res = this.openRes;
        }
        if (!this.warned && !this.toggle.d()) {
            Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            this.warned = true;
        }
        this.toggle.j(this.arrowDrawable, res);
    }
}
