/*
 * Supplies the RadioReference API client, built by the library's factory as its debug variant with
 * the key held in this class.
 */
package com.bralaria.scanner.util;

import com.radioreference.api.RadioReferenceApi;
import com.radioreference.api.RadioReferenceApiFactory;

public class ApiHelper {
    private static final int RADIO_REFERENCE_API_KEY = 65701177;

    public static RadioReferenceApi getApi() {
        return RadioReferenceApiFactory.getDebugApi(RADIO_REFERENCE_API_KEY);
    }

}
