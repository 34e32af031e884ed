/*
 * Robolectric tests of the persistence layer against the app's database, which already holds data
 * before the tests store anything. The first test stores feeds with counties, then checks query by
 * example, relation loading and replacement on a second store. The second checks auto-increment
 * ids, deletion, and has-many storage with progress reports. The third round-trips beans through
 * the shared preferences.
 */
package com.bralaria.persistence;

import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.bean.AppState;
import com.bralaria.scanner.bean.Favorite;
import com.bralaria.scanner.bean.LatestLocation;
import com.bralaria.scanner.bean.Settings;
import com.radioreference.model.Country;
import com.radioreference.model.County;
import com.radioreference.model.Feed;
import com.radioreference.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The persistence rules the app rests on, over the database App configures.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    private static County county(long id, long stateId) {
        County county = new County();
        county.setId(id);
        county.setStateId(stateId);
        county.setName("County " + id);
        return county;
    }

    private static Feed feed(long id, int listeners, County... counties) {
        Feed feed = new Feed();
        feed.setId(id);
        feed.setDescription("Feed " + id);
        feed.setListeners(listeners);
        feed.setCounties(new ArrayList<County>(Arrays.asList(counties)));
        return feed;
    }

    @Test
    public void queryByExampleLoadsRelationsOneLevelDeepAndStoringAgainReplaces() {
        SqlAdapter db = Persistence.quick(TestSupport.app());
        db.store(feed(9001, 10, county(9101, 6), county(9102, 12)));
        // County 9101 now belongs to both feeds, which the lookup below relies on.
        db.store(feed(9002, 20, county(9101, 6)));

        County sample = new County();
        sample.setId(9101);
        // A sample with only the id set matches by that id, and the county comes back carrying its
        // feeds in the order they were stored.
        County loaded = db.findFirst(sample);
        assertEquals(Arrays.asList(9001L, 9002L), Arrays.asList(loaded.getFeeds().get(0).getId(), loaded.getFeeds().get(1).getId()));
        // Relations load one level deep: a feed reached through a county has no counties of its
        // own.
        assertNull(loaded.getFeeds().get(0).getCounties());
        Feed feedSample = new Feed();
        feedSample.setId(9001);
        assertEquals(2, db.findFirst(feedSample).getCounties().size());

        County bySate = new County();
        bySate.setStateId(12);
        bySate.setName("County 9102");
        // Every set field must match, so state 12 together with the name selects exactly one
        // county.
        assertEquals(1, db.findAll(bySate).size());
        // A sample with nothing set matches every row, so findAll equals the table count.
        assertEquals(db.count(County.class), db.findAll(new County()).size());

        // Storing feed 9001 again replaces its row rather than adding one: the listener count
        // becomes 99 and the count for that id stays 1.
        db.store(feed(9001, 99));
        assertEquals(99, db.findFirst(feedSample).getListeners());
        assertEquals(1, db.count(feedSample));
        List<Feed> top = db.findAll(new Feed(), new Constraint().limit(2).orderBy("listeners DESC"));
        // A feed already in the database outranks the 99 listeners stored here, and limit(2) caps
        // the list at two.
        assertEquals("NYPD Citywide 1", top.get(0).getDescription());
        assertEquals(2, top.size());
        // A raw selection that matches nothing gives null, not an exception.
        assertNull(db.findFirst(Feed.class, "description = ?", new String[]{"nothing"}));
    }

    @Test
    public void autoIncrementIdsHasManyOwnersProgressAndDelete() {
        SqlAdapter db = Persistence.getSqliteAdapter(TestSupport.app());
        Favorite first = new Favorite();
        first.setFeedId(1001);
        Favorite second = new Favorite();
        second.setFeedId(1001);
        db.store(first);
        db.store(second);
        // Ids are assigned on store and written back into the beans, one apart.
        assertTrue(first.getId() > 0 && second.getId() == first.getId() + 1);
        db.delete(first);
        assertEquals(1, db.count(Favorite.class));

        Country owner = new Country();
        owner.setId(77);
        List<State> states = new ArrayList<State>();
        for (int i = 1; i <= 3; i++) {
            State state = new State();
            state.setId(7700 + i);
            state.setName("State " + i);
            states.add(state);
        }
        final List<Integer> progress = new ArrayList<Integer>();
        db.storeCollection(states, owner, new SqlAdapter.ProgressListener() {
            @Override
            public void onProgressChange(int percentage) {
                progress.add(percentage);
            }
        });
        // Progress comes after each of the three states as a truncated percentage: 100/3 gives 33,
        // 200/3 gives 66, then 100.
        assertEquals(Arrays.asList(33, 66, 100), progress);
        assertEquals(states, db.findAll(new State(), owner));
        // The owner is stored as the country_id column of each state.
        assertEquals(3, db.findAll(State.class, "country_id = 77", null).size());
        Country other = new Country();
        other.setId(2);
        // Country 2's states come from the data already in the database, in the order findAll
        // returns them.
        assertEquals(Arrays.asList("Ontario", "British Columbia"), Arrays.asList(
                db.findAll(new State(), other).get(0).getName(), db.findAll(new State(), other).get(1).getName()));
        // This adapter came from getSqliteAdapter and is closed here; the quick adapter in the
        // first test is not.
        db.close();
    }

    @Test
    public void preferencesReadTheirDefaultsAndRoundTrip() {
        // With nothing stored yet, fields read their annotated defaults.
        assertTrue(Persistence.quickPref(TestSupport.app(), Settings.class).upgradeReminderEnabled());
        LatestLocation location = Persistence.quickPref(TestSupport.app(), LatestLocation.class);
        assertEquals("null", location.getCountryCode());
        location.setLatitude(40.5);
        // A null field reads back as its default text, not as null.
        location.setAdminArea(null);
        PreferencesAdapter prefs = Persistence.getPreferenceAdapter(TestSupport.app());
        prefs.store(location);
        assertEquals(40.5, prefs.retrieve(LatestLocation.class).getLatitude(), 0);
        assertEquals("null", prefs.retrieve(LatestLocation.class).getAdminArea());

        AppState state = prefs.retrieve(AppState.class);
        state.setLatestFeed(1008);
        state.setAlreadyRated(true);
        prefs.store(state);
        // quickPref reads the same shared preferences that the adapter wrote.
        assertEquals(1008, Persistence.quickPref(TestSupport.app(), AppState.class).getLatestFeed());
        assertTrue(Persistence.quickPref(TestSupport.app(), AppState.class).hasAlreadyRated());
    }
}
