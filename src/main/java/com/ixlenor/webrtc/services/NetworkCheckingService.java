package com.ixlenor.webrtc.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;

import java.net.InetAddress;
import java.util.List;

public class NetworkCheckingService extends IntentService {

    public static final String INTENT_FILTER="easymeeting";//this is intent filter name to broadcast value

    private static String TAG = "NetworkCheckingService";
    private boolean isNetworkAvailable = false;
    private volatile boolean isLoopRunning = true;//keeps the polling loop running until the thread is interrupted or the service is destroyed

    /**
     * This constructor is used to set the name of the worker thread.
     */
    public NetworkCheckingService() {
        super("NetworkCheckingService");
        WebRTCInterface.printConsolMessage(TAG, "NetworkCheckingService() Network checking service started !");
    }

    /**
     * This on Create method is called first method when service start
     */
    @Override
    public void onCreate() {
        super.onCreate();
        WebRTCInterface.printConsolMessage(TAG, "onCreate() Network checking service started !");
    }

    @Override
    public void onDestroy() {
        // Ends the polling loop on the worker thread, which would otherwise poll on after the service.
        isLoopRunning = false;
        super.onDestroy();
    }

    /**
     * This is method is called second method when service start
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so this blocking loop is allowed; intents that
        // arrive later wait in its queue until the loop ends.
        while (isLoopRunning) {

            // Polls only while the screen is on and the app is in the foreground.
            if (isScreenOn()) {


                if (!isAppIsInBackground(this)) {
                    boolean isAvailable = isInternetAvailable();

                    // Broadcasts only on a change. The flag starts false, so the first broadcast
                    // happens only once the domain resolves.
                    if (isNetworkAvailable != isAvailable) {
                        isNetworkAvailable = isAvailable;
                        publishData(isAvailable);
                    }

                }


            }

            try {
                // Polls once per second.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Log.e("demo.example", "Exception", e);
                // Ends the loop, and re-sets the interrupt flag that catching the exception
                // cleared.
                this.isLoopRunning = false;
                Thread.currentThread().interrupt();
            }
        }

    }


    /**
     * This method is used to resolve the internet checking domain.
     *
     * @return - true if the domain could be resolved.
     */
    public boolean isInternetAvailable() {
        try {
            String host = getString(R.string.INTERNET_CHECKING_DOMAIN);
            // InetAddress.toString() returns "hostname/address", which is never empty. The result
            // is decided by whether getByName throws.
            String ipAddress = InetAddress.getByName(host).toString();
            return !ipAddress.equals("");
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * This method is used to check screen is on/off or sleep
     *
     * @return - true if the screen is on
     */
    private boolean isScreenOn() {
        boolean isScreenOn;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Below API 20, isInteractive is not available, so the older isScreenOn is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isScreenOn();
        } else {
            isScreenOn = powerManager.isInteractive();
        }
        return isScreenOn;
    }


    /**
     * This method is used to publish live status of internet to the receiver for display internet status
     *
     * @param isNetworkAvailable - if internet is available
     */
    private void publishData(boolean isNetworkAvailable) {
        Intent intent = new Intent(INTENT_FILTER);
        intent.putExtra(getString(R.string.NETWORK_AVAILABLE), isNetworkAvailable);
        sendBroadcast(intent);
    }

    /**
     * This method is used to know the application is in background.
     *
     * @param context - application context
     * @return - true if is running in background
     */
    private boolean isAppIsInBackground(Context context) {
        // Starts as background; it becomes false only if this package is found in the foreground.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above KITKAT_WATCH, foreground processes and their packages are checked. Older versions
        // read the top activity of the front task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String packageName : processInfo.pkgList) {
                        if (packageName.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

}
