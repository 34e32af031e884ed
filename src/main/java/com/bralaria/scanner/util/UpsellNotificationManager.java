/*
 * Posts and cancels a single notification that opens HomeActivity with an upsell action. A lazily
 * created singleton holds the Context and the NotificationManager. showUpsellNotification posts
 * only under the same two conditions UpsellContainer uses to stay visible, and cancel removes the
 * notification by its shared id.
 */
package com.bralaria.scanner.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.R;
import com.bralaria.scanner.bean.Settings;
import com.bralaria.scanner.ui.HomeActivity;

public class UpsellNotificationManager {
    private static UpsellNotificationManager instance;
    /**
     * Fixed notification id, so posting again replaces the earlier notification and cancel targets
     * it.
     */
    private static final int UPSELL_BANNER = 4393;
    private final Context mContext;
    private final NotificationManager mNotificationManager;

    private UpsellNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static UpsellNotificationManager getInstance(Context context) {
        if (instance == null)
            instance = new UpsellNotificationManager(context);
        return instance;
    }

    public void showUpsellNotification() {
        Settings settings = Persistence.quickPref(mContext, Settings.class);
        boolean reminderEnabled = settings.upgradeReminderEnabled();
        if (!PackagesUtils.isLife360AppInstalled(mContext) && reminderEnabled) {
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.setAction("com.bralaria.scanner.ACTION_UPSELL_BANNER");
            // CLEAR_TOP brings an existing HomeActivity to the front and closes the activities
            // above it, instead of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and flags 0, a later call with an equal intent gets the same
            // PendingIntent back.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

            Notification notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_stat_life360)
                    .setTicker(mContext.getString(R.string.upgrade_for_free)).setWhen(System.currentTimeMillis())
                    .setContentTitle(mContext.getString(R.string.app_name))
                    .setContentText(mContext.getString(R.string.free_app_upgrade_dialog_msg))
                    .setContentIntent(contentIntent).build();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(UPSELL_BANNER, notification);
        }
    }

    public void cancel() {
        mNotificationManager.cancel(UPSELL_BANNER);
    }
}
