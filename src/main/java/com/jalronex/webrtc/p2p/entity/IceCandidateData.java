/*
 * Pairs an Ice copy of a candidate with to, from and type strings.
 */
package com.jalronex.webrtc.p2p.entity;

import org.webrtc.IceCandidate;

import lombok.Data;

@Data
public class IceCandidateData {
    Ice data;
    String to;
    String from;
    String type = "ice";

    public IceCandidateData(IceCandidate data,String to,String type) {
        this.data=new Ice(data);
        this.to=to;
        // The type argument replaces the "ice" default, and from stays null until setFrom.
        this.type =type;
    }
}
