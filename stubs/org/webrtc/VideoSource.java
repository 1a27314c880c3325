// Stand-in for the native WebRTC engine: takes a capturer's frames and hands them to its tracks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile boolean disposed;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {}

        @Override
        public void onCapturerStopped() {}

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (disposed) return;
            for (VideoTrack track : tracks) track.deliver(frame);
        }
    };

    /**
     * isScreencast is ignored here, while the library passes it to the native source.
     */
    VideoSource(boolean isScreencast) {}

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    public void dispose() {
        disposed = true;
        tracks.clear();
    }
}
