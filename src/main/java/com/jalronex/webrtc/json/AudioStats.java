/*
 * Holds one snapshot of audio call statistics: an outgoing group of packets sent and lost, loss
 * percentages, bitrate, codec and bytes sent, and an incoming group with the matching received
 * values. It only stores what callers set and computes nothing.
 */
package com.jalronex.webrtc.json;

import lombok.Data;

@Data
public class AudioStats {


    public void setByteReceived(int byteReceived) {
        this.byteReceived = byteReceived;
    }

    public void setByteSent(int byteSent) {
        this.byteSent = byteSent;
    }

    public void setInBitrate(String inBitrate) {
        this.inBitrate = inBitrate;
    }

    public void setInCodec(String inCodec) {
        this.inCodec = inCodec;
    }

    public void setInPacketLost(int inPacketLost) {
        this.inPacketLost = inPacketLost;
    }

    public void setInPacketReceived(int inPacketReceived) {
        this.inPacketReceived = inPacketReceived;
    }

    public void setInPercentageLost(String inPercentageLost) {
        this.inPercentageLost = inPercentageLost;
    }

    public void setInRecentPercentageLost(String inRecentPercentageLost) {
        this.inRecentPercentageLost = inRecentPercentageLost;
    }

    public void setOutBitrate(String outBitrate) {
        this.outBitrate = outBitrate;
    }

    public void setOutCodec(String outCodec) {
        this.outCodec = outCodec;
    }

    public void setOutPacketLost(int outPacketLost) {
        this.outPacketLost = outPacketLost;
    }

    public void setOutPacketSent(int outPacketSent) {
        this.outPacketSent = outPacketSent;
    }

    public void setOutPercentageLost(String outPercentageLost) {
        this.outPercentageLost = outPercentageLost;
    }

    public void setOutRecentPercentageLost(String outRecentPercentageLost) {
        this.outRecentPercentageLost = outRecentPercentageLost;
    }

    /**
     * These fields are package-private, so code in this package can also assign them directly
     * without the setters.
     */
    int outPacketSent;
    int outPacketLost;
    /**
     * Percentages, bitrates and codecs are strings, so their format and units are whatever the
     * caller supplies.
     */
    String outPercentageLost;
    String outRecentPercentageLost;
    String outBitrate;
    String outCodec;

    int byteSent;

    int inPacketReceived;
    int inPacketLost;
    String inPercentageLost;
    String inRecentPercentageLost;
    String inBitrate;
    String inCodec;

    int byteReceived;

}
