/*
 * Base activity that turns on the indeterminate progress feature and starts screens from intents.
 */
package com.bralaria.topy;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;

/**
 * Base of the app's activities: an ActionBarSherlock activity with the indeterminate progress
 * feature.
 */
public class BaseActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before any setContentView. BaseSinglePaneActivity sets its content only
        // after super.onCreate returns, which keeps that order.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    /**
     * Opens the screen the intent names.
     */
    public void openActivityOrFragment(Intent intent) {
        startActivity(intent);
    }
}
