/*
 * Robolectric tests of the top feeds screen. The first opens it from home with a recent GPS fix as
 * the last known location and compares the list before and after the started services run. It then
 * checks each text of the first row and that FeedsAdapter restores the distance label on a reused
 * row. The second points the feed directory property at a missing file, so the fetch fails and the
 * list's empty view text is checked.
 */
package com.bralaria.scanner.ui;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.adapter.FeedsAdapter;
import com.bralaria.scanner.ui.phone.FeedsActivity;
import com.radioreference.api.RadioReferenceApiFactory;
import com.radioreference.model.Feed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopFeedsTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    @Test
    public void firstOpenFetchesTheTopFeedsAndRowsShowTheirDetails() {
        // New York
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.0060);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) TestSupport.app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_top).performClick();
        FeedsActivity activity = TestSupport.startNext(FeedsActivity.class);

        List<Object> bundled = TestSupport.items(activity);
        // The first list is read before any started service runs, and Seattle Police is not yet in
        // it.
        assertFalse(descriptions(bundled).contains("Seattle Police"));
        TestSupport.runStartedServices();
        List<Object> fetched = TestSupport.items(activity);
        assertTrue(descriptions(fetched).contains("Seattle Police"));
        // After the services run, the list is exactly five entries longer than the first one.
        assertEquals(bundled.size() + 5, fetched.size());

        ListView list = TestSupport.pane(activity).getListView();
        // A null convertView makes getView build a fresh row for position 0, the top feed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("NYPD Citywide 1", text(row, R.id.lbl_feed_name));
        assertEquals("1520 listeners", text(row, R.id.lbl_listeners));
        assertEquals("16 kbps", text(row, R.id.lbl_bitrate));
        assertEquals("Public Safety", text(row, R.id.lbl_genre));
        assertEquals("New York, New York, United States", text(row, R.id.lbl_location));
        assertEquals(View.VISIBLE, row.findViewById(R.id.lbl_distance).getVisibility());
        // The distance label is visible and reads 5.18 mi for the fix set above.
        assertEquals("5.18 mi", text(row, R.id.lbl_distance));

        // a row that hid the distance of a feed without counties shows it for the next feed
        FeedsAdapter adapter = new FeedsAdapter(activity);
        // A second adapter over two feeds: a blank Feed with no counties first, then the top feed
        // from the screen.
        adapter.setCollection(java.util.Arrays.asList(new Feed(), (Feed) list.getAdapter().getItem(0)));
        View recycled = adapter.getView(0, null, list);
        assertEquals(View.GONE, recycled.findViewById(R.id.lbl_distance).getVisibility());
        // The row that hid the label is passed back as convertView for the top feed, and the label
        // must be VISIBLE again. So getView has to set the visibility on every bind, not only hide
        // it.
        assertEquals(View.VISIBLE, adapter.getView(1, recycled, list).findViewById(R.id.lbl_distance).getVisibility());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Descriptions in list order, so containment checks can name feeds.
     */
    static List<String> descriptions(List<Object> feeds) {
        List<String> names = new java.util.ArrayList<String>();
        for (Object feed : feeds) names.add(((Feed) feed).getDescription());
        return names;
    }

    @Test
    public void aFailedFetchShowsTheListsFailMessage() {
        // A blank Feed is passed to delete, and right after this the screen must open with an
        // empty list, as asserted below.
        Persistence.quick(TestSupport.app()).delete(new Feed());
        String directory = System.getProperty(RadioReferenceApiFactory.DIRECTORY_PROPERTY);
        // FileInputStream fails on this path, so the local directory read throws and the fetch
        // fails.
        System.setProperty(RadioReferenceApiFactory.DIRECTORY_PROPERTY, "/nonexistent/directory.xml");
        try {
            FeedsActivity activity = Robolectric.buildActivity(FeedsActivity.class,
                    new Intent(TestSupport.app(), FeedsActivity.class).putExtra("type", FeedsFragment.TOP_FEEDS)).setup().get();
            assertTrue(TestSupport.items(activity).isEmpty());
            TestSupport.runStartedServices();
            TextView empty = (TextView) TestSupport.pane(activity).getListView().getEmptyView();
            assertEquals("There are no feeds", empty.getText().toString());
        } finally {
            // The property is process-wide, so the value read before the test is set again even
            // when an assertion fails.
            System.setProperty(RadioReferenceApiFactory.DIRECTORY_PROPERTY, directory);
        }
    }
}
