/*
 * Asks the user to rate the app in the store. Rating or choosing "don't show again" both mark the
 * app as already rated in stored AppState; "later" stores nothing.
 */
package com.bralaria.scanner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.PreferencesAdapter;
import com.bralaria.scanner.R;
import com.bralaria.scanner.bean.AppState;
import com.bralaria.scanner.util.ToastUtils;

public class RateAppDialog extends DialogFragment {

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.rate_this_app)
            .setMessage(R.string.rate_us_msg)
            .setIcon(R.drawable.ic_dialog_play_store)
            .setPositiveButton(R.string.rate_app, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                // Builds a market details link from this app's package name.
                Uri uri = Uri.parse(String.format("market://details?id=%s", getActivity().getPackageName()));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // If no installed app handles the market link, startActivity throws, and an error
                // toast is shown instead of a crash.
                try {
                    startActivity(goToMarket);
                } catch (Exception e) {
                    ToastUtils.showErrorToast(getActivity(), R.string.couldnt_launch_google_play);
                }
                // The app is marked as rated even when the store failed to open.
                markAsAlreadyRated();
            }
        }).setNeutralButton(R.string.later, null)
            .setNegativeButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                markAsAlreadyRated();
            }
        }).create();
    }
    
    /**
     * Reads, changes and stores the whole AppState, so its other fields keep their stored values.
     */
    private void markAsAlreadyRated() {
        PreferencesAdapter adapter = Persistence.getPreferenceAdapter(getActivity());
        AppState appState = adapter.retrieve(AppState.class);
        appState.setAlreadyRated(true);
        adapter.store(appState);
    }
}
