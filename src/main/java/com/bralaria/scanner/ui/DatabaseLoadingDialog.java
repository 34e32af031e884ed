/*
 * Shows a progress dialog that cannot be cancelled while a background thread opens the SQLite
 * adapter, counts Feed rows and closes it. The thread then removes the dialog by its tag. If that
 * work throws, the database file is deleted, an error toast is posted to the UI thread and the
 * activity is finished, and the dialog removal still follows.
 */
package com.bralaria.scanner.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.SqlAdapter;
import com.bralaria.scanner.R;
import com.bralaria.scanner.util.ToastUtils;
import com.radioreference.model.Feed;

public class DatabaseLoadingDialog extends DialogFragment {
    /**
     * Whoever shows this dialog must use this tag, or the removal check finds nothing and skips
     * the remove.
     */
    static final String TAG = DatabaseLoadingDialog.class.getName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.fetching_all_feeds);
        dialog.setMessage(getString(R.string.population_database_please_wait));
        // The user cannot dismiss it, so it stays up until the background thread removes it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so resuming while the dialog is still attached starts the
        // check again on a new thread.
        new Thread(DatabaseLoadingDialog.class.getName()) {
            @Override
            public void run() {
                super.run();
                final FragmentActivity activity = getActivity();

                // getActivity returns null once the fragment is detached, and in that case the
                // thread does nothing.
                if (activity != null) {
                    try {
                        SqlAdapter adapter = Persistence.getSqliteAdapter(activity);
                        adapter.count(Feed.class);
                        adapter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.deleteDatabase("police_radio.db");

                        // warn the user that they need to force stop the app and relaunch
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showErrorToast(activity, R.string.database_created_please_reload_app);
                            }
                        });
                        activity.finish();
                    }

                    // populating the database is done close this dialog
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    Fragment fragmentByTag = fm.findFragmentByTag(TAG);
                    if (fragmentByTag != null) {
                        transaction.remove(DatabaseLoadingDialog.this);
                    }
                    // Allowing state loss lets the removal commit even if the activity has saved
                    // its state, which can happen because this runs at an arbitrary time off the
                    // UI thread.
                    transaction.commitAllowingStateLoss();
                }
            }
        }.start();
    }
}
