/*
 * Logs each intent it receives under the same tag the phone-state classes use, and does nothing
 * else.
 */
package com.ixlenor.webrtc.notification.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OutgoingCallReceiver extends BroadcastReceiver {

    private static final String TAG = "CustomPhoneStateListen";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, intent.toString());
    }
}
