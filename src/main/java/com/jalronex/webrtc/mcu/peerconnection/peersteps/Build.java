/*
 * Final step of a staged builder, with one method that returns the finished PeerConnection.
 */
package com.jalronex.webrtc.mcu.peerconnection.peersteps;

import com.jalronex.webrtc.mcu.peerconnection.PeerConnection;

public interface Build {
  PeerConnection build();
}
