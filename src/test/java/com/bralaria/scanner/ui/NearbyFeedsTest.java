/*
 * Robolectric tests for the nearby feeds screen. Each stores a recent location fix through the
 * preference adapter, then opens the screen either from the home button or directly, and checks
 * the feed list and the no internet dialog. The two offline tests differ in one setup step, the
 * delete of a County carrying state id 6. They also differ in whether the dialog's negative button
 * then finishes the screen.
 */
package com.bralaria.scanner.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.bean.LatestLocation;
import com.bralaria.scanner.ui.phone.NearbyFeedsActivity;
import com.radioreference.model.County;
import com.radioreference.model.Feed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyFeedsTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    /**
     * A fix taken a minute ago in Los Angeles, geocoded to California, United States.
     */
    static void storeLocation(String countryCode, String adminArea) {
        // The bean is read, edited in memory and only persisted by the store call at the end.
        // Every test calls this before building any screen, so the screens start with these values
        // already stored.
        LatestLocation location = Persistence.quickPref(TestSupport.app(), LatestLocation.class);
        location.setLatitude(34.05);
        location.setLongitude(-118.24);
        location.setProvider("gps");
        location.setTime(System.currentTimeMillis() - 60000);
        // The country code and admin area come from the caller, so the offline tests pass the
        // four-letter text "null" here, not a null reference.
        location.setCountryCode(countryCode);
        location.setAdminArea(adminArea);
        Persistence.getPreferenceAdapter(TestSupport.app()).store(location);
    }

    @Test
    public void theNearestFeedsOfTheUsersStateAreListedNearestFirst() {
        storeLocation("US", "California");
        // setup() drives the home screen through create, start and resume, so its buttons exist
        // and can take a click.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_nearby).performClick();
        // In Robolectric startActivity only records the intent and launches nothing, which is why
        // the next screen is obtained through TestSupport and not from the click.
        NearbyFeedsActivity nearby = TestSupport.startNext(NearbyFeedsActivity.class);
        assertEquals("Nearby feeds", nearby.getSupportActionBar().getTitle());

        List<Object> feeds = TestSupport.items(nearby);
        assertEquals("Los Angeles Police Dispatch", ((Feed) feeds.get(0)).getDescription());
        // The list is capped at 20 entries but may hold fewer, and the nearest feed must be first.
        assertTrue(feeds.size() <= 20);
        // Each listed feed must have exactly one county, lying in California, so the test fails if
        // a feed from another state, or one spanning several counties, shows up.
        for (Object feed : feeds) {
            List<County> counties = ((Feed) feed).getCounties();
            assertEquals(1, counties.size());
            assertEquals("California", counties.get(0).getStateName());
        }
        // getNextStartedService gives null only when no service intent was recorded, so building
        // this list must not start any service.
        assertTrue(shadowOf(TestSupport.app()).getNextStartedService() == null);
    }

    @Test
    public void offlineWithTooFewCountiesTheNoInternetDialogClosesTheScreen() {
        storeLocation("null", "null");
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports that nothing is
        // connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        County californian = new County();
        californian.setStateId(6);
        // This delete is the only setup step the next test lacks, and with it the negative button
        // closes the screen instead of keeping it open.
        Persistence.quick(TestSupport.app()).delete(californian);

        List<Runnable> lookups = new ArrayList<Runnable>();
        // AsyncTasks started from here on are only queued in lookups, so the test decides when
        // their work runs.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        ActivityController<NearbyFeedsActivity> controller = Robolectric.buildActivity(NearbyFeedsActivity.class).setup();
        NearbyFeedsActivity nearby = controller.get();
        TestSupport.items(nearby);
        // the geocoder answers after the screen went to the background
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The queued work runs only after saveInstanceState and stop. Idling the main looper then
        // delivers the results to a stopped screen, at a point where FragmentManager refuses an
        // ordinary commit.
        lookups.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // After restart and resume the dialog must still appear, so a result that arrived while
        // the screen was stopped may not be lost.
        controller.restart().resume();
        TestSupport.idleUntil("the no internet dialog", () -> TestSupport.dialog(nearby, NoInternetDialog.TAG) != null);
        TestSupport.clickDialog(nearby, NoInternetDialog.TAG, DialogInterface.BUTTON_NEGATIVE);
        // In this case the dialog's negative button finishes the screen.
        assertTrue(nearby.isFinishing());
    }

    @Test
    public void offlineWithEnoughCountiesTheFeedsOnTheDeviceAreShownWithANote() {
        storeLocation("null", "null");
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        // Opened directly, not from home; the first feed must still be the same one without any
        // network.
        NearbyFeedsActivity nearby = Robolectric.buildActivity(NearbyFeedsActivity.class).setup().get();
        assertEquals("Los Angeles Police Dispatch", ((Feed) TestSupport.items(nearby).get(0)).getDescription());
        TestSupport.idleUntil("the note", () -> TestSupport.dialog(nearby, NoInternetDialog.TAG) != null);
        TestSupport.clickDialog(nearby, NoInternetDialog.TAG, DialogInterface.BUTTON_NEGATIVE);
        // Here the same negative button only dismisses the note and the screen stays open.
        assertTrue(!nearby.isFinishing());
    }
}
