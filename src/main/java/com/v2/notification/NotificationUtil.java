/*
 * Creates a notification channel from a PNChannel's id, name, description, importance, vibration
 * and lock-screen visibility, and returns its id for the builder that posts to it.
 */
package com.v2.notification;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import com.v2.entity.PNChannel;

public class NotificationUtil {
    /**
     * Registers a channel only on API 26 and later, where channels exist; below that it registers
     * nothing and returns null. Re-registering an existing id leaves settings such as vibration
     * and lock-screen visibility as they were, so later PNChannel changes may not reach devices
     * that already have the channel.
     */
    public static String createNotificationChannel(Context context, PNChannel pnNotification) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = pnNotification.getId();
            String channelName = pnNotification.getName();
            String channelDescription = pnNotification.getDescription();
            int importance = pnNotification.getImportance();
            boolean shouldVibrate = pnNotification.isVibrate();
            int visibilityMode = pnNotification.getLockScreenVisibility();

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(shouldVibrate);
            notificationChannel.setLockscreenVisibility(visibilityMode);

            // Register the channel with the system
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            return NOTIFICATION_CHANNEL_ID;
        }
        return null;
    }
}
