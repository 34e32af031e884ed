/*
 * Builds a progress dialog with a fixed title and message for the nearest-feed calculation, and
 * shows it under a fixed tag through a one-argument helper.
 */
package com.bralaria.scanner.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.bralaria.scanner.R;

public class CalculatingNearestFeedDialog extends DialogFragment {
    /**
     * Tag that show registers the dialog under, so other code can find it in the fragment manager.
     */
    static final String TAG = CalculatingNearestFeedDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.calculating_nearest_feed_title);
        progressDialog.setMessage(getString(R.string.calculating_nearest_feed_msg));
        return progressDialog;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
