package com.obtevo.shogilive.sub2;

import androidx.preference.ListPreference;

public final class PreferenceBinding {

    public final PreferenceActivity2.MySettingsFragment owner;
    public final ListPreference listPreference;

    public PreferenceBinding(PreferenceActivity2.MySettingsFragment mySettingsFragment, ListPreference preference) {
        this.owner = mySettingsFragment;
        this.listPreference = preference;
    }

}
