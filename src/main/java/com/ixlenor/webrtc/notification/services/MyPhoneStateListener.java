/*
 * Copies each telephony call-state change into shared preferences under the keys "IDLE", "OFFHOOK"
 * and "RINGING", writing the current state as true and the other two as false. After any known
 * state exactly one key is true, so other code can read the phone state from preferences. The
 * instance flags and the static phoneRinging also track parts of the latest state in memory.
 */
package com.ixlenor.webrtc.notification.services;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlenor.webrtc.utils.AppsharedPreference;

public class MyPhoneStateListener extends PhoneStateListener {

    private static final String TAG = "CustomPhoneStateListen";

    public static Boolean phoneRinging = false;
    private Context mContext = null;
    Boolean mIsRinging=false,mRinging=false,mOffHook=false,mIdle=false;

    /**
     * The context is kept to reach preferences on every callback, so it must not be null.
     */
    public MyPhoneStateListener(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // the current phone state is stored in the shared preferences
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d(TAG, "IDLE");
                phoneRinging = false;
                mRinging = false;
                mOffHook = false;
                mIdle = true;

                System.out.println(TAG+" inListener IDLE: "+mIdle);

                // All three keys are written on every change, so a key set true by an earlier
                // state is always reset.
                AppsharedPreference.getAppPrefrerence(mContext).writeBooleanData("IDLE",mIdle);
                AppsharedPreference.getAppPrefrerence(mContext).writeBooleanData("OFFHOOK",false);
                AppsharedPreference.getAppPrefrerence(mContext).writeBooleanData("RINGING",false);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d(TAG, "OFFHOOK");
                phoneRinging = false;
                mRinging = false;
                mIdle = false;
                mOffHook = true;
                System.out.println(TAG+" inListener OFFHOOK:"+mOffHook);
                AppsharedPreference.getAppPrefrerence(mContext).writeBooleanData("OFFHOOK",mOffHook);
                AppsharedPreference.getAppPrefrerence(mContext).writeBooleanData("RINGING",false);
                AppsharedPreference.getAppPrefrerence(mContext).writeBooleanData("IDLE",false);
                break;
            // Ringing sets the RINGING key true, sets the other two keys false and clears mIdle.
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d(TAG, "RINGING");
                mIdle = false;
                mRinging = false;
                mRinging = true;

                Log.d(TAG,mRinging+"");
                System.out.println(TAG+" inListener RINGING:"+mRinging);
                AppsharedPreference.getAppPrefrerence(mContext).writeBooleanData("RINGING",mRinging);
                AppsharedPreference.getAppPrefrerence(mContext).writeBooleanData("OFFHOOK",false);
                AppsharedPreference.getAppPrefrerence(mContext).writeBooleanData("IDLE",false);
            // Reached also from the ringing case, which has no break; default only breaks, so the
            // result is unchanged, and an unknown state writes nothing.
            default:
                break;
        }
    }
}
