/*
 * Walks the browse hierarchy from the home dashboard: countries, then states, counties and a
 * county's feeds, and finally the listen screen. Every tap goes through click, which fires the
 * list's item click with the adapter's own id. TestSupport.startNext and TestSupport.items build
 * the screen that was started and read its list. The second test starts with a refresh that runs
 * the fetch service, then filters through the action-bar search box, then opens a level that has
 * no stored rows.
 */
package com.bralaria.scanner.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.bralaria.scanner.R;
import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.ui.phone.CountiesActivity;
import com.bralaria.scanner.ui.phone.CountriesActivity;
import com.bralaria.scanner.ui.phone.FeedsActivity;
import com.bralaria.scanner.ui.phone.StatesActivity;
import com.radioreference.model.Country;
import com.radioreference.model.County;
import com.radioreference.model.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    /**
     * performItemClick gets a null view but the adapter's real item id, so the click listener
     * receives the same id as it would from a real tap.
     */
    static void click(FragmentActivity activity, int position) {
        ListView list = TestSupport.pane(activity).getListView();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /**
     * Any item that is neither a Country nor a State is cast to County, so a list of some other
     * type fails here with ClassCastException.
     */
    static List<String> names(List<Object> items) {
        List<String> names = new ArrayList<String>();
        for (Object item : items) {
            names.add(item instanceof Country ? ((Country) item).getName()
                    : item instanceof State ? ((State) item).getName() : ((County) item).getName());
        }
        return names;
    }

    @Test
    public void countriesStatesCountiesAndACountysFeedsLeadToListening() {
        // setup runs the activity through create, start and resume, so its views and click
        // listeners exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_all_feeds).performClick();
        CountriesActivity countries = TestSupport.startNext(CountriesActivity.class);
        assertEquals(Arrays.asList("United States", "Canada"), names(TestSupport.items(countries)));

        click(countries, 0);
        StatesActivity states = TestSupport.startNext(StatesActivity.class);
        assertEquals("United States", states.getSupportActionBar().getTitle());
        List<String> stateNames = names(TestSupport.items(states));
        // The same states screen is tapped twice: names ending in "s" take only an apostrophe in
        // the title, and other names take "'s".
        click(states, stateNames.indexOf("Massachusetts"));
        assertEquals("Massachusetts' counties", TestSupport.startNext(CountiesActivity.class).getSupportActionBar().getTitle());
        click(states, stateNames.indexOf("California"));
        CountiesActivity counties = TestSupport.startNext(CountiesActivity.class);
        assertEquals("California's counties", counties.getSupportActionBar().getTitle());
        List<String> countyNames = names(TestSupport.items(counties));
        // California has 12 stored counties.
        assertEquals(12, countyNames.size());

        click(counties, countyNames.indexOf("Los Angeles"));
        FeedsActivity feeds = TestSupport.startNext(FeedsActivity.class);
        assertEquals("California's feeds", feeds.getSupportActionBar().getTitle());
        // The feeds screen is titled with the state's name, and the list of the county includes a
        // regional feed.
        assertEquals(Arrays.asList("Los Angeles County Fire", "Los Angeles Police Dispatch", "Southern California Regional"),
                TopFeedsTest.descriptions(TestSupport.items(feeds)));
        click(feeds, 0);
        // Tapping the first feed starts ListenActivity with that feed's id, 1002, as the feed_id
        // extra.
        Intent listen = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ListenActivity.class.getName(), listen.getComponent().getClassName());
        assertEquals(1002L, listen.getLongExtra("feed_id", -1));
    }

    @Test
    public void anEmptyLevelIsFetchedAndTheSearchBoxFiltersAsYouType() {
        CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class).setup().get();
        // Reading the items before the refresh lets the screen finish its first load, before the
        // refresh menu item is handled.
        TestSupport.items(countries);
        // An ActionMenuItem with the refresh id stands in for the action-bar button, so
        // onOptionsItemSelected is called directly.
        countries.onOptionsItemSelected(new ActionMenuItem(countries, 0, R.id.menu_refresh, 0, 0, "Refresh"));
        TestSupport.runStartedServices();
        assertEquals(Arrays.asList("United States", "Canada", "Australia"), names(TestSupport.items(countries)));

        EditText search = (EditText) countries.findViewById(R.id.actionbar_search);
        // "aus" keeps only "Australia", so the filter ignores case.
        search.setText("aus");
        assertEquals(Arrays.asList("Australia"), names(TestSupport.items(countries)));
        // Clearing the box restores all three countries.
        search.setText("");
        assertEquals(3, TestSupport.items(countries).size());

        // Australia has no stored states, so its screen opens empty and a fetch runs; after the
        // services run it lists one state.
        click(countries, 2);
        StatesActivity states = TestSupport.startNext(StatesActivity.class);
        assertTrue(TestSupport.items(states).isEmpty());
        TestSupport.runStartedServices();
        assertEquals(Arrays.asList("New South Wales"), names(TestSupport.items(states)));
    }
}
