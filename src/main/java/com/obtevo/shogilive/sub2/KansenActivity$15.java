package com.obtevo.shogilive.sub2;

import android.util.Log;

import response.ResponseData;

class KansenActivity$15 {
	final KansenActivity activity;

	public KansenActivity$15(KansenActivity kansenactivity0) {
		activity = kansenactivity0;
	}

	public void onFailure(Throwable throwable) {
		// Failure is only logged, with nothing retried and no message shown to the user.
		Log.d("Kakinoki", "*** onFailure ");
	}

	public void onSuccess(ResponseData responsedata) {
		throw null;
	}
}
