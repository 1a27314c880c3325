package com.jalronex.webrtc.mcu.peerconnection.miscellaneous;

/**
 * Where the preview is placed; carried in WebRTCParameters and kept by Preview.
 */
public class PreviewPosition {
}
