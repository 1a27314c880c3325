/*
 * First builder step, returned by init, taking the conference URL, options path and token.
 */
package com.jalronex.webrtc.p2p.parambuilder;

public interface ServerAuthStep {
    RoomConfiguration setServer(String confUrl,String optionsPath,String token);
}
