// Stand-in for the YouTube Android Player API (not served by any registry here). The player
// service is not on this device, so initialize() reports SERVICE_MISSING to the listener, as the
// real view does when the YouTube app is absent.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(new YouTubePlayer.Provider() {
        }, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
