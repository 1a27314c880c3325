/*
 * Abstract receiver for phone-state broadcasts. It maps the EXTRA_STATE string to a
 * TelephonyManager call-state number, stores it in app preferences under key_phone_call_state, and
 * calls one of three subclass hooks. Ringing pauses, off-hook disconnects and idle resumes the
 * meeting, and subclasses supply what those actions do.
 */
package com.v2.phonecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.util.PreferenceManager;

import java.util.Date;

public abstract class EMCallStateRecever extends BroadcastReceiver {
    private static String TAG = "EMCallStateRecever";
    private static Date startTime;
    private static boolean isIncoming;
    private static int callState;
    private String phoneNumber= "";

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getExtras()!= null)
        {
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

            // A state string matching none of the three leaves 0, which equals CALL_STATE_IDLE, so
            // it is stored and handled as idle and calls resumeMeeting.
            int phoneCallNumericState = 0;

            if(state.equals(TelephonyManager.EXTRA_STATE_IDLE))
            {
                phoneCallNumericState = TelephonyManager.CALL_STATE_IDLE;
            }
            else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
            {
                phoneCallNumericState = TelephonyManager.CALL_STATE_OFFHOOK;
            }
            else if(state.equals(TelephonyManager.EXTRA_STATE_RINGING))
            {
                phoneCallNumericState = TelephonyManager.CALL_STATE_RINGING;
            }

            // The stored value outlives this receiver instance; the read-back with default -1
            // feeds only the log line below.
            PreferenceManager.getAppPrefrerence(context).writeIntData(context.getString(R.string.key_phone_call_state), phoneCallNumericState );

            Log.d(TAG,"onReceive: phone call state write successfully ");
            int phoneCallStatesaved = PreferenceManager.getAppPrefrerence(context).readIntData(context.getString(R.string.key_phone_call_state), -1 );
            Log.d(TAG,"onReceive: phone call state read : "+ phoneCallStatesaved);

            handleMeeting(phoneCallNumericState);
        }
    }

    /**
     * A typical incoming call arrives as RINGING, OFFHOOK, IDLE, giving pause, disconnect, then
     * resume. IDLE calls resumeMeeting even after disconnectMeeting ran, so subclasses must handle
     * resuming a disconnected meeting.
     */
    private void handleMeeting(int state) {

        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                disconnectMeeting();
                WebRTCInterface.printConsolMessage(TAG, "call state ringing/offhook accepted");
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                WebRTCInterface.printConsolMessage(TAG, "call state CALL_STATE_IDLE");
                resumeMeeting();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                pauseMeeting();
                WebRTCInterface.printConsolMessage(TAG, "call state ringing");
                break;
            default:
                break;
        }
    }


    protected abstract void disconnectMeeting();

    protected abstract void resumeMeeting();

    protected abstract void pauseMeeting();


}
