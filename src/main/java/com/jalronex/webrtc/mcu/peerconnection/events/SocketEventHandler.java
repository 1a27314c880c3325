/*
 * Handles socket.io signalling for an MCU meeting and routes it into the PeerConnection.
 * onSocketConnected stores the socket. onAuthSuccess then records the call id, merges ICE servers
 * and creates the remote peer client, and later answers and remote candidates are applied to that
 * client. Join, leave, content and custom events refresh participants or notify the listener.
 * Outgoing messages from this class and from PeerEventHandler leave through sendMessage, which
 * needs the stored socket. disconnectSocket marks a user-started disconnect so the disconnect
 * callback does not report it as a signalling failure.
 */
package com.jalronex.webrtc.mcu.peerconnection.events;

import android.app.Activity;
import android.util.Log;

import com.jalronex.webrtc.json.AuthData;
import com.jalronex.webrtc.json.CandidateData;
import com.jalronex.webrtc.json.ContentData;
import com.jalronex.webrtc.json.JoinedJson;
import com.jalronex.webrtc.mcu.peerconnection.PeerConnection;
import com.jalronex.webrtc.mcu.peerconnection.PeerConnectionClient;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerClient;
import com.jalronex.webrtc.p2p.entity.IceServerData;
import com.jalronex.webrtc.signal.SignalInterfaceMCU;
import com.jalronex.webrtc.utils.Constants;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class SocketEventHandler implements SignalInterfaceMCU.OnMCUEvents {

    private final static String TAG = "SocketEventHandler";
    /**
     * Null until onSocketConnected; while it is null, sendMessage logs and drops messages.
     */
    private Socket socket = null;
    private PeerConnection peerConnection = null;
    private SocketEventHandler socketEventHandler = null;
    private Activity activity = null;
    private WebRTCParameters parameters = null;
    /**
     * Set only by disconnectSocket; it suppresses the signalling-disconnected event for a close
     * the user started.
     */
    private boolean isByUser = false;

    /**
     * Constructor method for socket initialization
     */
    public SocketEventHandler(PeerConnection peerConnection, WebRTCParameters webRTCParameters){
        WebRTCInterface.printConsolMessage(TAG,"  initializing ... ");
        this.peerConnection = peerConnection;
        socketEventHandler = this;
        parameters = webRTCParameters;
        // The context must be an Activity, because every UI-thread hop in this class goes through
        // it.
        activity = (Activity) webRTCParameters.getContext();
    }

    @Override
    public void onSocketConnected(Socket socket) {
        // Stored for sendMessage; nothing can be emitted before this call.
        this.socket = socket;
        WebRTCInterface.printConsolMessage(TAG,"onSocketConnected");
    }


    @Override
    public void onAuthSuccess(AuthData json){
        WebRTCInterface.printConsolMessage(TAG,"onAuthSuccess");

        activity.runOnUiThread(() -> {
            parameters.getCallDetails().setCallId(json.getCallid());
            // The ICE servers the server hands out (relay credentials included) join the app's
            // before the remote client is created from them.
            if (json.getIceServers() != null) {
                // The app's own servers go first, then the server's. A null username or credential
                // becomes an empty string. If the server sends no list, the parameters keep their
                // servers unchanged.
                List<org.webrtc.PeerConnection.IceServer> iceServers = new ArrayList<>();
                if (parameters.getIceServers() != null) iceServers.addAll(parameters.getIceServers());
                for (IceServerData server : json.getIceServers())
                    iceServers.add(new org.webrtc.PeerConnection.IceServer(server.getUrls(),
                            server.getUsername() == null ? "" : server.getUsername(),
                            server.getCredential() == null ? "" : server.getCredential()));
                parameters.setIceServers(iceServers);
            }
            // Passes this handler, so the remote client's outgoing SDP and candidates go back out
            // through this socket.
            peerConnection.initPeerEventHandlers(socketEventHandler,PeerClient.REMOTE_VIDEO);

            // A started content share means the meeting already has active content, so the receiver
            // starts right after joining.
            if (peerConnection != null && AuthData.CONTENT_SHARING_STARTED == json.getContentSharing()) {
                peerConnection.initContentReceiver();
                WebRTCInterface.printConsolMessage(TAG, "Content sharing started , joined to a content shared meeting !");
            }
        });
    }

    @Override
    public void onOffer(SessionDescription sdpOffer){
        WebRTCInterface.printConsolError(TAG,"onOffer  TODO ... ");
    }

    @Override
    public void onRemoteCandidate(CandidateData candidate) {
        WebRTCInterface.printConsolMessage(TAG,"onRemoteCandidate");
        activity.runOnUiThread(() -> {
            // This requires at least two clients in the list. Otherwise get throws.
            PeerConnectionClient peerConnectionClient = peerConnection.getPeerConnectionClientList().get(1);
            peerConnectionClient.addRemoteIceCandidate(candidate.getICECandidate());
        });
    }

    @Override
    public void onAnswer(final SessionDescription sdpAnswer) {
        WebRTCInterface.printConsolMessage(TAG,"onAnswer");
        activity.runOnUiThread(() -> {
            // Answers, like remote candidates, go to the client at index 1 of the list, with the
            // same precondition as above.
            PeerConnectionClient peerConnectionClient = peerConnection.getPeerConnectionClientList().get(1);
            peerConnectionClient.setRemoteDescription(sdpAnswer);
        });
    }


    @Override
    public void onUserJoined(JoinedJson json){
        WebRTCInterface.printConsolMessage(TAG, "onUserJoined");

        // Joins and leaves both just re-request the participant list; the JoinedJson payload is
        // not read.
        activity.runOnUiThread(() -> {
            if (peerConnection != null) {
                peerConnection.listParticipants();
            } else {
                WebRTCInterface.printConsolError(TAG, "'onUserJoined' list participant failed! 'peerConnection' is null");
            }
        });

    }

    @Override
    public void onUserLeft(JoinedJson json){

        WebRTCInterface.printConsolError(TAG, "onUserLeft");

        activity.runOnUiThread(()->{
            if(peerConnection !=null) {
                peerConnection.listParticipants();
            }
            else{
                WebRTCInterface.printConsolError(TAG,"'onUserLeft' list participant failed! 'peerConnection' is null");
            }
        });
    }

    @Override
    public void onCallEnded(String json){
        WebRTCInterface.printConsolError(TAG,"onCallEnded");

        activity.runOnUiThread(()->{
            // Ending the meeting is delegated to the WebRTCInterface held in the parameters, on
            // the UI thread.
            parameters.getWebRTCInterface().endMeeting();
        });
    }

    @Override
    public void onSocketDisconnected(Object... args){
        // Reports the first argument as the reason only when the user did not start the
        // disconnect; it assumes at least one argument.
        if(peerConnection !=null && !isByUser) {
            peerConnection.fireSignallingDisconencted(args[0].toString());
        }
        WebRTCInterface.printConsolError(TAG,"onSocketDisconnected");
    }

    /**
     * Content Events
     */

    @Override
    public void onContentShareStart() {
        WebRTCInterface.printConsolMessage(TAG, "onContentShareStart");
        if (peerConnection != null) {
            // Same receiver start as the joined-while-sharing case in onAuthSuccess.
            activity.runOnUiThread(() -> peerConnection.initContentReceiver());
        } else{
            WebRTCInterface.printConsolError(TAG, "'PeerConnection' is 'null'");
        }
    }

    @Override
    public void onContentAnswer(final SessionDescription sdpAnswer) {
        Log.e(TAG, "onContentAnswer");
    }

    @Override
    public void onContentShareStop() {
        Log.e(TAG,"onContentShareStop");
        if(peerConnection !=null){
            // Unlike start, stopping runs on the calling thread and is not posted to the UI
            // thread.
            peerConnection.stopContenReceiver();
        }
        else{
            WebRTCInterface.printConsolError(TAG,"'PeerConnection' is 'null'");
        }
    }

    @Override
    public void onContentData(ContentData json) {
        Log.e(TAG,"onContentData");
        if(peerConnection !=null){
            activity.runOnUiThread(()->{
                peerConnection.updateContentData(json);
            });
        }
        else{
            WebRTCInterface.printConsolError(TAG,"'PeerConnection' is 'null'");
        }
    }

    /**
     * Socket sender
     */
    @Override
    public void sendMessage(String event,String msg){
        WebRTCInterface.printConsolMessage(TAG,"Event '"+event+ " Msg: "+msg);
        if(socket != null){
            // Emits the message string as the single argument of the event.
            socket.emit(event,msg);
        }
        else{
            WebRTCInterface.printConsolError(TAG,"'Socket' is 'null'");
        }
    }

    @Override
    public void onMessageReceived(String event, String message) {
        if(peerConnection !=null){
            activity.runOnUiThread(() -> {
                // Custom socket events pass through untouched to the listener obtained from
                // PeerConnection.
                peerConnection.getMeetingEvents().onSocketEvents(event, message);
                WebRTCInterface.printConsolError(TAG,"'onMessageReceived event : "+ event + "  message :" + message);
            });
        }
        else{
            WebRTCInterface.printConsolError(TAG,"'onMessageReceived peerConnection is 'null'");
        }
    }

    public void endCall(String mRoomID){
        JSONObject object = new JSONObject();
        try {
            // The room is put before either emit, so a JSON failure sends nothing. Otherwise exit
            // goes out with an empty payload, then endcall with {"room": id}.
            object.put("room",mRoomID);
            sendMessage("exit","");
            sendMessage("endcall",object.toString());
        } catch (JSONException e) {
            WebRTCInterface.printConsolError(TAG,"Exception",e);
            e.printStackTrace();
        }
    }

    public void removeMeetingParticipants(List<String> callIds) {
        disconnectParticipants(callIds);
    }

    /**
     * A null or empty id returns false and sends nothing. Otherwise one removecalls message is
     * emitted and the participant list is requested again.
     */
    public boolean removeParticipant(String peerId) {

        WebRTCInterface.printConsolMessage(TAG, "removing participant " + peerId);

        if (peerId != null && !peerId.equals("")) {
            List<String> callIds = new ArrayList<>();
            callIds.add(peerId);
            disconnectParticipants(callIds);
            if (peerConnection != null) {
                peerConnection.listParticipants();
            }
            return true;
        }
        return false;
    }


    private void disconnectParticipants(List<String> callIds) {
        // An empty list sends nothing. Otherwise the payload is {"callids": [...]} built by
        // Constants.getJSONArray; for example, two ids give one message listing both.
        if (callIds.size() > 0) {
            JSONObject removeCallObject = new JSONObject();
            try {
                removeCallObject.put("callids", Constants.getJSONArray(callIds));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessage("removecalls", removeCallObject.toString());
        }
    }

    public void disconnectSocket(){
        // The flag is set before disconnecting so that onSocketDisconnected, if it fires for this
        // close, already sees it.
        isByUser = true;
        if(socket !=null) {
            socket.disconnect();
        }
    }

}
