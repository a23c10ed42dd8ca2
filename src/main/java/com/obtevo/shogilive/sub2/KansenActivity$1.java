package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.View;

class KansenActivity$1 implements View.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$1(KansenActivity activity0) {
		this.activity = activity0;
	}

	@Override
	public void onClick(View view0) {
		Log.d("Kakinoki", "# AI_R_TextView onClick");
		activity.onAiTextClick();
	}

}
