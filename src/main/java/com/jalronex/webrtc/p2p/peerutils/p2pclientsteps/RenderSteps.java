/*
 * Render step: setRender leads to the capturer step, and setRemoteRender leads to the ICE server
 * step.
 */
package com.jalronex.webrtc.p2p.peerutils.p2pclientsteps;

import com.jalronex.webrtc.mcu.peerconnection.ProxyVideoSink;

import org.webrtc.EglBase;

public interface RenderSteps {
    Capturer setRender(EglBase eglBase, ProxyVideoSink videoSink);
    public IceServer setRemoteRender(EglBase eglBase,  ProxyVideoSink videoSink);
}
