/*
 * Implements the signalling callbacks by routing them to P2PLibraryManager and its communication
 * manager, and sends outgoing events on the socket. connectSignalManager must be called to open
 * the connection. Until the server sends authsuccess, socket stays null and signalServer only logs
 * that the send failed. On authentication the manager stores the socket, sets up ICE servers from
 * the auth data and announces callaccepted. clientHashMap is shared with the caller and is only
 * read here, to find the client of a departing user.
 */
package com.jalronex.webrtc.p2p.signalling;

import com.jalronex.webrtc.json.AuthData;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.P2PLibraryManager;
import com.jalronex.webrtc.p2p.entity.EventData;
import com.jalronex.webrtc.p2p.entity.IceCandidateData;
import com.jalronex.webrtc.p2p.entity.UserData;
import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;
import com.jalronex.webrtc.p2p.peerutils.P2PClient;
import com.jalronex.webrtc.utils.Constants;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PSignalManager implements OnP2PSignalEvents {

    private String TAG="P2PSignalManager";
    /**
     * Set only by onAuthSuccess, so outgoing events are possible only after authentication.
     */
    private Socket socket=null;
    /**
     * Keyed by call id and owned by the caller; this class never adds or removes entries.
     */
    private HashMap<String, P2PClient> clientHashMap =null;
    private P2PParameters parameters=null;
    private P2PLibraryManager p2PLibraryManager=null;
    /**
     * Null until connectSignalManager runs, which disconnectSocet checks for.
     */
    private P2PSignalInterface p2PSignalInterface=null;

    public P2PSignalManager(P2PLibraryManager p2PLibraryManager, HashMap<String, P2PClient> clientHashMap, P2PParameters parameters) {
        this.clientHashMap = clientHashMap;
        this.parameters = parameters;
        this.p2PLibraryManager = p2PLibraryManager;
        WebRTCInterface.printConsolMessage("P2PSignalManager", "constructing signalling manager !");
    }

    /**
     * Each call builds a new interface, and with it a new connection, replacing the held
     * reference.
     */
    public void connectSignalManager() {
        WebRTCInterface.printConsolMessage(TAG,"Trying to connect to server ... ");
        p2PSignalInterface=new P2PSignalInterface(parameters,  this);
    }

    /**
     * Does nothing if connectSignalManager was never called.
     */
    public void disconnectSocet(){

        if(p2PSignalInterface!=null){
            p2PSignalInterface.diconnectSocket();
        }

    }

    @Override
    public  void onAuthSuccess(Socket socket ,AuthData authData) {

        p2PLibraryManager.printStatus(Constants.STATUS_MSG_CONNECTED);
        // The socket must be stored before signalServer below; otherwise socket would still be
        // null and callaccepted would only be logged, not sent.
        this.socket = socket;
        WebRTCInterface.printConsolMessage(TAG,"Authenticated !");
        // ICE servers from the auth data are set up before callaccepted goes out.
        p2PLibraryManager.getP2PCommunicationManager().initIceServers(authData);
        signalServer("callaccepted","");
    }

    @Override
    public  void onDisconnected() {
        p2PLibraryManager.printStatus(Constants.STATUS_MSG_DISCONNECTED);
        // Socket.IO callbacks arrive off the UI thread, so the meeting callback is posted to the
        // activity's UI thread.
        p2PLibraryManager.getActivity().runOnUiThread(()->{
            p2PLibraryManager.getParameters().getMeetingEvents().onMeetingDisconnected("Please check your internet connection !");
        });
        WebRTCInterface.printConsolError(TAG,"Disconnected !");

    }

    @Override
    public  void onOffer(EventData eventData) {
        WebRTCInterface.printConsolMessage(TAG,"Offer received !" + eventData );
        // Offers and answers take the same path; createPeerVideo receives the EventData either
        // way.
        p2PLibraryManager.getP2PCommunicationManager().createPeerVideo(eventData);


    }

    @Override
    public  void onAnswer(EventData eventData) {
        WebRTCInterface.printConsolMessage(TAG,"Answer received !" + eventData);
        p2PLibraryManager.getP2PCommunicationManager().createPeerVideo(eventData);
    }




    @Override
    public  void onUserJoined(UserData data) {
       // The participant list is refreshed before the peer video for the joined user is created
       // from its UserData.
       p2PLibraryManager. listParticipants();
        p2PLibraryManager.getP2PCommunicationManager().createPeerVideo(data);
        WebRTCInterface.printConsolMessage(TAG,"onUserJoined !" + data);

    }

    @Override
    public  void onUserLeft(UserData data) {
        p2PLibraryManager. listParticipants();
        // The leaving client is looked up by call id; an unknown id only logs an error and
        // rearranges nothing.
        P2PClient p2PClient=clientHashMap.get(data.getCallid());
        if(p2PClient!=null){
            p2PLibraryManager.getP2PCommunicationManager().arrangeVideos(p2PClient);
        }else {
         WebRTCInterface.printConsolError(TAG,"onUserLeft p2PClient null ");

        }

    }

    @Override
    public  void signalServer(String event, String data) {
        // Any event sent before authentication, or after a failed connect, is dropped with a log
        // line.
        if (socket != null)
        {
            WebRTCInterface.printConsolMessage(TAG,  "Signalling server with event '" + event + "'  and  data '" + data + "'");
            socket.emit(event, data);
        }
        else
        {
            WebRTCInterface.printConsolMessage(TAG, "Signalling to server event '" + event + "' failed (cause 'socket' is 'null')");
        }
    }

    public boolean removeParticipant(String identity){
        WebRTCInterface.printConsolMessage(TAG,"removing participant "+identity);
        // A null or empty identity returns false without signalling anything.
        if(identity!=null &&! identity.equals("")) {
            List<String> callIds = new ArrayList<>();
            // removeParticipant("abc") builds the one-element list ["abc"], so the removecalls
            // payload carries callids made from that single id.
            callIds.add(identity);
            disconnectParticipants(callIds);
            {
                if (p2PLibraryManager != null)
                    p2PLibraryManager.listParticipants();

            }
            // Returns true even when the socket is null, because signalServer only logs a failed
            // send.
            return true;
        }else {return false;}
    }

    private  void disconnectParticipants(List<String> callIds){

        // An empty list sends nothing.
        if(callIds.size()>0){

            JSONObject data=new JSONObject();
            try {
                data.put("callids",Constants.getJSONArray(callIds));
            } catch (JSONException e) {
                // If put fails, the exception is only printed and the object is still sent without
                // callids.
                e.printStackTrace();
            }
            signalServer("removecalls",data.toString());
        }


    }

    @Override
    public  void onRemoteIceCandidate(IceCandidateData data) {
        // The candidate goes to the communication manager before anything is logged.
        p2PLibraryManager.getP2PCommunicationManager().updateRemoteCandidate(data);
        WebRTCInterface.printConsolMessage(TAG,"onRemoteIceCandidate");
    }
}
