/*
 * Turns the call events detected by the PhonecallReceiver base class into signals the rest of the
 * app can see. Each of the six overridden hooks stores the event in six boolean preferences keyed
 * by string resources. It writes false to the other five keys and true to its own, then sends a
 * broadcast whose action names the event. The two start hooks and the attended hook also notify an
 * optional CallStateChangeListener. The phone number and dates passed in are not used here.
 */
package com.ixlenor.webrtc.calldetails;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.utils.AppsharedPreference;

import java.util.Date;

/**
 * The base class decides which hook fires from the sequence of phone states. This class only
 * records and reports that result.
 */
public class CallReceiver extends PhonecallReceiver {


    private static final String TAG = "CustomPhoneStateListen";

    /**
     * Optional observer that is checked for null before every use, so leaving it unset only skips
     * these callbacks. Only the incoming-start, outgoing-start and attended hooks call it.
     */
    CallStateChangeListener callStateChangeListener;

    /**
     * One callback per call event. This class invokes three of the six methods; ended and missed
     * events reach other code only through the preferences and broadcasts.
     */
    public interface CallStateChangeListener{

        void onIncomingCallStarted();
        void onOutgoingCallStarted();
        void onIncomingCallEnded();
        void onOutgoingCallEnded();
        void onMissedCall();
        void onIncomingCallAttended();


    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {

        Log.d(TAG,"INCOMING CALL");

        // Clearing the other five flags and setting this one leaves the latest event as the only
        // true flag. A ring during an active call also lands here. During an outgoing call, this
        // clears onOutgoingCallStarted even though that call goes on, and its later hang-up still
        // fires onOutgoingCallEnded.
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onMissedCall), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallAttended), false);

        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallStarted), true);

        if (callStateChangeListener != null) {

            callStateChangeListener.onIncomingCallStarted();

        }

        // Implicit broadcast whose action string names the event, so receivers must register for
        // this exact action. It carries no extras, so the number and start time are not passed on.
        Intent in = new Intent("INCOMING_CALL");
        ctx.sendBroadcast(in);


    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {

        Log.d(TAG,"OUTGOING CALL");



        // Reached for any move to off-hook except from ringing. The same clear-then-set pattern
        // marks an outgoing call as the current event.
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onMissedCall), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallAttended), false);

        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallStarted), true);

        if (callStateChangeListener != null) {

            callStateChangeListener.onOutgoingCallStarted();

        }

        Intent in = new Intent("OUTGOING_CALL");
        ctx.sendBroadcast(in);

    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {

        Log.d(TAG,"INCOMING CALL ENDED");


        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onMissedCall), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallAttended), false);

        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallEnded), true);

        // Sent on the move to idle after an attended incoming call. Unlike the start hooks, this
        // hook makes no listener callback.
        Intent in = new Intent("INCOMING_CALL_ENDED");
        ctx.sendBroadcast(in);

    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {

        Log.d(TAG,"OUTGOING CALL ENDED");

        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onMissedCall), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallAttended), false);

        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallEnded), true);

        Intent in = new Intent("OUTGOING_CALL_ENDED");
        ctx.sendBroadcast(in);

    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {

        Log.d(TAG,"MISSED CALL");

        // Fires when ringing goes straight to idle. The flags are reset the same way, so a missed
        // call replaces a pending incoming-started flag.
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallAttended), false);

        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onMissedCall), true);

        Intent in = new Intent("MISSED_CALL");
        ctx.sendBroadcast(in);

    }

    /**
     * Called only on the ringing-to-off-hook transition, that is, when an incoming call is picked
     * up.
     */
    @Override
    protected void onIncomingCallAttended(Context ctx, String number) {
        Log.d(TAG,"Incoming Call Attended !");

        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallStarted), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onOutgoingCallEnded), false);
        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onMissedCall), false);

        AppsharedPreference.getAppPrefrerence(ctx).writeBooleanData(ctx.getString(R.string.onIncomingCallAttended), true);

        if (callStateChangeListener != null) {

            callStateChangeListener.onIncomingCallAttended();

        }

        Intent in = new Intent("INCOMING_CALL_ATTENDED");
        ctx.sendBroadcast(in);
    }


}
