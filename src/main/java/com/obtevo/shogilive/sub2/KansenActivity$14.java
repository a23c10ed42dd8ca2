package com.obtevo.shogilive.sub2;

import android.view.View;
import android.widget.LinearLayout;

class KansenActivity$14 implements View.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$14(KansenActivity kansenactivity0) {
		activity = kansenactivity0;
	}

	@Override
	public void onClick(View view0) {
		MiscUtils.appendBoolAndLog(new StringBuilder("### videoCommentTextView onClick "), activity.videoCommentVisible, "Kakinoki");
		if (activity.videoCommentVisible) {
			// -2 is WRAP_CONTENT and -1 is MATCH_PARENT, and weight 0 keeps the pane from taking
			// spare width.
			LinearLayout.LayoutParams layoutparams =
					new LinearLayout.LayoutParams(-2, -1, 0.0F);
			activity.commentScrollView.setLayoutParams(layoutparams);
			throw null;
		} else if (activity.commentBesideVideo) {
			LinearLayout.LayoutParams layoutparams1 =
					new LinearLayout.LayoutParams(0, -1, 1.0F);
			activity.commentScrollView.setLayoutParams(layoutparams1);
			new LinearLayout.LayoutParams(0, -1, 2.0F);
			throw null;
		} else {
			LinearLayout.LayoutParams layoutparams2 =
					new LinearLayout.LayoutParams(-2, 0, 1.0F);
			activity.commentScrollView.setLayoutParams(layoutparams2);
			throw null;
		}
	}
}
