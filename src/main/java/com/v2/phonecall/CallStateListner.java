/*
 * Turns telephony call-state changes into two callbacks on an OnCallStateListner: accepted when
 * the line goes off-hook, and rejected when it returns to idle after that.
 */
package com.v2.phonecall;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;

public class CallStateListner extends PhoneStateListener {
    private static String TAG = "PhoneStateListner";
    private OnCallStateListner onPhoneStateListner = null;
    /**
     * Set on OFFHOOK and cleared on the next IDLE, so onCallRejected fires once per off-hook
     * period. Example: RINGING, OFFHOOK, IDLE gives onCallAccepted then onCallRejected; RINGING,
     * IDLE gives neither.
     */
    private boolean callAccepted = false;

    public CallStateListner( OnCallStateListner onPhoneStateListner) {
        this.onPhoneStateListner = onPhoneStateListner;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        WebRTCInterface.printConsolMessage(TAG, "Call state");
        handleMeeting(state);
    }

    private void handleMeeting(int state) {

        switch (state) {
            // OFFHOOK is also reported while an outgoing call is dialled, so onCallAccepted fires
            // for those calls too, and again on each repeated OFFHOOK report.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                WebRTCInterface.printConsolMessage(TAG, "call state ringing/offhook accepted");
                if (onPhoneStateListner != null) {
                    onPhoneStateListner.onCallAccepted();
                }
                callAccepted = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                WebRTCInterface.printConsolMessage(TAG, "call state CALL_STATE_IDLE");
                if(callAccepted){
                    callAccepted = false;
                    onPhoneStateListner.onCallRejected();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                WebRTCInterface.printConsolMessage(TAG, "call state ringing");
                break;
            default:
                break;
        }
    }

    public interface OnCallStateListner{
        void onCallAccepted();
        void onCallRejected();
    }
}
