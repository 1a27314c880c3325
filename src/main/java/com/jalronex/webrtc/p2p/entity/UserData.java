/*
 * Lombok data holder pairing a callid string with a type string.
 */
package com.jalronex.webrtc.p2p.entity;

import lombok.Data;

@Data
public class UserData {
    private String callid;
    private String type;
}
