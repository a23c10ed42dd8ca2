package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;

class GamesActivity3$2 implements DialogInterface.OnClickListener {
    final GamesActivity3 owner;

    public GamesActivity3$2(GamesActivity3 owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface unused, int button) {
        // Only logs; the dialog still closes after the button is pressed.
        Log.d("Kakinoki", "# NegativeButton");
    }
}
