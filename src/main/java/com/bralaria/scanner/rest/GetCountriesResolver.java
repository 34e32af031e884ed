/*
 * Fetches every country from the RadioReference API and stores the list locally through
 * RestHelper.
 */
package com.bralaria.scanner.rest;

import com.bralaria.groundy.CallResolver;
import com.bralaria.groundy.Groundy;
import com.bralaria.scanner.util.ApiHelper;
import com.radioreference.api.RadioReferenceApi;
import com.radioreference.model.Country;

import java.util.List;

public class GetCountriesResolver extends CallResolver {
    @Override
    protected void updateData() {
        RadioReferenceApi api = ApiHelper.getApi();
        List<Country> countries = api.getCountries();
        // persistCollection returns false for a null or empty list, so no finished code is set
        // then.
        if (RestHelper.persistCollection(getContext(), getReceiver(), countries)) {
            setResultCode(Groundy.STATUS_FINISHED);
        }
    }

    @Override
    protected void prepareResult() {
    }
}
