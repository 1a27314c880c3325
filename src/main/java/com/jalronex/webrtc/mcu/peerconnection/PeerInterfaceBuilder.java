package com.jalronex.webrtc.mcu.peerconnection;

import com.jalronex.webrtc.mcu.peerconnection.peersteps.Build;
import com.jalronex.webrtc.mcu.peerconnection.previewsteps.PreviewParamsSteps;

/**
 * A Factory class for creating the required builder interface for creating steps like createmeeting, preview
 *
 */
public class PeerInterfaceBuilder {

    /**
     * Returns a new Preview on every call; no instance is shared.
     */
    protected static PreviewParamsSteps createPreview() {
        return new Preview();
    }

    /**
     * Each call builds a new PeerConnection from the given parameters.
     */
    protected static Build createMeeting(WebRTCParameters webRTCParameters) {
        return new PeerConnection(webRTCParameters);
    }
}
