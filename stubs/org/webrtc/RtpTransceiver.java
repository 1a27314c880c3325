// Stand-in for the native WebRTC engine: a sender and a receiver that share one m= section.
package org.webrtc;

import java.util.List;

public class RtpTransceiver {
    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE }

    final String kind;
    private final RtpSender sender;
    private final RtpReceiver receiver;
    RtpTransceiverDirection direction;
    String mid;
    /** The stream ids the local track is sent in, and those the other side sends in. */
    List<String> streamIds;
    List<String> remoteStreamIds;
    /** Whether the other side sends on this section, by its last description. */
    boolean remoteSends;
    /** Whether the mid is in a description both sides hold. */
    boolean negotiated;

    RtpTransceiver(String kind, RtpSender sender, RtpReceiver receiver, RtpTransceiverDirection direction) {
        this.kind = kind;
        this.sender = sender;
        this.receiver = receiver;
        this.direction = direction;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

}
