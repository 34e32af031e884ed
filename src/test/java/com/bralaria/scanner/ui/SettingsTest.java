/*
 * Robolectric test of the upgrade reminder setting. It opens settings from the home screen's menu
 * and unchecks the reminder, then starts a new home screen to check that the upsell bar, the
 * upgrade dialog and any notification stay away. The checkbox is checked against the Settings bean
 * from Persistence.quickPref at each step, so the test also shows they read one stored value.
 */
package com.bralaria.scanner.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.view.KeyEvent;
import android.view.View;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.bean.Settings;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    @Test
    public void turningTheReminderOffHidesTheUpsellBarDialogAndNotification() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The upsell bar is found as the parent of the learn more button, so moving that button in
        // the layout breaks this lookup.
        View upsellBar = (View) home.findViewById(R.id.btn_learn_more).getParent();
        assertEquals(View.VISIBLE, upsellBar.getVisibility());
        // The menu item is built by hand and handed straight to onOptionsItemSelected, so only its
        // id R.id.menu_settings matters, not an inflated menu.
        home.onOptionsItemSelected(new ActionMenuItem(home, 0, R.id.menu_settings, 0, 0, "Settings"));
        SettingsActivity settings = TestSupport.startNext(SettingsActivity.class);

        PreferenceCategory general = (PreferenceCategory) settings.getPreferenceScreen().getPreference(0);
        assertEquals("General settings", general.getTitle().toString());
        CheckBoxPreference reminder = (CheckBoxPreference) general.getPreference(0);
        assertEquals("upgrade_reminder", reminder.getKey());
        // The reminder starts checked and the bean agrees, matching the visible bar on the first
        // home screen.
        assertTrue(reminder.isChecked());
        assertTrue(Persistence.quickPref(settings, Settings.class).upgradeReminderEnabled());
        // CheckBoxPreference.setChecked persists the value at once, so the bean reads false
        // without closing the settings screen.
        reminder.setChecked(false);
        assertFalse(Persistence.quickPref(settings, Settings.class).upgradeReminderEnabled());

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(View.GONE, ((View) again.findViewById(R.id.btn_learn_more).getParent()).getVisibility());
        assertNull(again.getSupportFragmentManager().findFragmentByTag(FreeAppUpgradeDialog.TAG));
        // Pressing back on the new home screen must not post a notification either; the shadow
        // NotificationManager counts what was posted.
        again.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        NotificationManager nm = (NotificationManager) again.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
