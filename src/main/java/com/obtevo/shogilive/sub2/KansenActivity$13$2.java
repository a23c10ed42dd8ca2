package com.obtevo.shogilive.sub2;

import android.media.MediaPlayer;
import android.util.Log;

class KansenActivity$13$2 implements MediaPlayer.OnCompletionListener {
	final KansenActivity$13 parent;

	public KansenActivity$13$2(KansenActivity$13 kansenactivity$130) {
		parent = kansenactivity$130;
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		// Completion is only logged, and no player state is released or reset here.
		Log.d("Kakinoki", "## Video Finish");
	}
}
