// Stand-in for the native WebRTC engine: cameras through the old camera API.
package org.webrtc;

public class Camera1Enumerator extends CameraList {
    public Camera1Enumerator() {
        this(true);
    }

    public Camera1Enumerator(boolean captureToTexture) {
        super("Camera 0, Facing back, Orientation 90", "Camera 1, Facing front, Orientation 270");
    }
}
