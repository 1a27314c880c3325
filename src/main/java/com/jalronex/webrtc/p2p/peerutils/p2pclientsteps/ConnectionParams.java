/*
 * Builder step with two exits: setConnectionParams goes on to media params, while connectionParams
 * goes straight to the render step.
 */
package com.jalronex.webrtc.p2p.peerutils.p2pclientsteps;

import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;

public interface ConnectionParams {
    MediaParams setConnectionParams(PeerConnectionParameters parameters);
    RenderSteps connectionParams(PeerConnectionParameters parameters);
}
