// Stand-in for the native WebRTC engine: a camera capturer that can swap cameras.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /** Told how a camera swap ended; the app passes none. */
    interface CameraSwitchHandler {
    }

    /** Told when the camera opens and closes; the app passes none. */
    interface CameraEventsHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
