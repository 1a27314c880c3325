/*
 * Builds and posts the app's notifications from push data: a big-picture notification described by
 * a PNChannel, an incoming-call notification in two variants, and a missed-call notification.
 * parseRemoteMessage turns an FCM message's data map into a PushNotificaitonData, and its call id
 * then drives the call methods. The call id's hashCode is the notification id, so the incoming and
 * missed notifications of one call share an id and the later one replaces the earlier. Each method
 * also builds a PendingIntent that opens ApplicationActivity, with request codes and intent
 * contents chosen so that different notifications don't overwrite each other's intents.
 */
package com.v2.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.ixlenor.webrtc.R;
import com.google.firebase.messaging.RemoteMessage;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.ApplicationActivity;
import com.v2.entity.PNChannel;
import com.v2.entity.PushNotificaitonData;
import com.v2.util.Constants;

import java.util.Map;
import java.util.Random;

public class NotificationManager {
    /**
     * Set only by generateBigPictureStyleNotification, which fetches it again on every call; the
     * call methods post through the framework NotificationManager instead.
     */
    private NotificationManagerCompat mNotificationManagerCompat;
    private static final String TAG = "NotificationManager";
    /**
     * Source for getRandomNumber, which gives each parsed push its notification id.
     */
    private Random random;

    public NotificationManager() {
        random = new Random();
    }

    private void initNotificaiton() {

    }

    /**
     * Registers the PNChannel's channel, then posts one notification with that channel's title and
     * description, the launcher icon as both large icon and big picture, and a tap action that
     * opens ApplicationActivity.
     */
    public void generateBigPictureStyleNotification(Context context, PNChannel pnNotification, String notificaitonData) {
        mNotificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());

