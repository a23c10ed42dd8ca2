/*
 * Forwards each ViewPager page selection to the ActionBar as the same index, so the bar's selected
 * navigation item follows the pager.
 */
package com.obtevo.shogilive.sub2;

import android.app.ActionBar;

import androidx.viewpager.widget.ViewPager;

public final class ActionBarTabSelector extends ViewPager.SimpleOnPageChangeListener {

    public final ActionBar bar;

    public ActionBarTabSelector(ActionBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onPageSelected(int i) {
        this.bar.setSelectedNavigationItem(i);
    }
}
