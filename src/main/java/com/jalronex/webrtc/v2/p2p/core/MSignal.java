/*
 * Socket.IO signalling client in which connect, send and disconnect each post their work to the
 * main looper, so socket creation, emits and closing happen on one thread in call order. Incoming
 * server events are bound to listeners that log and forward an event name plus the first
 * argument's string form to the ISignalEvents sink, which here is MConferenceSystem. Listeners are
 * attached before the socket connects.
 */
package com.jalronex.webrtc.v2.p2p.core;

import android.os.Handler;
import android.os.Looper;

import com.jalronex.webrtc.v2.p2p.core.events.ISignal;
import com.jalronex.webrtc.v2.p2p.core.events.ISignalEvents;
import com.jalronex.webrtc.v2.p2p.params.SignallingParams;
import com.jalronex.webrtc.v2.utils.LibraryLogger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class MSignal implements ISignal {

    private static final String TAG = "MSignal";

    private Socket socket = null;
    private ISignalEvents signalEvents = null;
    private Handler handler = null;

    protected MSignal(ISignalEvents events) {
        signalEvents = events;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void connect(SignallingParams params) {
        handler.post(()->{
            LibraryLogger.print(TAG, "Trying to conenct to server\n conf url : " + params.getUrl());
            try {
                IO.Options options = new IO.Options();
                // Reconnection is on but limited to two attempts, the transport is websocket only,
                // and the token reaches the server as the authkey query parameter.
                options.reconnection = true;
                options.reconnectionAttempts = 2;
                options.path = params.getPath();
                options.transports = new String[]{"websocket"};
                options.query ="authkey=" + params.getToken();

                socket = IO.socket(params.getUrl(), options);
                registerServerEvents();
                socket.connect();

            } catch (URISyntaxException e) {
                // A malformed URL is only logged; socket stays null, so later sends report failure
                // and disconnect does nothing.
                e.printStackTrace();
                LibraryLogger.printe(TAG, "InitlizeUDP: socket IO Error" , e);
            }
        });
    }

    @Override
    public void send(String event, String data) {
        handler.post(()->{
            // Events are dropped with an error log when there is no socket or it is not connected;
            // nothing is queued for later.
            if (socket != null && socket.connected()) {
                socket.emit(event, data);
                LibraryLogger.print(TAG, "Sending Event : " + event + "  Data :" + data );

            }  else {
                LibraryLogger.printe(TAG, "Sending Event failed : " + event + "  Data :" + data );
            }
        });
    }

    @Override
    public void disconnect() {
        handler.post(()->{
            if (socket != null) {
                // Clearing the field after close makes a second disconnect a no-op and makes send
                // report failure.
                socket.close();
                socket = null;
                LibraryLogger.print(TAG, "Socket disconneted ....");
            }
        });

    }

    /**
     * Each server event except disconnect is forwarded under its own name; the built-in connect
     * event is forwarded as connected.
     */
    private void registerServerEvents() {

        socket.on(Socket.EVENT_CONNECT, onConnected);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnected);
        socket.on("error", onError);

        socket.on("authsuccess", onAuthSuccess);
        socket.on("answer", onAnswer);
        socket.on("offer", onOffer);
        socket.on("userjoined", onUserJoined);
        socket.on("ice", onRemoteIceCandidate);
        socket.on("mute", onMuteAudio);
        socket.on("userleft", onUserLeft);
        socket.on("audio-muted", onMuteStatus);
    }

    private Emitter.Listener onConnected = args -> {
        LibraryLogger.print(TAG, "Connected to server .");
        // No connect payload is used, so a fixed connected string is forwarded as the data.
        signalEvents.onSignalReceived("connected", "connected");
    };


    private Emitter.Listener onError = args -> {
        LibraryLogger.printe(TAG, "Connection error ." + args[0]);
        signalEvents.onSignalReceived("error", args[0].toString());
    };

    private Emitter.Listener onDisconnected = args -> {
        // Only logged; consumers hear nothing of disconnects through signalEvents.
        LibraryLogger.print(TAG, "Socket disconnected !" + args[0]);
    };

    private Emitter.Listener onAuthSuccess = args -> {
        LibraryLogger.print(TAG, "Socket authentication success" + args[0]);
        // Listeners run on the socket's own threads; MConferenceSystem moves the handling onto the
        // main thread.
        signalEvents.onSignalReceived("authsuccess", args[0].toString());
    };


    private Emitter.Listener onAnswer = args -> {
        LibraryLogger.print(TAG, "Socket answer " + args[0]);
        signalEvents.onSignalReceived("answer", args[0].toString());
    };

    private Emitter.Listener onOffer = args -> {
        LibraryLogger.print(TAG, "Socket offer " + args[0]);
        signalEvents.onSignalReceived("offer", args[0].toString());
    };


    private Emitter.Listener onUserJoined = args -> {
        LibraryLogger.print(TAG, "Socket user joined" + args[0]);
        signalEvents.onSignalReceived("userjoined", args[0].toString());
    };

    private Emitter.Listener onRemoteIceCandidate = args -> {
        LibraryLogger.print(TAG, "Socket remote ice " + args[0]);
        signalEvents.onSignalReceived("ice", args[0].toString());
    };


    private Emitter.Listener onUserLeft = args -> {
        LibraryLogger.print(TAG, "Socket user left " + args[0]);
        signalEvents.onSignalReceived("userleft", args[0].toString());

    };

    private Emitter.Listener onMuteAudio = args -> {
       LibraryLogger.print(TAG, "onMuteAudio " + args[0]);
        signalEvents.onSignalReceived("mute", args[0].toString());
    };

    private Emitter.Listener onMuteStatus = args -> {

        LibraryLogger.print(TAG, "onMuteStatus " + args[0].toString());
        signalEvents.onSignalReceived("audio-muted",args[0].toString());
    };

}
