/*
 * Test helpers that play the device's part for Robolectric tests. runStartedServices runs the
 * service starts the shadow application recorded. It keeps controllers of services that are not
 * IntentServices in sServices, so a later start reaches the same instance; newProcess empties that
 * map along with the app's singletons. idleUntil pumps the main looper until a condition holds,
 * and the list helper builds on it.
 */
package com.bralaria.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as the phone would: activities from the intents it sends, the services it starts,
 * and the main looper while background work finishes.
 */
public final class TestSupport {
    /**
     * Maps a service class name to its live controller. Only services that keep running are
     * stored, since an IntentService is destroyed as soon as it stops itself.
     */
    private static final Map<String, ServiceController<? extends Service>> sServices =
            new HashMap<String, ServiceController<? extends Service>>();

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app's process-wide singletons outlive a test in one run; a new process has none.
     */
    public static void newProcess() {
        for (String name : new String[]{"com.bralaria.scanner.util.LocationHelper",
                "com.bralaria.scanner.util.UpsellNotificationManager", "com.bralaria.scanner.media.MediaNotification"}) {
            try {
                // Each class must hold its singleton in a static field named instance; clearing it
                // drops whatever an earlier test left there. A missing class or field fails at
                // once.
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        sServices.clear();
    }

    public static void idleUntil(String what, Callable<Boolean> condition) {
        // A wall-clock limit of 15 seconds, polled every 10 ms, gives background threads time to
        // finish.
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                // fail throws an AssertionError, which is not an Exception, so the timeout escapes
                // the catch below unwrapped. Exceptions from the condition or from the sleep are
                // wrapped instead.
                if (System.currentTimeMillis() > deadline) fail("Timed out waiting for " + what);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs each service start the app recorded, as the phone would: a running service is kept,
     * an IntentService is waited for until it stops itself, and a stopped service is destroyed.
     */
    @SuppressWarnings("unchecked")
    public static List<Intent> runStartedServices() {
        List<Intent> intents = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            intents.add(intent);
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = sServices.get(name);
            // On a service's first start it is built and created; a kept controller skips create,
            // as a running service would.
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The start id counts the intents handled so far in this call: 1, 2, 3.
            final Service service = controller.withIntent(intent).startCommand(0, intents.size()).get();
            if (service instanceof IntentService) {
                idleUntil("the service " + name, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // True once the service has stopped itself after its work on the worker
                        // thread.
                        return shadowOf(service).isStoppedBySelf();
                    }
                });
                controller.destroy();
            } else {
                sServices.put(name, controller);
            }
        }
        // Services the app stopped are destroyed and forgotten. A stop for a service that is not
        // kept, such as an IntentService already destroyed, is ignored.
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = sServices.remove(intent.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
        // Delivers anything the services posted to the main thread before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return intents;
    }

    /**
     * Opens the activity the app last asked for, which must be of this class.
     */
    public static <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails if the app asked for a different activity; when no request is left, the null
        // intent throws.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has the tag; a fragment that is found must hold an AlertDialog.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * Presses a button of the dialog shown under this tag; its listener runs on the main looper.
     */
    public static void clickDialog(FragmentActivity activity, String tag, int which) {
        // The dialog must be showing: with no fragment under the tag, the null dialog throws here.
        dialog(activity, tag).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ListFragment pane(FragmentActivity activity) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    /**
     * Waits until the list screen's pane holds a list, and returns its items' labels.
     */
    public static List<Object> items(FragmentActivity activity) {
        final ListFragment pane = pane(activity);
        idleUntil("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An adapter alone is not enough, because a loader may still be replacing its
                // contents; both conditions must hold.
                return pane.getListAdapter() != null && !pane.getLoaderManager().hasRunningLoaders();
            }
        });
        ListAdapter adapter = pane.getListAdapter();
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }
}
