package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.util.Log;

class KansenActivity$22 implements DialogInterface.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$22(KansenActivity kansenactivity0) {
		activity = kansenactivity0;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Declining changes nothing, and only a log line is written.
		Log.d("Kakinoki", "No");
	}
}
