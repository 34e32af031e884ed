/*
 * Keeps FeedsActivity's extras and query forwarding but shows a NearbyFeedsFragment, which that
 * forwarding casts to FeedsFragment.
 */
package com.bralaria.scanner.ui.phone;

import android.support.v4.app.Fragment;

import com.bralaria.scanner.ui.NearbyFeedsFragment;

public class NearbyFeedsActivity extends FeedsActivity {

  @Override protected Fragment onCreatePane() {
    return new NearbyFeedsFragment();
  }
}
