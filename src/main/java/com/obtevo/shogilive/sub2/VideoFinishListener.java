/*
 * Listens for media playback completion and only logs it.
 */
package com.obtevo.shogilive.sub2;

import android.media.MediaPlayer;
import android.util.Log;

// ビデオ終了リスナ
public final class VideoFinishListener implements MediaPlayer.OnCompletionListener {
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("K", "### Video Finish");
	}
}
