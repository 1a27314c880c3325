package com.jalronex.webrtc.mcu.peerconnection.events;

import com.jalronex.webrtc.json.ParticipantList;
import com.jalronex.webrtc.json.WebrtcStats;

/**
 * Meeting-level callbacks for the app. The socket handlers in this package invoke onSocketEvents
 * on the UI thread.
 */
public interface OnMeetingEvents {

    /**
     * Callback fired once the call is connected.
     */
    void onCallConnected();

    /**
     * Callback fired once meeting is disconnected.
     */
    @Deprecated()
    void onMeetingDisconnected(String reason);

    /**
     * Callback fired once meeting is disconnected if only meeting disconnected,
     * there are no more participants in the meeting
     */
    @Deprecated()
    void onMeetingRoomCleaned();

    /**
     * Callback fired once meeting room stats are ready
     */
    void onMeetingStats(WebrtcStats webrtcStats);

    /**
     * Callback fired once meeting room participant ready
     */
    void onParticipantList(ParticipantList participantList);

    /**
     * Callback fired once endpoint hangs up the meeting
     */
    void onLeaveMeetingPressed();

    /**
     * Receives every raw socket event and message that SocketEventHandler forwards, with no
     * filtering.
     */
    void onSocketEvents(String type,String message);

    /**
     * Callback fired once content is accepted
     */
    void onContentSharing(boolean contentSharing);

}
