/*
 * Inflates the home screen layout and routes its six buttons to one click handler. The handler
 * maps each view id to a destination: five go through UIUtils launch helpers with the host
 * activity, and police codes starts its activity directly.
 */
package com.bralaria.scanner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralaria.scanner.R;
import com.bralaria.scanner.ui.phone.PoliceCodesActivity;
import com.bralaria.scanner.util.UIUtils;

import java.util.Arrays;
import java.util.List;

public class DashboardFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Each id here must exist in fragment_dashboard, because findViewById's result is used
        // directly. A new button needs an entry here and a case in onClick.
        List<Integer> ids = Arrays.asList(
                R.id.home_btn_listen,
                R.id.home_btn_nearby,
                R.id.home_btn_top,
                R.id.home_btn_favorites,
                R.id.home_btn_all_feeds,
                R.id.home_btn_police_codes
        );

        for (Integer resId : ids) {
            root.findViewById(resId).setOnClickListener(this);
        }

        return root;
    }

    @Override
    public void onClick(View view) {
        // The switch only receives views registered above, so default is a no-op for any other id.
        switch (view.getId()) {
            case R.id.home_btn_listen:
                UIUtils.launchListen(getActivity());
                break;
            case R.id.home_btn_nearby:
                UIUtils.launchNearbyFeeds(getActivity());
                break;
            case R.id.home_btn_top:
                UIUtils.launchTopFeeds(getActivity());
                break;
            case R.id.home_btn_favorites:
                UIUtils.launchFavoritesActivity(getActivity());
                break;
            case R.id.home_btn_all_feeds:
                UIUtils.launchAllFeeds(getActivity());
                break;
            case R.id.home_btn_police_codes:
                startActivity(new Intent(getActivity(), PoliceCodesActivity.class));
                break;
            default:
                break;
        }
    }
}
