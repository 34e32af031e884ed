/*
 * Holds the latest location fix as a plain bean whose fields are persisted by key through
 * @Preference. No field has a title, so none appears on a preference screen. Latitude, longitude,
 * provider and time come from the fix, while the country code and admin area are filled in
 * separately from a geocoder result.
 */
package com.bralaria.scanner.bean;

import com.bralaria.persistence.pref.Preference;

/**
 * The last location fix, and the country code and admin area the geocoder found for it. Those two
 * read as the text "null" until a geocoder result is stored.
 */
public class LatestLocation {

    /**
     * These keys are the stored names, so renaming one leaves any value saved under the old key
     * unread.
     */
    @Preference("latest_location_latitude")
    private double mLatitude;
    @Preference("latest_location_longitude")
    private double mLongitude;
    @Preference("latest_location_provider")
    private String mProvider;
    @Preference("latest_location_time")
    private long mTime;
    /**
     * A null stored here reads back as this default text, which PersistenceTest relies on for the
     * admin area.
     */
    @Preference(value = "latest_location_country_code", defaultValue = "null")
    private String mCountryCode;
    @Preference(value = "latest_location_admin_area", defaultValue = "null")
    private String mAdminArea;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        this.mProvider = provider;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getAdminArea() {
        return mAdminArea;
    }

    public void setAdminArea(String adminArea) {
        this.mAdminArea = adminArea;
    }
}
