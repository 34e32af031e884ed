/*
 * Bridges Groundy's worker thread to the UI. The object from getReceiver goes into Groundy.queue,
 * and each code it receives is reposted to the main looper. onReceiveResult then checks that the
 * fragment is added and dispatches to the three hooks subclasses override.
 */
package com.bralaria.groundy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;

/**
 * A fragment without a view, found by TAG, that receives Groundy's results on the UI thread and
 * routes them: running, finished (200) or error.
 */
public class ReceiverFragment extends Fragment {
    public static final String TAG = ReceiverFragment.class.getName();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts each result to the UI thread itself, whatever thread send() runs on.
     */
    private final ResultReceiver mReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ReceiverFragment.this.onReceiveResult(resultCode, resultData);
                }
            });
        }
    };

    public ResultReceiver getReceiver() {
        return mReceiver;
    }

    /**
     * Any code other than STATUS_RUNNING and STATUS_FINISHED, including a resolver's own custom
     * code, takes the error branch; both ending branches run their hook before
     * onProgressChanged(false).
     */
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (!validateResultState(resultCode, resultData)) {
            return;
        }
        if (resultCode == Groundy.STATUS_RUNNING) {
            onProgressChanged(true);
        } else if (resultCode == Groundy.STATUS_FINISHED) {
            onFinished(resultData);
            onProgressChanged(false);
        } else {
            onError(resultData);
            onProgressChanged(false);
        }
    }

    /**
     * Results are dropped while this fragment is not added.
     */
    protected boolean validateResultState(int resultCode, Bundle resultData) {
        // Checked on the UI thread when the posted Runnable runs, not when the code was sent.
        return isAdded();
    }

    protected void onFinished(Bundle resultData) {
    }

    protected void onError(Bundle resultData) {
    }

    protected void onProgressChanged(boolean running) {
    }
}
