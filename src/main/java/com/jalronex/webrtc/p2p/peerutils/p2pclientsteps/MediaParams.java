/*
 * Builder step taking audio and video parameters together, then continuing to the render step.
 */
package com.jalronex.webrtc.p2p.peerutils.p2pclientsteps;

import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.VideoParams;

public interface MediaParams {
    RenderSteps setMediaParams(AudioParams audioParams, VideoParams videoParams);
}
