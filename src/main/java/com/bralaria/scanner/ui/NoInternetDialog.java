/*
 * Builds a no-internet alert from arguments stored by newInstance, with the given message placed
 * inside a prompt to open Wi-Fi settings. The finish flag is read when the dialog is built and
 * captured by both button listeners, so either button can close the host activity.
 */
package com.bralaria.scanner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bralaria.scanner.R;

/**
 * A dialog shown when the user has no internet connection. It offers to open the Wi-Fi settings and
 * optionally closes the host activity.
 */
public class NoInternetDialog extends DialogFragment {
    static final String TAG = NoInternetDialog.class.getSimpleName();
    private static final String MSG = "msg";
    private static final String FINISH_ON_CLOSE = "finish_on_close";

    @Override public Dialog onCreateDialog(Bundle savedInstance) {
        // Arguments must come from newInstance; a dialog built with the plain constructor has
        // none, and this line then fails.
        String msg = getArguments().getString(MSG);
        msg = getString(R.string.wanna_launch_wifi, msg);
        // A missing flag reads as false, so the activity stays open.
        final boolean finish = getArguments().getBoolean(FINISH_ON_CLOSE);

        return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.there_is_no_internet))
            .setMessage(msg)
            .setPositiveButton(getString(R.string.launch_wifi_settings), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    // Settings open first and the host activity is finished after, so the user
                    // comes back to the previous screen rather than this one.
                    if (finish) getActivity().finish();
                }
            })
            .setNegativeButton(getString(R.string.will_do_later), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    if (finish) getActivity().finish();
                }
            })
            .create();
    }

    /**
     * The one-argument form never closes the host activity.
     */
    public static DialogFragment newInstance(String msg) {
        return newInstance(msg, false);
    }

    public static DialogFragment newInstance(String msg, boolean finishActivityOnClose) {
        DialogFragment f = new NoInternetDialog();
        Bundle args = new Bundle();
        args.putString(MSG, msg);
        args.putBoolean(FINISH_ON_CLOSE, finishActivityOnClose);
        f.setArguments(args);
        return f;
    }
}
