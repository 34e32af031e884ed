/*
 * Shows, updates and cancels the one ongoing playback notification for the media service.
 * MediaPlayerHandler calls showBuffering, showPlaying or hideNotification from its state
 * broadcasts. Every show reuses the same id, so it replaces the earlier notification rather than
 * stacking. Tapping it opens ListenActivity with the feed id most recently stored in AppState.
 */
package com.bralaria.scanner.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.bean.AppState;
import com.bralaria.scanner.ui.ListenActivity;

class MediaNotification {
    private static final String ACTION_LISTEN = "LISTEN";
    /**
     * Fixed id shared by notify and cancel, so at most one playback notification exists at a time.
     */
    private static final int PLAYBACK_NOTIFICATION = 8493;
    /**
     * Lazy singleton, not synchronized. A call with another context, such as a recreated service,
     * replaces it.
     */
    private static MediaNotification instance;
    private final Context mContext;
    private final NotificationManager mNotificationManager;

    private MediaNotification(Context context) {
        this.mContext = context;
        this.mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /*package*/
    static MediaNotification getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new MediaNotification(context);
        }
        return instance;
    }

    /*package*/
    void showPlaying(String description) {
        // The feed description becomes the text and ticker, and the streaming label is the title.
        showNotification(description, R.drawable.ic_stat_streaming, mContext.getString(R.string.streaming));
    }

    /*package*/
    void hideNotification() {
        mNotificationManager.cancel(PLAYBACK_NOTIFICATION);
    }

    /*package*/
    void showBuffering() {
        String title = mContext.getString(R.string.buffering);
        int imageResId = R.drawable.ic_stat_buffering;
        // Buffering has no description, so the buffering label serves as both title and text.
        showNotification(title, imageResId, title);
    }

    private void showNotification(String description, int smallImageResId, String title) {
        // Read on every show, so the intent carries whichever feed id was stored most recently.
        AppState appState = Persistence.quickPref(mContext, AppState.class);
        Intent intent = new Intent(ACTION_LISTEN);
        intent.setClass(mContext, ListenActivity.class);
        intent.putExtra("feed_id", appState.getLatestFeed());
        // If ListenActivity is already in the task, CLEAR_TOP closes the activities above it
        // instead of adding another on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The feed id changes with the feed, so the PendingIntent's extras are updated.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(mContext).setSmallIcon(smallImageResId)
                .setTicker(description).setWhen(System.currentTimeMillis())
                .setContentTitle(title).setContentText(description).setContentIntent(pendingIntent).build();
        // Ongoing, so the user cannot clear it; only hideNotification removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(PLAYBACK_NOTIFICATION, notification);
    }

}
