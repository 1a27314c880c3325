/*
 * Lombok-generated accessors hold the signalling token, URL and path.
 */
package com.jalronex.webrtc.v2.p2p.params;

import lombok.Data;

@Data
public class SignallingParams {

    private String token;
    private String url;
    private String path;

}
