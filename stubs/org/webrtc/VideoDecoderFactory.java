// Stand-in for the native WebRTC engine: the video codecs a peer connection can receive.
package org.webrtc;

public interface VideoDecoderFactory {}
