/*
 * Builder step taking a display name and callId before renderer setup.
 */
package com.jalronex.webrtc.p2p.parambuilder;

public interface PersonalParams {
    VideoRenders setPersonalData(String name,String callId);
}
