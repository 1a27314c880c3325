/*
 * Lombok data holder copying the fields of an org.webrtc IceCandidate.
 */
package com.jalronex.webrtc.p2p.entity;

import org.webrtc.IceCandidate;

import lombok.Data;

@Data
public class Ice {
    private String sdpMid;
    private int sdpMLineIndex;
    private String candidate;
    private String serverUrl;


    /**
     * Package-private, so only code in this package can call it. It copies sdp into candidate and
     * copies sdpMid, sdpMLineIndex and serverUrl under the same names.
     */
    Ice(IceCandidate candidate) {
        this.candidate=candidate.sdp;
        this.sdpMid=candidate.sdpMid;
        this.sdpMLineIndex=candidate.sdpMLineIndex;
        this.serverUrl=candidate.serverUrl;
    }

}
