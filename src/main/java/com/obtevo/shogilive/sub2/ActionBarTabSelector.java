package com.obtevo.shogilive.sub2;

import android.app.ActionBar;

public final class ActionBarTabSelector extends o6.i_2 {

    public final ActionBar bar;

    public ActionBarTabSelector(ActionBar bar) {
        this.bar = bar;
    }

    @Override
    public final void c(int i) {
        this.bar.setSelectedNavigationItem(i);
    }
}
