/*
 * Call join settings: identifiers, bandwidth, token, audio and video flags and a Pip object.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class JoinMeetingData {
    String callid, room, displayName, callType;
    int bandwidth;
    String token;
    boolean micMuted, videoEnabled, speakerMuted, loudSpeaker;
    Pip pip;
}
