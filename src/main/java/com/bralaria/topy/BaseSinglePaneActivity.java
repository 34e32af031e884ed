/*
 * Single-fragment screen. onCreate sets the layout from getRootResource and takes an optional
 * title from EXTRA_TITLE. On a first creation it adds the pane from onCreatePane into the view
 * named by getRootResourceId, with the intent turned into the pane's arguments.
 */
package com.bralaria.topy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * An activity showing one fragment, the pane, in its root container. The pane's arguments are the
 * intent's extras, and its data under "_uri".
 */
public abstract class BaseSinglePaneActivity extends BaseActivity {

    protected abstract Fragment onCreatePane();

    protected abstract int getRootResource();

    protected abstract int getRootResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getRootResource());
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
        // On recreation the fragment manager restores the pane itself, so adding a new one would
        // show two.
        if (savedInstanceState == null) {
            Fragment pane = onCreatePane();
            pane.setArguments(intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction().add(getRootResourceId(), pane).commit();
        }
    }

    private static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent.getData() != null) {
            arguments.putParcelable("_uri", intent.getData());
        }
        if (intent.getExtras() != null) {
            // Extras are copied after the data, so an extra named _uri replaces the intent's data.
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }
}
