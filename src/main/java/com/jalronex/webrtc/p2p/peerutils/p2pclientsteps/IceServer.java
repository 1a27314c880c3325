/*
 * Builder step that takes the ICE server list, then leads to build.
 */
package com.jalronex.webrtc.p2p.peerutils.p2pclientsteps;

import java.util.List;

import org.webrtc.PeerConnection;

public interface IceServer {
    PeerBuild setIceServers(List<PeerConnection.IceServer> iceServers );
}
