package com.v2.entity;

import com.ixlenor.webrtc.jsondata.RingData;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A cue to play or stop (type, loop, as the earlier family's RingData), and in the page's
 * configuration the URL of each cue's file, named by its type.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Audio extends RingData {
    String ring, dial, notify, chatReceive, chatSend, userJoin, userLeave;
}
