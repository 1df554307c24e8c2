package com.welroro.weatherinformation;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user pick the unit system, stored under "metric_system" in the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
