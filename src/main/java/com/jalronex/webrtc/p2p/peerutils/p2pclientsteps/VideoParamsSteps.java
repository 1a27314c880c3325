/*
 * Step that takes preview width, height and frame rate before the connection params.
 */
package com.jalronex.webrtc.p2p.peerutils.p2pclientsteps;

public interface VideoParamsSteps {
    ConnectionParams setPreviewParams(int width, int height, int fps);
}
