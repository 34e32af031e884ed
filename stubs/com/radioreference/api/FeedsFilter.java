// Stand-in for the RadioReference client library's feed filter; see README. Unset values are -1.
package com.radioreference.api;

public class FeedsFilter {
    private int top = -1;
    private long countryId = -1;
    private long stateId = -1;

    public void setTop(int top) {
        this.top = top;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    int getTop() {
        return top;
    }

    long getCountryId() {
        return countryId;
    }

    long getStateId() {
        return stateId;
    }
}
