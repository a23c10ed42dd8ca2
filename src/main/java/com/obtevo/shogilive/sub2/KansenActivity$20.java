package com.obtevo.shogilive.sub2;

import android.util.Log;

import java.util.List;

import media.AudioAttributes;
import media.DeviceInfo;
import media.EventFlags;
import media.MediaItem;
import media.MediaMetadata;
import media.Metadata;
import media.PlaybackException;
import media.PlaybackParameters;
import media.PlayerCommands;
import media.PlayerEvents;
import media.PlayerListener;
import media.PositionInfo;
import media.Timeline;
import media.TrackSelectionParameters;
import media.Tracks;
import media.VideoSize;

import mediatext.CueGroup;

/**
 * Player listener where only playback-speed changes act and every other event is ignored.
 */
class KansenActivity$20
		implements PlayerListener {

	final KansenActivity activity;

	public KansenActivity$20(KansenActivity kansenactivity0) {
		activity = kansenactivity0;
	}

	@Override
	@Deprecated
	public void onCues(List list) {
	}

	@Override
	public void onCues(CueGroup cuegroup) {
	}

	public void onDeviceInfoChanged(DeviceInfo deviceinfo) {
	}

	public void onDeviceVolumeChanged(int i, boolean flag) {
	}

	@Override
	public void onEvents(PlayerEvents playerevents, EventFlags eventflags) {
	}

	@Override
	public void onIsLoadingChanged(boolean flag) {
	}

	@Override
	public void onIsPlayingChanged(boolean flag) {
	}

	@Override
	@Deprecated
	public void onLoadingChanged(boolean flag) {
	}

	public void onMaxSeekToPreviousPositionChanged(long l) {
	}

	@Override
	public void onMediaItemTransition(MediaItem mediaitem, int i) {
	}

	@Override
	public void onMediaMetadataChanged(MediaMetadata mediametadata) {
	}

	@Override
	public void onMetadata(Metadata metadata) {
	}

	@Override
	public void onPlayWhenReadyChanged(boolean flag, int i) {
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackparameters) {
		// Audio plays only at exactly speed 1.0; any other speed, whether 2.0 or 1.0001, sets the
		// volume to 0.
		Log.d("Kakinoki", "### onPlaybackParametersChanged " + playbackparameters);
		activity.exoPlayer.setVolume(playbackparameters.speed == 1.0f ? 1.0f : 0.0F);
	}

	@Override
	public void onPlaybackStateChanged(int i) {
	}

	@Override
	public void onPlaybackSuppressionReasonChanged(int i) {
	}

	@Override
	public void onPlayerError(PlaybackException playbackexception) {
	}

	@Override
	public void onPlayerErrorChanged(PlaybackException playbackexception) {
	}

	@Override
	@Deprecated
	public void onPlayerStateChanged(boolean flag, int i) {
	}

	public void onPlaylistMetadataChanged(MediaMetadata mediametadata) {
	}

	@Override
	@Deprecated
	public void onPositionDiscontinuity(int i) {
	}

	@Override
	public void onPositionDiscontinuity(PositionInfo positioninfo, PositionInfo positioninfo1, int i) {
	}

	@Override
	public void onRenderedFirstFrame() {
	}

	@Override
	public void onRepeatModeChanged(int i) {
	}

	public void onSeekBackIncrementChanged(long l) {
	}

	public void onSeekForwardIncrementChanged(long l) {
	}

	@Override
	public void onShuffleModeEnabledChanged(boolean flag) {
	}

	@Override
	public void onSkipSilenceEnabledChanged(boolean flag) {
	}

	@Override
	public void onSurfaceSizeChanged(int i, int j) {
	}

	@Override
	public void onTimelineChanged(Timeline timeline, int i) {
	}

	@Override
	public void onTrackSelectionParametersChanged(TrackSelectionParameters trackselectionparameters) {
	}

	@Override
	public void onTracksChanged(Tracks tracks) {
	}

	@Override
	public void onVideoSizeChanged(VideoSize videosize) {
	}

	@Override
	public void onVolumeChanged(float f) {
	}

	public void onAudioAttributesChanged(AudioAttributes audioattributes) {
	}

	@Override
	public void onAvailableCommandsChanged(PlayerCommands availableCommands) {

	}

	@Override
	public void onAudioSessionIdChanged(int audioSessionId) {

	}
}
