/*
 * A broadcast receiver that keeps the stored push token current. Its constructor asks Firebase
 * asynchronously for the current token and stores it. onReceive accepts the local ACTION_TOKEN
 * broadcast sent by FCMManager.onNewToken, stores the new token and, when a communication manager
 * exists, passes the device info built from it to the web page.
 */
package com.v2.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlenor.webrtc.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.presence.CommunicationManager;
import com.v2.util.PreferenceManager;
import com.v2.util.Utilities;

public class FCMTokenManager extends BroadcastReceiver {
    private static String TAG = FCMTokenManager.class.getSimpleName();

    /**
     * Broadcast action for an obtained FCM token.
     */
    public static final String ACTION_TOKEN = "com.google.example.ACTION_TOKEN";

    /**
     * Extra key carrying the token value.
     */
    public static final String EXTRA_KEY_TOKEN = "key_token";


    /**
     * The token lookup runs in the background, so the constructor returns before anything is
     * stored. The listener keeps the given context to reach the preferences later.
     */
    public FCMTokenManager(Context context) {


        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the error is logged and the previously stored token, if any,
                        // stays in place.
                        if (!task.isSuccessful()) {
                            WebRTCInterface.printConsolError(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        PreferenceManager.getAppPrefrerence(context).writeStringData(context.getString(R.string.key_fcm_token), token);

                        WebRTCInterface.printConsolMessage(TAG, "deviceinfo token : " + token);

                    }
                });
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        WebRTCInterface.printConsolMessage(TAG, "onReceive:" + intent);

        // Other actions are ignored, so this receiver only reacts to the broadcast from
        // FCMManager, which always puts the token extra.
        if (ACTION_TOKEN.equals(intent.getAction())) {
            String token = intent.getExtras().getString(EXTRA_KEY_TOKEN);

            PreferenceManager.getAppPrefrerence(context).writeStringData(context.getString(R.string.key_fcm_token), token);
            // notify the web app of the token change

            CommunicationManager communicationManager = CommunicationManager.getInstance();
            if (communicationManager != null) {
                // The result of Utilities.getDeviceInfo is spliced in directly as the argument.
                // With no communication manager the token is still stored, but the page is not
                // told.
                String javaScript = "$_APP.updateDeviceInfo(" + Utilities.getDeviceInfo(token) + ");";
                communicationManager.executeJavascript(javaScript, value -> {

                    WebRTCInterface.printConsolMessage(TAG, "onTokenRefresh() function : " + javaScript + "  result :" + value);
                });

            } else {
                WebRTCInterface.printConsolMessage(TAG, "onTokenRefresh() function Communication manager is null");

            }

        }
    }
}
