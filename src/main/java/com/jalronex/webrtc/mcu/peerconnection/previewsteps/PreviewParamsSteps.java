/*
 * Preview builder step that takes WebRTCParameters and moves on to the Build step.
 */
package com.jalronex.webrtc.mcu.peerconnection.previewsteps;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;

public interface PreviewParamsSteps {
  Build setPreviewParams (WebRTCParameters webRTCParameters);
}
