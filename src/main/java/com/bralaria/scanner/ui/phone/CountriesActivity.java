/*
 * Hosts a CountriesFragment and forwards each search query to it; the cast expects onCreatePane's
 * fragment to be in the root container.
 */
package com.bralaria.scanner.ui.phone;

import android.support.v4.app.Fragment;

import com.bralaria.scanner.ui.CountriesFragment;
import com.bralaria.scanner.ui.SearchListener;

public class CountriesActivity extends BaseListActivity implements SearchListener {

  @Override protected Fragment onCreatePane() {
    return new CountriesFragment();
  }

  @Override public void onQueryChanged(String query) {
    CountriesFragment fragment = (CountriesFragment) getRootFragment();
    fragment.onQueryChanged(query);
  }
}
