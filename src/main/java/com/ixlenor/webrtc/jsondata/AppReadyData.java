/*
 * Holds seven audio string fields with Lombok accessors; each stays null until set.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.Data;

@Data
public class AppReadyData {
    String audio_ring;
    String audio_dial;
    String audio_chatReceive;
    String audio_chatSend;
    String audio_userLeave;
    String audio_userJoin;
    String audio_notify;
}
