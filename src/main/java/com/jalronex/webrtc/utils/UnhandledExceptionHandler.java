package com.jalronex.webrtc.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Installed as the process-wide default handler by the meeting rooms. An exception that no thread
 * catches is logged with its stack trace and the meeting activity is closed on its UI thread, so
 * its onDestroy clears the in-call state instead of the meeting staying open without the thread
 * that failed.
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UnhandledException";
    private final Activity activity;

    public UnhandledExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable e) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), e);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }
}
