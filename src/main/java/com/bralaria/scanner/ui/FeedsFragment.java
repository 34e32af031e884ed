/*
 * Shows feeds in one of three modes chosen by the "type" argument: a county's feeds, the top feeds
 * or the user's favorites. Each base list hook branches on that mode. The loader is narrowed by
 * county id, top limit or the favorite flag, and refresh requests matching data over REST or, for
 * favorites, only reloads the local list. Row taps and the context menu open the listen screen.
 * The menu also toggles the feed's row in the favorite table and refreshes the list in favorites
 * mode.
 */
package com.bralaria.scanner.ui;

import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.PreferencesAdapter;
import com.bralaria.persistence.SqlAdapter;
import com.bralaria.scanner.R;
import com.bralaria.scanner.adapter.FeedsAdapter;
import com.bralaria.scanner.adapter.GenericListAdapter;
import com.bralaria.scanner.bean.AppState;
import com.bralaria.scanner.bean.Favorite;
import com.bralaria.scanner.rest.RestHelper;
import com.bralaria.scanner.ui.loaders.FeedsLoader;
import com.bralaria.scanner.ui.phone.BaseListActivity;
import com.bralaria.scanner.util.UIUtils;
import com.bralaria.topy.BaseActivity;
import com.radioreference.model.County;
import com.radioreference.model.Feed;

import java.util.List;

public class FeedsFragment extends GenericListFragment<Feed> implements SearchListener {
    /**
     * Mode values passed as "type" only need to differ from each other and from -1, which getType
     * returns when the key is missing.
     */
    public static final int COUNTY_FEEDS = 3859;
    public static final int TOP_FEEDS = 5832;
    public static final int FAVORITE_FEEDS = 3425;
    private static final int DEFAULT_TOP_LIST = 100;
    /**
     * Context menu item ids matched in onContextItemSelected; both favorite ids lead to the same
     * toggle.
     */
    private static final int MARK_AS_FAVORITE_MENU = 3223;
    private static final int UNMARK_AS_FAVORITE_MENU = 4984;
    private static final int LISTEN_FEED_MENU = 4323;

