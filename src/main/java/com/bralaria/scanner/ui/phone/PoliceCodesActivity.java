/*
 * Hosts a PoliceCodesFragment and forwards search queries to it when it is present.
 */
package com.bralaria.scanner.ui.phone;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.bralaria.scanner.R;
import com.bralaria.scanner.ui.PoliceCodesFragment;
import com.bralaria.scanner.ui.SearchListener;

public class PoliceCodesActivity extends BaseListActivity implements SearchListener {

  @Override protected Fragment onCreatePane() {
    return new PoliceCodesFragment();
  }

  /**
   * Replaces the base menu without calling super, so only the search items appear and there is no
   * refresh item.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.default_menu_items, menu);
    return true;
  }

  @Override public void onQueryChanged(String query) {
    PoliceCodesFragment fragment = (PoliceCodesFragment) getRootFragment();
    if (fragment != null) {
      fragment.onQueryChanged(query);
    }
  }
}
