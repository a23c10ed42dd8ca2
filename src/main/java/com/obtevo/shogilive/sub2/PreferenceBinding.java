/*
 * Keeps the next-game checkbox enabled only while the Auto Update list value is above 0.
 */
package com.obtevo.shogilive.sub2;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

public final class PreferenceBinding implements Preference.OnPreferenceChangeListener {

    public final PreferenceActivity2.MySettingsFragment owner;
    public final ListPreference listPreference;

    public PreferenceBinding(PreferenceActivity2.MySettingsFragment mySettingsFragment, ListPreference preference) {
        this.owner = mySettingsFragment;
        this.listPreference = preference;
    }

    /**
     * Auto Update の変更: 0 以下（更新しない）では「次の対局」を無効にする（onCreatePreferences と同じ規則）。
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A missing checkbox is skipped and true is always returned, so the new value is kept; "0"
        // disables the box, "2" enables it, and a non-numeric value throws NumberFormatException.
        CheckBoxPreference nextTime = (CheckBoxPreference) owner.findPreference("pref_next_time_chekbox");
        if (nextTime != null) {
            nextTime.setEnabled(Integer.parseInt(newValue.toString()) > 0);
        }
        return true;
    }

}
