/*
 * Offers to open the system location-source settings when no location provider is enabled. The
 * negative button has no listener, so it only dismisses the dialog.
 */
package com.bralaria.scanner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bralaria.scanner.R;

public class NoProvidersEnabledDialog extends DialogFragment {

    public static final String TAG = NoProvidersEnabledDialog.class.getSimpleName();

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.no_locations_provider_found_title)
                .setMessage(R.string.no_locations_provider_found_msg)
                .setPositiveButton(R.string.yes_will_doit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing here checks whether the user turned a provider on; the host has
                        // to check again after returning.
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton(R.string.no_i_dont, null).create();
    }
}
