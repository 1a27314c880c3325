/*
 * Handles incoming push messages: it checks that a user is logged in, parses the JSON under the
 * "notification-v2" key and routes the result. Pushes of type "conversation" go to handleChat. All
 * other types are call signals: they are checked against the stored phone call state and the
 * in-app call flag. When either shows the user busy, a missed-call notification is posted;
 * otherwise handleCallNotification dispatches by type to ringing, ending, rejecting or status
 * handlers. The instance fields emCallRinging and notificationManager are set along that path and
 * read by the later helpers, while the static missedCallMap counts repeated pushes per call id.
 * onNewToken stores a refreshed token and broadcasts it locally for FCMTokenManager.
 */
package com.v2.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.constants.ConstantsApp;
import com.ixlenor.webrtc.jsondata.MissedCallData;
import com.ixlenor.webrtc.notification.MissedCallNotification;
import com.ixlenor.webrtc.notification.activities.CallingActivity;
import com.ixlenor.webrtc.notification.services.ScreenOnOffService;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.ApplicationActivity;
import com.v2.entity.ConversationData;
import com.v2.entity.LoginStatus;
import com.v2.entity.PNChannel;
import com.v2.entity.PushNotificaitonData;
import com.v2.presence.CommunicationManager;
import com.v2.util.AppController;
import com.v2.util.Constants;
import com.v2.util.PreferenceManager;
import com.v2.util.Utilities;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class FCMManager extends FirebaseMessagingService {

    /**
     * Tags for the two wake locks taken in wakeUp; Android shows these strings when it reports
     * which wake locks are held.
     */
    private String WAKE_LOCK_POWER = "wake_lock_power:app.example" ;
    private String WAKE_LOCK_CPU = "wake_lock_cpu:app.example" ;
    private static String TAG = FCMManager.class.getSimpleName();
    /**
     * Set true when a "call" push starts ringing and false on "endcall" or "rejected".
     * isInPhoneCall counts it as busy, but only when a phone call state has been stored (the value
     * is not -1).
     */
    private boolean emCallRinging = false;
    /**
     * Created anew for each push whose payload string is non-empty. isInPhoneCall,
     * handleCallWhileInEasymeetingCall and handleEndCall check it for null before use; handleCall
     * uses it directly, so it relies on onMessageReceived having set it first.
     */
    private NotificationManager notificationManager = null;
    /**
     * Static, so it is shared by every instance of this service. Keyed by call id, it holds the
     * first payload seen for that id, and its numberOfTimesCalled grows with each later busy push
     * carrying the same id.
     */
    private static HashMap<String, PushNotificaitonData> missedCallMap = new HashMap<>();


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored under the same key that FCMTokenManager writes. The local broadcast then lets
        // that receiver, if registered, store the token too and pass it to the web page.
        AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.key_fcm_token), token);
        WebRTCInterface.printConsolMessage(TAG, "Refreshed token: " + token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(FCMTokenManager.ACTION_TOKEN).putExtra(FCMTokenManager.EXTRA_KEY_TOKEN, token));

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        WebRTCInterface.printConsolMessage(TAG, "onMessageReceived() remoteMessage 1" + remoteMessage.getData().toString());
        // Pushes that arrive with no stored login, or a logged-out one, are dropped rather than
        // queued.
        LoginStatus loginStatus = Utilities.getLoginStatus(this);
        // Pushes that arrive with no stored login, or a logged-out one, are dropped and not queued.
        if (loginStatus == null || !loginStatus.isStatus()) {
            WebRTCInterface.printConsolMessage(TAG, "User not logged in ...");
            return;

        }
        // Only this one data key is read. A message without it, or with an empty string, reaches
        // the final else branch and is just logged.
        String notificationJson = remoteMessage.getData().get("notification-v2");
        PushNotificaitonData pushNotificaitonDatas;
        if (notificationJson != null && !notificationJson.isEmpty()) {
            // Gson throws on malformed JSON, and nothing here catches it, so such a push ends this
            // call with an exception.
            pushNotificaitonDatas = new Gson().fromJson(notificationJson, PushNotificaitonData.class);
            WebRTCInterface.printConsolMessage(TAG, "onMessageReceived() remoteMessage pushNotificaitonDatas " + pushNotificaitonDatas.toString());
            // Must come before any helper runs, since the busy checks and handlers below read this
            // field to post notifications.
            notificationManager = new NotificationManager();
            String type = pushNotificaitonDatas.getType();
            if(type != null && type.equals("conversation")) {
                ConversationData data = pushNotificaitonDatas.getData();
                // Only the conversation part is serialized here, so the web page and the chat
                // notification get this object rather than the whole push payload that call pushes
                // forward.
                String  dataJson = Constants.GSON.toJson(data);
                if (data == null) {
                    WebRTCInterface.printConsolError(TAG, "Conversation data is null");
                    return;
                }
                // Any conversation type other than "event" is treated as a chat message; "event"
                // pushes are logged and discarded.
                if(!data.getType().equals("event")){
                    WebRTCInterface.printConsolError(TAG, "Conversation type is event! handleChat");
                    handleChat(dataJson, data, pushNotificaitonDatas, loginStatus);
                }else{
                    WebRTCInterface.printConsolError(TAG, "Conversation type is event!");
                    return;
                }
            }else{

                // Prefixes the asset base path onto the display picture name. This happens before
                // serialization so that the JSON string passed on to notifications and the page
                // carries the full address.
                String displayPicUrl = "https://app.example/assets/"+pushNotificaitonDatas.getDisplayPic();
                Log.d(TAG, "getDisplayPic: "+displayPicUrl);
                pushNotificaitonDatas.setDisplayPic(displayPicUrl);

                // This re-serialized string, not the raw push string, is what every later helper
                // forwards to notifications, broadcasts and JavaScript.
                String pushNotificaitonDatasStr = Constants.GSON.toJson(pushNotificaitonDatas);
                /********************************
                 * Check in case user is in standard phone call , then we will
                 * Response with busy State. and show missed notification
                 * ********************************************/
                boolean isInPhoneCall = isInPhoneCall(pushNotificaitonDatasStr, pushNotificaitonDatas);
                if (isInPhoneCall) {
                    WebRTCInterface.printConsolMessage(TAG, "User is busy with normal phone call");
                    return;
                }


                /*******************************************************
                 * we will check if user in the application call  :
                 * check SharePreference in call ...
                 ***************************************************************/
                boolean isInApplicationCall = handleCallWhileInEasymeetingCall(pushNotificaitonDatasStr, pushNotificaitonDatas);
                if (isInApplicationCall) {
                    WebRTCInterface.printConsolMessage(TAG, "User is busy with application video/audio call)");
                    return;
                }


                // Reached only when neither busy check returned true.
                handleCallNotification(pushNotificaitonDatasStr, pushNotificaitonDatas);
            }
        } else {
            WebRTCInterface.printConsolMessage(TAG, "Notification received ... not a valid notification");
        }

    }


    /**
     * check we are in a normal phone call
     */
    private boolean isInPhoneCall(String pushNotificaitonDatasStr, PushNotificaitonData data) {
        // Reads the phone call state stored elsewhere in the app; -1 is the default and means no
        // state was ever written.
        int  callState = PreferenceManager.getAppPrefrerence(this).readIntData(getString(R.string.key_phone_call_state), -1);
        // Only "call" pushes can be judged busy here. Example: a stored state of 2
        // (CALL_STATE_OFFHOOK) returns true; a stored state of 0 (CALL_STATE_IDLE) returns true
        // only while emCallRinging is set; a state of -1 always returns false.
        if (data.getType().equals("call") &&
                callState != -1 &&
                (callState ==  TelephonyManager.CALL_STATE_OFFHOOK ||
                        callState == TelephonyManager.CALL_STATE_RINGING || emCallRinging)) {
            WebRTCInterface.printConsolMessage(TAG, "Phone call is active ! call state is :  " + callState);
            String callId = data.getCallId();
            // A repeat push for the same call id bumps the count on the stored object, e.g. from 1
            // to 2. The notification below is still built from the current push's data and string,
            // not from the map entry.
            if (missedCallMap.containsKey(callId)) {
                int numOfCalls = missedCallMap.get(callId).getNumberOfTimesCalled();
                numOfCalls++;
                missedCallMap.get(callId).setNumberOfTimesCalled(numOfCalls);
            } else {
                missedCallMap.put(data.getCallId(), data);
            }
            if (notificationManager != null) {
                notificationManager.showMissedCallNotification(this, data, pushNotificaitonDatasStr);

            } else {
                WebRTCInterface.printConsolError(TAG, "notificationManager is null");
            }
            // Returning true makes onMessageReceived stop, so no ringing screen or page update
            // follows a busy push.
            return true;
        }
        return false;


    }

    /**
     * Shows a missed call notification when the user is already in an application call.
     */
    private boolean handleCallWhileInEasymeetingCall(String pushNotificaitonDatasStr, PushNotificaitonData data) {
        // Set true by showIncomingCallNotification and reset by handleEndCall. Unlike
        // isInPhoneCall there is no type check, so "endcall", "rejected" and "self" pushes that
        // arrive while this flag is set also become missed-call notifications and stop processing.
        boolean inCall = PreferenceManager.getAppPrefrerence(this).readBooleanData(getString(R.string.key_in_call));
        if (inCall) {
            if (notificationManager != null) {
                notificationManager.showMissedCallNotification(this, data, pushNotificaitonDatasStr);
            } else {
                WebRTCInterface.printConsolError(TAG, "notificationManager is null");
            }
            return true;
        }
        return false;
    }

    /***
     * This method will handle the calls notifications
     * and process the accordingly
     * */
    private void handleCallNotification(String pushNotificaitonDatasStr, PushNotificaitonData pushNotificaitonDatas) {

        WebRTCInterface.printConsolMessage(TAG, "Remote message : " + Constants.GSON.toJson(pushNotificaitonDatas));
        CommunicationManager communicationManager = CommunicationManager.getInstance();

        // The type has already been checked as not "conversation"; each case below decides how the
        // page, the call screen and notifications learn about the signal.
        switch (pushNotificaitonDatas.getType()) {
            case "call": {
                // Set before handleCall, so a further "call" push arriving while this stays true,
                // and while a phone state is stored, is treated as busy by isInPhoneCall.
                emCallRinging = true;
                handleCall(pushNotificaitonDatasStr, pushNotificaitonDatas);
                WebRTCInterface.printConsolMessage(TAG, "Remote message : call");
                break;
            }
            case "endcall": {
                emCallRinging = false;
                if (communicationManager != null) {
                    // Passes the push type ("endcall") here, whereas the "self" case passes the
                    // push's status instead.
                    communicationManager.releaseToHomeScreen(pushNotificaitonDatas.getType());
                }

                // Closes an open call screen with the payload, tells the page and posts the missed
                // call.
                handleEndCall(pushNotificaitonDatasStr, pushNotificaitonDatas);


                WebRTCInterface.printConsolMessage(TAG, "Remote message1 : End call");
                break;
            }
            case "rejected": {
                emCallRinging = false;
                WebRTCInterface.printConsolMessage(TAG, "Remote message1 : REjected");

                // A rejection only closes the call screen through the broadcast; it neither tells
                // the page nor posts a missed-call notification.
                informRemoteReject(pushNotificaitonDatasStr);
                break;
            }
            case "self": {
                // The page is told of the status before the communication manager releases to the
                // home screen.
                handleSelfStatus(pushNotificaitonDatasStr, pushNotificaitonDatas);
                if (communicationManager != null) {
                    communicationManager.releaseToHomeScreen(pushNotificaitonDatas.getStatus());
                }
                WebRTCInterface.printConsolMessage(TAG, "Remote message1 : self");
                break;
            }
            default: {
                // Unknown types are still forwarded to the page through the same path as "self",
                // without releasing to the home screen.
                handleSelfStatus(pushNotificaitonDatasStr, pushNotificaitonDatas);
                break;
            }
        }

    }

    private void informRemoteReject(String pushNotificaitonDatasStr) {

        WebRTCInterface.printConsolMessage(TAG, "Remote message1 Passing data " + pushNotificaitonDatasStr);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Receivers listening for the close action get the full payload under "notification_data",
        // so they can tell which call ended.
        Intent closeIntent = new Intent(getString(R.string.broadcast_key_close));
        Bundle bundle = new Bundle();
        bundle.putString("notification_data", pushNotificaitonDatasStr);
        closeIntent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(closeIntent);
    }




    /*************************************
     * This method is going to handle chat notification , handaling conversation with respect to application state
     *
     * *************************************
     */
    private void handleChat(String notificationData, ConversationData conversationData, PushNotificaitonData pushNotificataionData, LoginStatus loginStatus) {
        // Chooses between a system notification and the in-app page. A background app gets a
        // notification, a foreground app with a live communication manager gets the data as
        // JavaScript, and a missing manager always falls back to a notification.
        ChatNotificationManger chatNotificationManger = new ChatNotificationManger();
        WebRTCInterface.printConsolMessage(TAG, "App background :" + AppController.getInstance().isAppIsInBackground());
        CommunicationManager communicationManager = CommunicationManager.getInstance();

        if (communicationManager != null) {

            if (AppController.getInstance().isAppIsInBackground()) {
                WebRTCInterface.printConsolMessage(TAG, "handleChat() application is in background");
                chatNotificationManger.manageChatNotification(this, conversationData, loginStatus);
            } else {


                WebRTCInterface.printConsolMessage(TAG, "handleChat() function Communication manager is not null");
                // The JSON text is spliced in directly as an object-literal argument to the page's
                // $_APP.onPushNotification.
                String javaScript = "$_APP.onPushNotification(" + notificationData + ")";

                // The callback only logs what the page returned; nothing here depends on it.
                communicationManager.executeJavascript(javaScript, value -> {

                    WebRTCInterface.printConsolMessage(TAG, "handleChat() function : " + javaScript + "  result :" + value);

                });

            }

        } else {
            WebRTCInterface.printConsolMessage(TAG, "handleChat() function Communication manager is null .sending notificaion");
            chatNotificationManger.manageChatNotification(this, conversationData, loginStatus);

        }
    }


    /*************************************
     * This method is going to self notification, update status of myself
     *
     * *********************************************
     */
    private void handleSelfStatus(String notificationData, PushNotificaitonData pushNotificataionData) {
        // When no communication manager exists, the status push is dropped without any
        // notification.
        CommunicationManager communicationManager = CommunicationManager.getInstance();

        if (communicationManager != null) {


            WebRTCInterface.printConsolMessage(TAG, "handleSelfStatus() function Communication manager is not null");
            String javaScript = "$_APP.onPushNotification(" + notificationData + ")";

            communicationManager.executeJavascript(javaScript, value -> {

                WebRTCInterface.printConsolMessage(TAG, "handleSelfStatus() function : " + javaScript + "  result :" + value);

            });

        }


    }

    /**
     * Sends the same close action as informRemoteReject but with no payload, so receivers get no
     * call data.
     */
    public void publishCallStatusToBroadCastReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(FCMManager.this);
        Intent intent = new Intent(getString(R.string.broadcast_key_close));
        localBroadcastManager.sendBroadcast(intent);
    }

    private void handleEndCall(String notificationData, PushNotificaitonData pushNotificataionData) {
        WebRTCInterface.printConsolMessage(TAG, "handling reject ... ");
        // Cleared first so that pushes arriving after this one are no longer treated as busy by
        // handleCallWhileInEasymeetingCall.
        AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call), false);

        // Closes any open call screen before the page is told, then a missed-call notification is
        // posted for every end-call that reaches this method with a notification manager present.
        informRemoteReject(notificationData);

        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (communicationManager != null) {
            WebRTCInterface.printConsolMessage(TAG, "onMessageReceived() function Communication manager is not null");
            String javaScript = "$_APP.onPushNotification(" + notificationData + ")";

            communicationManager.executeJavascript(javaScript, value -> {

                WebRTCInterface.printConsolMessage(TAG, "onMessageReceived() function : " + javaScript + "  result :" + value);

            });

        }
        if (notificationManager != null) {
            notificationManager.showMissedCallNotification(this, pushNotificataionData, notificationData);

        } else {
            WebRTCInterface.printConsolError(TAG, "notificationManager is null");
        }
    }


    /**
     * Lights the screen, shows the ringing notification, and then either hands the call to a
     * running web page or, with no communication manager, shows the notification variant used when
     * the app's page isn't running.
     */
    public void handleCall(String notificationData, PushNotificaitonData pushNotificataionData) {

        WebRTCInterface.printConsolMessage(TAG, "Keyguard onMessageReceived " + notificationData);

        wakeUp(this);
        notificationManager.showCallNotification(this, notificationData, pushNotificataionData);

        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (communicationManager != null) {
            WebRTCInterface.printConsolMessage(TAG, "Keyguard onMessageReceived() function Communication manager is not null");
            String javaScript = "$_APP.onPushNotification(" + notificationData + ")";
            // Brings the main activity forward before the page is told, so the page handling the
            // call is in front.
            bringPresenceToFront();
            // Keeps the payload on the manager so the foreground app can use the call data after
            // the JavaScript call returns.
            communicationManager.setCallNotificationDataWhileInforGround(notificationData,pushNotificataionData);

            communicationManager.executeJavascript(javaScript, value -> {

                WebRTCInterface.printConsolMessage(TAG, "onMessageReceived() function : " + javaScript + "  result :" + value);

            });

        } else {
            WebRTCInterface.printConsolMessage(TAG, "onMessageReceived() function Communication manager is null");
            new PNChannel().setDescription("Description");
            notificationManager.showCallNotificationKilled(this, notificationData, pushNotificataionData);

        }


    }





    private void wakeUp(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Wake locks are taken only when the screen is off. With an interactive screen nothing is
        // acquired.
        if (!powerManager.isInteractive()) {

            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquisition, and ON_AFTER_RELEASE keeps
            // it lit a little longer after release. The timeout of 1000 ms
            // (TimeUnit.SECONDS.toMillis(1)) releases the lock automatically, so it is never
            // released by hand.
            PowerManager.WakeLock screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_POWER);
            screenWakeLock.acquire(TimeUnit.SECONDS.toMillis(1));

            // A partial lock keeps the CPU running for the same 1000 ms so the notification work
            // can finish while the device wakes.
            PowerManager.WakeLock cpuWakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_CPU);
            cpuWakelock.acquire(TimeUnit.SECONDS.toMillis(1));
        }


    }


    private void bringPresenceToFront() {
        Intent notifyIntent = new Intent(this, ApplicationActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing ApplicationActivity and removes activities
        // above it instead of stacking a new copy.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23. Recent Android versions require a mutability flag on
        // each PendingIntent, so older versions take the branch without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        try {
            // The activity is launched by sending the pending intent rather than by calling
            // startActivity directly from the service.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the in-call and accepted-on-another-device flags and closes the call screen when the
     * ended call is the last one stored. It then posts one notification per call queued in the
     * shared static missed-call list and empties that list.
     */
    @Deprecated
    private void handleTypeCallRejected(String lastCallId, String callId) {
        Log.e("message data", "handleTypeCallRejected");
        AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call), false);
        AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.callacceptedinotherdevice), false);


        //For close call screen - send case
        if (lastCallId != null && lastCallId.equals(callId)) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent(getString(R.string.broadcast_key_close));
            localBroadcastManager.sendBroadcast(intent);

        }


        // handle multipule missed calls receved
        for (MissedCallData missedCallData : ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING) {
            // The list is cleared after the loop, not during it, so the iteration never changes
            // the list it walks.
            MissedCallNotification.show(this, missedCallData.getCallId(), missedCallData.getCallerName());

        }
        ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();
    }

    /**
     * Same as handleTypeCallRejected except that the accepted-on-another-device flag is left as it
     * was.
     */
    @Deprecated
    private void handleTypeCallAccepted(String lastCallId, String callId) {
        Log.e("message data", "handleTypeCallAccepted");
        AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call), false);

        //For close call screen - send case
        if (lastCallId != null && lastCallId.equals(callId)) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent(getString(R.string.broadcast_key_close));
            localBroadcastManager.sendBroadcast(intent);

        }
        // handle multipule missed calls receved
        for (MissedCallData missedCallData : ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING) {

            MissedCallNotification.show(this, missedCallData.getCallId(), missedCallData.getCallerName());

        }
        ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();

    }

    /**
     * Decides from stored flags whether an incoming call is missed. In a meeting the call is only
     * queued. During a started or attended phone call it is queued and the whole queue is flushed
     * as notifications. Otherwise the calling screen opens.
     */
    @Deprecated
    private void handleTypeCall(RemoteMessage remoteMessage, boolean isInMeeting, String callId, String callerName) {
        Boolean onIncomingCallStarted = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onIncomingCallStarted));

        Boolean onOutgoingCallStarted = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onOutgoingCallStarted));

        Boolean onIncomingCallEnded = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onIncomingCallEnded));

        Boolean onOutgoingCallEnded = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onOutgoingCallEnded));

        Boolean isMissedCall = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onMissedCall));

        Boolean onIncomingCallAttended = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onIncomingCallAttended));

        if (isInMeeting) {
            MissedCallData missedCallData = new MissedCallData(callId, callerName);
            ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.add(missedCallData);
        } else {
            // These three stored flags are unboxed here. Of the six flags read above, only these
            // and isInMeeting affect the outcome.
            if (onIncomingCallStarted || onOutgoingCallStarted || onIncomingCallAttended) {
                MissedCallData missedCallData = new MissedCallData(callId, callerName);
                ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.add(missedCallData);

                // handle multipule missed calls receved

                for (MissedCallData mcd : ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING) {
                    MissedCallNotification.show(this, mcd.getCallId(), mcd.getCallerName());

                }
                ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();
            } else {
                // The screen on/off service is started before the calling activity opens.
                startService(new Intent(this, ScreenOnOffService.class));
                showIncomingCallNotification(remoteMessage);
            }
        }
    }

    /**
     * When the call was accepted on another device, the flag is set and the call screen closed,
     * and the queued missed calls are kept. Otherwise the screen closes only for a matching last
     * call id, and the queue is flushed and emptied.
     */
    @Deprecated
    private void handleTypeCallEnd(String lastCallId, String callId, Boolean isAcceptedCallFromOtherDevice) {
        if (isAcceptedCallFromOtherDevice) {
            AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.callacceptedinotherdevice), true);

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent(getString(R.string.broadcast_key_close));
            localBroadcastManager.sendBroadcast(intent);

        } else {
            if (lastCallId != null && lastCallId.equals(callId)) {
                AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.callacceptedinotherdevice), false);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent(getString(R.string.broadcast_key_close));
                localBroadcastManager.sendBroadcast(intent);
            }
            System.out.println("hello");
            // handle multipule missed calls receved
            for (MissedCallData missedCallData : ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING) {

                MissedCallNotification.show(this, missedCallData.getCallId(), missedCallData.getCallerName());

            }
            ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();

        }

    }

    /**
     * Marks the user as in a call in both the stored preferences and Constants, and records this
     * call id as the last one so the end and reject handlers can compare against it. It then
     * copies each call field from the raw push data into the extras of the calling activity.
     */
    @Deprecated
    private void showIncomingCallNotification(RemoteMessage remoteMessage) {
        AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call), true);
        Constants.setUserIsInCall(true);
        AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.fcm_lastcallId), remoteMessage.getData().get(getString(R.string.fcm_callId)));

        Intent intent = new Intent(this, CallingActivity.class);
        String myHash = remoteMessage.getData().get(this.getString(R.string.fcm_myhash));
        String callId = remoteMessage.getData().get(getString(R.string.fcm_callId));
        String displayName = remoteMessage.getData().get(this.getString(R.string.fcm_displayName));
        String displayPic = remoteMessage.getData().get(getString(R.string.fcm_displayPic));
        String room = remoteMessage.getData().get(this.getString(R.string.fcm_room));
        String meetToken = remoteMessage.getData().get(this.getString(R.string.fcm_meetToken));
        String apiToken = remoteMessage.getData().get(this.getString(R.string.fcm_apiToken)); //it will used in call screen for validate the accept /reject api validation
        String acceptApi = remoteMessage.getData().get(this.getString(R.string.fcm_acceptApi)); // accept call api
        String rejectApi = remoteMessage.getData().get(this.getString(R.string.fcm_rejectApi)); // reject call api
        String isMyRoom = remoteMessage.getData().get(this.getString(R.string.fcm_isMyRoom));

        System.out.println("ISMYROOM :" + isMyRoom);

        // Boolean.valueOf yields true only for "true" in any letter case; a missing key (null) or
        // any other text gives false.
        Boolean isMyRoomFlag = Boolean.valueOf(isMyRoom);
        System.out.println("Is my Room : " + isMyRoom);


        Bundle extras = new Bundle();
        extras.putString(getString(R.string.fcm_myhash), myHash);
        extras.putString(this.getString(R.string.fcm_callId), callId);
        extras.putString(getString(R.string.fcm_displayName), displayName);
        extras.putString(getString(R.string.fcm_displayPic), displayPic);
        extras.putString(this.getString(R.string.fcm_room), room);
        extras.putString(this.getString(R.string.fcm_meetToken), meetToken);
        extras.putString(this.getString(R.string.fcm_apiToken), apiToken);
        extras.putString(this.getString(R.string.fcm_acceptApi), acceptApi);
        extras.putString(this.getString(R.string.fcm_rejectApi), rejectApi);
        extras.putBoolean(this.getString(R.string.fcm_isMyRoom), isMyRoomFlag);
        intent.putExtras(extras);
        // NEW_TASK is needed to start an activity from a service context. EXCLUDE_FROM_RECENTS
        // keeps the calling screen out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("app.example", "Task Removed ------ ");
    }
}
