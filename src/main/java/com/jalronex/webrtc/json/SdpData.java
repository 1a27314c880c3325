package com.jalronex.webrtc.json;

import org.webrtc.SessionDescription;

import lombok.Data;

/**
 * A session description on the wire. The type is set from its canonical text ("offer",
 * "answer") and read back as the SessionDescription type.
 */
@Data
public class SdpData {
    private String sdp;
    private SessionDescription.Type type;

    public void setType(String type) {
        this.type = SessionDescription.Type.fromCanonicalForm(type);
    }
}
