/*
 * Boots the app under Robolectric as a launcher would. It asks the package manager for the launch
 * intent, builds and sets up the activity that intent names, and lets the main looper finish
 * pending work. It then prints the app name, the activity class and the labels of the visible
 * buttons in the dashboard fragment.
 */
package com.bralaria.scanner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host: App from the manifest, then the launcher activity,
 * and prints what the start screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the manifest, so the test follows whichever activity is the
        // launcher.
        Class<? extends Activity> home = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launcher).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println(activity.getString(R.string.app_name) + " started: " + activity.getClass().getSimpleName());
        print(activity.findViewById(R.id.dashboard_fragment));
    }

    private static void print(View view) {
        // A visible button prints its text. Any view group is searched recursively, depth first in
        // child order.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
