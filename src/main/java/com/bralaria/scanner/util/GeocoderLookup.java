/*
 * Reverse-geocodes a location into a single address. When that succeeds, it stores the address's
 * country code and admin area in the persisted LatestLocation record and leaves the record's other
 * fields as they were retrieved.
 */
package com.bralaria.scanner.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.PreferencesAdapter;
import com.bralaria.scanner.bean.LatestLocation;

import java.util.List;
import java.util.Locale;

public class GeocoderLookup {

    public static Address lookUp(Context context, Location loc) {
        if (context == null || loc == null) return null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        // When offline the lookup is skipped, and any lookup exception is swallowed; both paths
        // leave addresses null, so the method returns null without touching the cache.
        if (DeviceStatus.isOnline(context)) {
            try {
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (Exception ignored) {
            }
        }

        if (addresses == null || addresses.isEmpty()) {
            return null;
        } else {
            Address address = addresses.get(0);
            PreferencesAdapter preferenceAdapter = Persistence.getPreferenceAdapter(context);
            // Read-modify-write: only the two fields below change, so the coordinates, provider
            // and time written by LocationHelper survive the store.
            LatestLocation cacheLocation = preferenceAdapter.retrieve(LatestLocation.class);
            cacheLocation.setCountryCode(address.getCountryCode());
            cacheLocation.setAdminArea(address.getAdminArea());
            preferenceAdapter.store(cacheLocation);
            return address;
        }
    }
}
