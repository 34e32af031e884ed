/*
 * Marks and unmarks favorite feeds through the feed list's context menu, then checks the Favorite
 * rows and the favorites screen. longPress builds the menu with the fragment's own
 * onCreateContextMenu, then hands onContextItemSelected a proxy MenuItem that carries the chosen
 * id and the row's menu info. The last test checks that with no favorites the empty view links to
 * the top feeds list.
 */
package com.bralaria.scanner.ui;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.bean.Favorite;
import com.bralaria.scanner.ui.phone.FeedsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    /**
     * Long-presses a feed row and picks the menu item with this title.
     */
    static void longPress(FeedsActivity activity, int position, String title) {
        // The fragment is taken from TestSupport.pane, so the menu is built exactly as a real long
        // press would build it.
        FeedsFragment fragment = (FeedsFragment) TestSupport.pane(activity);
        ListView list = fragment.getListView();
        // The menu info carries the row position and the adapter's id, the values the selection
        // handler reads back.
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(null, position, list.getAdapter().getItemId(position));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        fragment.onCreateContextMenu(menu, list, info);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                final int id = menu.getItem(i).getItemId();
                // The proxy answers only getItemId and getMenuInfo. Every other method returns
                // null, which throws NullPointerException for methods with a primitive return
                // type.
                fragment.onContextItemSelected((MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
                        new Class<?>[]{MenuItem.class}, (proxy, method, args) ->
                                method.getName().equals("getItemId") ? id : method.getName().equals("getMenuInfo") ? info : null));
                return;
            }
        }
        // A title that matches no menu item fails the test instead of returning quietly.
        throw new AssertionError("No menu item " + title);
    }

    @Test
    public void markedFeedsAreListedByNameAndUnmarkedOnesLeave() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_top).performClick();
        FeedsActivity top = TestSupport.startNext(FeedsActivity.class);
        List<String> names = TopFeedsTest.descriptions(TestSupport.items(top));
        // Positions are looked up by description, so the test does not depend on the order of the
        // top list.
        longPress(top, names.indexOf("NYPD Citywide 1"), "Mark as favorite");
        longPress(top, names.indexOf("Boston Police"), "Mark as favorite");
        longPress(top, names.indexOf("Dallas Police"), "Mark as favorite");
        // Three marks give three Favorite rows.
        assertEquals(3, Persistence.quick(home).count(Favorite.class));

        home.findViewById(R.id.home_btn_favorites).performClick();
        FeedsActivity favorites = TestSupport.startNext(FeedsActivity.class);
        assertEquals("Favorite feeds", favorites.getSupportActionBar().getTitle());
        // The favorites are listed alphabetically, not in the order they were marked: NYPD was
        // marked first but is listed last.
        assertEquals(Arrays.asList("Boston Police", "Dallas Police", "NYPD Citywide 1"),
                TopFeedsTest.descriptions(TestSupport.items(favorites)));
        // Position 1 is "Dallas Police", and removing it updates the open list at once.
        longPress(favorites, 1, "Remove from favorites");
        assertEquals(Arrays.asList("Boston Police", "NYPD Citywide 1"),
                TopFeedsTest.descriptions(TestSupport.items(favorites)));
    }

    @Test
    public void withNoFavoritesTheEmptyTextOpensTheTopFeeds() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_favorites).performClick();
        FeedsActivity favorites = TestSupport.startNext(FeedsActivity.class);
        assertTrue(TestSupport.items(favorites).isEmpty());
        // The list view's empty view is the TextView that the user taps.
        TextView empty = (TextView) TestSupport.pane(favorites).getListView().getEmptyView();
        assertTrue(empty.getText().toString().startsWith("You have no favorite feeds yet."));
        empty.performClick();
        // Tapping the empty text starts an activity whose int extra "type" is 5832.
        assertEquals(5832, shadowOf(TestSupport.app()).getNextStartedActivity().getIntExtra("type", -1));
    }
}
