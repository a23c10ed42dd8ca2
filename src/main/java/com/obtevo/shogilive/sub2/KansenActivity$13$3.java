package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class KansenActivity$13$3 implements View.OnTouchListener {
	final KansenActivity$13 parent;

	public KansenActivity$13$3(KansenActivity$13 kansenactivity$130) {
		parent = kansenactivity$130;
	}

	@Override
	public boolean onTouch(View view0, MotionEvent motionevent) {
		Log.d("Kakinoki", "## vimeoVideoView onTouch");
		// Returning true consumes every touch, so the view's own click and gesture handling never
		// runs.
		return true;
	}
}