    /**
     * Current search text, where null means no filter; the no-results click handler resets it to
     * null.
     */
    String mQuery;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        listenFeed(id);
    }

    @Override
    void triggerRefresh(ResultReceiver receiver) {
        switch (getType()) {
            // Favorites exist only in the local database, so refresh just reruns the loader.
            case FAVORITE_FEEDS:
                updateList();
                break;
            case COUNTY_FEEDS:
                // County mode refreshes by state: the stored county row supplies its state id, and
                // that state's data is requested.
                long countyId = getArguments().getLong("county_id");
                County county = new County();
                county.setId(countyId);
                county = Persistence.quick(getActivity()).findFirst(county);
                RestHelper.getCountiesByState(getActivity(), receiver, county.getStateId());
                break;
            case TOP_FEEDS:
                RestHelper.getTop(getActivity(), receiver, DEFAULT_TOP_LIST);
                break;
            default:
                break;
        }
    }

    @Override
    GenericListAdapter<Feed> getAdapter() {
        return new FeedsAdapter(getActivity());
    }

    @Override
    Loader<List<Feed>> getListLoader(List<Feed> cache) {
        FeedsLoader feedsLoader = new FeedsLoader(getActivity(), mQuery, cache);

        switch (getType()) {
            case COUNTY_FEEDS:
                long countyId = getArguments().getLong("county_id");
                feedsLoader.setCountyId(countyId);
                break;
            case TOP_FEEDS:
                feedsLoader.setTop(DEFAULT_TOP_LIST);
                break;
            case FAVORITE_FEEDS:
                feedsLoader.activateFavorite();
                break;
            default:
                break;
        }
        return feedsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<Feed>> listLoader, List<Feed> items) {
        super.onLoadFinished(listLoader, items);
        // An empty result during a search replaces the empty text with a tappable message. Tapping
        // it clears the query, hides the search box and reloads the list.
        if (items.isEmpty() && mQuery != null) {
            setEmptyText(Html.fromHtml(getString(R.string.no_results_found_click_to_clear)), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mQuery = null;
                    ((BaseListActivity) getActivity()).hideSearch();
                    updateList();
                }
            }, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    boolean shouldRefresh(List<Feed> feeds) {
        boolean result;
        switch (getType()) {
            case TOP_FEEDS:
                PreferencesAdapter adapter = Persistence.getPreferenceAdapter(getActivity());
                AppState appState = adapter.retrieve(AppState.class);
                // The flag is stored in AppState through the preferences adapter and is set before
                // true is returned. As a result only the first top-feeds load forces a refresh,
                // and later loads fall back to the base rule.
                boolean hasAlreadyLoadedTopFeeds = appState.hasAlreadyLoadTopFeeds();

                // only enable the refresh if we haven't loaded the top feeds ever
                if (!hasAlreadyLoadedTopFeeds) {
                    appState.setHasAlreadyLoadTopFeeds();
                    adapter.store(appState);
                    result = true;
                } else {
                    result = super.shouldRefresh(feeds);
                }
                break;
            default:
                result = super.shouldRefresh(feeds);
                break;
        }
        return result;
    }

    @Override
    CharSequence getEmptyMessage() {
        // Only favorites mode supplies its own empty text, plus a tap that opens top feeds; the
        // base versions return null.
        return getType() == FAVORITE_FEEDS ? Html.fromHtml(getString(R.string.no_favorite_stations)) : super.getEmptyMessage();
    }

    @Override
    View.OnClickListener getEmptyCallback() {
        return getType() == FAVORITE_FEEDS ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.launchTopFeeds(getActivity());
            }
        } : super.getEmptyCallback();
    }

    @Override
    CharSequence getFailMessage() {
        return getString(R.string.there_are_no_feeds);
    }

    @Override
    public void onQueryChanged(String query) {
        if (query != null || mQuery != null) {
            mQuery = query;
            updateList();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // build a menu with the feed title, a listen feed and a mark/unmark as favorite feed
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row id is the feed id, so a Feed with only that id set acts as the lookup template.
        Feed where = new Feed();
        where.setId(info.id);

        SqlAdapter adapter = Persistence.getSqliteAdapter(getActivity());
        Feed feed = adapter.findFirst(where);
        // If the feed is not found, the adapter is closed and no items are added.
        if (feed == null) {
            adapter.close();
            return;
        }
        menu.setHeaderTitle(feed.getDescription());
        menu.add(0, LISTEN_FEED_MENU, 0, R.string.listen_feed);

        // see if the given feed is in the favorite table
        Favorite whereFavorite = new Favorite();
        whereFavorite.setFeedId(info.id);
        // Exactly one favorite item is added, depending on whether a Favorite row has this feed
        // id; for example, a count of 1 shows "remove".
        int count = adapter.count(whereFavorite);
        if (count > 0) {
            // the given feed is in the favorite list
            menu.add(0, UNMARK_AS_FAVORITE_MENU, 0, R.string.remove_from_favorites);
        } else {
            // the given feed is not in the favorite list
            menu.add(0, MARK_AS_FAVORITE_MENU, 0, R.string.mark_as_favorite);
        }
        adapter.close();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        SqlAdapter adapter;
        int count;
        Favorite whereFavorite;

        switch (item.getItemId()) {
            case LISTEN_FEED_MENU:
                listenFeed(info.id);
                break;
            case MARK_AS_FAVORITE_MENU:
            case UNMARK_AS_FAVORITE_MENU:
                adapter = Persistence.getSqliteAdapter(getActivity());
                whereFavorite = new Favorite();
                whereFavorite.setFeedId(info.id);
                // The table is read again rather than relying on which item was chosen, so the
                // toggle follows the current state. A count above 0 deletes the row; otherwise a
                // Favorite holding only the feed id is stored.
                count = adapter.count(whereFavorite);
                if (count > 0) {
                    adapter.delete(whereFavorite);
                } else {
                    adapter.store(whereFavorite);
                }
                adapter.close();
                // if we're in the favorites tab then refresh the list
                if (getType() == FAVORITE_FEEDS) {
                    // This overload clears the base cache first, and in favorites mode the refresh
                    // reloads the list so the toggled feed appears or disappears.
                    triggerRefresh();
                }
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    private int getType() {
        return getArguments().getInt("type", -1);
    }

    /**
     * Row taps and the listen menu item both end here, passing the row id as "feed_id".
     */
    private void listenFeed(long id) {
        Intent listenIntent = new Intent(getActivity(), ListenActivity.class);
        listenIntent.putExtra("feed_id", id);
        ((BaseActivity) getActivity()).openActivityOrFragment(listenIntent);
    }
}
