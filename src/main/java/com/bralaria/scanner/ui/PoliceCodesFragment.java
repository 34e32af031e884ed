package com.bralaria.scanner.ui;

import android.os.ResultReceiver;
import android.support.v4.content.Loader;

import com.bralaria.groundy.Groundy;
import com.bralaria.scanner.R;
import com.bralaria.scanner.adapter.GenericListAdapter;
import com.bralaria.scanner.adapter.PoliceCodesAdapter;
import com.bralaria.scanner.bean.PoliceCode;
import com.bralaria.scanner.ui.loaders.PoliceCodesLoader;

import java.util.List;

public class PoliceCodesFragment extends GenericListFragment<PoliceCode> implements SearchListener {
    private String mQuery;

    /**
     * The codes ship with the app, so this replies at once with STATUS_FINISHED and no data.
     */
    @Override void triggerRefresh(ResultReceiver resultReceiver) {
        // no need to refresh. all the values are already into the application.
        resultReceiver.send(Groundy.STATUS_FINISHED, null);
    }

    @Override GenericListAdapter<PoliceCode> getAdapter() {
        return new PoliceCodesAdapter(getActivity());
    }

    @Override Loader<List<PoliceCode>> getListLoader(List<PoliceCode> data) {
        return new PoliceCodesLoader(getActivity(), mQuery, data);
    }

    @Override CharSequence getFailMessage() {
        return getString(R.string.couldnt_load_police_codes);
    }

    /**
     * Reloads unless both the old and new query are null; clearing a query back to null still
     * reloads to drop the filter.
     */
    @Override public void onQueryChanged(String query) {
        if (query != null || mQuery != null) {
            mQuery = query;
            updateList();
        }
    }
}
