/*
 * UpgradeDialog under its own TAG, so the launch invitation is shown and looked up apart from a
 * plain upgrade dialog.
 */
package com.bralaria.scanner.ui;

import android.support.v4.app.FragmentManager;

/**
 * The upgrade invitation shown on launch, under its own tag.
 */
public class FreeAppUpgradeDialog extends UpgradeDialog {
    static final String TAG = FreeAppUpgradeDialog.class.getSimpleName();

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
