/*
 * Callbacks a Peer's connection raises, each carrying the Peer it concerns: local SDP and ICE
 * candidates to be signalled, ICE connect and disconnect, closure, both legacy and RTCStatsReport
 * statistics, errors, incoming tracks and peer lifecycle notices. MPeerEventHelper implements it,
 * and P2PObserver forwards WebRTC observer events into it.
 */
package com.jalronex.webrtc.v2.p2p.core.events;

import com.jalronex.webrtc.v2.p2p.core.helpers.Peer;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public interface IPeerEvents {
    void onLocalDescription(Peer peer, final SessionDescription sdp);
    void onIceCandidate(Peer peer, final IceCandidate candidate, PeerConnection peerConnection);
    void onIceCandidatesRemoved(Peer peer, final IceCandidate[] candidates);
    void onIceConnected(Peer peer);
    void onIceDisconnected(Peer peer);
    void onPeerConnectionClosed(Peer peer);
    void onPeerConnectionStatsReady(Peer peer, final StatsReport[] reports);
    void onPeerConnectionStatsReady(Peer peer,final RTCStatsReport stats);
    void onPeerConnectionError(Peer peer, final String description);
    void onAddTrack(Peer peer);
    void onPeerObjectCreated(Peer peer);
    void onAfterPeerCleaning(Peer peer, int peerCurrentSize);
    void onUserEventStatus(String status);
}
