/*
 * Lombok-generated data holder pairing an on/off status, false by default, with a listen-or-talk
 * type.
 */
package com.jalronex.webrtc.v2.p2p.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AudioStatus {

    public enum Type
    {
        LISTEN,
        TALK
    }

    boolean status = false;
    Type type;
}
