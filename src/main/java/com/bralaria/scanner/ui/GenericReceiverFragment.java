package com.bralaria.scanner.ui;

import android.os.Bundle;

import com.bralaria.groundy.ReceiverFragment;
import com.bralaria.scanner.R;
import com.bralaria.scanner.rest.RestHelper;
import com.bralaria.scanner.ui.phone.BaseListActivity;

/**
 * This stub fragment takes care of receiving the task results and dispatching them to the list fragment
 * and the hosting activity.
 */
public class GenericReceiverFragment extends ReceiverFragment {

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // STATUS_PROGRESS carries an int under "progress"; every other code goes to the base class.
        switch (resultCode) {
            case RestHelper.STATUS_PROGRESS:
                BaseListActivity activity = getBaseActivity();
                if (activity != null) { // the activity may be gone by the time a progress update arrives
                    int progress = resultData.getInt("progress");
                    activity.setCurrentProgress(progress);
                }
                break;
            default:
                super.onReceiveResult(resultCode, resultData);
        }
    }

    @Override
    protected boolean validateResultState(int resultCode, Bundle resultData) {
        // The finish, error and progress handlers below dereference the list fragment and activity
        // without checks, so all three must be present.
        return getFragmentManager() != null && getListFragment() != null && getActivity() != null && super.validateResultState(resultCode, resultData);
    }

    @Override
    protected void onFinished(Bundle resultData) {
        super.onFinished(resultData);
        getListFragment().updateList();
        // Resetting to 0 clears the progress shown from STATUS_PROGRESS updates; the error path
        // does the same.
        getBaseActivity().setCurrentProgress(0);
    }

    @Override
    protected void onError(Bundle resultData) {
        super.onError(resultData);
        getListFragment().failedToLoadList();
        getBaseActivity().setCurrentProgress(0);
    }

    @Override
    protected void onProgressChanged(boolean running) {
        getBaseActivity().setSupportProgressBarIndeterminateVisibility(running);
    }

    private BaseListActivity getBaseActivity() {
        return (BaseListActivity) getActivity();
    }

    private GenericListFragment getListFragment() {
        // Whatever sits in root_container must be a GenericListFragment, or this cast throws.
        return (GenericListFragment) getFragmentManager().findFragmentById(R.id.root_container);
    }

}
