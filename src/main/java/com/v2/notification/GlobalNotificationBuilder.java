package com.v2.notification;

import androidx.core.app.NotificationCompat;

/**
 * Process-wide holder for one notification builder. It returns null until set, and the last call
 * to the setter wins.
 */
public final class GlobalNotificationBuilder {

    private static NotificationCompat.Builder sGlobalNotificationCompatBuilder;

    /**
     * Only static access is intended.
     */
    private GlobalNotificationBuilder() {
    }

    /**
     * This function is used to set the global NotificationCompat.Builder object for future use.
     */
    public static void setNotificationCompatBuilderInstance(NotificationCompat.Builder globalNotificationBuilder) {
        sGlobalNotificationCompatBuilder = globalNotificationBuilder;
    }

    /**
     * This function is used to get the global NotificationCompat.Builder object.
     *
     * @return globalNotificationBuilder
     */
    public static NotificationCompat.Builder getNotificationCompatBuilderInstance() {
        return sGlobalNotificationCompatBuilder;
    }
}
