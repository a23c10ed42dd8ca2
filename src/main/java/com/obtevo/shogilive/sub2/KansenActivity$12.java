package com.obtevo.shogilive.sub2;

import android.view.View;

class KansenActivity$12 implements View.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$12(KansenActivity activity0) {
		this.activity = activity0;
	}

	@Override
	public void onClick(View view0) {
		// Reads the checkbox at click time, so autoPromote always mirrors its current checked
		// state.
		activity.autoPromote = activity.autoPromoteCheckBox.isChecked();
		MiscUtils.appendBoolAndLog(new StringBuilder("## 大駒・歩成 "), activity.autoPromote, "Kakinoki");
	}

}
