/*
 * Preference screen for the all-games view, titled in Japanese or English by the locale language.
 */
package com.obtevo.shogilive.sub2;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import java.util.Locale;

public class MultiPref extends PreferenceActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("K", "=== MultiPref Activity ===");

		// The result of FreeTrial.loadWatched is only logged.
		Log.d("K", "### watched=" + FreeTrial.loadWatched(this));
		{
			String language = Locale.getDefault().getLanguage();
			Log.d("K", "loadRoma Language=" + language);
			if (language.equals("ja")) {
				setTitle("本日の対局一覧の設定");
			} else {
				setTitle("Preference of Today's All Games ");
			}
			// Japanese and Chinese locales load multi_pref; every other language loads
			// multi_pref_en.
			if (language.equals("ja") || language.startsWith("zh"))
				addPreferencesFromResource(R.xml.multi_pref);
			else
				addPreferencesFromResource(R.xml.multi_pref_en);
		}
	}

}
