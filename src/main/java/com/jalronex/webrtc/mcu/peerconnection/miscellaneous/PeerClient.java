package com.jalronex.webrtc.mcu.peerconnection.miscellaneous;

/**
 * Kind of peer connection client a meeting creates: the local camera and microphone, or the
 * connection that carries them to the MCU and brings the mixed stream back.
 */
public enum PeerClient {
    LOCAL_VIDEO,
    REMOTE_VIDEO
}
