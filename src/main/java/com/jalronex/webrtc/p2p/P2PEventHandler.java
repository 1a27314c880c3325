/*
 * Receives peer-connection callbacks for each P2P client and turns the local SDP and ICE
 * candidates into JSON signalling messages. It builds the JSON with Constants.GSON and passes it
 * through fireEvent to the signal manager of the owning P2PLibraryManager. The sender is the
 * manager's call id and the receiver is the client's clientID. When ICE connects, it refreshes the
 * participant list and re-lays out the video views. The other callbacks only write to the console.
 */
package com.jalronex.webrtc.p2p;

import com.jalronex.webrtc.json.SdpData;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.entity.EventData;
import com.jalronex.webrtc.p2p.entity.IceCandidateData;
import com.jalronex.webrtc.p2p.peerutils.P2PClient;
import com.jalronex.webrtc.p2p.peerutils.P2PEvents;
import com.jalronex.webrtc.p2p.signalling.P2PSignalManager;
import com.jalronex.webrtc.utils.Constants;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public class P2PEventHandler implements P2PEvents {
    private static String TAG = P2PEventHandler.class.getSimpleName();
    /**
     * Set once in the constructor; every callback reads the parameters, signal manager and layout
     * manager from it at call time.
     */
    private P2PLibraryManager p2PLibraryManager = null;

    protected P2PEventHandler(P2PLibraryManager p2PLibraryManager) {
        this.p2PLibraryManager = p2PLibraryManager;
    }

    @Override
    public void onLocalDescription(SessionDescription sessionDescription, P2PClient client) {
        EventData eventData = new EventData();
        SdpData sdpData = new SdpData();
        sdpData.setSdp(sessionDescription.description);

        eventData.setFrom(p2PLibraryManager.getParameters().getCallId());
        eventData.setTo(client.getParams().getClientID());

        // The routing type starts as offer and changes only for an ANSWER description; the SdpData
        // type is set separately, and only for ANSWER or OFFER.
        String type = "offer";
        if (sessionDescription.type == SessionDescription.Type.ANSWER) {
            sdpData.setType("answer");
            type = "answer";
        } else if (sessionDescription.type == SessionDescription.Type.OFFER) {
            sdpData.setType("offer");
        }
        // The event's own type is copied from the SDP type, so the JSON and the routing key agree
        // for offers and answers.
        eventData.setType(sdpData.getType().toString());
        eventData.setData(sdpData);
        String rtcEvent = Constants.GSON.toJson(eventData);
        fireEvent(type, rtcEvent);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate, P2PClient client) {
        WebRTCInterface.printConsolMessage(TAG, "onIceCandidate");

        // Wraps the candidate together with the target clientID and the ice tag; it is sent under
        // the same ice routing type.
        IceCandidateData iceCandidateData = new IceCandidateData(iceCandidate, client.getParams().getClientID(), "ice");
        String rtcEvent = Constants.GSON.toJson(iceCandidateData, IceCandidateData.class);

        fireEvent("ice", rtcEvent);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates, P2PClient client) {
        WebRTCInterface.printConsolMessage(TAG, "onIceCandidatesRemoved");
    }

    @Override
    public void onIceConnected(P2PClient p2PClient) {
        WebRTCInterface.printConsolMessage(TAG, "onIceConnected");
        // The participant list is refreshed before arrangeVideos, which then schedules the
        // sink-to-renderer mapping on the executor and does not wait for it.
        p2PLibraryManager.listParticipants();
        p2PLibraryManager.getLayoutManager().arrangeVideos();
    }

    @Override
    public void onIceDisconnected(P2PClient p2PClient) {
        WebRTCInterface.printConsolError(TAG, "\'onIceDisconnected");
    }

    @Override
    public void onPeerConnectionClosed(P2PClient p2PClient) {
        WebRTCInterface.printConsolError(TAG, "'onPeerConnectionClosed");
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] statsReports, P2PClient p2PClient) {
        WebRTCInterface.printConsolError(TAG, "'onPeerConnectionStatsReady");

    }

    @Override
    public void onPeerConnectionError(String s, P2PClient client) {
        WebRTCInterface.printConsolError(TAG, "'onPeerConnectionError "+client.getParams().getClientID());
    }


    /**
     * When the manager has no signal manager yet, the message is dropped after an error log; it is
     * not queued or retried.
     */
    private void fireEvent(String type, String rtcEvent) {
        P2PSignalManager signalManager = p2PLibraryManager.getSignalManager();
        if (signalManager != null) signalManager.signalServer(type, rtcEvent);
        else WebRTCInterface.printConsolError(TAG, "Signalmanager is \'null\'");

    }
}
