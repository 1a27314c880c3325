// Stand-in for the native WebRTC engine: a labelled group of audio and video tracks.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Unlike WebRTC, this stub has no public addTrack or removeTrack; only the engine adds tracks.
     */
    void add(MediaStreamTrack track) {
        if (track instanceof AudioTrack && !audioTracks.contains(track)) audioTracks.add((AudioTrack) track);
        if (track instanceof VideoTrack && !videoTracks.contains(track)) videoTracks.add((VideoTrack) track);
    }

    @Override
    public String toString() {
        return "[" + id + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
