/*
 * Robolectric tests of the list loaders' search, with each loader built and queried directly and
 * no screen involved. The first test checks when DatabaseLoader.CountryLoader answers from the
 * list it is handed and when from the database. The second checks which fields each loader's
 * matchQuery compares against the query.
 */
package com.bralaria.scanner.ui.loaders;

import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.bean.PoliceCode;
import com.radioreference.model.Country;
import com.radioreference.model.County;
import com.radioreference.model.Feed;
import com.radioreference.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListLoaderTest {

    /**
     * Names in list order, so results compare as plain string lists.
     */
    private static List<String> names(List<Country> countries) {
        List<String> names = new ArrayList<String>();
        for (Country country : countries) names.add(country.getName());
        return names;
    }

    @Test
    public void aQueryIsAnsweredFromANonEmptyCacheAndOtherwiseFromTheDatabase() {
        Country cached = new Country();
        cached.setId(99);
        cached.setName("Candyland");
        cached.setCode("CL");
        List<Country> cache = Collections.singletonList(cached);
        // With a non-empty cache and a query, only the cached country comes back, and "CAND"
        // matches "Candyland" regardless of case.
        assertEquals(Collections.singletonList("Candyland"),
                names(new DatabaseLoader.CountryLoader(TestSupport.app(), "CAND", cache).getData()));
        // A null query skips even a non-empty cache and returns the database's countries, United
        // States before Canada.
        assertEquals(java.util.Arrays.asList("United States", "Canada"),
                names(new DatabaseLoader.CountryLoader(TestSupport.app(), null, cache).getData()));
        // With an empty cache the query goes to the database, where "can" keeps only Canada.
        assertEquals(Collections.singletonList("Canada"),
                names(new DatabaseLoader.CountryLoader(TestSupport.app(), "can", new ArrayList<Country>()).getData()));
    }

    @Test
    public void eachLoaderMatchesItsOwnFields() {
        State texas = new State();
        texas.setName("Texas");
        texas.setCode("TX");
        // States match on their code regardless of case; "ca" is in neither "TX" nor "Texas", so
        // that loader rejects it.
        assertTrue(new DatabaseLoader.StatesLoader(TestSupport.app(), 1, "tx", null).matchQuery(texas));
        assertFalse(new DatabaseLoader.StatesLoader(TestSupport.app(), 1, "ca", null).matchQuery(texas));

        County county = new County();
        county.setName("Los Angeles");
        // Counties match anywhere in the name: "ANG" is found in the middle of "Los Angeles".
        assertTrue(new DatabaseLoader.CountiesLoader(TestSupport.app(), 6, "ANG", null).matchQuery(county));

        Feed feed = new Feed();
        feed.setDescription("Boston Police");
        // Feeds match on the description regardless of case, by prefix here.
        assertTrue(new FeedsLoader(TestSupport.app(), "bost", null).matchQuery(feed));
        assertFalse(new FeedsLoader(TestSupport.app(), "fire", null).matchQuery(feed));

        PoliceCode code = new PoliceCode();
        code.setId("10-4");
        code.setLabel("Acknowledged");
        // A police code matches on its id and also on its label, the label regardless of case.
        assertTrue(new PoliceCodesLoader(TestSupport.app(), "10-4", null).matchQuery(code));
        assertTrue(new PoliceCodesLoader(TestSupport.app(), "acknow", null).matchQuery(code));
    }
}
