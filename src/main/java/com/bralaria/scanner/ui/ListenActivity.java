/*
 * Hosts ListenFragment as its single pane and adds a menu that opens the nearby, top, favorite and
 * all-feeds lists through UIUtils.
 */
package com.bralaria.scanner.ui;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralaria.scanner.R;
import com.bralaria.scanner.ui.phone.BaseListActivity;
import com.bralaria.scanner.util.UIUtils;

public class ListenActivity extends BaseListActivity {

    /**
     * Same key that ListenFragment reads and rewrites in its arguments.
     */
    public static final String FEED_ID_EXTRA = "feed_id";

    @Override protected Fragment onCreatePane() {
        return new ListenFragment();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.listen_menu_items, menu);
        // Super is not called, so this screen adds only the listen menu items.
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_nearby:
                UIUtils.launchNearbyFeeds(this);
                break;
            case R.id.menu_top:
                UIUtils.launchTopFeeds(this);
                break;
            case R.id.menu_favorite:
                UIUtils.launchFavoritesActivity(this);
                break;
            case R.id.menu_all_feeds:
                UIUtils.launchAllFeeds(this);
                break;
            default:
                break;
        }
        // Every item, handled or not, is still passed to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

}
