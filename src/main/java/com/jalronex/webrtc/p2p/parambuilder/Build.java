/*
 * Final builder step, where build returns the finished P2PParameters.
 */
package com.jalronex.webrtc.p2p.parambuilder;

public interface Build {
    P2PParameters build();

}
