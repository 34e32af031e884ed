/*
 * Sets up the home screen and runs its launch-time checks. On a fresh creation (no saved state),
 * onCreate adds the dashboard fragment and may show several dialogs: database loading when the
 * database is not yet created, upgrade on repeat launches, no location providers, and the rate-app
 * prompt. A recreated activity shows none of them. The stored AppState carries the first-launch
 * flag and the launch counter across runs. Each creation also cancels the upsell notification,
 * which releasing Back posts again, and starts a location request.
 */
package com.bralaria.scanner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.PersistenceConfig;
import com.bralaria.persistence.PreferencesAdapter;
import com.bralaria.scanner.R;
import com.bralaria.scanner.bean.AppState;
import com.bralaria.scanner.util.L;
import com.bralaria.scanner.util.Life360Analytics;
import com.bralaria.scanner.util.LocationHelper;
import com.bralaria.scanner.util.PackagesUtils;
import com.bralaria.scanner.util.UpsellNotificationManager;
import com.bralaria.topy.BaseActivity;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent action that, like ACTION_MAIN, allows a repeat launch to show the upgrade dialog.
     */
    public static final String ACTION_UPSELL_BANNER = "com.bralaria.scanner.ACTION_UPSELL_BANNER";
    private static final int FIRST_LOCATION_TIMEOUT = 60000;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(getClass().getSimpleName(), "Home activity launched");
        setContentView(R.layout.activity_home);
        FragmentManager fm = getSupportFragmentManager();
        // A recreated activity gets its fragments and dialogs back and counts as no new launch.
        if (savedInstanceState == null) {
            fm.beginTransaction()
              .add(R.id.dashboard_fragment, new DashboardFragment())
              .commit();
        }

        PreferencesAdapter prefs = Persistence.getPreferenceAdapter(this);
        // AppState holds the first-launch flag, and this method writes it back only on the first
        // launch.
        AppState appState = prefs.retrieve(AppState.class);

        // Launch the database loading dialog if the database is not created yet.
        if (savedInstanceState == null && !PersistenceConfig.isDatabaseAlreadyCreated(this, "police_radio.db"))
            new DatabaseLoadingDialog().show(fm, DatabaseLoadingDialog.TAG);
        findViewById(R.id.btn_learn_more).setOnClickListener(this);

        boolean reminderEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("upgrade_reminder", true);
        // The first launch only records the flag, so the upgrade dialog can appear from the second
        // launch on. Even then it needs a fresh creation, the app checked by PackagesUtils being
        // absent, the reminder preference on (true when never set) and an intent action of
        // ACTION_MAIN or ACTION_UPSELL_BANNER.
        if (!appState.hasAlreadyLaunched()) {
            appState.setAlreadyLaunched();
            prefs.store(appState);
        } else if (savedInstanceState == null && !PackagesUtils.isLife360AppInstalled(this) && reminderEnabled && (Intent.ACTION_MAIN.equals(getIntent().getAction()) || ACTION_UPSELL_BANNER.equals(getIntent().getAction()))) {
            new FreeAppUpgradeDialog().show(fm);
        }
        // Runs on every creation; onKeyUp posts the notification again when Back is released.
        UpsellNotificationManager.getInstance(this).cancel();
        Life360Analytics.registerDevice(this);
        // The null callback only starts the request; the return value tells whether any provider
        // is enabled and is used only to choose the dialog.
        boolean anyProviderEnabled = LocationHelper.getInstance(this).requestLocation(null, FIRST_LOCATION_TIMEOUT);
        if (!anyProviderEnabled && savedInstanceState == null) {
            new NoProvidersEnabledDialog().show(fm, NoProvidersEnabledDialog.TAG);
        }
        // Only fresh creations count as launches for the rating prompt.
        if (savedInstanceState == null) rateOnGooglePlay();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean worked = true;
        switch (item.getItemId()) {
            case R.id.menu_search:
                startSearch(null, false, Bundle.EMPTY, false);
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                worked = super.onOptionsItemSelected(item);
        }
        return worked;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.settings_menu_items, menu);
        getSupportMenuInflater().inflate(R.menu.default_menu_items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_learn_more:
                new UpgradeDialog().show(getSupportFragmentManager(), UpgradeDialog.TAG);
                break;
        }
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back still reaches super after the notification is posted, so the usual back
            // handling follows.
            UpsellNotificationManager.getInstance(this).showUpsellNotification();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Counts launches until the user has rated. The counter is stored before the check, so a
     * dismissed prompt still counts. Example: a stored counter of 2 becomes 3, 3 % 3 == 0 shows
     * the dialog, and the next prompt comes at 6.
     */
    private void rateOnGooglePlay() {
        PreferencesAdapter prefs = Persistence.getPreferenceAdapter(this);
        AppState appState = prefs.retrieve(AppState.class);
        if (!appState.hasAlreadyRated()) {
            int launchesCounter = appState.getLaunchesCounter();
            launchesCounter++;
            appState.setLaunchesCounter(launchesCounter);
            prefs.store(appState);

            if (launchesCounter % 3 == 0) {
                RateAppDialog dialog = new RateAppDialog();
                dialog.show(getSupportFragmentManager(), RateAppDialog.class.getSimpleName());
            }
        }
    }

}
