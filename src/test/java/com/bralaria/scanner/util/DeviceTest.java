/*
 * Robolectric tests of DeviceStatus, LocationHelper and the device registration, run against
 * Robolectric's shadow ConnectivityManager and LocationManager. The location tests enable
 * providers and feed fixes with simulateLocation or setLastKnownLocation. They idle the main
 * looper after each fix, so whatever the helper posts there runs before the checks. What the
 * helper caches is read back from the stored LatestLocation bean.
 */
package com.bralaria.scanner.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.bean.LatestLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app reads from the device: connectivity, location, and the registration it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Fetched again before every test, right after TestSupport.newProcess, so providers and fixes
     * are set on the current application's service.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        locations = shadowOf((LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Only provider, latitude and time vary while the longitude stays fixed, so assertions tell
     * fixes apart by latitude alone.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(-87.63);
        location.setTime(time);
        return location;
    }

    @Test
    public void offlineWhenNoNetworkIsConnected() {
        // The shadow starts online, and a null active network makes isOnline return false.
        assertTrue(DeviceStatus.isOnline(TestSupport.app()));
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(DeviceStatus.isOnline(TestSupport.app()));
    }

    @Test
    public void noProviderIsRefusedAndAFixAnswersTheCallersAndIsCached() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        final List<Location> answers = new ArrayList<Location>();
        LocationHelper.LocationResult result = answers::add;
        // With both providers disabled, requestLocation refuses at once and returns false.
        assertFalse(LocationHelper.getInstance(TestSupport.app()).requestLocation(result, 20000));

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(LocationHelper.getInstance(TestSupport.app()).requestLocation(result, 20000));
        // One fresh GPS fix; the looper idle that follows lets it reach the callback.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 41.88, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer for one fix, and its latitude 41.88 is saved into the stored
        // LatestLocation.
        assertEquals(1, answers.size());
        assertEquals(41.88, Persistence.quickPref(TestSupport.app(), LatestLocation.class).getLatitude(), 0);
    }

    @Test
    public void aCallerThatAsksAgainFromItsCallbackGetsTheNextFix() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final LocationHelper helper = LocationHelper.getInstance(TestSupport.app());
        final List<Location> answers = new ArrayList<Location>();
        helper.requestLocation(new LocationHelper.LocationResult() {
            @Override public void gotLocation(Location location) {
                answers.add(location);
                // Asking again from inside the callback must register for the next fix; the size
                // check stops the loop after one repeat.
                if (answers.size() == 1) helper.requestLocation(this);
            }
        });
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 41.0, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        // The second fix is one second newer than the first and must also reach the caller.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 42.0, System.currentTimeMillis() + 1000));
        shadowOf(Looper.getMainLooper()).idle();
        // Two answers show the request made during delivery was kept.
        assertEquals(2, answers.size());
    }

    @Test
    public void aCachedFixYoungerThanHalfAnHourWinsOverTheProvidersNewestFix() {
        long now = System.currentTimeMillis();
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 41.0, now - 5000));
        // GPS fix 5 s old at 41.0, network fix 1 s old at 42.0: across providers, the newer
        // network fix is the one returned.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 42.0, now - 1000));
        LocationHelper helper = LocationHelper.getInstance(TestSupport.app());
        // A null callback is accepted; only getBestLocation is checked afterwards.
        helper.requestLocation(null);
        assertEquals(42.0, helper.getBestLocation().getLatitude(), 0);

        LatestLocation cached = Persistence.quickPref(TestSupport.app(), LatestLocation.class);
        cached.setLatitude(43.0);
        // 10 minutes is 600000 ms old, and at that age the cached 43.0 beats the providers' newest
        // fix of 42.0.
        cached.setTime(now - 10 * 60000);
        Persistence.getPreferenceAdapter(TestSupport.app()).store(cached);
        assertEquals(43.0, helper.getBestLocation().getLatitude(), 0);
        // At 31 minutes old the cache loses and 42.0 comes back, so the age limit lies between 10
        // and 31 minutes.
        cached.setTime(now - 31 * 60000);
        Persistence.getPreferenceAdapter(TestSupport.app()).store(cached);
        assertEquals(42.0, helper.getBestLocation().getLatitude(), 0);
    }

    @Test
    public void theDeviceRegistrationIsPostedToTheRegistrationServer() throws Exception {
        String proxyPort = System.getProperty("https.proxyPort");
        // A listener on a free loopback port with a backlog of one acts as the HTTPS proxy. accept
        // gives up with a SocketTimeoutException after 10 s if nothing connects.
        try (ServerSocket proxy = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            proxy.setSoTimeout(10000);
            // https.proxyPort is the JDK's HTTPS proxy port setting, pointed here at the listener.
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            Life360Analytics.registerDevice(TestSupport.app());
            try (Socket client = proxy.accept()) {
                // Only the first line is read: a proxied HTTPS request opens with CONNECT naming
                // host and port 443, so the destination is checked without TLS or a real server.
                String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                assertEquals("CONNECT android.life360.com:443 HTTP/1.1", request);
            }
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
    }
}
