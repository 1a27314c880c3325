/*
 * Callback contract through which a peer connection client reports its local description, ICE
 * candidate changes, connection state, statistics and errors.
 */
package com.jalronex.webrtc.mcu.peerconnection.events;

import org.webrtc.IceCandidate;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Callbacks of one MCU peer connection client, delivered on the client's executor.
 */
public interface PeerConnectionEvents {
    void onLocalDescription(final SessionDescription sdp);
    void onIceCandidate(final IceCandidate candidate);
    void onIceCandidatesRemoved(final IceCandidate[] candidates);
    void onIceConnected();
    void onIceDisconnected();
    void onPeerConnectionClosed();
    /**
     * Stats come in two overloads: the legacy StatsReport array or one RTCStatsReport.
     */
    void onPeerConnectionStatsReady(final StatsReport[] reports);
    void onPeerConnectionStatsReady(final RTCStatsReport statsReport);
    void onPeerConnectionError(final String description);
}
