package com.obtevo.shogilive.sub2;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.DebugLog;

class KansenActivity$23 implements AdapterView.OnItemClickListener {
	final KansenActivity activity;

	public KansenActivity$23(KansenActivity kansenactivity0) {
		activity = kansenactivity0;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view0, int i, long l) {
		DebugLog.logInt("AI Menu onItemClick position=", i, "Kakinoki");
		if (i == 0) {
			// Position 0 clears the AI display without changing aiDisplayMode.
			activity.resetAiDisplay();
		}
		if (i == 1) {
			// Position 1 toggles the mode between 1 and 2, and any other value, such as 0, becomes
			// 2.
			if (activity.aiDisplayMode == 2) {
				Log.w("Kakinoki", "# コメントを表示しない ");
				activity.resetAiDisplay();
				activity.aiDisplayMode = 1;
				activity.saveAiDisplayMode();
				activity.refreshAiDisplay();
			} else {
				Log.w("Kakinoki", "# コメントも表示する ");
				activity.resetAiDisplay();
				activity.aiDisplayMode = 2;
				activity.saveAiDisplayMode();
				activity.refreshAiDisplay();
			}
		}
		if (i == 2) {
			SeekBarOverlay overlay = activity.seekBarOverlay;
			// Position 2 toggles the seek bar, with seekBarShown tracking whether it is attached.
			if (overlay.seekBarShown) {
				overlay.container.removeView(overlay.seekBar);
				overlay.seekBarShown = false;
			} else {
				overlay.showSeekBar();
			}
		}
		// The dialog is dismissed for every position, including unhandled ones.
		activity.aiMenuDialog.dismiss();
	}
}
