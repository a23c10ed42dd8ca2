package com.obtevo.shogilive.sub2;

import android.view.View;
import android.widget.LinearLayout;

class KansenActivity$16
		implements android.view.View.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$16(KansenActivity kansenactivity0) {
		activity = kansenactivity0;
	}

	@Override
	public void onClick(View view0) {
		MiscUtils.appendBoolAndLog(new StringBuilder("### videoCommentTextView onClick "), activity.videoCommentVisible, "Kakinoki");
		if (activity.videoCommentVisible) {
			// When hiding, both views get the same params: wrap width, full height and weight 0.
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-2, -1, 0.0F);
			activity.commentScrollView.setLayoutParams(layoutparams);
			activity.youtubePlayerView.setLayoutParams(layoutparams);
			activity.videoCommentVisible = false;
		} else {
			if (activity.commentBesideVideo) {
				// Width 0 with weights 1 and 2 splits the row 1:2, so a 300 px row gives comments
				// 100 and video 200.
				activity.commentScrollView.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0F));
				activity.youtubePlayerView.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 2.0F));
			} else {
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-2, 0, 1.0F);
				activity.commentScrollView.setLayoutParams(layoutparams);
				activity.youtubePlayerView.setLayoutParams(layoutparams);
			}
			activity.videoCommentVisible = true;
		}
	}
}
