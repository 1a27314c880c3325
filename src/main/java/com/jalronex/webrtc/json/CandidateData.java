/*
 * Converts between this plain form of an ICE candidate and WebRTC's IceCandidate, copying the SDP
 * line, m-line index and media id.
 */
package com.jalronex.webrtc.json;

import org.webrtc.IceCandidate;

public class CandidateData {
    private String candidate="";
    private int sdpMLineIndex=0;
    private String sdpMid="";

    /**
     * Before any set call, this gives an empty mid, index 0 and an empty SDP.
     */
    public IceCandidate getICECandidate()
    {
        return new IceCandidate(sdpMid, sdpMLineIndex, candidate);
    }

    public void setICECandidate(IceCandidate icecandidate)
    {
        candidate=icecandidate.sdp;
        sdpMLineIndex=icecandidate.sdpMLineIndex;
        sdpMid=icecandidate.sdpMid;

    }
}
