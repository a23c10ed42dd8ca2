package com.obtevo.shogilive.sub2;

import androidx.activity.b_2;
import androidx.appcompat.app.a_2;

import pager.PageChangeAdapter;

/*
 * ページを切り替えた時に呼ばれる (ViewPager)
 */
public final class PageChangeListener extends PageChangeAdapter {

    public final BookmarkActivity3 activity;
    public final a_2 tabBar;

    public PageChangeListener( final BookmarkActivity3 act, final a_2 t) {
        activity = act;
        tabBar = t;
    }

    /**
     * Keeps the tab bar and the activity's selectedPosition in step with the page swiped to.
     */
    @Override
    public void onPageSelected( final int position) {

        b_2.t( "onPageSelected position=", position, "LiveApp");
        tabBar.t( position);
        activity.selectedPosition = position;
    }
}
