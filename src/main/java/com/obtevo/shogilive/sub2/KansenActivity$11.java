package com.obtevo.shogilive.sub2;

import android.view.View;

class KansenActivity$11 implements View.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$11(KansenActivity activity0) {
		this.activity = activity0;
	}

	@Override
	public void onClick(View view0) {
		activity.handleButtonClick();
	}

}
