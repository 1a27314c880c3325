/*
 * Holds an SdpData payload with from, to and type strings, with Lombok-generated accessors.
 */
package com.jalronex.webrtc.p2p.entity;

import com.jalronex.webrtc.json.SdpData;

import lombok.Data;

@Data
public class EventData {
    private SdpData data;
    private String from;
    private String to;
    private String type;
}
