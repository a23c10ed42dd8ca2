package com.obtevo.shogilive.sub2;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * MediaPlayer prepare listener that keeps a reference to a KansenActivity$13 instance.
 */
class KansenActivity$13$1 implements MediaPlayer.OnPreparedListener {
	final KansenActivity$13 parent;

	public KansenActivity$13$1(KansenActivity$13 kansenactivity$130) {
		parent = kansenactivity$130;
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d("Kakinoki", "## onPrepared");
		throw null;
	}
}
