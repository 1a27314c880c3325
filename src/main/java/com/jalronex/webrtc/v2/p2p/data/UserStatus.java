/*
 * Lombok data holder for a type string and a callid.
 */
package com.jalronex.webrtc.v2.p2p.data;

import lombok.Data;

@Data
public class UserStatus {
    private String type;
    private String callid;
}
