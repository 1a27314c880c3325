/*
 * Static helpers that log to Android's logcat under one fixed tag, prefixing each message with the
 * caller's tag and a colon.
 */
package com.jalronex.webrtc.v2.utils;

import android.util.Log;

public class LibraryLogger {

    private static final String TAG = "LibraryLogger";

    public static void print(String tag, String msg){
        Log.d(TAG, tag+" : "+msg);
    }

    public static void printe(String tag, String msg){
        Log.e(TAG, tag+" : "+msg);
    }

    /**
     * This overload passes the exception on, so logcat also prints its stack trace.
     */
    public static void printe(String tag, String msg, Exception e){
        Log.e(TAG, tag+" : "+msg, e);
    }

    public static void printw(String tag, String msg){
        Log.w(TAG, tag+" : "+msg);
    }

}
