/*
 * Dialog fragment offering the free upgrade. The positive button opens the store page for the
 * package named in App, and the negative button, with no listener, only closes the dialog. Because
 * the dialog is built in onCreateDialog, the fragment manager can build it again after a
 * configuration change.
 */
package com.bralaria.scanner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bralaria.scanner.App;
import com.bralaria.scanner.R;
import com.bralaria.scanner.util.ToastUtils;

/**
 * Invites the user to the free upgrade; the positive button opens its store page.
 */
public class UpgradeDialog extends DialogFragment {
    static final String TAG = UpgradeDialog.class.getSimpleName();

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.upgrade_for_free)
            .setMessage(R.string.free_app_upgrade_dialog_msg)
            .setIcon(R.drawable.ic_dialog_play_store)
            .setPositiveButton(R.string.upgrade_for_free, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                // The market scheme opens the store's details page for the package id put in place
                // of %s.
                Uri uri = Uri.parse(String.format("market://details?id=%s", App.LIFE360_APP_PACKAGE));
                // Nothing may handle the market scheme; the error toast covers that.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    // Any failure to start the activity, not only a missing handler for the
                    // scheme, ends in the same error toast.
                    ToastUtils.showErrorToast(getActivity(), R.string.couldnt_launch_google_play);
                }
            }
        }).setNegativeButton(R.string.later, null).create();
    }
}
