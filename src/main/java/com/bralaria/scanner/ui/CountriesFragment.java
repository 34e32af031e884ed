/*
 * Lists countries through the base list fragment. Refresh asks the REST helper for all countries,
 * and loading uses a database loader filtered by the search query and seeded with the base class
 * cache. Tapping a row opens the states of that country, titled with its name.
 */
package com.bralaria.scanner.ui;

import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.adapter.CountryAdapter;
import com.bralaria.scanner.adapter.GenericListAdapter;
import com.bralaria.scanner.rest.RestHelper;
import com.bralaria.scanner.ui.loaders.DatabaseLoader;
import com.bralaria.scanner.ui.phone.StatesActivity;
import com.bralaria.topy.BaseActivity;
import com.radioreference.model.Country;

import java.util.List;

public class CountriesFragment extends GenericListFragment<Country> implements SearchListener {
    private String mQuery;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The clicked row id is the country's database id. It serves both as the lookup key and as
        // the "country_id" extra.
        Country where = new Country();
        where.setId(id);
        Country country = Persistence.quick(getActivity()).findFirst(where);

        Intent statesIntent = new Intent(getActivity(), StatesActivity.class);
        statesIntent.putExtra("country_id", id);
        statesIntent.putExtra(Intent.EXTRA_TITLE, country.getName());
        ((BaseActivity) getActivity()).openActivityOrFragment(statesIntent);

    }

    @Override
    void triggerRefresh(ResultReceiver receiver) {
        // The receiver comes from the base class's shared receiver fragment, which is how the
        // results reach this list.
        RestHelper.getCountries(getActivity(), receiver);
    }

    @Override
    GenericListAdapter<Country> getAdapter() {
        return new CountryAdapter(getActivity());
    }

    @Override
    Loader<List<Country>> getListLoader(List<Country> cache) {
        return new DatabaseLoader.CountryLoader(getActivity(), mQuery, cache);
    }

    @Override
    CharSequence getFailMessage() {
        return getString(R.string.couldnt_load_countries);
    }

    @Override
    public void onQueryChanged(String query) {
        // The reload is skipped only when both the old and the new query are null, so clearing a
        // search from "ca" to null still reloads the full list.
        if (query != null || mQuery != null) {
            mQuery = query;
            updateList();
        }
    }
}
