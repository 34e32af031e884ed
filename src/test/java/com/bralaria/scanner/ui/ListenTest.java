/*
 * Checks the listen screen and its playback service in one simulated process. setUp registers
 * every feed address from 1001 to 1028 with the shadow media player, so each one prepares after
 * one simulated second. listen builds the screen, runs the services it started, advances time past
 * buffering and runs the services again. The tests then read the screen's labels, the playback
 * notification and the persisted state. They cover play, pause and stop, favorites, choosing a
 * feed when none is given (latest, nearest to a stored location, or nearest to the first location
 * update), receiver registration across pause and resume, and search suggestions.
 */
package com.bralaria.scanner.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.bean.AppState;
import com.bralaria.scanner.bean.Favorite;
import com.bralaria.scanner.bean.LatestLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
        for (int feed = 1001; feed <= 1028; feed++) {
            // the relay answers every stream after a second of buffering
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://relay.radioreference.com:80/" + feed),
                    new ShadowMediaPlayer.MediaInfo(600000, 1000));
        }
    }

    static String text(ListenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The second runStartedServices delivers the commands that the service queued while the
     * prepare was completing.
     */
    static ListenActivity listen(Intent intent) {
        ListenActivity activity = Robolectric.buildActivity(ListenActivity.class, intent).setup().get();
        TestSupport.runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.runStartedServices();
        return activity;
    }

    /**
     * 8493 is the notification id the tests read for the playback notification, and it is null
     * when nothing is posted.
     */
    static Notification playbackNotification() {
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(8493);
    }

    @Test
    public void aFeedBuffersThenPlaysPausesAndStopsWithItsNotification() {
        Intent intent = new Intent(TestSupport.app(), ListenActivity.class).putExtra("feed_id", 1001L);
        // This test builds the screen itself instead of using listen, so it can see the buffering
        // state before the one-second delay passes.
        ListenActivity activity = Robolectric.buildActivity(ListenActivity.class, intent).setup().get();
        TestSupport.runStartedServices();
        assertEquals("Buffering stream…", text(activity, R.id.lbl_feed_status));
        assertEquals("Buffering…", shadowOf(playbackNotification()).getContentTitle().toString());
        assertEquals("Los Angeles Police Dispatch", text(activity, R.id.lbl_feed_name));
        assertEquals("812 listeners", text(activity, R.id.lbl_feed_listener));
        assertEquals("Los Angeles, California, United States", text(activity, R.id.lbl_feed_location));
        // The time label uses a 12-hour format with AM or PM.
        assertTrue(text(activity, R.id.lbl_time).matches("\\d\\d:\\d\\d [AP]M"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Live", text(activity, R.id.lbl_feed_status));
        Notification streaming = playbackNotification();
        assertEquals("Streaming", shadowOf(streaming).getContentTitle().toString());
        assertEquals("Los Angeles Police Dispatch", shadowOf(streaming).getContentText().toString());
        // The notification is ongoing while streaming, and its content intent reopens the same
        // feed.
        assertTrue(shadowOf(streaming).isOngoing());
        Intent reopen = shadowOf(streaming.contentIntent).getSavedIntent();
        assertEquals(ListenActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(1001L, reopen.getLongExtra("feed_id", -1));

        Button play = (Button) activity.findViewById(R.id.btn_play);
        assertEquals("Pause", play.getText().toString());
        // Each click is a command to the service, so the services must run before the label
        // changes. The notification keeps "Streaming" while paused.
        play.performClick();
        TestSupport.runStartedServices();
        assertEquals("Paused", text(activity, R.id.lbl_feed_status));
        assertEquals("Streaming", shadowOf(playbackNotification()).getContentTitle().toString());
        play.performClick();
        TestSupport.runStartedServices();
        assertEquals("Live", text(activity, R.id.lbl_feed_status));

        activity.findViewById(R.id.btn_stop).performClick();
        TestSupport.runStartedServices();
        assertEquals("Stopped", text(activity, R.id.lbl_feed_status));
        // Stopping removes the playback notification entirely.
        assertNull(playbackNotification());
    }

    @Test
    public void theFavoriteButtonTogglesTheFeedThatPlays() {
        // The search "boston" resolves to feed 1015, and two clicks add and then remove its
        // Favorite row.
        ListenActivity activity = listen(new Intent(Intent.ACTION_SEARCH, null, TestSupport.app(), ListenActivity.class)
                .putExtra(SearchManager.QUERY, "boston"));
        Favorite sample = new Favorite();
        sample.setFeedId(1015);
        activity.findViewById(R.id.btn_mark_as_favorite).performClick();
        assertEquals(1, Persistence.quick(activity).count(sample));
        activity.findViewById(R.id.btn_mark_as_favorite).performClick();
        assertEquals(0, Persistence.quick(activity).count(sample));
    }

    @Test
    public void withoutAFeedTheLatestOneOrTheNearestToTheStoredLocationPlays() {
        LatestLocation location = Persistence.quickPref(TestSupport.app(), LatestLocation.class);
        location.setLatitude(41.88);
        location.setLongitude(-87.63);
        // The stored location is near Chicago, so with no latest feed the nearest feed is a
        // Chicago one.
        Persistence.getPreferenceAdapter(TestSupport.app()).store(location);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_listen).performClick();
        Intent nearest = shadowOf(TestSupport.app()).getNextStartedActivity();
        // With no latest feed, the home button starts the listen screen without a feed_id.
        assertFalse(nearest.hasExtra("feed_id"));
        ListenActivity activity = listen(nearest);
        assertEquals("Chicago Police Zone 10", text(activity, R.id.lbl_feed_name));
        assertEquals("Live", text(activity, R.id.lbl_feed_status));

        // Playing 1015 makes it the latest feed, updates the notification's reopen intent, and
        // makes the home button pass 1015.
        listen(new Intent(TestSupport.app(), ListenActivity.class).putExtra("feed_id", 1015L));
        assertEquals(1015L, Persistence.quickPref(home, AppState.class).getLatestFeed());
        assertEquals(1015L, shadowOf(playbackNotification().contentIntent).getSavedIntent().getLongExtra("feed_id", -1));
        home.findViewById(R.id.home_btn_listen).performClick();
        assertEquals(1015L, shadowOf(TestSupport.app()).getNextStartedActivity().getLongExtra("feed_id", -1));
    }

    @Test
    public void withoutAStoredLocationTheFeedNearestTheFirstFixPlays() {
        ListenActivity unanswered = listen(new Intent(TestSupport.app(), ListenActivity.class));
        // no fix within the location timeout leaves the screen without a feed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("", text(unanswered, R.id.lbl_feed_name));

        // A second screen starts without a feed and waits. The simulated location update that
        // follows gives it the nearest feed.
        ListenActivity activity = listen(new Intent(TestSupport.app(), ListenActivity.class));
        assertEquals("", text(activity, R.id.lbl_feed_name));
        Location chicago = new Location(LocationManager.GPS_PROVIDER);
        chicago.setLatitude(41.88);
        chicago.setLongitude(-87.63);
        chicago.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(chicago);
        // The location is handled asynchronously, so the test polls until a feed name appears.
        TestSupport.idleUntil("the nearest feed", () -> !text(activity, R.id.lbl_feed_name).isEmpty());
        assertEquals("Chicago Police Zone 10", text(activity, R.id.lbl_feed_name));
    }

    @Test
    public void theScreenHearsTheServiceOnlyWhileInFront() {
        ActivityController<ListenActivity> controller = Robolectric.buildActivity(ListenActivity.class,
                new Intent(TestSupport.app(), ListenActivity.class).putExtra("feed_id", 1001L)).setup();
        // After repeated pause and resume, exactly one receiver for "action_state" is registered,
        // so resuming never registers it twice. Pausing removes it.
        controller.pause().resume().pause().resume();
        Intent state = new Intent("action_state");
        assertEquals(1, shadowOf(TestSupport.app()).getReceiversForIntent(state).size());
        controller.pause();
        assertTrue(shadowOf(TestSupport.app()).getReceiversForIntent(state).isEmpty());
    }

    @Test
    public void searchSuggestsFeedsAndOpensTheQueryOrTheSuggestion() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The search suggestions provider is queried for "police", and each row carries a title,
        // the feed's location and the feed id as intent data.
        Cursor cursor = TestSupport.app().getContentResolver().query(
                Uri.parse("content://com.bralaria.scanner.search/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, " ?", new String[]{"police"}, null);
        List<String> texts = new java.util.ArrayList<String>();
        while (cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            if (cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)).equals("Boston Police")) {
                assertEquals("Suffolk, Massachusetts, United States",
                        cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
                assertEquals("1015", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
            }
        }
        assertTrue(texts.contains("Boston Police"));
        // "FDNY Brooklyn" is not a match for "police", so it must not be suggested.
        assertFalse(texts.contains("FDNY Brooklyn"));

        // A suggestion opens as ACTION_VIEW with the feed id at the end of the content URI, here
        // 1015.
        ListenActivity suggestion = listen(new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.bralaria.scanner.search/feed/1015"), TestSupport.app(), ListenActivity.class));
        assertEquals("Boston Police", text(suggestion, R.id.lbl_feed_name));
        // A typed query opens as ACTION_SEARCH, plays the feed that matches and reaches "Live".
        ListenActivity query = listen(new Intent(Intent.ACTION_SEARCH, null, TestSupport.app(), ListenActivity.class)
                .putExtra(SearchManager.QUERY, "brooklyn"));
        assertEquals("FDNY Brooklyn", text(query, R.id.lbl_feed_name));
        assertEquals("Live", text(query, R.id.lbl_feed_status));
    }
}
