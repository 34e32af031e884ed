/*
 * Hosts a CountiesFragment and relays search text to it. EXTRA_STATE_ID is the public key for the
 * id of the state whose counties are shown.
 */
package com.bralaria.scanner.ui.phone;

import android.support.v4.app.Fragment;

import com.bralaria.scanner.ui.CountiesFragment;
import com.bralaria.scanner.ui.SearchListener;

public class CountiesActivity extends BaseListActivity implements SearchListener {
  public static final String EXTRA_STATE_ID = "state_id";

  @Override protected Fragment onCreatePane() {
    return new CountiesFragment();
  }

  @Override public void onQueryChanged(String query) {
    // The cast expects the root container to hold the CountiesFragment that onCreatePane created.
    CountiesFragment fragment = (CountiesFragment) getRootFragment();
    fragment.onQueryChanged(query);
  }
}
