/*
 * Ranks stored counties by distance from a location and picks a feed from the nearest county that
 * has one. getSortedCounties first filters in the database to counties within 5 degrees on both
 * axes. It then computes each distance with Location.distanceTo and sorts ascending.
 * getClosestFeed walks that order.
 */
package com.bralaria.scanner.util;

import android.content.Context;
import android.location.Location;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.bean.CountyDistance;
import com.radioreference.model.County;
import com.radioreference.model.Feed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearestLocationHelper {

    public static List<CountyDistance> getSortedCounties(Context context, Location currentLocation) {
        // The filter is a square box, not a circle: a county 4 degrees north and 4 east passes,
        // while one 6 degrees off on either axis is dropped before any real distance is computed.
        String where = "MAX(ABS(latitude - " + currentLocation.getLatitude() + "), ABS(longitude - " + currentLocation.getLongitude() + ")) < 5";
        List<County> counties = Persistence.quick(context).findAll(County.class, where, null);

        List<CountyDistance> holders = new ArrayList<CountyDistance>();
        for (County county : counties) {
            try {
                double lat = Double.parseDouble(county.getLatitude());
                double lon = Double.parseDouble(county.getLongitude());
                Location destination = new Location("radioreference.com");
                destination.setLatitude(lat);
                destination.setLongitude(lon);

                double distance = currentLocation.distanceTo(destination);
                CountyDistance holder = new CountyDistance();
                holder.distance = distance;
                holder.county = county;
                holders.add(holder);
            } catch (NumberFormatException ignored) {
                L.e("DatabaseLoader", String.format("Could not parse lat and lon from county %s (id: %d)", county.getName(), county.getId()));
            }
        }

        Collections.sort(holders, sDistanceSorter);
        return holders;
    }

    /**
     * Explicit three-way comparison of doubles in ascending order, so the nearest county comes
     * first.
     */
    private static final Comparator<CountyDistance> sDistanceSorter = new Comparator<CountyDistance>() {
        @Override
        public int compare(CountyDistance lhs, CountyDistance rhs) {
            return lhs.distance < rhs.distance ? -1 : lhs.distance > rhs.distance ? 1 : 0;
        }
    };

    public static Feed getClosestFeed(Context context, Location location) {
        Feed closest = null;

        List<CountyDistance> holders = getSortedCounties(context, location);

        for (CountyDistance countyDistance : holders) {
            // Takes the first non-null feed of a county; a county whose feeds are empty or all
            // null passes the search to the next-nearest, and the result is null if no county in
            // range has a feed.
            for (Feed feed : countyDistance.county.getFeeds()) {
                closest = feed;
                if (closest != null) {
                    break;
                }
            }
            if (closest != null) {
                break;
            }
        }
        return closest;
    }
}
