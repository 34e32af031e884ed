/*
 * Loads feeds from the RadioReference API with a filter built from the optional top, country and
 * state parameters, then stores them through RestHelper. When a state is given, each feed's county
 * list is pruned to that state first. The finished code is set only when a non-empty list was
 * stored.
 */
package com.bralaria.scanner.rest;

import com.bralaria.groundy.CallResolver;
import com.bralaria.groundy.Groundy;
import com.bralaria.scanner.util.ApiHelper;
import com.radioreference.api.FeedsFilter;
import com.radioreference.api.RadioReferenceApi;
import com.radioreference.model.County;
import com.radioreference.model.Feed;

import java.util.List;

public class GetFeedsResolver extends CallResolver {
    @Override
    protected void updateData() {
        List<Feed> feeds;
        // -1 marks an absent parameter, so each filter field is set only when its key was
        // supplied.
        int top = getParameters().getInt(RestHelper.PARAM_TOP, -1);
        FeedsFilter feedsFilter = new FeedsFilter();
        if (top != -1) {
            feedsFilter.setTop(top);
        }

        long countryId = getParameters().getLong(RestHelper.PARAM_COUNTRY_ID, -1);
        if (countryId != -1) {
            feedsFilter.setCountryId(countryId);
        }

        long stateId = getParameters().getLong(RestHelper.PARAM_STATE_ID, -1);
        if (stateId != -1) {
            feedsFilter.setStateId(stateId);
        }
        RadioReferenceApi api = ApiHelper.getApi();
        feeds = api.getFeeds(feedsFilter);
        if (stateId != -1) {
            removeUnrelatedCounties(stateId, feeds);
        }
        if (RestHelper.persistCollection(getContext(), getReceiver(), feeds)) {
            setResultCode(Groundy.STATUS_FINISHED);
        }
    }

    @Override
    protected void prepareResult() {
    }

    /**
     * Walks each county list by index and steps i back after a removal so the element shifted into
     * slot i is still checked; e.g. with county states [5,7,5] and stateId 5, index 1 is removed
     * and the second 5 is then read at index 1.
     */
    private void removeUnrelatedCounties(long stateId, List<Feed> feeds) {
        if (feeds != null) {
            for (Feed feed : feeds) {
                if (feed.getCounties() != null) {
                    List<County> counties = feed.getCounties();
                    for (int i = 0; i < counties.size(); i++) {
                        County county = counties.get(i);
                        if (county.getStateId() != stateId) {
                            counties.remove(i);
                            i--;
                        }
                    }
                }
            }
        }
    }
}
