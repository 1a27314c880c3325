// Stand-in for the native WebRTC engine: renderer settings.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    /** Told about the frames a renderer shows; the app passes none. */
    public interface RendererEvents {
    }
}
