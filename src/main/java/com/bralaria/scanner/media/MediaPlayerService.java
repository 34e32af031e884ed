/*
 * Started service that turns playback requests into messages for MediaPlayerHandler. Callers use
 * the static helpers, which send intents carrying an action. onStart maps each action to a handler
 * message, and the handler broadcasts ACTION_BROADCAST_STATE with the three state extras. Stopping
 * the service posts a stop message from onDestroy, which releases the player.
 */
package com.bralaria.scanner.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

public class MediaPlayerService extends Service {
    /*package*/
    static final String TAG = MediaPlayerService.class.getSimpleName();
    private static final String ACTION_PLAY_STREAM = "action_play_stream";
    private static final String ACTION_GET_STATE = "action_get_state";
    private static final String ACTION_PAUSE_STREAM = "action_pause_stream";
    /*package*/
    static final String EXTRA_DESCRIPTION = "extra_description";
    /*package*/
    static final String EXTRA_URL = "extra_url";
    /**
     * Public so receivers elsewhere can filter on it and read the three boolean extras below.
     */
    public static final String ACTION_BROADCAST_STATE = "action_state";
    public static final String EXTRA_STATE_PLAYING = "extra_state_playing";
    public static final String EXTRA_STATE_BUFFERING = "extra_state_buffering";
    public static final String EXTRA_STATE_STOPPED = "extra_state_stopped";
    private MediaPlayerHandler mMediaHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; all control goes through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mMediaHandler = new MediaPlayerHandler(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Messages are only queued here, so each request runs after onStart returns, in arrival
        // order. A null intent or an unknown action does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY_STREAM.equals(action)) {
                Message msg = Message.obtain(mMediaHandler, MediaPlayerHandler.HANDLER_START);
                FeedInfo feedInfo = new FeedInfo();
                feedInfo.url = intent.getStringExtra(EXTRA_URL);
                feedInfo.description = intent.getStringExtra(EXTRA_DESCRIPTION);
                msg.obj = feedInfo;
                msg.sendToTarget();
            } else if (ACTION_PAUSE_STREAM.equals(action)) {
                Message.obtain(mMediaHandler, MediaPlayerHandler.HANDLER_PAUSE).sendToTarget();
            } else if (ACTION_GET_STATE.equals(action)) {
                Message.obtain(mMediaHandler, MediaPlayerHandler.HANDLER_BROADCAST_STATE).sendToTarget();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted after the service is destroyed, so the player is stopped and released on a later
        // turn of the looper.
        Message.obtain(mMediaHandler, MediaPlayerHandler.HANDLER_STOP).sendToTarget();
    }

    /**
     * A null or empty url makes the engine drop its stream, so play then does nothing after the
     * start callback.
     */
    public static void playStream(Context context, String url, String description) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.ACTION_PLAY_STREAM);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        context.startService(intent);
    }

    public static void pauseStream(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.ACTION_PAUSE_STREAM);
        context.startService(intent);
    }

    public static void stopStream(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        context.stopService(intent);
    }

    /**
     * Triggers a state broadcast without changing playback, and starts the service if it was not
     * running.
     */
    public static void getPlayingState(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.ACTION_GET_STATE);
        context.startService(intent);
    }

    static class FeedInfo {
        String url;
        String description;
    }


}
