// Stand-in for the native WebRTC engine: receives one remote track and counts what arrives.
package org.webrtc;

public class RtpReceiver {
    private final String id;
    private final transient MediaStreamTrack track;
    transient volatile long packetsReceived;
    transient volatile long bytesReceived;

    RtpReceiver(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    void receive(VideoFrame frame) {
        packetsReceived++;
        bytesReceived += frame.sizeInBytes();
        if (track instanceof VideoTrack) ((VideoTrack) track).deliver(frame);
    }
}
