/*
 * Turns an incoming conversation payload into an Android system notification for chat messages.
 * manageChatNotification stores its inputs in fields and calls parseNotification, which accepts
 * only "message" payloads from someone other than the signed-in user, fetches the sender's user
 * info on the calling thread, and then either starts a Picasso load of the profile picture or
 * shows the notification at once. The Picasso callbacks get only the bitmap, so they rebuild the
 * notification from the stored fields. For that reason manageChatNotification must be the entry
 * point. showChatNotification builds the notification and posts it under an id derived from the
 * message id.
 */
package com.v2.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixlenor.webrtc.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.ApplicationActivity;
import com.v2.entity.ConversationData;
import com.v2.entity.ConversationSender;
import com.v2.entity.LoginStatus;
import com.v2.entity.UserInfoChat;
import com.v2.entity.UserInfoServiceParams;
import com.v2.entity.UserProfile;
import com.v2.util.Constants;
import com.v2.util.PreferenceManager;
import com.v2.util.WebService;

import java.util.concurrent.ExecutionException;

public class ChatNotificationManger implements Target {

    public final static String TAG = "ChatNotificationManger";
    /**
     * Bundle key under which the whole ConversationData is stored as Gson JSON in the intent that
     * opens ApplicationActivity.
     */
    public final static String CHAT_NOTIFICATION_DATA = "CHAT_NOTIFICATION_DATA";


    /**
     * These fields hold the inputs of the latest request so the Picasso callbacks can finish it.
     * Each new call overwrites them.
     */
    private Context context = null;

    private LoginStatus loginStatus = null;
    private UserInfoChat userInfoChat = null;
    private ConversationData conversationData = null;
    /**
     * The latest instance, handed to Picasso from the lambda. Picasso holds targets weakly, so
     * this static reference keeps it until the bitmap arrives.
     */
    static ChatNotificationManger chatNotificationManger = null;

    public ChatNotificationManger() {
        // Every construction replaces the static reference, so any load posted later delivers its
        // bitmap to the newest instance.
        chatNotificationManger = this;
    }


    public void manageChatNotification(Context context, ConversationData conversationData, LoginStatus loginStatus) {
        this.context = context;
        this.conversationData = conversationData;
        this.loginStatus = loginStatus;
        parseNotification(context, conversationData, loginStatus);
    }


