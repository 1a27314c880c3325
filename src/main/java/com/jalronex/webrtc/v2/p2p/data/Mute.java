/*
 * Lombok data holder: a mute flag plus to and from strings defaulting empty.
 */
package com.jalronex.webrtc.v2.p2p.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Mute {
    boolean mute = false;
    String to = "";
    String from = "";
}
