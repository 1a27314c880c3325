// Stand-in for the native WebRTC engine: receives a peer connection's stats.
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
