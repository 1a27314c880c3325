// Stand-in for the native WebRTC engine: sends one local track.
package org.webrtc;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** While connected, counts the frames its track carries and hands them to the other side's receivers. */
public class RtpSender {
    private final String id;
    private transient volatile MediaStreamTrack track;
    private final transient Set<RtpReceiver> peers = new CopyOnWriteArraySet<>();
    transient volatile long packetsSent;
    transient volatile long bytesSent;

    private final transient VideoSink outlet = frame -> {
        packetsSent++;
        bytesSent += frame.sizeInBytes();
        for (RtpReceiver receiver : peers) receiver.receive(frame);
    };

    RtpSender(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    void setTrack(MediaStreamTrack track) {
        this.track = track;
    }

    /** Starts sending the track's frames; a receiver, when given, gets them too. */
    void start(RtpReceiver receiver) {
        if (!(track instanceof VideoTrack)) return;
        if (receiver != null) peers.add(receiver);
        ((VideoTrack) track).addSink(outlet);
    }

    /** Stops handing frames to one receiver or, with null, stops sending at all. */
    void stop(RtpReceiver receiver) {
        if (receiver != null) {
            peers.remove(receiver);
            return;
        }
        peers.clear();
        if (track instanceof VideoTrack) ((VideoTrack) track).removeSink(outlet);
    }
}