    public void parseNotification(final Context context, final ConversationData conversationData, LoginStatus loginStatus) {
        WebRTCInterface.printConsolMessage(TAG, "creating notification ! ");
        // Null-safe read, so the log line below works even for a missing payload.
        final String type = conversationData != null ? conversationData.getType() : null;
        WebRTCInterface.printConsolError(TAG, "Conversation type is '" + type + "'");
        // Only the exact type "message" goes on. A null type or any other value, such as an event,
        // ends in the else branch with just a log.
        if (conversationData != null && "message".equals(type)) {
            ConversationSender conversationSender = conversationData.getSender();
            if (conversationSender == null) {
                WebRTCInterface.printConsolError(TAG, "conversationSender is null");
                return;
            }
            // loginStatus itself is not checked and must be non-null here.
            final UserProfile userProfile = loginStatus.getProfile();
            if (userProfile == null) {
                WebRTCInterface.printConsolError(TAG, "userProfile is null");
                return;
            }
            String senderUid = conversationSender.getUserID();
            String myUid = userProfile.getUid();
            // A null sender id stops here, and so does one equal to our own uid. For example,
            // sender "a" with uid "a" only logs.
            if (senderUid != null && !senderUid.equals(myUid)) {
                UserInfoServiceParams params = new UserInfoServiceParams();
                params.setEmtoken(loginStatus.getAuthToken());
                params.setUserhash(conversationData.getSender().getUserID());
                params.setUrl(Constants.getUserInfoUrl(context));
                // This is created before the request so the image load can be posted back to the
                // main thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    // If either checked exception is thrown, or the reply holds no user, it is
                    // only printed and no notification is shown.
                    String output = WebService.getWebservice().getUserInfo(context, params);
                    // Gson returns null for null or empty output, which the next check turns into
                    // an early return.
                    userInfoChat = Constants.GSON.fromJson(output, UserInfoChat.class);
                    if (userInfoChat == null || userInfoChat.getUser() == null) {
                        WebRTCInterface.printConsolError(TAG, "user info has no user : " + output);
                        return;
                    }
                    String profilePicUrl = userInfoChat.getUser().getProfilePic();
                    // If the URL is null or empty, the notification is shown right away without a
                    // large icon instead of waiting for a bitmap.
                    if (profilePicUrl != null && !profilePicUrl.isEmpty()) {
                        // Picasso must be started on the main thread
                        handler.post(() -> Picasso.with(context).load(profilePicUrl).into(chatNotificationManger));
                    } else {
                        Log.e(TAG, "parseNotification: url is empty");
                        showChatNotification(context, null, conversationData, userInfoChat);
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                WebRTCInterface.printConsolError(TAG, "Recever my sown notificaiton !");
            }
        } else {
            WebRTCInterface.printConsolError(TAG, "parseNotification  conversationData is null  / type is an event ");
        }

    }


    /**
     * Nothing is shown unless data has a non-empty message id. data, its message and userInfoChat
     * with a user must all be non-null.
     */
    public void showChatNotification(Context context, Bitmap bitmap, ConversationData data, UserInfoChat userInfoChat) {
        WebRTCInterface.printConsolMessage(TAG, "showChatNotification ");
        String messageId = data.getMessageID();
        if (messageId != null && !messageId.isEmpty()) {
            android.app.NotificationManager mNotificationManager = (android.app.NotificationManager)
                    context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Using the hash of the message id means a second notify with the same message id
            // replaces the earlier notification instead of adding another.
            int notificationId = messageId.hashCode();
            String title = Constants.getProperName(userInfoChat.getUser().getFname(), userInfoChat.getUser().getLname());
            String channelName = Constants.getNotificationChannelName("conversation");

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context.getApplicationContext(), channelName)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title);

            // Image messages get fixed text in place of their value. The message type must be
            // non-null or equals throws.
            String message = data.getMessage().getValue();
            String mediaType = data.getMessage().getType();
            if (mediaType.equals("image")) {
                message = "Sent an image";
            }
            mBuilder.setContentText(message);

            if (bitmap != null) {
                mBuilder.setLargeIcon(bitmap);
            } else {
                Log.e(TAG, "showChatNotification: bitmap is null");
            }
            final Intent intent = new Intent(context, ApplicationActivity.class);
            Bundle bundle = new Bundle();
            // Extras are attached only when the shared Gson instance exists. Otherwise the intent
            // opens the activity without payload.
            if (Constants.GSON != null) {
                bundle.putString(CHAT_NOTIFICATION_DATA, Constants.GSON.toJson(data));
                intent.putExtras(bundle);
            }
            // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The notification id as request code gives each chat notification its own
                // PendingIntent, so FLAG_UPDATE_CURRENT does not hand it another's extras.
                mBuilder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                mBuilder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }

            // Tapping the notification removes it.
            mBuilder.setAutoCancel(true);
            PreferenceManager.getAppPrefrerence(context).readStringData(context.getString(R.string.audio_chat_receive));
            // On Android 8 and later, the channel's settings decide sound, vibration and lights
            // rather than these defaults.
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            mNotificationManager.notify(notificationId, mBuilder.build());
        } else {
            WebRTCInterface.printConsolError(TAG, "Call Id null/empty ");
        }

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The bitmap arrives on the main thread and is combined with the fields saved by
        // manageChatNotification and parseNotification.
        showChatNotification(context, bitmap, conversationData, userInfoChat);
    }

    @Override
    public void onBitmapFailed(final Drawable drawable) {
        // A failed image load still produces the notification, just without a large icon.
        showChatNotification(context, null, conversationData, userInfoChat);
    }

    @Override
    public void onPrepareLoad(final Drawable drawable) {
    }
}
