// Stand-in for the native WebRTC engine: cameras through the camera2 API.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends CameraList {
    public Camera2Enumerator(Context context) {
        super("0", "1");
    }

    public static boolean isSupported(Context context) {
        return true;
    }
}
