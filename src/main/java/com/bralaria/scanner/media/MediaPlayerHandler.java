/*
 * Runs the playback commands that MediaPlayerService posts as messages and reports every engine
 * state change. Each handler owns one PlayerEngineImpl and registers itself as that engine's
 * listener, so the message cases and the engine callbacks all lead to broadcastState. That method
 * sends the state as a broadcast through the service and updates the shared MediaNotification to
 * match. The handler is created in the service's onCreate and binds to that thread's looper, so
 * messages and engine calls run one at a time there.
 */
package com.bralaria.scanner.media;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.bralaria.scanner.util.L;

class MediaPlayerHandler extends Handler implements PlayerEngineListener {
    private static final String TAG = MediaPlayerHandler.class.getSimpleName();
    /*package*/
    static final int HANDLER_START = 3484;
    /*package*/
    static final int HANDLER_STOP = 4435;
    /*package*/
    static final int HANDLER_PAUSE = 4394;
    /*package*/
    static final int HANDLER_TOGGLE = 7614;
    /*package*/
    static final int HANDLER_BROADCAST_STATE = 9427;

    private PlayerEngine mPlayerEngine;
    private final MediaNotification mMediaNotification;
    /**
     * Description of the last requested stream, shown in the notification while playing.
     */
    private String mCurrentDescription;
    private final MediaPlayerService mMediaPlayerService;

    public MediaPlayerHandler(MediaPlayerService mediaPlayerService) {
        this.mMediaPlayerService = mediaPlayerService;
        if (mPlayerEngine == null) {
            this.mPlayerEngine = new PlayerEngineImpl();
            this.mPlayerEngine.setListener(this);
        }
        this.mMediaNotification = MediaNotification.getInstance(mediaPlayerService);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLER_START:
                // Precondition: msg.obj must be a FeedInfo, which MediaPlayerService sets for
                // start requests.
                MediaPlayerService.FeedInfo feedInfo = (MediaPlayerService.FeedInfo) msg.obj;
                L.d(MediaPlayerService.TAG, String.format("Playing media player [%s]", feedInfo.url));
                playStream(feedInfo.url, feedInfo.description);
                break;
            case HANDLER_PAUSE:
                L.d(MediaPlayerService.TAG, "Pausing media player");
                mPlayerEngine.pause();
                broadcastState();
                break;
            case HANDLER_TOGGLE:
                // Rewrites what and handles the same message again; a toggle that turns into a
                // start needs a FeedInfo in obj, just like a direct start.
                msg.what = mPlayerEngine.isPlaying() ? HANDLER_PAUSE : HANDLER_START;
                handleMessage(msg);
                break;
            case HANDLER_STOP:
                L.d(MediaPlayerService.TAG, "Stopping media player");
                if (mPlayerEngine != null) mPlayerEngine.stop();
                break;
            case HANDLER_BROADCAST_STATE:
                broadcastState();
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        L.d(TAG, String.format("onPrepared(%s)", mediaPlayer));
        broadcastState();
    }

    @Override
    public boolean onStreamStart() {
        L.d(TAG, "onStreamStart()");
        broadcastState();
        // Returning true lets PlayerEngineImpl.play go ahead; false would make it do nothing.
        return true;
    }

    @Override
    public void onStreamStop() {
        L.d(TAG, "onStreamStop()");
        broadcastState();
    }

    @Override
    public void onStreamPause() {
        L.d(TAG, "onStreamPause()");
        broadcastState();
    }

    @Override
    public void onStreamError() {
        L.d(TAG, "onStreamError()");
        broadcastState();
    }

    private void playStream(String url, String description) {
        mPlayerEngine.setStream(url);
        mPlayerEngine.play();
        this.mCurrentDescription = description;
    }

    private void broadcastState() {
        // The three flags are read from the engine at broadcast time, not taken from whichever
        // callback triggered the broadcast.
        boolean playing = mPlayerEngine.isPlaying();
        boolean buffering = mPlayerEngine.isBuffering();
        boolean stopped = mPlayerEngine.isStopped();
        L.d(TAG, String.format("State changed to playing = %s, buffering = %s, stopped = %s", playing, buffering, stopped));
        Intent intent = new Intent(MediaPlayerService.ACTION_BROADCAST_STATE);
        intent.putExtra(MediaPlayerService.EXTRA_STATE_PLAYING, playing);
        intent.putExtra(MediaPlayerService.EXTRA_STATE_BUFFERING, buffering);
        intent.putExtra(MediaPlayerService.EXTRA_STATE_STOPPED, stopped);
        mMediaPlayerService.sendBroadcast(intent);
        // Buffering takes priority over stopped and playing; when none of the three holds, as
        // after a pause, the notification is left unchanged.
        if (buffering) {
            mMediaNotification.showBuffering();
        } else if (stopped) {
            mMediaNotification.hideNotification();
        } else if (playing) {
            mMediaNotification.showPlaying(mCurrentDescription);
        }
    }

}
