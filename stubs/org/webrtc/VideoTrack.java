// Stand-in for the native WebRTC engine: a video track that hands its source's frames to its sinks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final transient List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private transient volatile VideoFrame lastFrame;

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        if (sink == null) throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        if (!sinks.contains(sink)) sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        if (!enabled()) return;
        lastFrame = frame;
        for (VideoSink sink : sinks) sink.onFrame(frame);
    }

    /** The last frame carried, for stats; null before any. */
    VideoFrame lastFrame() {
        return lastFrame;
    }
}
