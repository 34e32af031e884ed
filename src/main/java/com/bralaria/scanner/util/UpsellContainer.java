/*
 * A RelativeLayout that hides itself with GONE at construction, through any of the three
 * constructors, when a fixed package is already installed or the upgrade reminder is turned off in
 * Settings.
 */
package com.bralaria.scanner.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.bean.Settings;

public class UpsellContainer extends RelativeLayout {
    public UpsellContainer(Context context) {
        super(context);
        init();
    }

    public UpsellContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UpsellContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Checked once when the view is built; later changes to the setting or to installed apps
        // do not show or hide an existing view.
        Settings settings = Persistence.quickPref(getContext(), Settings.class);
        boolean reminderEnabled = settings.upgradeReminderEnabled();
        if (PackagesUtils.isLife360AppInstalled(getContext()) || !reminderEnabled) {
            setVisibility(View.GONE);
        }
    }
}
