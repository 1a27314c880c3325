/*
 * Handles Firebase data messages that signal calls, after dropping every message while the user is
 * logged out. A "call" message either opens CallingActivity with the payload's fields or, when an
 * app call or a phone call is in progress, is queued as missed. The types "rejected", "accepted"
 * and "endcall" close the calling screen by local broadcast only when the message's call id equals
 * the last one shown, then flush the queue. A "self" message with status call-accepted closes the
 * screen without that check and leaves the queue alone. State is shared through preferences
 * (in-call flag, last call id, accepted-elsewhere flag) and through the static list
 * ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.
 */
package com.ixlenor.webrtc.notification.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.constants.ConstantsApp;
import com.ixlenor.webrtc.jsondata.MissedCallData;
import com.ixlenor.webrtc.notification.MissedCallNotification;
import com.ixlenor.webrtc.notification.activities.CallingActivity;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMNotificationService extends FirebaseMessagingService {

    private static int count=0;
    Boolean isRinging=false,isOffHook=false,isIdle=false,isNew_Outgoing_Call =false;

    public FCMNotificationService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // When the flag is false the method returns before any payload or notification handling,
        // so the message has no effect at all.
        boolean isLoggedIn = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.key_is_logged_in));
        if(!isLoggedIn)
        {
            Log.e("calls.example", "Not handling MSG, user logged out.");
            return;
        }

        Log.e("calls.example", "Message :" + remoteMessage.getData());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.i("Message data payload: ", "" + remoteMessage.getData());

            /**
             * Read whether a call is in progress and which call id was shown last,
             * then dispatch on the call type of the message.
             */
            boolean inCall = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.key_in_call));
            // lastCallId is written by showIncomingCallNotification; matching it against the
            // message's id limits closing to the screen of the call the message is about.
            String lastCallId = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.fcm_lastcallId));
            String callId = remoteMessage.getData().get(getString(R.string.fcm_callId));

            String displayName = remoteMessage.getData().get(getString(R.string.fcm_displayName));
            String callType = remoteMessage.getData().get(getString(R.string.fcm_calltype));
            // The payload must carry a call type, since the comparisons are made on it directly; a
            // type not listed here causes no action.
            if (callType.equals("rejected")) {
                handleTypeCallRejected(lastCallId,callId);
            } else if (callType.equals("accepted")) {
                handleTypeCallAccepted(lastCallId,callId);
            } else if (callType.equals("endcall")) {
                handleTypeCallEnd(lastCallId,callId,false);
            }
            else {
                if (callType.equals("call")) {
                    handleTypeCall(remoteMessage,inCall, callId, displayName);
                } else if (callType.equals("self")) {
                    // the call was accepted on another device of this user
                   String status = remoteMessage.getData().get("status");
                    // Any other status on a "self" message is ignored.
                    if(status.equals("call-accepted"))
                        handleTypeCallEnd(lastCallId,callId,true);
                }
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i("Message Notification", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Clears both the in-call and accepted-elsewhere flags, closes the screen if it shows this
     * call, then posts one missed-call notification for each queued call.
     */
    private void handleTypeCallRejected(String lastCallId,String callId) {

        Log.e("message data", "handleTypeCallRejected");

        AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call),false);
        AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.callacceptedinotherdevice),false);

        if(null!=lastCallId && lastCallId.equals(callId)){
            //close the calling screen of the last shown call
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.broadcast_key_close)));
        }

        for(MissedCallData missedCallData: ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING){
            MissedCallNotification.show(this,missedCallData.getCallId(),missedCallData.getCallerName());
        }
        // Emptied only after the loop, so each queued call is notified once and the next flush
        // starts empty.
        ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();
    }

    /**
     * Same steps as the rejected case, except the accepted-elsewhere flag is left as it is.
     */
    private void handleTypeCallAccepted(String lastCallId,String callId) {
        Log.e("message data", "handleTypeCallAccepted");

        AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call),false);
        if(null!=lastCallId && lastCallId.equals(callId)){
            //close the calling screen of the last shown call
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.broadcast_key_close)));

        }

        for(MissedCallData missedCallData: ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING){
            MissedCallNotification.show(this,missedCallData.getCallId(),missedCallData.getCallerName());
        }

        ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();
    }

    /**
     * Of the six flags read here, only incoming-started, outgoing-started and incoming-attended
     * decide the outcome below.
     */
    private void handleTypeCall(RemoteMessage remoteMessage, boolean inCall, String callId, String displayName) {
        Boolean isIncomingCallStarted = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onIncomingCallStarted));
        Boolean isOutgoingCallStarted = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onOutgoingCallStarted));
        Boolean isIncomingCallEnded = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onIncomingCallEnded));
        Boolean isOutgoingCallEnded = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onOutgoingCallEnded));
        Boolean isMissedcall = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onMissedCall));
        Boolean isIncomingCallAttended = AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.onIncomingCallAttended));
        // During an app call the new call is queued silently and shown as missed once an ending
        // message flushes the list.
        if (inCall) {
            // already in a call: remember this one as missed
            MissedCallData missedCallData = new MissedCallData(callId,displayName);
            ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.add(missedCallData);
        } else {
            // The incoming screen appears only when none of the three phone-call flags is set; for
            // example, with outgoing-started true, the call is added to the queue and the whole
            // queue is posted and cleared at once.
            if (!isIncomingCallStarted && !isOutgoingCallStarted && !isIncomingCallAttended) {
                // ScreenOnOffService is started before the calling screen is launched.
                startService(new Intent(this, ScreenOnOffService.class));
                showIncomingCallNotification(remoteMessage);
            } else {
                    // busy with a phone call: show all pending calls as missed
                    MissedCallData missedCallData = new MissedCallData(callId,displayName);
                    ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.add(missedCallData);
                for(MissedCallData missedCall: ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING){
                    MissedCallNotification.show(this,missedCall.getCallId(),missedCall.getCallerName());
                }
                ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();
            }
        }
    }

    /**
     * With acceptedInOtherDevice true, the flag is set and the screen is closed without an id
     * check, and queued calls stay queued; otherwise the screen is closed only on a matching id
     * and the queue is flushed.
     */
    private void handleTypeCallEnd(String lastCallId,String callId,Boolean acceptedInOtherDevice) {

        if(acceptedInOtherDevice) {
            AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.callacceptedinotherdevice), true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.broadcast_key_close)));

        } else{
            if(null!=lastCallId && lastCallId.equals(callId)){
                AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.callacceptedinotherdevice), false);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.broadcast_key_close)));

            }
            System.out.println("hello");
            for(MissedCallData missedCallData: ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING){
                MissedCallNotification.show(this,missedCallData.getCallId(),missedCallData.getCallerName());
            }

            ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();
        }
    }

    /**
     * Marks the app as in a call and stores this call id as the last one shown before launching,
     * so later "call" messages are queued and later ending messages can match this screen.
     */
    private void showIncomingCallNotification(RemoteMessage remoteMessage) {
        AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call),true);
        AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.fcm_lastcallId), remoteMessage.getData().get(getString(R.string.fcm_callId)));

        Intent callingIntent = new Intent(this, CallingActivity.class);

        String myhash = remoteMessage.getData().get(getString(R.string.fcm_myhash));
        String callid = remoteMessage.getData().get(getString(R.string.fcm_callId));
        String displayname = remoteMessage.getData().get(getString(R.string.fcm_displayName));
        String displayPic = remoteMessage.getData().get(getString(R.string.fcm_displayPic));
        String room = remoteMessage.getData().get(getString(R.string.fcm_room));
        String meetToken = remoteMessage.getData().get(getString(R.string.fcm_meetToken));
        String apiToken = remoteMessage.getData().get(getString(R.string.fcm_apiToken));
        String acceptApi = remoteMessage.getData().get(getString(R.string.fcm_acceptApi));
        String rejectApi = remoteMessage.getData().get(getString(R.string.fcm_rejectApi));
        String isMyRoomString = remoteMessage.getData().get(getString(R.string.fcm_isMyRoom));
        System.out.println("ISMYROOM :"+isMyRoomString);
        // Boolean.valueOf gives true only for the text "true" in any case; a missing key or any
        // other text gives false.
        Boolean isMyRoom = Boolean.valueOf(isMyRoomString);

        System.out.println("Is my Room : "+isMyRoomString);

        // Each payload field is put under the same resource key it was read with, so
        // CallingActivity can read it back by that key.
        Bundle b = new Bundle();
        b.putString(getString(R.string.fcm_myhash),myhash);

        b.putString(getString(R.string.fcm_callId),callid);
        b.putString(getString(R.string.fcm_displayName),displayname);
        b.putString(getString(R.string.fcm_displayPic),displayPic);

        b.putString(getString(R.string.fcm_room),room);
        b.putString(getString(R.string.fcm_meetToken),meetToken);
        b.putString(getString(R.string.fcm_apiToken),apiToken);
        b.putString(getString(R.string.fcm_acceptApi),acceptApi);
        b.putString(getString(R.string.fcm_rejectApi),rejectApi);
        b.putBoolean(getString(R.string.fcm_isMyRoom),isMyRoom);

        callingIntent.putExtras(b);
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP with SINGLE_TOP reuses
        // a CallingActivity already on top instead of stacking another, and the screen is kept out
        // of the recents list.
        callingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        this.startActivity(callingIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only logs; the task's removal changes no call state here.
        super.onTaskRemoved(rootIntent);
        Log.d("calls.example","Task Removed ------ ");
    }
}
