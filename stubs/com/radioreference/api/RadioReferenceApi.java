// Stand-in for the RadioReference client library's API interface (the real library and service
// can't be had here); see README.
package com.radioreference.api;

import com.radioreference.model.Country;
import com.radioreference.model.Feed;
import com.radioreference.model.State;

import java.util.List;

public interface RadioReferenceApi {
    List<Country> getCountries();

    List<State> getStates(long countryId);

    List<Feed> getFeeds(FeedsFilter filter);
}
