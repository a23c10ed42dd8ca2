/*
 * Keeps the action bar's selected tab and the activity's selectedPosition in step with the
 * ViewPager page the user swipes to.
 */
package com.obtevo.shogilive.sub2;

import androidx.activity.b_2;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

/*
 * ページを切り替えた時に呼ばれる (ViewPager)
 */
public final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final BookmarkActivity3 activity;
    public final ActionBar tabBar;

    public PageChangeListener( final BookmarkActivity3 act, final ActionBar t) {
        activity = act;
        tabBar = t;
    }

    @Override
    public void onPageSelected( final int position) {

        b_2.t( "onPageSelected position=", position, "LiveApp");
        // Swiping changes the page without touching the tabs, so the tab is selected here. Page
        // positions map one to one to tab indexes.
        tabBar.setSelectedNavigationItem( position);
        activity.selectedPosition = position;
    }
}
