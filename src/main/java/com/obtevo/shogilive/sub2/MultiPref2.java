/*
 * Shows the settings screen for today's game list. The activity sets a language-dependent title,
 * logs the screen view, enables the up arrow and inflates a frame, then places SettingsFragment
 * into it. The fragment builds its items from an XML resource. It then changes the visibility of
 * single checkboxes based on the device language, the monthly subscription check and the stored
 * font flag.
 */
package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Locale;

public class MultiPref2 extends AppCompatActivity {
    private static final String TAG = "LiveLog";
    public final static int DEFAULT_VALUE = 0;
    public FrameLayout contentFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the language code is compared, so every Japanese locale gets the Japanese title and
        // all other languages get the English one.
        String Language = Locale.getDefault().getLanguage();
        Log.d(TAG, "loadRoma Language=" + Language);
        if (Language.equals("ja")) {
            setTitle("本日の対局一覧の設定");
        } else {
            setTitle("Preference of Today's All Games ");
        }
        //画面のログをとる
        AppPrefs.logFirebaseSelectContent(this, "新一覧設定画面");

        // The up arrow is enabled only when the theme supplies an action bar; without one the
        // screen still works and only logs the absence.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e(TAG, "*** MultiPref2 actionBar = null");
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The inflated layout is kept in contentFrame and must contain multi_settings_container,
        // which the transaction below targets.
        contentFrame = (FrameLayout) inflater.inflate(R.layout.activity_multi_pref2, null, false);
        setContentView(contentFrame);

        // Display the fragment as the main content.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SettingsFragment preferenceFragment = new SettingsFragment();
        // replace rather than add, so when the activity is recreated the restored fragment is
        // swapped out instead of a second one being stacked in the container.
        fragmentTransaction.replace(R.id.multi_settings_container, preferenceFragment);
        fragmentTransaction.commit();
        // Only on API 35 and later is an insets listener attached to the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View decorView = getWindow().getDecorView();
            InsetsMarginListener insetsListener = new InsetsMarginListener(this, 23);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to the
        // activity below in the stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Log.d(TAG, "=== MySettingsFragment onCreatePreferences ===");
            FragmentActivity activity = getActivity();
            String Language = Locale.getDefault().getLanguage();
            Log.d(TAG, "loadRoma Language=" + Language);
            // Read once before the preferences load; it decides below whether the AI analysis
            // checkbox is unhidden.
            final boolean new_right = AppPrefs.hasMonthlySubscription(activity);
            androidx.activity.b_2.v("# new_right=", TAG, new_right);

            // Must run before any findPreference call. The XML must define pref_auto_update and
            // multi_pref_comment_size, because those lookups are used without a null check.
            setPreferencesFromResource(R.xml.multi_pref2, rootKey);
            ListPreference listPref = (ListPreference) findPreference("pref_auto_update");

            // The summary line shows the currently selected entry and follows later changes of the
            // choice.
            listPref.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            listPref = (ListPreference) findPreference("multi_pref_comment_size");

            listPref.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());

            // Japanese and Chinese devices leave the Japanese-text checkbox as the XML declares
            // it; every other language unhides it.
            if (Language.equals("ja") || Language.startsWith("zh")) {
            } else { // 日本語、中国語以外の場合の処理
                CheckBoxPreference textPref = (CheckBoxPreference) findPreference("pref_japanese_checkbox");
                if (textPref != null) textPref.setVisible(true);
            }

            AppPrefs.hasOrderedSubscription(activity);
            if (new_right) {    //AI自動解析ができる場合は処理をする
                CheckBoxPreference textPref = (CheckBoxPreference) findPreference("pref_multi_ai_chekbox");
                if (textPref != null) textPref.setVisible(true);

            }
            // The font checkbox is hidden while its stored value is false or unset, and stays
            // visible only once it is already true.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean USE_IPA_FONT = pref.getBoolean(getActivity().getString(R.string.pref_font_checkbox), false);
            androidx.activity.b_2.v("### USE_IPA_FONT=", TAG, USE_IPA_FONT);
            if (!USE_IPA_FONT) {
                CheckBoxPreference textPref = (CheckBoxPreference) findPreference(getString(R.string.pref_font_checkbox));
                if (textPref != null) textPref.setVisible(false);
            } else {
                AppPrefs.logFirebaseSelectContent(getActivity(), "将棋フォントON");
            }
        }
    }
}
