// Stand-in for the RadioReference client library and its web service, which can't be had here;
// see README. Every call reads the local directory file named by the system property
// "radioreference.directory" (default stubs/radioreference-directory.xml) and computes its answer
// from it. A missing or unreadable file makes the call throw.
package com.radioreference.api;

import com.radioreference.model.Country;
import com.radioreference.model.County;
import com.radioreference.model.Feed;
import com.radioreference.model.State;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RadioReferenceApiFactory {
    public static final String DIRECTORY_PROPERTY = "radioreference.directory";

    /**
     * The key is not checked: the local directory answers any caller.
     */
    public static RadioReferenceApi getDebugApi(int key) {
        return new LocalDirectoryApi();
    }

    private static class LocalDirectoryApi implements RadioReferenceApi {

        @Override
        public List<Country> getCountries() {
            List<Country> countries = new ArrayList<Country>();
            for (CountryEntry entry : read().countries) {
                Country country = new Country();
                country.setId(entry.id);
                country.setName(entry.name);
                country.setCode(entry.code);
                countries.add(country);
            }
            return countries;
        }

        @Override
        public List<State> getStates(long countryId) {
            List<State> states = new ArrayList<State>();
            for (StateEntry entry : read().states) {
                if (entry.country == countryId) {
                    State state = new State();
                    state.setId(entry.id);
                    state.setName(entry.name);
                    state.setCode(entry.code);
                    states.add(state);
                }
            }
            return states;
        }

        /**
         * Feeds with at least one county in the filter's state (or country), each with all its
         * counties, the most listened first, cut to the top N when one is set.
         */
        @Override
        public List<Feed> getFeeds(FeedsFilter filter) {
            Directory directory = read();
            List<Feed> feeds = new ArrayList<Feed>();
            for (FeedEntry entry : directory.feeds) {
                List<County> counties = new ArrayList<County>();
                boolean inFilter = filter.getStateId() == -1 && filter.getCountryId() == -1;
                for (String countyId : entry.counties.trim().split("\\s+")) {
                    County county = directory.county(Long.parseLong(countyId));
                    counties.add(county);
                    StateEntry state = directory.state(county.getStateId());
                    if ((filter.getStateId() == -1 || filter.getStateId() == state.id)
                            && (filter.getCountryId() == -1 || filter.getCountryId() == state.country)) {
                        inFilter = true;
                    }
                }
                if (inFilter) {
                    Feed feed = new Feed();
                    feed.setId(entry.id);
                    feed.setDescription(entry.description);
                    feed.setGenre(entry.genre);
                    feed.setListeners(entry.listeners);
                    feed.setBitRate(entry.bitRate);
                    feed.setMount(entry.mount);
                    feed.setCounties(counties);
                    feeds.add(feed);
                }
            }
            Collections.sort(feeds, new Comparator<Feed>() {
                @Override
                public int compare(Feed lhs, Feed rhs) {
                    return rhs.getListeners() - lhs.getListeners();
                }
            });
            if (filter.getTop() != -1 && feeds.size() > filter.getTop()) {
                return new ArrayList<Feed>(feeds.subList(0, filter.getTop()));
            }
            return feeds;
        }

        private Directory read() {
            String path = System.getProperty(DIRECTORY_PROPERTY, "stubs/radioreference-directory.xml");
            try {
                InputStream is = new FileInputStream(path);
                try {
                    return XmlHelper.fromXml(Directory.class, is);
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read the feed directory " + path, e);
            }
        }
    }

    private static class Directory {
        @ElementList(entry = "country", inline = true) List<CountryEntry> countries;
        @ElementList(entry = "state", inline = true) List<StateEntry> states;
        @ElementList(entry = "county", inline = true) List<CountyEntry> counties;
        @ElementList(entry = "feed", inline = true) List<FeedEntry> feeds;

        StateEntry state(long id) {
            for (StateEntry state : states) {
                if (state.id == id) return state;
            }
            throw new IllegalStateException("No state " + id + " in the feed directory");
        }

        County county(long id) {
            for (CountyEntry entry : counties) {
                if (entry.id == id) {
                    StateEntry state = state(entry.state);
                    County county = new County();
                    county.setId(entry.id);
                    county.setName(entry.name);
                    county.setStateId(state.id);
                    county.setStateName(state.name);
                    for (CountryEntry country : countries) {
                        if (country.id == state.country) county.setCountryName(country.name);
                    }
                    county.setLatitude(entry.latitude);
                    county.setLongitude(entry.longitude);
                    return county;
                }
            }
            throw new IllegalStateException("No county " + id + " in the feed directory");
        }
    }

    private static class CountryEntry {
        @Attribute long id;
        @Attribute String name;
        @Attribute String code;
    }

    private static class StateEntry {
        @Attribute long id;
        @Attribute long country;
        @Attribute String name;
        @Attribute String code;
    }

    private static class CountyEntry {
        @Attribute long id;
        @Attribute long state;
        @Attribute String name;
        @Attribute String latitude;
        @Attribute String longitude;
    }

    private static class FeedEntry {
        @Attribute long id;
        @Attribute String description;
        @Attribute String genre;
        @Attribute int listeners;
        @Attribute int bitRate;
        @Attribute String mount;
        @Attribute String counties;
    }
}
