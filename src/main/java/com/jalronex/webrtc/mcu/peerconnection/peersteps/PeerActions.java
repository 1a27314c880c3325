/*
 * Declares the one operation a peer exposes here, ending the meeting.
 */
package com.jalronex.webrtc.mcu.peerconnection.peersteps;

public interface PeerActions {
	void endMeeting();
}
