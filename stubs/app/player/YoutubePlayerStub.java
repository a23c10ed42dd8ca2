package app.player;

import android.os.IBinder;

/**
 * Stand-in for the YouTube player library's binder proxy of the embedded player (the library is
 * not served here): binder is the remote player.
 */
public class YoutubePlayerStub implements YoutubeServiceStub {
    public IBinder binder;
}
