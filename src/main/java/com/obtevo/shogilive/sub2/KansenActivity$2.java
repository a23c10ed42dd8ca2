package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.View;

class KansenActivity$2 implements View.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$2(KansenActivity activity0) {
		this.activity = activity0;
	}

	@Override
	public void onClick(View view0) {
		// Shares onAiTextClick with the right-side AI label listener in KansenActivity$1.
		Log.d("Kakinoki", "# AI_L_TextView onClick");
		activity.onAiTextClick();
	}

}
