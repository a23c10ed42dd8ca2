package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.widget.Toast;

import androidx.activity.DebugLog;

import youtube.YoutubeError;
import youtube.YoutubePlaybackListener;

class KansenActivity$17$1
		implements YoutubePlaybackListener {
	final KansenActivity$17 parent;

	public KansenActivity$17$1(KansenActivity$17 kansenactivity$170) {
		parent = kansenactivity$170;
	}

	@Override
	public void onAdStarted() {
		Log.d("Kakinoki", "# onAdStarted");
	}

	@Override
	public void onError(YoutubeError youtubeerror) {
		Log.d("Kakinoki", (new StringBuilder("*** onError ")).append(youtubeerror).toString());
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(parent.activity.context, "" + youtubeerror, 1).show();
		float f = parent.activity.youtubePlayerView.getHeight();
		float f1 = parent.activity.youtubePlayerView.getWidth();
		Log.d("Kakinoki", "# youtube_height=" + f + " width=" + f1);
		// Errors are matched by their string form, and an overlay error dismisses the overlays
		// before the video is reopened.
		if (("" + youtubeerror).contains("UNAUTHORIZED_OVERLAY")) {
			Log.d("Kakinoki", "### UNAUTHORIZED_OVERLAY ");
			parent.activity.dismissOverlays();
			KansenActivity.openYoutubeVideo(parent.activity);
		}
	}

	@Override
	public void onLoaded(String s) {
		DebugLog.logString("# onLoaded ", s, "Kakinoki");
	}

	@Override
	public void onLoading() {
		Log.d("Kakinoki", "# onLoading");
	}

	@Override
	public void onVideoEnded() {
		Log.d("Kakinoki", "# onVideoEnded");
	}

	@Override
	public void onVideoStarted() {
		Log.d("Kakinoki", "# onVideoStarted");
		float f = parent.activity.youtubePlayerView.getHeight();
		float f1 = parent.activity.youtubePlayerView.getWidth();
		Log.d("Kakinoki", "# youtube_height=" + f + " width=" + f1);
		// Width over height, so a 1920 by 1080 player logs about 1.78, and a height of 0 logs
		// Infinity or NaN rather than throwing.
		Log.d("Kakinoki", (new StringBuilder("## video_rate=")).append(f1 / f).toString());
	}
}
