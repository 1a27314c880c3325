/*
 * Runs as a sticky started service that only logs while alive, so the system recreates it after
 * killing it. When the app's task is removed it cancels all the app's notifications and schedules
 * itself to restart about one second later through AlarmManager.
 */
package com.ixlenor.webrtc.notification.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class RecentAppService extends Service {

    private static final String TAG = "RecentAppStatus";
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i(TAG, "onCreate()");

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved()");

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not just ones from this
        // service.
        mNotificationManager.cancelAll();
        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        // Limiting the intent to this package keeps the restart aimed at this app's own service.
        restartService.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets this pending intent fire only once, so each task removal schedules
        // one restart.
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(),1, restartService,PendingIntent.FLAG_ONE_SHOT);
        //Restart the service once it has been killed

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so the restart may wait
        // until the device is next awake; the delay is 1000 ms.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+1000,restartServicePI);


    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory()");
    }

}
