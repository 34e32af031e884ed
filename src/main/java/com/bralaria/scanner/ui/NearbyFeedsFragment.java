/*
 * Shows radio feeds near the device, choosing what to fetch from the device's location. onCreate
 * gets the best known location and then either starts a background geocoder lookup or reuses a
 * saved country and admin area. processGeocoderLookup turns that address into a cached US state
 * id, a states fetch, a top-feeds fetch, a list update or a no-internet dialog. triggerRefresh
 * later uses the state id to fetch counties, or asks LocationHelper for a fix that comes back
 * through gotLocation. mLocation and mCurrentStateId are the shared state: the loader,
 * shouldRefresh and the lookup task all read them.
 */
package com.bralaria.scanner.ui;

import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.bean.LatestLocation;
import com.bralaria.scanner.rest.RestHelper;
import com.bralaria.scanner.ui.loaders.FeedsLoader;
import com.bralaria.scanner.util.DeviceStatus;
import com.bralaria.scanner.util.GeocoderLookup;
import com.bralaria.scanner.util.L;
import com.bralaria.scanner.util.LocationHelper;
import com.bralaria.topy.BaseActivity;
import com.radioreference.model.County;
import com.radioreference.model.Feed;
import com.radioreference.model.State;

import java.util.List;
import java.util.Locale;

public class NearbyFeedsFragment extends FeedsFragment implements LocationHelper.LocationResult {
    private static final String TAG = NearbyFeedsFragment.class.getSimpleName();
    /**
     * A fix older than this (30 × 60 × 1000 = 1,800,000 ms) counts as stale in shouldRefresh.
     */
    private static final long TIME_THRESHOLD_BEFORE_UPDATE_LOCATION = 30 * 60 * 1000; // 30 minutes
    private static final int TOP_FEEDS_LIMIT = 50;
    /**
     * Fewer cached counties than this forces a refresh, and when offline it decides whether the
     * no-internet dialog closes the activity.
     */
    private static final long MINIMUM_COUNTY_COUNT = 50;

    private LocationHelper mLocationHelper;
    /**
     * Stays -1 until processGeocoderLookup matches a cached state by name; triggerRefresh fetches
     * counties only once it is set.
     */
    private long mCurrentStateId = -1;
    private Location mLocation;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationHelper = LocationHelper.getInstance(getActivity());

