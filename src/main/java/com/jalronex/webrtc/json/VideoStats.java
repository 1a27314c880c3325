/*
 * Holds one snapshot of outgoing (out-prefixed) and incoming (in-prefixed) video statistics, with
 * Lombok's @Data generating accessors, equals, hashCode and toString.
 */
package com.jalronex.webrtc.json;

import lombok.Data;

@Data
public class VideoStats {


    String outConfiguredBitRate;
    int outPacketSent;
    int outPacketLost;
    /**
     * Percentages, bitrates and resolutions are kept as strings, not numbers.
     */
    String outPercentageLost;
    String outRecentPercentageLost;
    String outBitrate;
    String outResolution;
    String outCodec;
    int byteSent;
    String nack;
    int inPacketReceived;
    int inPacketLost;
    String inPercentageLost;
    String inRecentPercentageLost;
    String inBitrate;
    String inResolution;
    String inDecodeDelay;
    String inCodec;
    int byteReceived;

}
