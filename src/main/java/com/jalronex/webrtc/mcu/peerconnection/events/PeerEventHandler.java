/*
 * Turns local WebRTC peer-connection events into signalling messages and meeting callbacks. SDP
 * and ICE events are serialized to JSON and emitted through the shared SocketEventHandler.
 * Connection, close and stats events drive the PeerConnection layout and the OnMeetingEvents
 * listener. Most handlers post their work to the Activity's UI thread, so sends and layout changes
 * run there in the order the events arrived.
 */
package com.jalronex.webrtc.mcu.peerconnection.events;

import android.app.Activity;
import android.content.Context;

import com.jalronex.webrtc.R;
import com.jalronex.webrtc.json.SdpData;
import com.jalronex.webrtc.mcu.peerconnection.MeetingStatsParser;
import com.jalronex.webrtc.mcu.peerconnection.PeerConnection;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;
import com.jalronex.webrtc.signal.SignalInterface;
import com.jalronex.webrtc.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public class PeerEventHandler implements PeerConnectionEvents {

    private final static String TAG = "PeerEventHandler";

    private  SocketEventHandler socketEventHandler = null;
    private  WebRTCParameters webRTCParameters = null;
    private  PeerConnection peerConnection = null;
    private  OnMeetingEvents meetingEvents = null;
    private MeetingStatsParser meetingStatsParser = null;

    private Activity activity;
    private Context context;

    /**
     *  Constructor method
     */
    public PeerEventHandler(PeerConnection peerConnection,WebRTCParameters webRTCParameters,SocketEventHandler socketEventHandler){
        // The context must be an Activity, because the cast fails otherwise. The listener is read
        // once here, so the stats handler keeps using that reference. The stats parser is built
        // from the bandwidth at construction.
        this.socketEventHandler = socketEventHandler;
        this.webRTCParameters = webRTCParameters;
        activity =  (Activity) webRTCParameters.getContext();
        context = webRTCParameters.getContext();
        this.peerConnection = peerConnection;
        meetingEvents = webRTCParameters.getOnMeetingEvents();
        meetingStatsParser = new MeetingStatsParser(webRTCParameters.getBandwidth());
    }


    @Override
    public void onLocalDescription(final  SessionDescription sdp){
        WebRTCInterface.printConsolMessage(TAG,"onLocalDescription");

        activity.runOnUiThread(() -> {
            SdpData sdpData = new SdpData();

            sdpData.setSdp(sdp.description);
            // Only ANSWER maps to the answer event; every other type is sent as offer. The type
            // field is set only for a real OFFER and stays unset for the other types.
            String event = null;
            if(sdp.type == SessionDescription.Type.ANSWER) {
                event = "answer";
                sdpData.setType("answer");
            } else {
                if(sdp.type == SessionDescription.Type.OFFER) {
                    sdpData.setType("offer");
                }
                event =  "offer";
            }

            String payLoad = Constants.GSON.toJson(sdpData);
            socketEventHandler.sendMessage(event,payLoad);
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate){
        WebRTCInterface.printConsolMessage(TAG,"onIceCandidate");
        activity.runOnUiThread(() -> {
            JSONObject innerObject = new JSONObject();
            // The payload is {candidate, sdpMLineIndex, sdpMid}; if a put fails, the partly filled
            // object is still sent.
            try {
                innerObject.put("candidate",candidate.sdp);
                innerObject.put("sdpMLineIndex",candidate.sdpMLineIndex);
                innerObject.put("sdpMid",candidate.sdpMid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            socketEventHandler.sendMessage("ice",innerObject.toString());
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        WebRTCInterface.printConsolMessage(TAG,"onIceCandidatesRemoved");
        activity.runOnUiThread(() -> {
            JSONArray candidateList = new JSONArray();
            for (IceCandidate candidate : candidates) {
                candidateList.put(SignalInterface.toJsonCandidate(candidate));
            }
            JSONObject message = new JSONObject();
            try {
                // The room number and the stringified candidate array are keyed by string
                // resources, and the event name also comes from resources, so the wire names are
                // defined there.
                message.put(context.getString(R.string.SIO_PARAM_ROOM),webRTCParameters.getRoomNumber());
                message.put(context.getString(R.string.SIO_PARAM_CANDIDATE),candidateList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            socketEventHandler.sendMessage(context.getString(R.string.SIO_EMIT_REMOVE_CANDIDATE),message.toString());

        });
    }

    @Override
    public void onIceConnected() {
        WebRTCInterface.printConsolMessage(TAG,"onIceConnected");

        if(peerConnection !=null) {
            // Order matters: participants are requested and the layout refreshed before the
            // connected event reaches the listener.
            activity.runOnUiThread(() -> {
                //list participants
                peerConnection.listParticipants();

                //update layout
                peerConnection.updateLayout();

                //trigger event
                peerConnection.fireMeetingConnected();
            });
        }
        else{
            WebRTCInterface.printConsolError(TAG,"'PeerConnection' is 'null'");
        }
    }

    /**
     * Disconnect and error events only log; no cleanup or callback happens.
     */
    @Override
    public void onIceDisconnected() {
        WebRTCInterface.printConsolMessage(TAG,"onIceDisconnected");
    }

    @Override
    public void onPeerConnectionClosed() {
        WebRTCInterface.printConsolMessage(TAG, "onPeerConnectionClosed");

        activity.runOnUiThread(() -> {
            // An empty client list means no peer is left, so the room-cleaned callback fires, read
            // fresh from the parameters; otherwise the remaining views are laid out again.
            if (peerConnection.getPeerConnectionClientList().size() <= 0) {
                webRTCParameters.getOnMeetingEvents().onMeetingRoomCleaned();
                WebRTCInterface.printConsolMessage(TAG, "onMeetingRoomCleaned() fired");
            } else {
                peerConnection.updateLayout();
            }
        });
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
        WebRTCInterface.printConsolMessage(TAG,"onPeerConnectionStatsReady StatsReport[]");
    }

    @Override
    public void onPeerConnectionStatsReady(RTCStatsReport statsReport) {
        WebRTCInterface.printConsolMessage(TAG,"onPeerConnectionStatsReady RTCStatsReport");
        // Runs on the calling thread, not the UI thread. The report is parsed into WebrtcStats
        // before delivery, and it is dropped with a log when no listener was set.
        if(meetingEvents !=null) {
            meetingEvents.onMeetingStats(meetingStatsParser.parseWebRTCStats(statsReport));
        }
        else{
            WebRTCInterface.printConsolError(TAG,"onPeerConnectionStatsReady, but event is 'null'");
        }
    }

    @Override
    public void onPeerConnectionError(String description) {
        WebRTCInterface.printConsolMessage(TAG,"onPeerConnectionError");
    }

}
