/*
 * Lists the counties of the state whose id arrives in the "state_id" argument by filling the base
 * list fragment's hooks. Refresh requests that state's counties over REST, and loading goes
 * through a database loader filtered by the current search query and the base class cache. Tapping
 * a county opens the feed list for that county, titled after the state.
 */
package com.bralaria.scanner.ui;

import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.adapter.CountiesAdapter;
import com.bralaria.scanner.adapter.GenericListAdapter;
import com.bralaria.scanner.rest.RestHelper;
import com.bralaria.scanner.ui.loaders.DatabaseLoader;
import com.bralaria.scanner.ui.phone.FeedsActivity;
import com.bralaria.topy.BaseActivity;
import com.radioreference.model.County;
import com.radioreference.model.State;

import java.util.List;

public class CountiesFragment extends GenericListFragment<County> implements SearchListener {
    private String mQuery;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The state is looked up by the argument id, not the clicked row id, because the title
        // names the state.
        State where = new State();
        where.setId(getStateId());
        State state = Persistence.quick(getActivity()).findFirst(where);

        Intent feedsIntent = new Intent(getActivity(), FeedsActivity.class);
        feedsIntent.putExtra("type", FeedsFragment.COUNTY_FEEDS);
        // The clicked row id is the county id that FeedsFragment reads for county mode.
        feedsIntent.putExtra("county_id", id);

        String title = getString(R.string.x_feeds, state.getName());
        // A state name ending in "s", such as "Texas", takes the s_feeds string instead of
        // x_feeds.
        if (state.getName().endsWith("s")) {
            title = getString(R.string.s_feeds, state.getName());
        }
        feedsIntent.putExtra(Intent.EXTRA_TITLE, title);
        ((BaseActivity) getActivity()).openActivityOrFragment(feedsIntent);
    }

    @Override
    void triggerRefresh(ResultReceiver receiver) {
        long stateId = getStateId();
        RestHelper.getCountiesByState(getActivity(), receiver, stateId);
    }

    @Override
    GenericListAdapter<County> getAdapter() {
        return new CountiesAdapter(getActivity());
    }

    @Override
    Loader<List<County>> getListLoader(List<County> cache) {
        long stateId = getStateId();
        return new DatabaseLoader.CountiesLoader(getActivity(), stateId, mQuery, cache);
    }

    @Override
    CharSequence getFailMessage() {
        return getString(R.string.there_are_no_counties);
    }

    @Override
    public void onQueryChanged(String query) {
        // The reload is skipped only when both the old and the new query are null. Going from "ca"
        // to null clears the filter and reloads, and repeating the same non-null query reloads
        // too.
        if (query != null || mQuery != null) {
            mQuery = query;
            updateList();
        }
    }

    private long getStateId() {
        // A missing "state_id" key yields 0.
        return getArguments().getLong("state_id");
    }
}
