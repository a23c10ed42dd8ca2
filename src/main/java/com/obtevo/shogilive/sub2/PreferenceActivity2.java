/*
 * Hosts a settings screen: onCreate inflates a frame layout, makes it the content view and swaps a
 * new MySettingsFragment into its settings_container. The fragment loads the preference tree from
 * an XML resource and then shows, hides or disables single entries based on the device language, a
 * monthly subscription check, an intent extra and values already stored in the default shared
 * preferences. Entries of type ImageListPreference open their own dialog fragment, found again
 * through the key passed in its arguments, while every other dialog preference uses the library
 * default. Tapping the Up arrow reaches onOptionsItemSelected, which ends the activity.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Locale;

/**
 * Registered as the preference-start callback, so the preference library asks this activity first
 * whenever a preference that names a fragment is tapped.
 */
public class PreferenceActivity2 extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private final static String TAG = "LiveBoard";

    public FrameLayout settingsLayout;

    /**
     * Only logs the tapped key; returning false tells the library this activity did not handle the
     * navigation, so the library's own handling applies.
     */
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, androidx.preference.Preference preference) {

        String myKey = preference.getKey();
        Log.d(TAG, "onPreferenceStartFragment: "+myKey );
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "");
        Log.w(TAG, "=== PreferenceActivity2 onCreate ===");

        AppPrefs.logFirebaseSelectContent(this, "新設定画面");

        // 戻るボタン
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // With a theme that has no action bar this is null, and the screen then has no Up arrow;
        // the error is only logged.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e(TAG, "*** PreferenceActivity2 actionBar = null");
        }


        // setContentView
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout parameters are supplied by
        // setContentView rather than by an existing container.
        settingsLayout = (FrameLayout)inflater.inflate(R.layout.activity_settings,null,false);
        this.setContentView(settingsLayout);

        // フラグメントを追加する
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add: after recreation the fragment manager restores the previous
        // fragment into the container, and replace swaps it out so the container holds one
        // settings fragment, not two.
        ft.replace(R.id.settings_container, new MySettingsFragment());
        ft.commit();


        // Eインセット
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View content = getWindow().getDecorView();
            ViewCompat.setOnApplyWindowInsetsListener(content, new InsetsMarginListener(this, 24));
        }
    }


    // フラグメント
    public static class MySettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Log.i(TAG, "=== MySettingsFragment onCreatePreferences ===");
            // getActivity() returns null while the fragment is detached; the font block below
            // checks for that before using context.
            Context context = getActivity();

            // 言語
            String language = Locale.getDefault().getLanguage();
            boolean isMonthly = AppPrefs.hasMonthlySubscription(context);
            Log.v(TAG, "# new_right="+isMonthly);

            // Must run before every findPreference call below, which would all return null on an
            // empty tree; rootKey selects the sub-screen to show.
            setPreferencesFromResource(R.xml.preferences_2021, rootKey);

            // Auto Update更新
            ListPreference autoUpdate = (ListPreference)findPreference("pref_auto_update");
            if (autoUpdate != null) {
                // The summary shows the label of the selected entry, or the library's not-set text
                // while no value is stored.
                autoUpdate.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
                // Value changes of this list pass through PreferenceBinding, which receives this
                // fragment and the preference.
                autoUpdate.setOnPreferenceChangeListener(new PreferenceBinding(this, autoUpdate)); // リスナ登録
            }

            // コメントサイズ
            ListPreference commentSize = (ListPreference)findPreference("pref_comment_size");
            if (commentSize != null) {
                commentSize.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            }

            // 対局リスト
            ListPreference gameListTextSize = (ListPreference)findPreference("pref_game_list_text_size");
            if (gameListTextSize != null) {
                gameListTextSize.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            }


            // 時間グラフ
            int spendGraph = 0;
            try {
                Intent intent0 = getActivity().getIntent();
                if (intent0 != null) {
                    String spendGraphStr = intent0.getStringExtra("spendGraph");
                    if (spendGraphStr != null) {
                        spendGraph = Integer.parseInt(spendGraphStr);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "*** MySettingsFragment spendGraph " + e);
                spendGraph = 0;
            }
            Log.d(TAG, "# spendGraph=" + spendGraph);

            // Only a positive value sets the checkbox visible; zero, a negative value or a failed
            // parse leave it as the XML declares it.
            if (spendGraph > 0) {
                // 選択された時間グラフのチェックボックス
                CheckBoxPreference cb = (CheckBoxPreference) findPreference("pref_time_graph_checkbox");
                if (cb != null) {
                    cb.setVisible(true);
                }
            }


            //// 新テーマ
            if (isMonthly) {
                ListPreference pref = (ListPreference) findPreference("pref_theme_image3");
                if (pref != null) {
                    pref.setVisible(true);
                }
            } else {
                ListPreference pref2 = (ListPreference) findPreference("pref_theme_image2");
                if (pref2 != null) {
                    pref2.setVisible(true);
                }
            }

            //// 日本語優先
            CheckBoxPreference pref0;
            // Language codes such as "en" or "fr" reveal the checkbox; "ja" and any code beginning
            // with "zh" leave it untouched.
            if (!language.equals("ja") && !language.startsWith("zh")) {
                // 日本語・中国語以外のときは表示
                pref0 = (CheckBoxPreference) findPreference("pref_japanese_checkbox");
                if (pref0 != null) {
                    pref0.setVisible(true);
                }
            }

            AppPrefs.loadRomaji(context);

            // AI更新
            ListPreference ai = (ListPreference)findPreference("pref_ai");
            if (ai != null) {
                ai.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            }

            // 次の対局
            CheckBoxPreference pref7 = (CheckBoxPreference) findPreference("pref_next_time_chekbox");
            if (pref7 != null) {
                // Shown whenever it exists, but disabled by the auto-update check below.
                pref7.setVisible(true);
                // Auto Update更新
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // ListPreference stores its value as a string, so it is parsed here. An unset
                // value defaults to "1", and only a stored value of 0 or less reaches
                // pref7.setEnabled(false).
                String autoUpdate2 = sharedPreferences.getString("pref_auto_update", "1");
                int update = Integer.parseInt(autoUpdate2);
                Log.d(TAG, "### 考慮時間 update="+update);
                if (update <= 0) {
                    pref7.setEnabled(false);
                }
            }


            // 将棋フォント
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Guards against a detached fragment, since context.getString would throw on null.
            if (context != null) {
                boolean USE_IPA_FONT = sharedPref.getBoolean(context.getString(R.string.pref_font_checkbox), false);
                Log.v(TAG, "### USE_IPA_FONT=" + USE_IPA_FONT);
                // Hidden when the stored flag is false or absent, so the font checkbox appears
                // only once it has been turned on elsewhere.
                if (!USE_IPA_FONT) {
                    pref0 = (CheckBoxPreference) findPreference(getString(R.string.pref_font_checkbox));
                    if (pref0 != null) {
                        pref0.setVisible(false);
                    }
                } else {
                    AppPrefs.logFirebaseSelectContent(getActivity(), "将棋フォントON");
                }
            }

            // Twitter タイムライン
            CheckBoxPreference pref_twitter_timeline_checkbox = (CheckBoxPreference) findPreference(getString(R.string.pref_twitter_timeline_checkbox));
            // Hidden on every run, whatever value is stored for it.
            if (pref_twitter_timeline_checkbox != null) {
                pref_twitter_timeline_checkbox.setVisible(false);
            }

            // 名人戦棋譜速報
            boolean meijinOn = sharedPref.getBoolean("pref_meijin_checkbox", true);
            Log.d(TAG, "### 名人戦棋譜速報");
                // Set visible on every run, independent of the stored value read just above.
                CheckBoxPreference pref11 = (CheckBoxPreference) findPreference("pref_meijin_checkbox");
                if (pref11 != null) {
                    pref11.setVisible(true);
                }

        }
        /**
         * Overridden so that ImageListPreference entries get their own dialog; the base class has
         * no dialog for that type. The key travels in the arguments bundle so the dialog can look
         * the preference up again after recreation, the target fragment points it back here, and
         * the tag is the same string the library uses for its own preference dialogs.
         */
        @Override
        public void onDisplayPreferenceDialog(androidx.preference.Preference preference) {
            Log.w(TAG, "### onDisplayPreferenceDialog");

            ImageListPreferenceDialogFragment f = null;
            if (preference instanceof ImageListPreference) {
                String k = preference.getKey();
                f = new ImageListPreferenceDialogFragment();
                Bundle args = new Bundle(1);
                args.putString("key", k);
                f.setArguments(args);
                f.setTargetFragment(this, 0);
                f.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

    }

    /**
     * The home item is the Up arrow enabled in onCreate; every other item goes to the default
     * handling.
     */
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
