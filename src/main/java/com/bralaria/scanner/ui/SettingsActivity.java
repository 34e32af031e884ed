/*
 * Preference screen whose entries come from the Settings bean and are saved through the
 * persistence library's preference activity.
 */
package com.bralaria.scanner.ui;

import android.os.Bundle;

import com.bralaria.persistence.pref.PersistencePreferenceActivity;
import com.bralaria.scanner.bean.Settings;

/**
 * This class is the app settings.
 *
 */
public class SettingsActivity extends PersistencePreferenceActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFrom(Settings.class);
    }
}
