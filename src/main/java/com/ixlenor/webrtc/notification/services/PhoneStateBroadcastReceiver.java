/*
 * Keeps a single call-state listener registered across receiver instances by unregistering the
 * previous one before registering its replacement. The outgoing-call preference is only ever set
 * to true here.
 */
package com.ixlenor.webrtc.notification.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlenor.webrtc.MeetingRoomNew;
import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.utils.AppsharedPreference;

/**
 * Each broadcast registers a new MyPhoneStateListener for call-state changes in place of the one
 * registered before, and records outgoing calls in preferences.
 */
public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "CustomPhoneStateListen";
    TelephonyManager telephony;
    Boolean isInCall = false;

    MeetingRoomNew mMeetingRoom;
    // Static, as the system makes a new receiver for each broadcast: the listener last registered.
    private static MyPhoneStateListener phoneListener;
    public interface OnMeetingControlEvents
    {
        public boolean onMicButtonPressed();
        public boolean onVideoButtonPressed();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("CALLED!!!");
        isInCall = AppsharedPreference.getAppPrefrerence(context).readBooleanData(context.getString(R.string.key_in_call));
        PhoneStateListener phoneStateListener = new PhoneStateListener();
        telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // On the first broadcast the static field is null and this step is skipped; later, the old
        // listener stops before the new one starts, so two listeners never write the phone-state
        // keys at once.
        if (phoneListener != null) telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        phoneListener = new MyPhoneStateListener(context);
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The action is compared as a literal string; any other action only re-registers the
        // listener.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) 
        {
            Log.d(TAG, "Outgoing call in  Broadcast Receiver");
            Log.d(TAG,"Meeting room in  Broadcast Receiver :"+mMeetingRoom );
            AppsharedPreference.getAppPrefrerence(context).writeBooleanData("NEW_OUTGOING_CALL",true);

        }

    }

    /**
     * Needs onReceive to have run first, since it uses the telephony field set there.
     */
    public void onDestroy()
    {
        telephony.listen(null, PhoneStateListener.LISTEN_NONE);
    }
}
