// Stand-in for the native WebRTC engine: a camera capturer that can swap cameras.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /** Told how a camera swap ended. */
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /** Told when the camera opens, delivers its first frame and closes. */
    interface CameraEventsHandler {
        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
