package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;

class KansenActivity$19 implements DialogInterface.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$19(KansenActivity kansenactivity0) {
		activity = kansenactivity0;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {}
}
