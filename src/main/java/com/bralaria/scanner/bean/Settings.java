/*
 * Holds user settings declared through @Preference metadata; the only setting is the upgrade
 * reminder toggle, read through upgradeReminderEnabled.
 */
package com.bralaria.scanner.bean;

import com.bralaria.persistence.pref.Preference;
import com.bralaria.scanner.R;

public class Settings {

    /**
     * A plain new Settings holds false here, because the default of true lives only in the
     * annotation and this class never applies it.
     */
    @Preference(value = "upgrade_reminder", category = R.string.general_settings,
            title = R.string.enable_reminders_title, summary = R.string.enable_reminders_summary, defaultValue = "true")
    private boolean mUpgradeReminder;

    public boolean upgradeReminderEnabled() {
        return mUpgradeReminder;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Settings{");
        sb.append("upgradeReminder=").append(mUpgradeReminder);
        sb.append('}');
        return sb.toString();
    }
}
