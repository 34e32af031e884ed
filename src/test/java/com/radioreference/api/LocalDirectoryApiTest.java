package com.radioreference.api;

import com.radioreference.model.County;
import com.radioreference.model.Feed;
import com.radioreference.model.State;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class LocalDirectoryApiTest {
    private final RadioReferenceApi api = RadioReferenceApiFactory.getDebugApi(1);

    private static List<Long> ids(List<Feed> feeds) {
        List<Long> ids = new ArrayList<Long>();
        for (Feed feed : feeds) ids.add(feed.getId());
        return ids;
    }

    @Test
    public void feedsAreFilteredByStateOrCountryAndCutToTheTopByListeners() {
        FeedsFilter byState = new FeedsFilter();
        byState.setStateId(17);
        List<Feed> illinois = api.getFeeds(byState);
        assertEquals(Arrays.asList(1008L, 1028L), ids(illinois));
        List<County> counties = illinois.get(1).getCounties();
        assertEquals(2, counties.size());
        County erie = counties.get(1);
        assertEquals(Arrays.asList(36L, "New York", "United States", "42.8864", "-78.8784"),
                Arrays.asList(erie.getStateId(), erie.getStateName(), erie.getCountryName(), erie.getLatitude(), erie.getLongitude()));

        FeedsFilter top = new FeedsFilter();
        top.setTop(3);
        assertEquals(Arrays.asList(1009L, 1008L, 1001L), ids(api.getFeeds(top)));

        FeedsFilter canada = new FeedsFilter();
        canada.setCountryId(2);
        assertEquals(Arrays.asList(1018L, 1019L), ids(api.getFeeds(canada)));

        List<State> states = api.getStates(3);
        assertEquals("New South Wales", states.get(0).getName());
        assertEquals(1, states.size());
    }

    @Test
    public void aMissingDirectoryFileMakesTheCallThrow() {
        String file = System.getProperty(RadioReferenceApiFactory.DIRECTORY_PROPERTY);
        System.setProperty(RadioReferenceApiFactory.DIRECTORY_PROPERTY, "/nonexistent/directory.xml");
        try {
            api.getCountries();
            fail("read a missing file");
        } catch (IllegalStateException expected) {
        } finally {
            System.setProperty(RadioReferenceApiFactory.DIRECTORY_PROPERTY, file);
        }
    }
}
