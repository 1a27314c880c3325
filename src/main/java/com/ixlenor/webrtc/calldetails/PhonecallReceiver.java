package com.ixlenor.webrtc.calldetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * State is static because the system may create a fresh receiver instance for each broadcast. It
 * is shared by every subclass in the process and lost when the process dies.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {

    /**
     * Starts idle, so an idle broadcast received first counts as no change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;  //because the passed incoming is only valid in ringing

    @Override
    public void onReceive(Context context, Intent intent) {

        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");

        } else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // An unrecognised state string is handled as idle.
            int state = TelephonyManager.CALL_STATE_IDLE;

            if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                state = TelephonyManager.CALL_STATE_IDLE;
            }

            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            }

            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                state = TelephonyManager.CALL_STATE_RINGING;
            }


            onCallStateChanged(context, state, number);
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, Date start){};
    protected void onOutgoingCallStarted(Context ctx, String number, Date start){};
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end){};
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end){};
    protected void onMissedCall(Context ctx, String number, Date start){};
    protected void onIncomingCallAttended(Context ctx, String number){};

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts for the same state stop here without firing any hook.
        if(lastState == state){
            //No change, debounce extras
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // A ring during an active call (a call waiting) is reported as a new incoming
                // call, but the active call keeps its number, start time and direction, and the
                // state stays off-hook: the waiting call turned away reports no pickup, and the
                // active call's end is reported as its own.
                if(lastState == TelephonyManager.CALL_STATE_OFFHOOK){
                    onIncomingCallStarted(context, number, new Date());
                    return;
                }
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook is the pickup of an incoming call; anything else starts an outgoing call
                if(lastState != TelephonyManager.CALL_STATE_RINGING){
                    isIncoming = false;
                    callStartTime = new Date();
                    // Uses the number stored by the last NEW_OUTGOING_CALL broadcast, or whatever
                    // number was saved before it.
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }

                else
                {
                    onIncomingCallAttended(context, number);
                }

                break;
            case TelephonyManager.CALL_STATE_IDLE: {
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if(lastState == TelephonyManager.CALL_STATE_RINGING){
                    //Ring but no pickup-  a miss
                    onMissedCall(context, savedNumber, callStartTime);
                }
                else if(isIncoming){
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                else{
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
            }
        }
        // Updated only after dispatch, because every branch above compares against the previous
        // state.
        lastState = state;
    }
}
