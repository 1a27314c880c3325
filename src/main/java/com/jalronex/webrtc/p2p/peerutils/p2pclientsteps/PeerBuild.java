/*
 * Last builder step; build returns the assembled P2PClientParams.
 */
package com.jalronex.webrtc.p2p.peerutils.p2pclientsteps;

import com.jalronex.webrtc.p2p.P2PClientParams;

public interface PeerBuild  {
    P2PClientParams build();
}
