/*
 * Final step of the preview builder, with one method that returns the assembled Preview.
 */
package com.jalronex.webrtc.mcu.peerconnection.previewsteps;

import com.jalronex.webrtc.mcu.peerconnection.Preview;

public interface Build {
  Preview build();
}
