package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class KansenActivity$21 implements DialogInterface.OnClickListener {
	final KansenActivity activity;

	public KansenActivity$21(KansenActivity kansenactivity0) {
		activity = kansenactivity0;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		boolean flag = activity.tebanCheckBox.isChecked();
		boolean flag1 = activity.sengoCheckBox.isChecked();
		boolean flag2 = activity.hasifuCheckBox.isChecked();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
		// The three options are saved before searching, so they persist even if the search finds
		// nothing.
		editor.putBoolean("search_position_check_teban", flag);
		editor.putBoolean("search_position_check_sengo", flag1);
		editor.putBoolean("search_position_check_hasifu", flag2);
		editor.apply();
		// Reset to the first hit, so a new search never resumes partway through an earlier result
		// list.
		activity.searchResultIndex = 0;
		KansenActivity.searchPosition(activity, flag, flag1, flag2);
	}
}
