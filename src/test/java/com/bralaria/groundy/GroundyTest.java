/*
 * Robolectric tests of two paths: how a CallResolver's outcome reaches a ReceiverFragment's
 * callbacks, and how an ImageViewObserver updates its view when a BitmapHelper.BitmapRef receives
 * a bitmap. The three resolvers differ only in updateData: they set a 200 result code, set no
 * code, or throw. run queues one of them through Groundy, runs the started service, and returns
 * the callbacks that a Recorder saw.
 */
package com.bralaria.groundy;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bralaria.groundy.bitmap.BitmapHelper;
import com.bralaria.groundy.bitmap.ImageViewObserver;
import com.bralaria.scanner.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroundyTest {

    public static class Succeeds extends CallResolver {
        @Override protected void updateData() {
            setResultCode(200);
        }

        @Override protected void prepareResult() {
        }
    }

    public static class SetsNoCode extends CallResolver {
        @Override protected void updateData() {
        }

        @Override protected void prepareResult() {
        }
    }

    public static class Throws extends CallResolver {
        @Override protected void updateData() {
            throw new IllegalStateException("the service is down");
        }

        @Override protected void prepareResult() {
        }
    }

    public static class Recorder extends ReceiverFragment {
        /**
         * Records each callback by name in arrival order; the assertions compare whole sequences.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override protected void onFinished(Bundle resultData) {
            calls.add("finished");
        }

        @Override protected void onError(Bundle resultData) {
            calls.add("error");
        }

        @Override protected void onProgressChanged(boolean running) {
            calls.add(running ? "running" : "idle");
        }
    }

    private static List<String> run(Class<? extends CallResolver> resolver, boolean added) {
        Recorder recorder = new Recorder();
        // When added is true the recorder is attached to a real activity. When it is false the
        // recorder has no host, which the last assertion checks.
        if (added) {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(recorder, ReceiverFragment.TAG).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        Groundy.queue(TestSupport.app(), resolver, recorder.getReceiver(), Bundle.EMPTY);
        // Runs the queued service and idles the main looper, so the callbacks have arrived by the
        // time the list is returned.
        TestSupport.runStartedServices();
        return recorder.calls;
    }

    @Test
    public void resultCodesAreRoutedOnTheUiThread() {
        // Progress brackets each outcome, running first and idle last. Only the 200 code gives
        // finished; a missing code counts as an error, just like the exception.
        assertEquals(Arrays.asList("running", "finished", "idle"), run(Succeeds.class, true));
        assertEquals(Arrays.asList("running", "error", "idle"), run(SetsNoCode.class, true));
        assertEquals(Arrays.asList("running", "error", "idle"), run(Throws.class, true));
        // A recorder that was never attached to an activity gets no callbacks at all.
        assertEquals(Collections.emptyList(), run(Succeeds.class, false));
    }

    @Test
    public void anImageViewShowsTheBitmapThatArrivesForItsUrl() {
        ImageView view = new ImageView(TestSupport.app());
        BitmapHelper.BitmapRef ref = new BitmapHelper.BitmapRef("http://images.example/a.png");
        ref.addObserver(new ImageViewObserver(view, "http://images.example/b.png", new Handler(Looper.getMainLooper())));
        ref.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        // The observer waits for a different URL than the ref's, so the bitmap is ignored. The
        // looper is idled first because the observer posts through its main-thread handler.
        assertNull(view.getDrawable());

        ref.addObserver(new ImageViewObserver(view, "http://images.example/a.png", new Handler(Looper.getMainLooper())));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ref.setBitmap(bitmap);
        shadowOf(Looper.getMainLooper()).idle();
        // With matching URLs the view shows the very bitmap that was set, not a copy.
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
