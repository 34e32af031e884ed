/*
 * Lists the states of one country, which is given by the country_id argument. Data is fetched over
 * REST, read back through a database loader filtered by the search query, and a tapped row opens
 * the counties of that state.
 */
package com.bralaria.scanner.ui;

import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.adapter.GenericListAdapter;
import com.bralaria.scanner.adapter.StatesAdapter;
import com.bralaria.scanner.rest.RestHelper;
import com.bralaria.scanner.ui.loaders.DatabaseLoader;
import com.bralaria.scanner.ui.phone.CountiesActivity;
import com.bralaria.topy.BaseActivity;
import com.radioreference.model.State;

import java.util.List;

public class StatesFragment extends GenericListFragment<State> implements SearchListener {
    /**
     * Must be set as a long in the arguments; getCountryId throws without it.
     */
    static final String EXTRA_COUNTRY_ID = "country_id";

    private String mQuery;

    /**
     * The list row id is used as the state's id to look up the cached State.
     */
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        State where = new State();
        where.setId(id);

        State state = Persistence.quick(getActivity()).findFirst(where);
        Intent countiesIntent = new Intent(getActivity(), CountiesActivity.class);
        countiesIntent.putExtra("state_id", id);
        String title = getString(R.string.x_counties, state.getName());
        // For example, "Texas" uses s_counties and "Ohio" uses x_counties.
        if (state.getName().endsWith("s")) // if the state ends with an "s" we dont add an "s" to it
            title = getString(R.string.s_counties, state.getName());
        countiesIntent.putExtra(Intent.EXTRA_TITLE, title);

        BaseActivity activity = (BaseActivity) getActivity();
        activity.openActivityOrFragment(countiesIntent);
    }

    @Override void triggerRefresh(ResultReceiver resultReceiver) {
        long countryId = getCountryId();
        RestHelper.getStates(getActivity(), resultReceiver, countryId);
    }

    @Override GenericListAdapter<State> getAdapter() {
        return new StatesAdapter(getActivity());
    }

    @Override Loader<List<State>> getListLoader(List<State> data) {
        return new DatabaseLoader.StatesLoader(getActivity(), getCountryId(), mQuery, data);
    }

    @Override CharSequence getFailMessage() {
        return getString(R.string.no_states_for_this_country);
    }

    /**
     * Uses -1 to mean the argument is missing, so a real id of -1 would also be rejected.
     */
    private long getCountryId() {
        long countryId = getArguments().getLong(EXTRA_COUNTRY_ID, -1);
        if (countryId == -1) {
            throw new IllegalStateException("Country id not passed as parameter to the states fragment");
        } else {
            return countryId;
        }
    }

    @Override public void onQueryChanged(String query) {
        // Skips reloading when the query goes from none to none; any other change, including
        // clearing it, reloads the list.
        if (query != null || mQuery != null) {
            mQuery = query;
            updateList();
        }
    }
}
