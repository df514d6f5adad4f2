/*
 * Posts a notification that opens a given PendingIntent, using the platform Notification.Builder
 * on API 26 and above, where a channel is required, and the NotificationCompat builder below that.
 * showNotification creates the channel before building on newer versions, and both branches post
 * through the lazily fetched NotificationManager. Both builders share the channel ID read from the
 * app_name_zenvono string, the default notification sound, a stock system icon and auto-cancel on
 * tap.
 */
package com.zenvono.pay.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.zenvono.pay.SdkManager;

public class NotificationHelper extends ContextWrapper {

    /**
     * Resolved once when the class loads; the same value serves as the channel ID on both builder
     * paths.
     */
    public static final String CHANNEL_ID = SdkManager.getStringByName("app_name_zenvono");
    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);

    }



    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel() {
        // High importance; creating a channel whose ID already exists does not add a second one,
        // so this can run before every notification without duplicates.
        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, "channel_name", NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(notificationChannel);

    }

    private NotificationManager getNotificationManager() {
        // Looked up on first use and kept for later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /** 8.0以上调用 */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder buildOreoNotification(String title, String content, PendingIntent pendingIntent) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);
    }

    /** 8.0以下调用 */
    public NotificationCompat.Builder buildCompatNotification(String title, String content, PendingIntent pendingIntent) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Below API 26 the system does not use the channel ID passed here.
        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);
    }

    /** 启动通知 */
    public void showNotification(String title, String content, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
            Notification notification = buildOreoNotification(title, content, pendingIntent).build();
            // The fixed ID 1 means each new notification replaces the one already shown rather
            // than adding another.
            getNotificationManager().notify(1, notification);
        } else {
            Notification notification = buildCompatNotification(title, content, pendingIntent).build();
            getNotificationManager().notify(1, notification);
        }

    }
}
