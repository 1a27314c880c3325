// Stand-in for the native WebRTC engine: the video codecs a peer connection can send.
package org.webrtc;

public interface VideoEncoderFactory {
    /** Codec names, most preferred first, with "H264 High" for the high H264 profile. */
    String[] codecNames();
}
