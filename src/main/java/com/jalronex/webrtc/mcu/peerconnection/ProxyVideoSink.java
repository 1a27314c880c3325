package com.jalronex.webrtc.mcu.peerconnection;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Forwards frames to a target that can be changed or cleared at any time; frames arriving with no
 * target are dropped.
 */
public class ProxyVideoSink implements VideoSink {
    private VideoSink target;

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (target == null) {
            return;
        }
        target.onFrame(frame);
    }

    public synchronized void setTarget(VideoSink target) {
        this.target = target;
    }
}
