package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

class GamesActivity3$15 implements DialogInterface.OnClickListener {
    final GamesActivity3 owner;

    public GamesActivity3$15(GamesActivity3 owner) {
        this.owner = owner;
    }

    /**
     * Does nothing; the dialog still closes when this button is pressed.
     */
    public void onClick(DialogInterface unused, int button) {
    }
}
