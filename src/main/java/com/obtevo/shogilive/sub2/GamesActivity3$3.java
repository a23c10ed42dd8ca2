package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

class GamesActivity3$3 implements DialogInterface.OnClickListener {
    final GamesActivity3 owner;

    public GamesActivity3$3(GamesActivity3 owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface unused, int button) {
        GamesActivity3 gamesActivity3 = this.owner;
        gamesActivity3.getClass();
        // Opens game id 0, not the id of a tapped list row.
        gamesActivity3.moveKansen(0);
    }
}