        LatestLocation latestLocation = Persistence.quickPref(getActivity(), LatestLocation.class);
        // A stored country code or admin area equal to the text "null" means there is no usable
        // earlier result, so the geocoder must run.
        if ("null".equals(latestLocation.getCountryCode()) || "null".equals(latestLocation.getAdminArea())) {
            mLocation = mLocationHelper.getBestLocation();
            // With no fix at all, no lookup starts here; triggerRefresh later requests one and
            // gotLocation starts the lookup.
            if (mLocation != null) new GeocoderLookupTask().execute();
        } else {
            // shortcut. the geocoder lookup is an expensive operation. If we have previous data, then use it
            mLocation = mLocationHelper.getBestLocation();
            // Builds an Address from the saved values so it goes through the same path as a real
            // geocoder result.
            Address address = new Address(Locale.getDefault());
            address.setCountryCode(latestLocation.getCountryCode());
            address.setAdminArea(latestLocation.getAdminArea());
            processGeocoderLookup(address);
        }
    }

    @Override public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        setEmptyText("Calculating nearest feeds... please wait.");
    }

    @Override void triggerRefresh(ResultReceiver resultReceiver) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A known state comes first; when both a state and a location are missing, a location
            // request is made with this fragment as the callback. If a location exists but no
            // state yet, no fetch starts here and only the spinner shows.
            if (mCurrentStateId != -1) {
                L.d(TAG, String.format("Loading feeds for state whose id is %d", mCurrentStateId));
                RestHelper.getCountiesByState(activity, resultReceiver, mCurrentStateId);
            } else if (mLocation == null) {
                mLocationHelper.requestLocation(this);
            }
            ((BaseActivity) activity).setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    @Override Loader<List<Feed>> getListLoader(List<Feed> feeds) {
        FragmentActivity activity = getActivity();
        FeedsLoader loader;
        // A detached fragment has no context, so no loader is built.
        if (activity == null) {
            loader = null;
        } else {
            loader = new FeedsLoader(activity, mQuery, feeds);
            loader.activateNearby();
            // Without a fix the loader still runs in nearby mode, just without a point to measure
            // from.
            if (mLocation != null) loader.setGeoPoint(mLocation);
        }

        return loader;
    }

    @Override boolean shouldRefresh(List<Feed> data) {
        boolean needRefresh = false;

        if (mLocation == null) {
            needRefresh = true;
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Location.getTime is in epoch milliseconds. For example, a fix from 10:00 checked
                // at 10:31 is 31 minutes old and counts as stale.
                boolean locationIsOld = (mLocation.getTime() + TIME_THRESHOLD_BEFORE_UPDATE_LOCATION) < System.currentTimeMillis();
                // Asks for a new fix with no callback, so mLocation is not changed here; the
                // refresh decided below goes ahead with the old fix.
                if (locationIsOld) mLocationHelper.requestLocation(null);

                boolean listIsEmpty = data.isEmpty();
                long countyCount = Persistence.quick(activity).count(new County());

                // Any one of the three conditions is enough. With a fresh fix, a non-empty list
                // and 50 or more counties, no refresh is done.
                if (listIsEmpty || locationIsOld || countyCount < MINIMUM_COUNTY_COUNT) {
                    needRefresh = true;
                }
            }
        }

        return needRefresh;
    }

    @Override CharSequence getFailMessage() {
        return getString(R.string.no_feeds_or_no_location);
    }

    @Override public void gotLocation(Location location) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // mLocation is set even when the new value is null, and the lookup below then runs
            // with that value.
            mLocation = location;
            if (mLocation != null) {
                L.d(TAG, String.format("Location updated [%s,%s]", mLocation.getLatitude(), mLocation.getLongitude()));
            }
            // Reloads the list so the new loader takes the new geo point, and then resolves the
            // address to find the state.
            updateList();
            ((BaseActivity) activity).setSupportProgressBarIndeterminateVisibility(false);
            new GeocoderLookupTask().execute();
        }
    }

    @Override public void onLoadFinished(Loader<List<Feed>> loader, List<Feed> data) {
        super.onLoadFinished(loader, data);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).setSupportProgressBarIndeterminateVisibility(false);
            if (data.size() == 0) {
                // An empty result shows the failure text in place of the "calculating" text set in
                // onResume.
                setEmptyText(getFailMessage());
            }
        }
    }

    private void processGeocoderLookup(Address address) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A null address, for example from a failed lookup, is handled like an address outside
            // the US.
            if (address != null && "US".equals(address.getCountryCode())) {
                // Country id 1 is the same id passed to RestHelper.getStates below, so the fetched
                // states are the ones this query finds later.
                List<State> states = Persistence.quick(activity).findAll(State.class, "country_id = 1", null);
                // The receiver is null when the base class has no result receiver.
                ResultReceiver receiver = getResultReceiver() == null ? null : getResultReceiver().getReceiver();

                if (states.size() == 0) {
                    L.d(TAG, "Getting states of USA...");
                    RestHelper.getStates(activity, receiver, 1L); // getting all the states of the united states...
                } else {
                    State currentState = null;
                    for (State state : states) {
                        // Matches the state name to the address admin area with case ignored, so
                        // for example "texas" matches "Texas".
                        if (state.getName().compareToIgnoreCase(address.getAdminArea()) == 0) {
                            currentState = state;
                            break;
                        }
                    }

                    // No cached state matched, so fall back to the top TOP_FEEDS_LIMIT feeds.
                    if (currentState == null) {
                        L.d(TAG, "Loading top feeds since user is not in the united states of america.");
                        RestHelper.getTop(activity, receiver, TOP_FEEDS_LIMIT);
                    } else {
                        L.d(TAG, "Current state is " + currentState);
                        // Only the id is stored; the counties fetch happens on the next
                        // triggerRefresh.
                        mCurrentStateId = currentState.getId();
                    }
                }
            } else {
                if (DeviceStatus.isOnline(activity)) {
                    // Online, the nearby loader works from mLocation alone.
                    updateList();
                } else {
                    long countyCount = Persistence.quick(activity).count(new County());
                    // Offline with too few cached counties, nearby feeds cannot be worked out, so
                    // this dialog closes the activity when dismissed. With enough counties it only
                    // advises going online.
                    if (countyCount < MINIMUM_COUNTY_COUNT) {
                        String message = getString(R.string.internet_needed_for_nearby_feed);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.add(NoInternetDialog.newInstance(message, true), NoInternetDialog.TAG);
                        // This may run from an async callback after the activity saved its state,
                        // where a plain commit would throw.
                        ft.commitAllowingStateLoss();
                    } else {
                        String message = getString(R.string.good_use_nearby_with_internet);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.add(NoInternetDialog.newInstance(message), NoInternetDialog.TAG);
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * The geocoder lookup runs on a background thread and its result is handled on the main
     * thread. It reads mLocation when it runs, not when it is created.
     */
    private class GeocoderLookupTask extends AsyncTask<Void, Void, Address> {
        @Override protected Address doInBackground(Void... args) {
            return GeocoderLookup.lookUp(getActivity(), mLocation);
        }

        @Override protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            processGeocoderLookup(address);
        }
    }
}
