/*
 * Plays one network stream at a time with a MediaPlayer subclass that carries its URL and
 * preparing flags. play builds the player lazily, rebuilds it when the URL has changed, and defers
 * start until asynchronous preparation ends; pause can cancel that deferred start. The state
 * queries derive from the current player: no player means stopped, and a preparing one means
 * buffering. Errors and completion end in stop, which releases the player and tells the listener.
 */
package com.bralaria.scanner.media;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.bralaria.scanner.util.L;

import java.io.IOException;

class PlayerEngineImpl implements PlayerEngine {
    private static final String TAG = "PlayerEngineImpl";
    private static final long FAIL_TIME_FRAME = 1000L;
    /**
     * Errors with what -1 beyond this count within one window abort playback.
     */
    private static final int ACCEPTABLE_FAIL_NUMBER = 2;
    private InternalMediaPlayer mCurrentMediaPlayer;
    private PlayerEngineListener mPlayerEngineListener;
    private String mStreamUrl = null;
    /**
     * Start of the current error window; because it starts at 0, the first error always opens a
     * new window.
     */
    private long mLastFailTime = 0;
    private long mTimesFailed = 0;

    @Override
    public void setStream(String url) {
        // Empty and null both become null, which play treats as nothing to play.
        if (!TextUtils.isEmpty(url)) {
            mStreamUrl = url;
        } else {
            mStreamUrl = null;
        }
    }

    @Override
    public void play() {
        // The listener is asked first and may veto; with no listener, play always proceeds.
        if (mPlayerEngineListener == null || mPlayerEngineListener.onStreamStart()) {
            if (mStreamUrl != null) {
                boolean radioServiceStarting = false;
                if (mCurrentMediaPlayer == null) {
                    mCurrentMediaPlayer = build(mStreamUrl);
                } else {
                    // An existing player is being reused, so the listener is told again once it
                    // actually starts.
                    radioServiceStarting = true;
                }
                if (mCurrentMediaPlayer != null) {
                    // A player built for another URL is released and rebuilt: a player for A
                    // followed by setStream(B) and play gives a new player for B, which is still
                    // preparing.
                    if ((mCurrentMediaPlayer.streamUrl == null && mStreamUrl == null)
                            || (mCurrentMediaPlayer.streamUrl != null && !mCurrentMediaPlayer.streamUrl.equals(mStreamUrl))) {
                        cleanUp();
                        mCurrentMediaPlayer = build(mStreamUrl);
                        radioServiceStarting = false;
                    }

                }
                if (mCurrentMediaPlayer != null) {
                    if (!mCurrentMediaPlayer.preparing) {
                        if (!mCurrentMediaPlayer.isPlaying()) {
                            L.d(TAG, "Player [playing] " + mCurrentMediaPlayer.streamUrl);
                            mCurrentMediaPlayer.start();
                            if (radioServiceStarting && mPlayerEngineListener != null) {
                                mPlayerEngineListener.onStreamStart();
                            }
                        }
                    } else {
                        // Start is deferred: onPrepared sees this flag and calls play again, which
                        // then reaches start.
                        mCurrentMediaPlayer.playAfterPrepare = true;
                    }
                }
            }
        }
    }


    @Override
    public void pause() {
        if (mCurrentMediaPlayer != null) {
            // While preparing, pausing only cancels the deferred start, and no pause callback is
            // sent.
            if (mCurrentMediaPlayer.preparing) {
                mCurrentMediaPlayer.playAfterPrepare = false;
            } else if (mCurrentMediaPlayer.isPlaying()) {
                mCurrentMediaPlayer.pause();
                if (mPlayerEngineListener != null) {
                    mPlayerEngineListener.onStreamPause();
                }
            }
        }
    }

    @Override
    public void stop() {
        // Runs even with no player, so the listener always gets onStreamStop.
        cleanUp();
        if (mPlayerEngineListener != null) {
            mPlayerEngineListener.onStreamStop();
        }
    }

