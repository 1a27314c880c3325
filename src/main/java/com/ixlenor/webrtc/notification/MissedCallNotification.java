/*
 * Posts and clears the app's call notifications through the system NotificationManager: a
 * dismissable missed-call alert on a high-importance channel, and ongoing and incoming-call alerts
 * that cannot be swiped away, on a shared low-importance channel. Each notification id is the
 * hashCode of the call id, so posting another kind for the same call replaces the earlier one in
 * place. The ongoing and incoming ids are saved in AppsharedPreference, and the two cancel methods
 * read them back, so a cancel only reaches a notification after the matching show method has
 * stored its id.
 */
package com.ixlenor.webrtc.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ixlenor.webrtc.MeetingRoomNew;
import com.ixlenor.webrtc.PresenceActivity;
import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.notification.activities.CallingActivity;
import com.ixlenor.webrtc.utils.AppsharedPreference;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public class MissedCallNotification
{
    private MissedCallNotification()
    {
    }


    /**
     * Posts a missed-call notification whose text is the given message; callId must be non-null
     * because its hashCode is taken.
     */
    public static void show(
            final Context context,
            final String callId,
            final String message)
    {

        final NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is the call id's String hashCode, e.g. "abc" gives 97*961 + 98*31 + 99 = 96354,
        // so a second notify for the same call overwrites rather than stacks.
        final int id = callId.hashCode();

        // Android keeps a channel's importance from its first creation (a later call may only
        // lower it), so missed calls have this HIGH channel to themselves; the ongoing and
        // incoming-call notifications post to their own LOW channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists does not throw, so this runs on every call.
            NotificationChannel notificationChannel = new NotificationChannel("calls.example", "calls.example", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),"calls.example")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getApplicationContext().getResources().getString(R.string.fcm_missed_call_heading))
                .setWhen(System.currentTimeMillis())
                .setContentText(message);

        // Tapping opens PresenceActivity in a task stack built from this single intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        stackBuilder.addNextIntent(new Intent(context.getApplicationContext(), PresenceActivity.class));
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // Auto-cancel dismisses the alert once it is tapped, so it needs no stored id.
        builder.setAutoCancel(true);

        notificationManager.notify(id,builder.build());
    }

    /**
     * Posts the in-call notification that reopens the meeting room; a null callId posts nothing
     * and leaves the stored id unchanged.
     */
    public static void showOnGoingCall(
            final Context context,
            final String callId,
            final String message)
    {
        if (callId == null) {
            return;
        }
            final NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            final int id = callId.hashCode();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel notificationChannel = new NotificationChannel("ongoing.calls.example", "ongoing.calls.example", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The chronometer counts up from the notification's when time, which is left at its
            // default here, so it shows time since this post.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),"ongoing.calls.example")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getApplicationContext().getResources().getString(R.string.fcm_ongoing_call_heading))
                    .setUsesChronometer(true)
                    .setContentText(message);

            Intent myINt = new Intent(context,MeetingRoomNew.class);
            myINt.setPackage(null);
            // CLEAR_TOP with SINGLE_TOP brings an existing MeetingRoomNew to the top and hands it
            // the intent through onNewIntent instead of starting a second copy.
            myINt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 is also used by showincomingCall, but the two intents target
            // different activities, so they stay separate PendingIntents.
            PendingIntent intent =  PendingIntent.getActivity(context, 0, myINt, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(intent);
            // Ongoing notifications cannot be swiped away, so the stored id below is what lets
            // cancelOngoingNotification remove this one.
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            notificationManager.notify(id,builder.build());

            // Remember the id so the ongoing-call notification can be cancelled later
            AppsharedPreference.getAppPrefrerence(context).writeIntData("ongoing_notificationId",id);
    }

    /**
     * Posts the incoming-call notification that opens CallingActivity, on the same low-importance
     * channel as the ongoing call.
     */
    public static void showincomingCall(final Context context,
                                        final String callId,
                                        final String message)
    {
        // A null callId is a clear signal: every notification this app posted is removed,
        // including missed-call alerts, unless context is also null.
        if (callId == null) {
            if (context != null) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
            return;
        }
        final NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        final int id = callId.hashCode();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel("ongoing.calls.example", "ongoing.calls.example", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),"ongoing.calls.example")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getApplicationContext().getResources().getString(R.string.fcm_incoming_call_heading))
                .setContentText(message);

        Intent myINt = new Intent(context,CallingActivity.class);
        myINt.setPackage(null);
        myINt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent intent =  PendingIntent.getActivity(context, 0, myINt, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(intent);
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        notificationManager.notify(id,builder.build());
        // Remember the id so the incoming-call notification can be cancelled later
        AppsharedPreference.getAppPrefrerence(context).writeIntData("incoming_notificationId",id);
    }

    /**
     * Removes the last incoming-call notification; each showincomingCall overwrites the stored id,
     * so only the most recent one is cancelled.
     */
    public static void cancelNotification(Context context)
    {
        // With no stored id the default 0 is used, which only cancels a notification posted under
        // id 0.
        int notificationId = AppsharedPreference.getAppPrefrerence(context).readIntData("incoming_notificationId", 0);
        NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    /**
     * Removes the last ongoing-call notification by the id showOnGoingCall stored, defaulting to 0
     * as in cancelNotification.
     */
    public static void cancelOngoingNotification(Context context)
    {
        int notificationId = AppsharedPreference.getAppPrefrerence(context).readIntData("ongoing_notificationId", 0);
        NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }
}
