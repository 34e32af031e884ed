/*
 * Hosts a FeedsFragment and forwards search queries to it when it is present. It also declares the
 * intent extra keys and three list-type codes, which are distinct integers compared by value.
 */
package com.bralaria.scanner.ui.phone;

import android.support.v4.app.Fragment;

import com.bralaria.scanner.ui.FeedsFragment;
import com.bralaria.scanner.ui.SearchListener;

public class FeedsActivity extends BaseListActivity implements SearchListener {

  // intent extras
  public static final String EXTRA_TYPE = "type";
  public static final String EXTRA_COUNTY_ID = "county_id";

  public static final int FEEDS_BY_COUNTY = 3859;
  public static final int FAVORITES = 3425;
  public static final int TOP_FEEDS = 5832;

  @Override protected Fragment onCreatePane() {
    return new FeedsFragment();
  }

  @Override public void onQueryChanged(String query) {
    FeedsFragment fragment = (FeedsFragment) getRootFragment();
    // The null check skips queries that arrive before the root fragment is attached.
    if (fragment != null) {
      fragment.onQueryChanged(query);
    }
  }
}
