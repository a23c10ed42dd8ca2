/*
 * Handles the result of YouTube player initialization. On failure it shows the error as a long
 * toast through the activity. On success it gives the player to the YoutubeActivity, cues the
 * stored video from position 0, starts playback and attaches a state-change listener. videoId must
 * be a String and activity a YoutubeActivity before either callback runs, because both cast them.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import app.callback.CallbackAdapter;

public final class YoutubeInitListener implements YouTubePlayer.OnInitializedListener {
	public static final String[] COLUMNS = {"_id", "quantity"};
	public Object videoId = null;
	public Object activity = null;

	public YoutubeInitListener() {
	}

	public YoutubeInitListener(int i) {
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		String message = result.toString();
		// The result's text gets an ERR prefix before it is logged and shown.
		message = "ERR " + message;
		Log.d("K", "*** YoutubePlayerView 初期化失敗：" + message);

		Context appContext = ((YoutubeActivity)activity).self;
		Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
		Log.d("K", "## YoutubePlayerView 初期化成功");

		YoutubeActivity youtubeActivity = (YoutubeActivity) activity;
		// Stored in the activity so that its onDestroy can release the player.
		youtubeActivity.player = player;

		String today_youtube_id = (String)videoId;
		// cue the video
		player.cueVideo(today_youtube_id, 0);
		youtubeActivity.player.play();

		YouTubePlayer player2 = youtubeActivity.player;
		CallbackAdapter adapter = new CallbackAdapter(this, 29);
		player2.setPlayerStateChangeListener(
				adapter
		);
	}


}
