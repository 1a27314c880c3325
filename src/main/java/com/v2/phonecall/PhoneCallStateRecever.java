package com.v2.phonecall;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;

/**
 * The app's EMCallStateRecever, registered for the whole process by AppController: it keeps
 * key_phone_call_state current for FCMManager's busy check. A running meeting reacts to the phone
 * call through MeetingInterface's own CallStateListner, so the hooks here only log the state.
 */
public class PhoneCallStateRecever extends EMCallStateRecever {
    private static final String TAG = "PhoneCallStateRecever";

    @Override
    protected void disconnectMeeting() {
        WebRTCInterface.printConsolMessage(TAG, "phone call off-hook");
    }

    @Override
    protected void resumeMeeting() {
        WebRTCInterface.printConsolMessage(TAG, "phone call idle");
    }

    @Override
    protected void pauseMeeting() {
        WebRTCInterface.printConsolMessage(TAG, "phone call ringing");
    }
}
