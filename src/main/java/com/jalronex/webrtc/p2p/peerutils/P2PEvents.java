/*
 * Callbacks that P2PObserver and P2PSDPObserver raise for a peer connection, each carrying the
 * P2PClient concerned, so a single implementation can serve every remote peer at once.
 */
package com.jalronex.webrtc.p2p.peerutils;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public interface P2PEvents {

    void onIceCandidate(final IceCandidate candidate, P2PClient p2PClient);
    void onIceConnected(P2PClient p2PClient);
    void onIceDisconnected(P2PClient p2PClient);
    void onLocalDescription(final SessionDescription sdp, P2PClient p2PClient);
    void onIceCandidatesRemoved(final IceCandidate[] candidates, P2PClient p2PClient);
    void onPeerConnectionClosed(P2PClient p2PClient);
    void onPeerConnectionError(final String description, P2PClient p2PClient);
    void onPeerConnectionStatsReady(final StatsReport[] reports, P2PClient p2PClient);


}