    @Override
    public boolean isPlaying() {
        return mCurrentMediaPlayer != null && !mCurrentMediaPlayer.preparing && mCurrentMediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mCurrentMediaPlayer != null && mCurrentMediaPlayer.preparing;
    }

    @Override
    public boolean isStopped() {
        return mCurrentMediaPlayer == null;
    }

    @Override
    public void setListener(PlayerEngineListener playerEngineListener) {
        mPlayerEngineListener = playerEngineListener;
    }

    private void cleanUp() {
        if (mCurrentMediaPlayer != null) {
            try {
                mCurrentMediaPlayer.stop();
            } catch (IllegalStateException e) {
                //If the player is already stopped, stop() may fail.
            } finally {
                // finally releases and resets the player even when stop throws, so isStopped
                // becomes true.
                mCurrentMediaPlayer.release();
                mCurrentMediaPlayer = null;
            }
        }

    }

    /**
     * Returns null, after releasing the player and reporting the error, if the data source cannot
     * be set. Otherwise the returned player is already preparing asynchronously.
     */
    private InternalMediaPlayer build(String url) {
        InternalMediaPlayer mp = null;
        try {
            mp = new InternalMediaPlayer();
            mp.setDataSource(url);
            mp.streamUrl = url;
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stop();
                }
            });
            final InternalMediaPlayer player = mp;
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    player.preparing = false;
                    if (mStreamUrl != null && mStreamUrl.equals(player.streamUrl)) {
                        if (player.playAfterPrepare) {
                            player.playAfterPrepare = false;
                            // play now finds this player prepared and calls start, then the
                            // listener gets onPrepared; when no start was pending, onPrepared is
                            // not sent.
                            play();
                            if (mPlayerEngineListener != null) {
                                mPlayerEngineListener.onPrepared(mediaPlayer);
                            }
                        }
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    L.d(TAG, "PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");
                    boolean abort = false;
                    /* Playback error so abort */
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        abort = true;

                        /* Android call this a lot, we need to see if it is an habitual problem */
                    } else if (what == -1) {

                        long now = System.currentTimeMillis();
                        // Trace: errors at 0, 400 and 800 ms count 1, 2 and 3, and the third
                        // aborts; an error at 1500 ms instead restarts the count at 1. The window
                        // is measured from its first error, not the latest one.
                        if (now - mLastFailTime > FAIL_TIME_FRAME) {
                            mTimesFailed = 1;
                            mLastFailTime = now;
                            L.d(TAG, "PlayerEngineImpl " + mTimesFailed + " fail within FAIL_TIME_FRAME");

                        } else {
                            mTimesFailed++;

                            if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
                                L.d(TAG, "PlayerEngineImpl too many fails, aborting playback");
                                abort = true;
                            }
                        }

                    }

                    if (abort) {
                        if (mPlayerEngineListener != null) {
                            mPlayerEngineListener.onStreamError();
                        }
                        // The listener gets onStreamError before the onStreamStop that stop sends.
                        stop();
                        return true;
                    } else {
                        // Returning false leaves the error unhandled, so MediaPlayer then calls
                        // the completion listener, which also stops the engine.
                        return false;
                    }

                }
            });

            L.d(TAG, "Player [buffering] " + mp.streamUrl);
            // Set before prepareAsync so isBuffering is true as soon as build returns.
            mp.preparing = true;
            mp.prepareAsync();
            return mp;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mp != null) {
            mp.release();
        }
        if (mPlayerEngineListener != null) {
            mPlayerEngineListener.onStreamError();
        }
        return null;
    }

    /**
     * preparing holds from build until onPrepared; playAfterPrepare is set by play during that
     * time, cleared by pause, and consumed on prepare.
     */
    private class InternalMediaPlayer extends MediaPlayer {
        public String streamUrl;
        public boolean preparing = false;
        public boolean playAfterPrepare = false;
    }


}
