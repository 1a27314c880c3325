// Stand-in for the native WebRTC engine: its logging, passed to android.util.Log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    public static void enableLogToDebugOutput(Severity severity) {}

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
