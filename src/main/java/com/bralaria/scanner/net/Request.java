/*
 * Describes one call for HttpClient: the method and URL are fixed at construction, and the
 * parameters are sent in the order they were first added.
 */
package com.bralaria.scanner.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request for HttpClient: method, url and the parameters it sends.
 */
public class Request {
    private final HttpClient.RequestMethod mMethod;
    private final String mUrl;
    private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

    public Request(HttpClient.RequestMethod method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public void addParameter(String name, String value) {
        // Adding a name twice replaces its value but keeps its first position, as LinkedHashMap
        // does.
        mParameters.put(name, value);
    }

    HttpClient.RequestMethod getMethod() {
        return mMethod;
    }

    String getUrl() {
        return mUrl;
    }

    Map<String, String> getParameters() {
        return mParameters;
    }
}
