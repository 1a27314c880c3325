/*
 * Builder step that takes the video capturer, then leads to build.
 */
package com.jalronex.webrtc.p2p.peerutils.p2pclientsteps;

import org.webrtc.VideoCapturer;

public interface Capturer  {
     PeerBuild setCapurer(VideoCapturer capturer);
}
