/*
 * Starts the VideoView passed at construction as soon as its MediaPlayer reports it is prepared,
 * giving the view focus first, so one listener serves a single VideoView.
 */
package com.obtevo.shogilive.sub2;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.VideoView;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final VideoView videoView;

// Constructor.----------------------------------------------
    public VideoPreparedListener(final VideoView videoView) {
        this.videoView = videoView;
    }

// Methods.--------------------------------------------------
// Override methods.-----------------------------------------
    @Override
    public void onPrepared(final MediaPlayer mp) {
        Log.d("K", "### onPrepared");
        videoView.requestFocus();
        videoView.start();
    }

}
