/*
 * Checks the home screen across repeated launches in one simulated process reset by
 * TestSupport.newProcess. Every launch builds a new HomeActivity with ACTION_MAIN, and the
 * persisted AppState counts launches and remembers whether the user has rated. The first launch
 * imports the database behind a progress dialog and warns when no location provider is on. From
 * the second launch on, an upgrade dialog appears, and a rating prompt appears on every third
 * counted launch. The dialogs' buttons and the back key lead to store intents and an ongoing
 * upsell notification.
 */
package com.bralaria.scanner.ui;

import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.PersistenceConfig;
import com.bralaria.scanner.App;
import com.bralaria.scanner.R;
import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.bean.AppState;
import com.radioreference.model.Feed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    /**
     * An ACTION_MAIN intent with a new activity counts as a fresh launch each time.
     */
    private static HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void firstStartImportsTheDatabaseAndShowsTheDashboard() {
        LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        // Turning off both the GPS and network providers is what makes the no-providers dialog
        // appear after the import.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // No database exists at the start, so this launch has to run the import.
        assertFalse(PersistenceConfig.isDatabaseAlreadyCreated(TestSupport.app(), App.DB_NAME));
        final HomeActivity home = launch();

        assertEquals("Populating the database, please wait…",
                shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).getMessage().toString());
        // The import runs off the main thread, so the test polls until the loading dialog fragment
        // has been removed.
        TestSupport.idleUntil("the database import", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag(DatabaseLoadingDialog.TAG) == null;
            }
        });
        // The import leaves 23 feeds.
        assertEquals(23, Persistence.quick(home).count(Feed.class));
        assertTrue(Persistence.quickPref(home, AppState.class).hasAlreadyLaunched());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(NoProvidersEnabledDialog.TAG));
        assertNull(home.getSupportFragmentManager().findFragmentByTag(FreeAppUpgradeDialog.TAG));
        for (int id : new int[]{R.id.home_btn_listen, R.id.home_btn_nearby, R.id.home_btn_top,
                R.id.home_btn_favorites, R.id.home_btn_all_feeds, R.id.home_btn_police_codes}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aRecreatedHomeScreenKeepsOneDashboardAndIsNoNewLaunch() {
        // recreate destroys the activity and builds it again: the dashboard must be restored, not
        // added a second time, and the counter stays at 1.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().recreate().get();
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.dashboard_fragment)).getChildCount());
        assertEquals(1, Persistence.quickPref(home, AppState.class).getLaunchesCounter());
    }

    @Test
    public void laterLaunchesOfferTheUpgradeAndEveryThirdAsksForARating() {
        launch();
        // The second launch shows the upgrade dialog, but not the rating prompt.
        HomeActivity second = launch();
        assertNotNull(TestSupport.dialog(second, FreeAppUpgradeDialog.TAG));
        assertNull(TestSupport.dialog(second, RateAppDialog.class.getSimpleName()));
        HomeActivity third = launch();
        // The third launch brings the counter to 3 and shows the rating prompt.
        assertEquals(3, Persistence.quickPref(third, AppState.class).getLaunchesCounter());

        // "later" leaves the prompt for the 6th launch
        TestSupport.clickDialog(third, RateAppDialog.class.getSimpleName(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(Persistence.quickPref(third, AppState.class).hasAlreadyRated());
        launch();
        launch();
        HomeActivity sixth = launch();
        // rating with no store installed: a toast, and never asked again
        shadowOf(TestSupport.app()).checkActivities(true);
        TestSupport.clickDialog(sixth, RateAppDialog.class.getSimpleName(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Couldn't open Google Play", ShadowToast.getTextOfLatestToast());
        assertTrue(Persistence.quickPref(sixth, AppState.class).hasAlreadyRated());
        launch();
        launch();
        // After the rating on launch six the counter stays at 6, so later launches are not counted
        // and the ninth launch shows no prompt.
        HomeActivity ninth = launch();
        assertNull(TestSupport.dialog(ninth, RateAppDialog.class.getSimpleName()));
        assertEquals(6, Persistence.quickPref(ninth, AppState.class).getLaunchesCounter());
    }

    @Test
    public void rateOpensTheStoreAndDontShowAgainStopsThePrompt() {
        launch();
        launch();
        HomeActivity third = launch();
        TestSupport.clickDialog(third, RateAppDialog.class.getSimpleName(), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store page for this app's package.
        assertEquals("market://details?id=com.bralaria.scanner",
                shadowOf(TestSupport.app()).getNextStartedActivity().getDataString());
        assertTrue(Persistence.quickPref(third, AppState.class).hasAlreadyRated());

        // Storing the state again with the rated flag cleared makes launch six show the prompt
        // again.
        AppState state = Persistence.quickPref(third, AppState.class);
        state.setAlreadyRated(false);
        Persistence.getPreferenceAdapter(third).store(state);
        launch();
        launch();
        HomeActivity sixth = launch();
        TestSupport.clickDialog(sixth, RateAppDialog.class.getSimpleName(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button also sets the rated flag, so the prompt does not return.
        assertTrue(Persistence.quickPref(sixth, AppState.class).hasAlreadyRated());
    }

    @Test
    public void upsellDialogsOpenTheStoreAndBackPostsTheUpsellNotification() {
        HomeActivity home = launch();
        home.findViewById(R.id.btn_learn_more).performClick();
        // executePendingTransactions attaches the upgrade dialog fragment that the click started,
        // so clickDialog can find it.
        home.getSupportFragmentManager().executePendingTransactions();
        TestSupport.clickDialog(home, UpgradeDialog.TAG, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + App.LIFE360_APP_PACKAGE,
                shadowOf(TestSupport.app()).getNextStartedActivity().getDataString());

        HomeActivity second = launch();
        TestSupport.clickDialog(second, FreeAppUpgradeDialog.TAG, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + App.LIFE360_APP_PACKAGE,
                shadowOf(TestSupport.app()).getNextStartedActivity().getDataString());

        // Pressing back on the home screen posts an upsell notification with id 4393.
        second.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification upsell = shadowOf(nm).getNotification(4393);
        assertEquals("Upgrade for free", upsell.tickerText.toString());
        // Tapping the notification reopens HomeActivity with ACTION_UPSELL_BANNER.
        Intent reopen = shadowOf(upsell.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.ACTION_UPSELL_BANNER, reopen.getAction());
        assertEquals(HomeActivity.class.getName(), reopen.getComponent().getClassName());
    }
}
