package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;

class GamesActivity3$5 implements DialogInterface.OnClickListener {
    final GamesActivity3 owner;

    public GamesActivity3$5(GamesActivity3 owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface unused, int button) {
        Log.d("Kakinoki", "Buy click");
        // Same action as the other buy buttons: opens the billing screen.
        GamesActivity3.openBillingScreen(owner);
    }
}
