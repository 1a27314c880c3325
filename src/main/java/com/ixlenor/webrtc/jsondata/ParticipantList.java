package com.ixlenor.webrtc.jsondata;

import java.util.List;

import lombok.Data;

@Data
public class ParticipantList {
    private boolean status;
    /**
     * Elements are com.jalronex.webrtc.json.Participant, not the Participant class in this package.
     */
    private List<com.jalronex.webrtc.json.Participant> participants;
}
