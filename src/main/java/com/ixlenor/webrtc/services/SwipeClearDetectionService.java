/*
 * Unbound service that watches for the app's task being swiped away from recents. When that
 * happens, it cancels all notifications this app has posted and stops itself. Starting the service
 * only writes a log line. START_NOT_STICKY means the system does not recreate it after killing it,
 * and onBind returning null means no client can bind to it.
 */
package com.ixlenor.webrtc.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SwipeClearDetectionService extends Service {
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("demo.example", "Service Started");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("demo.example", "Service Destroyed");

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("demo.example", "END");
        NotificationManager mNotificationmanager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationmanager.cancelAll();
        stopSelf();
    }

}
