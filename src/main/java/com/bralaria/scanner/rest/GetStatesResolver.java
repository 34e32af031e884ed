/*
 * Fetches the states of one country and stores them linked to that country.
 */
package com.bralaria.scanner.rest;

import com.bralaria.groundy.CallResolver;
import com.bralaria.groundy.Groundy;
import com.bralaria.scanner.util.ApiHelper;
import com.radioreference.api.RadioReferenceApi;
import com.radioreference.model.Country;
import com.radioreference.model.State;

import java.util.List;

/**
 * Gets a specific country's states
 */
public class GetStatesResolver extends CallResolver {
    @Override
    public void updateData() {
        RadioReferenceApi api = ApiHelper.getApi();
        // Bundle.getLong without a default returns 0 when the key is missing.
        long countryId = getParameters().getLong(RestHelper.PARAM_COUNTRY_ID);
        // A Country holding only the id is the owner the stored states are attached to.
        Country attachedTo = new Country();
        attachedTo.setId(countryId);
        List<State> states = api.getStates(countryId);
        if (RestHelper.persistCollection(getContext(), getReceiver(), states, attachedTo)) {
            setResultCode(Groundy.STATUS_FINISHED);
        }
    }

    @Override
    protected void prepareResult() {
    }
}
