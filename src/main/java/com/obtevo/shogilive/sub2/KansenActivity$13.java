package com.obtevo.shogilive.sub2;

import android.util.Log;

class KansenActivity$13
		implements Runnable {
	final KansenActivity activity;
	final String stream;

	public KansenActivity$13(KansenActivity kansenactivity0, String s) {
		activity = kansenactivity0;
		stream = s;
	}

	@Override
	public void run() {
		// Only logs, and the stream string given to the constructor is not read here.
		Log.d("Kakinoki", "*** vimeoVideoView == null)");
	}
}
