package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

class GamesActivity3$16 implements DialogInterface.OnClickListener {
    final GamesActivity3 owner;

    public GamesActivity3$16(GamesActivity3 owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface unused, int button) {
        GamesActivity3 gamesActivity3 = this.owner;
        // launchCount holds the id of the last tapped game, set by the list click handler.
        gamesActivity3.moveKansenFree(gamesActivity3.launchCount);
    }
}
