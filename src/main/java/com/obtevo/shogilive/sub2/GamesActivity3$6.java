package com.obtevo.shogilive.sub2;

import android.util.Log;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class GamesActivity3$6 implements SwipeRefreshLayout.OnRefreshListener {
    final GamesActivity3 owner;

    public GamesActivity3$6(GamesActivity3 owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        // Runs on the pull-to-refresh gesture and reloads today's list through updateToday(true).
        Log.w("Kakinoki", "### onRefresh");
        GamesActivity3 gameActivity = owner;
        int refreshMode = GamesActivity3.refreshMode;
        gameActivity.updateToday(true);
        owner.swipeRefresh.m(false, false);
    }
}
