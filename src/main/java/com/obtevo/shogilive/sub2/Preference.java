/*
 * Framework PreferenceActivity screen whose content is one of eight XML resources chosen in
 * onCreate. The choice depends on three inputs: whether the monthly subscription check passes,
 * whether the device language is Japanese or Chinese, and whether the launching intent carries a
 * non-zero spendGraph string extra. The up arrow finishes the activity.
 */
package com.obtevo.shogilive.sub2;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import java.util.Locale;

public class Preference extends PreferenceActivity {
    private static final String TAG = "K";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Preference Activity");

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The watched count is only logged; it does not affect which preferences are shown.
        int l1 = FreeTrial.loadWatched(this);
        androidx.activity.b_2.t("# watched=", l1, TAG);

        int spendGraph = 0;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String spendGraphStr = intent.getStringExtra("spendGraph");
                if (spendGraphStr != null) {
                    // The extra is read as a string and parsed. A non-numeric value throws, is
                    // caught below and leaves spendGraph at 0. Example: "1" selects a _sg
                    // resource, while "0" or "abc" selects the plain one.
                    spendGraph = Integer.parseInt(spendGraphStr);
                }
            }
        } catch (Exception e) {
            androidx.activity.b_2.s(e, "*** Preference spendGraph ", TAG);
        }
        Log.d(TAG, "spendGraph=" + spendGraph);

        String Language = Locale.getDefault().getLanguage();
        Log.d(TAG, "loadRoma Language=" + Language);
        boolean newright = AppPrefs.hasMonthlySubscription(this);
        androidx.activity.b_2.v("# new_right=", TAG, newright);
        // Subscribers get the resources ending in 2; Japanese and Chinese devices get the variants
        // without _en.
        if (newright) {
            if (Language.equals("ja") || Language.startsWith("zh")) {
                if (spendGraph != 0) {
                    addPreferencesFromResource(R.xml.preferences_sg2);
                } else {
                    addPreferencesFromResource(R.xml.preferences2);
                }
            } else {
                if (spendGraph != 0) {
                    addPreferencesFromResource(R.xml.preferences_en_sg2);
                } else {
                    addPreferencesFromResource(R.xml.preferences_en2);
                }
            }
        } else {
            if (Language.equals("ja") || Language.startsWith("zh")) {
                if (spendGraph != 0) {
                    addPreferencesFromResource(R.xml.preferences_sg);
                } else {
                    addPreferencesFromResource(R.xml.preferences);
                }
            } else {
                if (spendGraph != 0) {
                    addPreferencesFromResource(R.xml.preferences_en_sg);
                } else {
                    addPreferencesFromResource(R.xml.preferences_en);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
