package com.jalronex.webrtc.p2p.events;

import com.jalronex.webrtc.json.ParticipantList;

/**
 * Passed to P2PParameters.init and held there as meetingEvents.
 */
public interface OnMeetingEvents {

    /**
     * Callback fired once the conversation is CONNECTED.
     */
    void onCallConnected();

    /**
     * Callback fired when the room is closed.
     */
    void onMeetingRoomCleaned();

    /**
     * Callback fired once the meeting is DISCONNECTED.
     */
    void onMeetingDisconnected(String reason);

    void onParticipantList(ParticipantList p);

    void onContentSharing(boolean isStart);

    /**
     * data is untyped; this interface fixes no type per event.
     */
    void onSocketEvents(String eventType, Object data);
}
