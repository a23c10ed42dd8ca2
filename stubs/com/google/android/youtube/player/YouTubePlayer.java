// Stand-in for the YouTube Android Player API (not served by any registry here): the called members.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void cueVideo(String videoId, int timeMillis);

    void play();

    void release();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlayerStyle(PlayerStyle style);

    /**
     * Holds only MINIMAL, while the library's PlayerStyle also offers DEFAULT and CHROMELESS.
     */
    enum PlayerStyle {
        MINIMAL
    }

    enum ErrorReason {
        UNAUTHORIZED_OVERLAY
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
