package com.obtevo.shogilive.sub2;

class GamesActivity3$10 implements Runnable {
    final GamesActivity3 owner;

    public GamesActivity3$10(GamesActivity3 owner) {
        this.owner = owner;
    }

    public void run() {
        // The result is discarded; only the call's side effects matter here.
        GamesActivity3.hasValidSubscription(owner);
    }
}
