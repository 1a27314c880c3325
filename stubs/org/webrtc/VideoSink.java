// Stand-in for the native WebRTC engine: a consumer of video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
