/*
 * Hosts a StatesFragment and forwards each search query to it, skipping the call when the root
 * fragment is not yet attached.
 */
package com.bralaria.scanner.ui.phone;

import android.support.v4.app.Fragment;

import com.bralaria.scanner.ui.SearchListener;
import com.bralaria.scanner.ui.StatesFragment;

public class StatesActivity extends BaseListActivity implements SearchListener {

  @Override protected Fragment onCreatePane() {
    return new StatesFragment();
  }

  @Override public void onQueryChanged(String query) {
    StatesFragment fragment = (StatesFragment) getRootFragment();
    if (fragment != null) {
      fragment.onQueryChanged(query);
    }
  }
}
