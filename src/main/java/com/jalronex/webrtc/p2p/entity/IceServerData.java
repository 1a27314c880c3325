/*
 * Three string fields, urls, username and credential, with Lombok-generated accessors.
 */
package com.jalronex.webrtc.p2p.entity;

import lombok.Data;

@Data
public class IceServerData {
    private String urls;
    private String username;
    private String credential;
}