        Log.d(TAG, "generateBigPictureStyleNotification()");
        // Assign BigPicture notification style
        String notificationId = NotificationUtil.createNotificationChannel(context, pnNotification);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigPicture(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher))
                .setBigContentTitle(pnNotification.getTitle())
                .setSummaryText(pnNotification.getDescription());

        Intent mainIntent = new Intent(context, ApplicationActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ApplicationActivity.class);
        stackBuilder.addNextIntent(mainIntent);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23. The notification id as request code keeps this
        // PendingIntent apart from the other notifications' equal intents, so each keeps its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 3232323,
                    mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 3232323,
                    mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), notificationId);
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(builder);
        // setDefaults(-1) sets every bit, the value of Notification.DEFAULT_ALL, so the default
        // sound, vibration and lights all apply. The sub-text is the fixed string "1". Priority
        // and lock-screen visibility are copied from the PNChannel, which matters below API 26,
        // where no channel carries them.
        builder.setStyle(bigPictureStyle).setContentTitle(pnNotification.getTitle())
                .setContentText(pnNotification.getDescription())
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher))
                .setContentIntent(pendingIntent)
                .setDefaults(-1)
                .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorPrimary))
                .setSubText(Integer.toString(1))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(pnNotification.getPriority())
                .setVisibility(pnNotification.getLockScreenVisibility());
        Notification notification = builder.build();
        // The id is the fixed 3232323, so each call replaces the big-picture notification already
        // posted under it rather than adding another.
        mNotificationManagerCompat.notify(3232323, notification);
    }

    /**
     * Incoming-call path that starts ApplicationActivity at once and also posts a high-priority,
     * full-screen call notification with the same intent. NEW_TASK is needed to start an activity
     * from a non-activity context, and CLEAR_TASK replaces whatever task the activity had.
     * parsedData must have a non-null call id, whose hashCode serves as both notification id and
     * request code.
     */
    public void showCallNotificationKilled(Context context, String notificaitonData, PushNotificaitonData parsedData) {

        String channelName = Constants.getNotificationChannelName("call");
        int id = parsedData.getCallId().hashCode();

        Intent intent = new Intent(context, ApplicationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle mBundle = new Bundle();
        mBundle.putString(KEY_PUSHNOTIFICATION_RAW_DATA, notificaitonData);
        // The call as the page's timeout reads it back (PresenceInterface.showMissedCallNotification).
        mBundle.putString(KEY_PUSHNOTIFICATION_PARSE_DATA, Constants.GSON.toJson(parsedData));
        intent.putExtras(mBundle);
        context.startActivity(intent);

        PendingIntent pendingIntentAccept;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code id keeps each call's PendingIntent separate; with
            // FLAG_UPDATE_CURRENT, a second push for the same call id replaces the extras of the
            // intent already posted.
            pendingIntentAccept = PendingIntent.getActivity(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentAccept = PendingIntent.getActivity(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel comes from getNotificationChannelName("call") whatever the push type;
        // passing true to setFullScreenIntent marks the notification high priority, alongside
        // PRIORITY_HIGH for pre-channel systems.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelName)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getApplicationContext().getResources().getString(R.string.fcm_incoming_call_heading))
                .setContentIntent(pendingIntentAccept)
                .setContentText(parsedData.getDisplayName())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setFullScreenIntent(pendingIntentAccept, true);

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the call's id replaces any earlier notification for the same call,
        // including one from showCallNotification.
        notificationManager.notify(id, builder.build());
        WebRTCInterface.printConsolMessage(TAG, "showCallNotification killed" + channelName);
    }

    /**
     * Posts an auto-cancelling missed-call notification under callId.hashCode(), the id the
     * incoming-call notification used, so it takes that notification's place. When the call id is
     * null or empty, nothing is posted and only an error is logged.
     */
    public void showMissedCallNotification(Context context, PushNotificaitonData pushNotificationData, String rawNotificatinData) {
        //creates notification for a missed call.
        WebRTCInterface.printConsolMessage(TAG, "showChatNotification ");

        if(pushNotificationData.getCallId()!=null && !pushNotificationData.getCallId().isEmpty()) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                    context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            int id = pushNotificationData.getCallId().hashCode();
            // The "call" channel whatever the push type (endcall, rejected, ...): only the call and
            // conversation channels are created.
            String channelName = Constants.getNotificationChannelName("call");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelName)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getApplicationContext().getResources().getString(R.string.fcm_missed_call_heading))
                    .setContentText(pushNotificationData.getDisplayName());

            Intent intent = new Intent(context, ApplicationActivity.class);

            Bundle bundle = new Bundle();
            // The raw and parsed extras are attached only when Constants.GSON is non-null;
            // otherwise a tap opens ApplicationActivity with no data.
            if (Constants.GSON != null) {
                String parsedDataJson = Constants.GSON.toJson(pushNotificationData);
                bundle.putString(KEY_MISSEDCALL_RAW_DATA, rawNotificatinData);
                bundle.putString(KEY_MISSEDCALL_PARSE_DATA, parsedDataJson);
                intent.putExtras(bundle);
            }

            PendingIntent pendingIntent;
            // ~id: the call's notification under the same id keeps its own PendingIntent (an equal
            // intent), so neither takes the other's extras or launch flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Example: for id 5 the request code is ~5 = -6; ~ flips every bit, so ~id never
                // equals id.
                pendingIntent = PendingIntent.getActivity(context,
                        ~id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context,
                        ~id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }


            builder.setContentIntent(pendingIntent);
            // Auto-cancel removes the notification when the user taps it.
            builder.setAutoCancel(true);
            notificationManager.notify(id, builder.build());
        }else{
            WebRTCInterface.printConsolError(TAG, "Call Id null/empty ");
        }
    }

    /**
     * Bundle keys for the extras. The PUSHNOTIFICATION pair is set by showCallNotificationKilled
     * and the MISSEDCALL pair by showMissedCallNotification; each pair holds the raw push string
     * and its GSON JSON.
     */
    public static final String KEY_BRING_WINDOTOP_INTENT = "bringwindow_intent";
    public static final String KEY_PUSHNOTIFICATION_RAW_DATA = "notification_data";
    public static final String KEY_PUSHNOTIFICATION_PARSE_DATA = "parsed_data";
    public static final String KEY_MISSEDCALL_RAW_DATA = "missed_call_raw_data";
    public static final String KEY_MISSEDCALL_PARSE_DATA = "missed_call_parse_data";

    /**
     * Copies the FCM data map into a PushNotificaitonData. Absent keys give null for the fields
     * set unconditionally, while myHash, fromid and protocol are set only when present, and status
     * only when type is "self". The type key must be present, since its value is dereferenced for
     * the "self" check. The notification id is a fresh random number, not taken from the message.
     * Example: {callId: "abc", type: "self", status: "busy"} gives callId "abc", type "self",
     * status "busy", and null display name, room and tokens.
     */
    public PushNotificaitonData parseRemoteMessage(RemoteMessage remoteMessage) {
        PushNotificaitonData pushNotificaitonData = new PushNotificaitonData();
        Map<String, String> inMap = remoteMessage.getData();
        pushNotificaitonData.setCallId(inMap.get("callId"));
        pushNotificaitonData.setNotificationId(getRandomNumber());
        pushNotificaitonData.setDisplayName(inMap.get("displayName"));
        pushNotificaitonData.setDisplayPic(inMap.get("displayPic"));
        pushNotificaitonData.setMeetToken(inMap.get("meetToken"));
        pushNotificaitonData.setApiToken(inMap.get("apiToken"));
        pushNotificaitonData.setIsMyRoom(inMap.get("isMyRoom"));
        pushNotificaitonData.setRoom(inMap.get("room"));
        pushNotificaitonData.setType(inMap.get("type"));
        if (pushNotificaitonData.getType().equals("self")) {
            if (inMap.containsKey("status")) {
                pushNotificaitonData.setStatus(remoteMessage.getData().get("status"));
            }
        }
        if (inMap.containsKey("myHash")) {
            pushNotificaitonData.setMyHash(inMap.get("myHash"));
        }
        if (inMap.containsKey("fromid")) {
            pushNotificaitonData.setFromid(inMap.get("fromid"));
        }
        if (inMap.containsKey("protocol")) {
            pushNotificaitonData.setProtocol(inMap.get("protocol"));
        }
        return pushNotificaitonData;
    }

    /**
     * Uniform in 0..121211; the draws are independent, so two pushes can receive the same id.
     */
    private int getRandomNumber() {
        return random.nextInt(121212);
    }

    /**
     * Incoming-call path for a running app. It brings ApplicationActivity forward: CLEAR_TOP with
     * SINGLE_TOP reuses an existing instance and delivers to its onNewIntent. It then posts an
     * auto-cancelling full-screen notification. Unlike showCallNotificationKilled, the intent
     * carries no extras and the channel follows parsedData's type. callId must be non-null for
     * hashCode.
     */
    public void showCallNotification(Context context, String notificaitonData, PushNotificaitonData parsedData) {

        String callId = parsedData.getCallId();
        parsedData.getType();

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int id = callId.hashCode();
        String channelName = Constants.getNotificationChannelName(parsedData.getType());
        Intent intent;
        PendingIntent pendingIntentAccept;
        intent = new Intent(context, ApplicationActivity.class);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);


        // The action and category make this intent differ from the others in this class, and the
        // notification id as request code keeps each call's PendingIntent apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentAccept = PendingIntent.getActivity(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentAccept = PendingIntent.getActivity(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelName)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getApplicationContext().getResources().getString(R.string.fcm_incoming_call_heading))
                .setFullScreenIntent(pendingIntentAccept, true)
                .setContentText(parsedData.getDisplayName()).setContentIntent(pendingIntentAccept)
                .setAutoCancel(true).setCategory(NotificationCompat.CATEGORY_CALL);
        // This is the same id the killed variant and the missed-call notification use for this
        // call, so each replaces the others.
        notificationManager.notify(id, builder.build());
    }
}
