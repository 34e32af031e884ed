/*
 * Starts API calls by queuing CallResolver subclasses through Groundy with their parameters in a
 * Bundle, and gives those resolvers one shared way to store fetched lists. The public entry points
 * check their arguments and pack values under the package-private keys the resolvers read back.
 * persistCollection writes a list via Persistence and forwards storage progress to the caller's
 * ResultReceiver with STATUS_PROGRESS as the code and the percentage under PARAM_PROGRESS.
 */
package com.bralaria.scanner.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bralaria.groundy.CallResolver;
import com.bralaria.groundy.Groundy;
import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.SqlAdapter;
import com.bralaria.scanner.util.L;

import java.util.List;

public class RestHelper {
    public static final String PARAM_PROGRESS = "progress";
    /**
     * Result code sent with each progress update by notifyProgress.
     */
    public static final int STATUS_PROGRESS = 342;
    static final String PARAM_TOP = "top";
    static final String PARAM_COUNTRY_ID = "country_id";
    static final String PARAM_STATE_ID = "state_id";

    /**
     * Get all the top active feeds
     *
     * @param context        this is used to send the intent
     * @param resultReceiver this receiver gets updated asynchronously with the fresh loaded data
     * @param top            the top number of feeds to retrieve from the server
     */
    public static void getTop(Context context, ResultReceiver resultReceiver, int top) {
        // Zero or negative counts are rejected before anything is queued.
        if (top <= 0) {
            throw new RuntimeException("Specified top amount was less than 1");
        }
        Bundle extras = new Bundle();
        extras.putInt(PARAM_TOP, top);
        startApiService(context, GetFeedsResolver.class, resultReceiver, extras);
    }

    /**
     * Queues a feed request filtered by state; GetFeedsResolver then keeps only that state's
     * counties in each feed.
     */
    public static void getCountiesByState(Context context, ResultReceiver resultReceiver, long stateId) {
        if (stateId <= 0) {
            throw new RuntimeException("Specified stateId is invalid");
        }
        Bundle extras = new Bundle();
        extras.putLong(PARAM_STATE_ID, stateId);
        startApiService(context, GetFeedsResolver.class, resultReceiver, extras);
    }

    public static void getCountries(Context context, ResultReceiver resultReceiver) {
        // No parameters are needed, so the shared empty Bundle is passed.
        startApiService(context, GetCountriesResolver.class, resultReceiver, Bundle.EMPTY);
    }

    public static void getStates(Context context, ResultReceiver resultReceiver, long countryId) {
        Bundle extras = new Bundle();
        extras.putLong(PARAM_COUNTRY_ID, countryId);
        startApiService(context, GetStatesResolver.class, resultReceiver, extras);
    }

    private static void startApiService(Context context, Class<? extends CallResolver> resolverClass, ResultReceiver resultReceiver, Bundle paramsBundle) {
        Groundy.queue(context, resolverClass, resultReceiver, paramsBundle);
    }

    private static void notifyProgress(ResultReceiver resultReceiver, int progress) {
        // With a null receiver there is no listener, so the progress value is dropped.
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(RestHelper.PARAM_PROGRESS, progress);
            resultReceiver.send(RestHelper.STATUS_PROGRESS, bundle);
        }
    }

    static boolean persistCollection(Context context, final ResultReceiver resultReceiver, List<?> collection) {
        return persistCollection(context, resultReceiver, collection, null);
    }

    /**
     * Returns true only when a non-empty list was handed to Persistence; null or empty input
     * stores nothing and returns false. When attachedTo is given, the store call links the items
     * to that owner object.
     */
    static boolean persistCollection(Context context, final ResultReceiver resultReceiver, List<?> collection, Object attachedTo) {
        boolean result = false;
        long init = System.currentTimeMillis();
        if (collection != null && collection.size() > 0) {
            SqlAdapter.ProgressListener listener = new SqlAdapter.ProgressListener() {
                @Override
                public void onProgressChange(int percentage) {
                    RestHelper.notifyProgress(resultReceiver, percentage);
                }
            };
            if (attachedTo == null) {
                Persistence.quick(context).storeCollection(collection, listener);
            } else {
                Persistence.quick(context).storeCollection(collection, attachedTo, listener);
            }
            result = true;
            long now = System.currentTimeMillis();
            // The elapsed time is integer-divided to whole seconds, so 1999 ms logs as 1.
            L.d(RestHelper.class.getSimpleName(), String.format("Took %d secs to persist the collection", (now - init) / 1000));
        }
        return result;
    }
}
