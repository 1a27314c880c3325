/*
 * Opens a Socket.IO connection to the signalling server and turns its incoming events into calls
 * on an OnP2PSignalEvents receiver. The constructor connects at once, so creating an instance
 * starts the network connection. Listeners are registered before connect(), so handlers are in
 * place when the first events arrive. Each data listener parses the first event argument as JSON
 * with one shared Gson into an entity class and forwards it; join and leave events also go to the
 * meeting events held by P2PParameters. The socket is handed to the receiver on authentication and
 * used here only to disconnect.
 */
package com.jalronex.webrtc.p2p.signalling;

import android.util.Log;

import com.google.gson.Gson;
import com.jalronex.webrtc.R;
import com.jalronex.webrtc.json.AuthData;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.entity.EventData;
import com.jalronex.webrtc.p2p.entity.IceCandidateData;
import com.jalronex.webrtc.p2p.entity.UserData;
import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class P2PSignalInterface   {

    /**
     * Left null if IO.socket throws URISyntaxException, and in that case no listener is ever
     * attached.
     */
    private Socket socket=null;
    private P2PParameters parameters=null;
    private OnP2PSignalEvents p2PSignalEvents=null;
    private String TAG="P2PSignalInterface";



    /**
     * Field initializers, including gson and the listener fields below, run before this body, so
     * they are non-null when connectToSignallingServer registers them.
     */
    protected P2PSignalInterface(P2PParameters parameters, OnP2PSignalEvents p2PSignalEvents) {
        this.parameters=parameters;
        this.p2PSignalEvents=p2PSignalEvents;
        connectToSignallingServer(parameters);

    }

    private void connectToSignallingServer(P2PParameters param) {
        try {
            IO.Options options=new IO.Options();
            // After a drop the client retries up to two times; the disconnect listener still fires
            // on each drop, whether or not a retry later succeeds.
            options.reconnection=true;
            options.reconnectionAttempts=2;
            options.path = param.getOptionPath();
            // WebSocket only, with no long-polling fallback.
            options.transports=new String[]{"websocket"};
            // The conference token travels as the authkey query parameter on the handshake.
            options.query="authkey=" + param.getConfToken();
            // IO.socket only builds the client and checks the URL; nothing goes over the network
            // until connect().
            socket=IO.socket(param.getConfUrl(), options);
            regesterEvents(socket);
            socket.connect();


        } catch (URISyntaxException e) {
            // On a malformed URL the error is printed and logged, and construction still completes
            // without a connection.
            e.printStackTrace();
            Log.e(param.getContext().getString(R.string.app_name), "InitlizeUDP: socket IO Error",e);
        }
    }

    /**
     * The event names must match what the server emits exactly, and each one maps to one listener
     * field below.
     */
    private void regesterEvents(Socket socket) {
        socket.on("connect", onConnected);
        socket.on("disconnect", onDisconnected);
        socket.on("error", onError);
        socket.on("authsuccess",onAuthSuccess);
        socket.on("answer",onAnswer);
        socket.on("offer", onOffer);
        socket.on("userjoined",onUserJoined);
        socket.on("ice",onRemoteIceCandidate);
        socket.on("userleft",onUserLeft);


    }
    /**
     * Gson instances are thread-safe, so one instance serves every listener.
     */
    private Gson gson=new Gson();

    /**
     * Only logs; whether authentication succeeded arrives separately as authsuccess.
     */
    Emitter.Listener onConnected=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            WebRTCInterface.printConsolMessage(TAG,"Socket connected");
        }
    };
    Emitter.Listener onDisconnected=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            WebRTCInterface.printConsolMessage(TAG,"Socket Disconnected");
            p2PSignalEvents.onDisconnected();
        }
    };

    Emitter.Listener onError=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Errors are only logged, never forwarded to the receiver.
            WebRTCInterface.printConsolMessage(TAG,"Socket onError " + (args[0]).toString());

        }
    };
    Emitter.Listener onAuthSuccess=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // args[0] is the event's JSON object, so toString yields JSON text that Gson maps onto
            // AuthData; the socket goes along so the receiver can emit on it later.
            AuthData authData=gson.fromJson(args[0].toString(), AuthData.class);
            p2PSignalEvents.onAuthSuccess(socket,authData);
        }
    };
    Emitter.Listener onAnswer=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            EventData eventData=gson.fromJson(args[0].toString(), EventData.class);
            p2PSignalEvents.onAnswer(eventData);

        }
    };
    Emitter.Listener onOffer=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Offers and answers share the EventData shape.
            EventData eventData=gson.fromJson(args[0].toString(), EventData.class);
            p2PSignalEvents.onOffer(eventData);

        }
    };
    Emitter.Listener onUserJoined=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            UserData joinedUser=gson.fromJson(args[0].toString(), UserData.class);
            p2PSignalEvents.onUserJoined(joinedUser);
            // The receiver is told first, then the meeting events get the user's type as the event
            // kind together with the parsed user.
            parameters.getMeetingEvents().onSocketEvents(joinedUser.getType(),joinedUser);

        }
    };

    Emitter.Listener onUserLeft=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            UserData leftUser=gson.fromJson(args[0].toString(), UserData.class);
            p2PSignalEvents.onUserLeft(leftUser);
            // Same two-step dispatch as a join: receiver first, then meeting events keyed by the
            // leaving user's type.
            parameters.getMeetingEvents().onSocketEvents(leftUser.getType(),leftUser);
        }
    };

    Emitter.Listener onRemoteIceCandidate=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The candidate is forwarded before the raw payload is logged.
            IceCandidateData candidateData=gson.fromJson(args[0].toString(), IceCandidateData.class);
            p2PSignalEvents.onRemoteIceCandidate(candidateData);
            WebRTCInterface.printConsolMessage(TAG,   "Remote ice" + args[0].toString());
        }
    };

    public void diconnectSocket() {
        // Also stops a socket that is between reconnection attempts; a repeated call does nothing.
        socket.disconnect();

    }
}
