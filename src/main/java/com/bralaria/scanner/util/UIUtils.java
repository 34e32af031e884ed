/*
 * Starts the app's main screens. Favorites and top feeds both open FeedsActivity and are told
 * apart by a "type" extra, while all feeds opens the countries list. Nearby feeds opens its own
 * activity with a title. Listen opens ListenActivity and carries the last played feed when one is
 * stored.
 */
package com.bralaria.scanner.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.PreferencesAdapter;
import com.bralaria.scanner.R;
import com.bralaria.scanner.bean.AppState;
import com.bralaria.scanner.ui.FeedsFragment;
import com.bralaria.scanner.ui.ListenActivity;
import com.bralaria.scanner.ui.phone.CountriesActivity;
import com.bralaria.scanner.ui.phone.FeedsActivity;
import com.bralaria.scanner.ui.phone.NearbyFeedsActivity;

public class UIUtils {
    public static void launchFavoritesActivity(Context context) {
        Intent intent = new Intent(context, FeedsActivity.class);
        // The "type" extra (FAVORITE_FEEDS here, TOP_FEEDS in launchTopFeeds) is the only
        // difference, besides the title, between the two FeedsActivity launches.
        intent.putExtra("type", FeedsFragment.FAVORITE_FEEDS);
        intent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.favorite_feeds));
        context.startActivity(intent);
    }

    public static void launchAllFeeds(Context context) {
        Intent intent = new Intent(context, CountriesActivity.class);
        context.startActivity(intent);
    }

    public static void launchTopFeeds(Context context) {
        // No EXTRA_TITLE is put here, unlike the favorites launch, so FeedsActivity receives none
        // for top feeds.
        Intent intent = new Intent(context, FeedsActivity.class);
        intent.putExtra("type", FeedsFragment.TOP_FEEDS);
        context.startActivity(intent);
    }

    public static void launchNearbyFeeds(FragmentActivity activity) {
        Intent intent = new Intent(activity, NearbyFeedsActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.nearby_feeds));
        activity.startActivity(intent);
    }

    public static void launchListen(FragmentActivity activity) {
        // AppState is read from preferences on each call, so the most recently saved feed id is
        // used.
        PreferencesAdapter prefs = Persistence.getPreferenceAdapter(activity);
        AppState appState = prefs.retrieve(AppState.class);
        // Only a feed id above zero counts as stored; zero or a negative id opens ListenActivity
        // with no feed_id extra.
        if (appState.getLatestFeed() > 0) {
            Intent listenIntent = new Intent(activity, ListenActivity.class);
            listenIntent.putExtra("feed_id", appState.getLatestFeed());
            activity.startActivity(listenIntent);
        } else {
            activity.startActivity(new Intent(activity, ListenActivity.class));
        }
    }
}
