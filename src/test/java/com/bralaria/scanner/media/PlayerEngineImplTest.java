/*
 * Checks the stream engine's state flags and listener callbacks against Robolectric's shadow media
 * player. setUp registers the stream address with the shadow, attaches a listener that appends
 * each callback's name to events, and points the engine at that address. Each test calls play,
 * pause or stop, then advances the main looper with buffer so that the asynchronous prepare
 * completes. It then reads isPlaying, isBuffering and isStopped and the recorded events. player
 * reaches the engine's current MediaPlayer by reflection, so tests can fire error and completion
 * callbacks as the platform would.
 */
package com.bralaria.scanner.media;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerEngineImplTest {
    private static final String URL = "http://relay.radioreference.com:80/1001";
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<String>();
    private final PlayerEngineImpl engine = new PlayerEngineImpl();

    @Before
    public void setUp() {
        // MediaInfo takes a duration of ten minutes and a preparation delay of 1000 ms, so
        // prepareAsync reports ready one simulated second after play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(600000, 1000));
        engine.setListener(new PlayerEngineListener() {
            @Override public boolean onStreamStart() {
                events.add("start");
                return true;
            }

            @Override public void onStreamStop() {
                events.add("stop");
            }

            @Override public void onStreamPause() {
                events.add("pause");
            }

            @Override public void onStreamError() {
                events.add("error");
            }

            @Override public void onPrepared(MediaPlayer mediaPlayer) {
                events.add("prepared");
            }
        });
        engine.setStream(URL);
    }

    /**
     * Advancing the main looper by two simulated seconds, twice the 1000 ms preparation delay,
     * makes sure onPrepared has run.
     */
    private static void buffer() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private ShadowMediaPlayer player() throws Exception {
        // The field is looked up by its name, so renaming it in the engine fails here at runtime
        // with NoSuchFieldException.
        Field field = PlayerEngineImpl.class.getDeclaredField("mCurrentMediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(engine));
    }

    @Test
    public void playStartsOnceBufferedAndAPauseWhileBufferingCancelsIt() {
        engine.play();
        // Just after play the prepare is still pending, so the engine reports buffering and not
        // playing.
        assertTrue(engine.isBuffering());
        assertFalse(engine.isPlaying());
        buffer();
        assertTrue(engine.isPlaying());
        assertEquals("prepared", events.get(events.size() - 1));

        engine.stop();
        // A pause that arrives while buffering must keep the later prepare from starting playback:
        // all three flags are then false.
        engine.play();
        engine.pause();
        buffer();
        assertFalse(engine.isPlaying() || engine.isBuffering() || engine.isStopped());
    }

    @Test
    public void anEngineWithoutAListenerPlaysOnceBuffered() {
        // A second engine with no listener shows that the prepared callback starts playback even
        // when there is no listener to notify.
        PlayerEngineImpl alone = new PlayerEngineImpl();
        alone.setStream(URL);
        alone.play();
        buffer();
        assertTrue(alone.isPlaying());
    }

    /**
     * An error the player goes on from ends that player (its completion stops it); the engine
     * counts them across players, and the third within a second aborts with an error.
     */
    @Test
    public void theThirdErrorWithinASecondAbortsAndAnUnknownErrorAbortsAtOnce() throws Exception {
        // Each pass plays, buffers and fails once: passes 1 and 2 stop the player without an
        // "error" event, and only pass 3 reports one.
        for (int i = 1; i <= 3; i++) {
            engine.play();
            buffer();
            assertEquals(i == 3, failsWithError(-1));
        }
        assertTrue(engine.isStopped());
        // The aborted engine can play again, and MEDIA_ERROR_UNKNOWN reports an error on its first
        // occurrence.
        engine.play();
        buffer();
        assertTrue(failsWithError(MediaPlayer.MEDIA_ERROR_UNKNOWN));
    }

    private boolean failsWithError(int what) throws Exception {
        // Clearing first means contains sees only the callbacks caused by this one error.
        events.clear();
        player().invokeErrorListener(what, 0);
        assertTrue(engine.isStopped());
        return events.contains("error");
    }

    @Test
    public void theEndOfTheStreamStopsThePlayer() throws Exception {
        engine.play();
        buffer();
        // Completion stands for the stream ending, and the engine must answer it with
        // onStreamStop.
        player().invokeCompletionListener();
        assertTrue(engine.isStopped());
        assertEquals("stop", events.get(events.size() - 1));
    }
}
