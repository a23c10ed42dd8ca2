package com.obtevo.shogilive.sub2;

import android.util.Log;

import java.util.List;

/**
 * Only onPlaybackParametersChanged does anything; every other callback has an empty body.
 */
public final class PlayerEventListener implements l3.h0_2 {

    public final ExoPlayerActivity activity;

    public PlayerEventListener(final ExoPlayerActivity a) {
        this.activity = a;
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {}

    @Override
    public final void onAvailableCommandsChanged(l3.f0_2 availableCommands) {}

    @Override
    public final void onCues(List cues) {}

    @Override
    public final void onEvents(l3.j0_2 player, l3.g0_2 events) {}

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {}

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {}

    @Override
    public final void onLoadingChanged(boolean isLoading) {}

    @Override
    public final void onMediaItemTransition(l3.v_2 mediaItem, int reason) {}

    @Override
    public final void onMediaMetadataChanged(l3.y_2 mediaMetadata) {}

    @Override
    public final void onMetadata(l3.a0_2 metadata) {}

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

    @Override
    public final void onPlaybackParametersChanged(l3.e0_2 playbackParameters) {
        // This uses log tag "K", unlike the "AppLog" tag used elsewhere.
        Log.d("K", "### onPlaybackParametersChanged " + playbackParameters );

        // 再生速度が 1.0 以外の時は 0.0、それ以外は 1.0
        if (playbackParameters.a != 1.0f) {
            // The float comparison is exact: any value other than 1.0f, however close, takes this
            // branch.
            this.activity.player.X(0.0f);
        } else {
            this.activity.player.X(1.0f);
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {}

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {}

    @Override
    public final void onPlayerError(l3.d0_2 error) {}

    @Override
    public final void onPlayerErrorChanged(l3.d0_2 error) {}

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

    @Override
    public final void onPositionDiscontinuity(int reason) {}

    @Override
    public final void onRenderedFirstFrame() {}

    @Override
    public final void onRepeatModeChanged(int repeatMode) {}

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {}

    @Override
    public final void onTimelineChanged(l3.n0_2 timeline, int reason) {}

    @Override
    public final void onTrackSelectionParametersChanged(l3.s0_2 parameters) {}

    @Override
    public final void onTracksChanged(l3.u0_2 tracks) {}

    @Override
    public final void onVideoSizeChanged(l3.y0_2 videoSize) {}

    @Override
    public final void onVolumeChanged(float volume) {}

    @Override
    public final void onCues(n3.c_2 cueGroup) {}

    @Override
    public final void onPositionDiscontinuity(l3.i0_2 oldPosition, l3.i0_2 newPosition, int reason) {}
}
