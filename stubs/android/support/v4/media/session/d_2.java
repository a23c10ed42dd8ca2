package android.support.v4.media.session;

import android.os.Binder;

import youtube.YoutubePlaybackListener;

/**
 * Stand-in for the YouTube player library's playback callback binder, under the obfuscated name
 * MediaHolder uses (the library is not served here): a local binder around the listener.
 */
public class d_2 extends Binder {
    public final YoutubePlaybackListener listener;

    public d_2(YoutubePlaybackListener listener) {
        this.listener = listener;
    }
}
