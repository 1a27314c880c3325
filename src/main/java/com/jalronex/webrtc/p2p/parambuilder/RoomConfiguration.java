/*
 * Builder step storing the room value and bandwidth before personal data.
 */
package com.jalronex.webrtc.p2p.parambuilder;

public interface RoomConfiguration {
    PersonalParams setRoomConfiguration(String room,int bandwidh);
}
