/*
 * Pairs a status flag with a list of participants, and Lombok supplies the getters.
 */
package com.jalronex.webrtc.json;

import java.util.List;

import lombok.Data;

@Data
public class ParticipantList {
    private boolean status;
    private List<Participant> participants;

    /**
     * Leaves status false and participants null until they are set.
     */
    public ParticipantList()
    {

    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
