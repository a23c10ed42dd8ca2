package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

class GamesActivity3$4 implements DialogInterface.OnClickListener {
    final GamesActivity3 owner;

    public GamesActivity3$4(GamesActivity3 owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface unused, int button) {
        GamesActivity3 gamesActivity3 = this.owner;
        gamesActivity3.getClass();
        // Free view with game id 0, not the last tapped id held in launchCount.
        gamesActivity3.moveKansenFree(0);
    }
}
