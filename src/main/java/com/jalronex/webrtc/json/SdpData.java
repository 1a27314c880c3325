package com.jalronex.webrtc.json;

import org.webrtc.SessionDescription;

import lombok.Data;

/**
 * A session description on the wire. The type is set and sent as its canonical text ("offer",
 * "answer") and read back as the SessionDescription type.
 */
@Data
public class SdpData {
    private String sdp;
    private String type;

    public SessionDescription.Type getType() {
        return type == null ? null : SessionDescription.Type.fromCanonicalForm(type);
    }
}
