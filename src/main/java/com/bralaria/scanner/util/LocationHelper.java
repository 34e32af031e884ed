/*
 * Obtains a one-shot device location for any number of waiting callers. requestLocation queues a
 * LocationResult, starts updates on whichever of the GPS and network providers are enabled, and
 * arms a timeout message. The first fix from either provider, or the timeout, delivers one
 * location to every queued caller and stops both providers. Fixes are cached in the persisted
 * LatestLocation record, which getBestLocation prefers while it is under 30 minutes old before
 * falling back to the providers' last known locations. A single lazily created instance owns the
 * listener list and the provider flags.
 */
package com.bralaria.scanner.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.PreferencesAdapter;
import com.bralaria.scanner.bean.LatestLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {
    /**
     * Created on the first getInstance call and kept afterwards; the Context passed then is used
     * only to fetch the location manager and the preferences adapter.
     */
    private static LocationHelper instance;

    private static final String TAG = LocationHelper.class.getSimpleName();

    private final LocationManager mLocationManager;
    private final SimpleLocationListener mGpsListener = new SimpleLocationListener("gps");
    private final SimpleLocationListener mNetworkListener = new SimpleLocationListener("network");
    private final PreferencesAdapter mPrefsAdapter;
    /**
     * Set on each requestLocation call and read by getBestLocation, so before any request both are
     * false and only the cache can answer.
     */
    private boolean mGpsEnabled = false;
    private boolean mNetworkEnabled = false;
    private static final int LOCATION_TIMEOUT = 20 * 1000; // 20 seconds

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * singleton. Its delayed message with what 0 is the timeout, and when it fires every queued
     * caller gets getBestLocation's result, which may be null.
     */
    private final Handler mTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.d(TAG, "Timeout... could not find the location");
            callbackLocationAndStop(getBestLocation());
        }
    };
    /**
     * Callers waiting for the next result; a caller already in the list is not added twice, and a
     * null caller is never added.
     */
    private final List<LocationResult> mLocationListeners = new ArrayList<LocationResult>();

    private LocationHelper(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mPrefsAdapter = Persistence.getPreferenceAdapter(context);
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null)
            instance = new LocationHelper(context);
        return instance;
    }

    /**
     * Returns false when neither provider reports enabled; if isProviderEnabled throws, that flag
     * keeps its value from the previous call.
     */
    public boolean requestLocation(LocationResult locationResult, long timeout) {
        if (locationResult != null && !mLocationListeners.contains(locationResult)) {
            mLocationListeners.add(locationResult);
        }

        try {
            mGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        try {
            mNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        if (!mGpsEnabled && !mNetworkEnabled)
            return false;

        if (mGpsEnabled)
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGpsListener);
        if (mNetworkEnabled)
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mNetworkListener);
        // Each call queues another timeout message; onLocationChanged removes all pending ones, so
        // the first fix cancels every armed timeout.
        mTimeoutHandler.sendEmptyMessageDelayed(0, timeout);
        return true;

    }

    public void requestLocation(LocationResult locationResult) {
        // Uses the 20-second default timeout.
        requestLocation(locationResult, LOCATION_TIMEOUT);
    }

    public Location getBestLocation() {
        LatestLocation latestLocation = mPrefsAdapter.retrieve(LatestLocation.class);
        // The cache is used when its time falls within the last 30 minutes: a fix taken 15 minutes
        // ago is returned, while one taken 40 minutes ago falls through to the providers.
        if (System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS * 30 < latestLocation.getTime()) {
            // Rebuilt from stored fields, so only provider, coordinates and time are set; accuracy
            // and the other fields stay unset.
            Location cacheLoc = new Location(latestLocation.getProvider());
            cacheLoc.setLatitude(latestLocation.getLatitude());
            cacheLoc.setLongitude(latestLocation.getLongitude());
            cacheLoc.setTime(latestLocation.getTime());
            return cacheLoc;
        }

        // Providers that were not enabled at the last requestLocation are skipped;
        // getLastKnownLocation may still return null for an enabled one.
        Location gpsLoc = mGpsEnabled ? mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        Location netLoc = mNetworkEnabled ? mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;

        // grab the latest location available
        if (gpsLoc != null && netLoc != null) {
            // The newer fix wins regardless of accuracy; on equal times the network fix is
            // returned.
            if (gpsLoc.getTime() > netLoc.getTime())
                return gpsLoc;
            else
                return netLoc;
        }

        // Null when neither provider has a last known location.
        return gpsLoc != null ? gpsLoc : netLoc;
    }

    /**
     * Listeners are cleared and updates on both providers removed before the callbacks, so each
     * queued request is answered once and a callback may request a new location.
     */
    private void callbackLocationAndStop(Location location) {
        List<LocationResult> listeners = new ArrayList<LocationResult>(mLocationListeners);
        mLocationListeners.clear();
        mLocationManager.removeUpdates(mGpsListener);
        mLocationManager.removeUpdates(mNetworkListener);
        for (LocationResult listener : listeners) listener.gotLocation(location);
    }

    private class SimpleLocationListener implements LocationListener {
        private final String mProvider;

        public SimpleLocationListener(String provider) {
            mProvider = provider;
        }

        @Override
        public void onLocationChanged(Location location) {
            L.d(TAG, String.format("Got location from %s provider", mProvider));
            mTimeoutHandler.removeMessages(0);
            // Queued callers are answered before the cache write below, so a callback that calls
            // getBestLocation still sees the previous cache entry.
            callbackLocationAndStop(location);
            // Read-modify-write keeps the country code and admin area stored by GeocoderLookup
            // while replacing coordinates, provider and time.
            LatestLocation cacheLocation = mPrefsAdapter.retrieve(LatestLocation.class);
            cacheLocation.setLatitude(location.getLatitude());
            cacheLocation.setLongitude(location.getLongitude());
            cacheLocation.setProvider(location.getProvider());
            cacheLocation.setTime(location.getTime());
            mPrefsAdapter.store(cacheLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    }

    /**
     * Called once per request; the location may be null when the timeout fires and neither a fresh
     * cache entry nor a last known location exists.
     */
    public interface LocationResult {
        void gotLocation(Location location);
    }
}
