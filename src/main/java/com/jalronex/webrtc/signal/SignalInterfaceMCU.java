/*
 * Opens a Socket.IO connection to the conference server and turns its named events into calls on
 * an OnMCUEvents listener. connectSIOMCU must run first: it builds the socket, registers every
 * handler, then connects, and sendMSG emits on that socket afterwards. Event payloads arrive as
 * JSON text that Gson parses into the matching data class, or into a SessionDescription of a fixed
 * type for offer, answer and contentanswer.
 */
package com.jalronex.webrtc.signal;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.jalronex.webrtc.R;
import com.jalronex.webrtc.json.AuthData;
import com.jalronex.webrtc.json.CandidateData;
import com.jalronex.webrtc.json.ContentData;
import com.jalronex.webrtc.json.JoinedJson;
import com.jalronex.webrtc.json.SdpData;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.webrtc.SessionDescription;

/**
 * Socket.IO connection to the MCU conference server. The token and display name travel in the
 * handshake; each server event is parsed and handed to OnMCUEvents on the socket's thread, and
 * every event is also passed on raw through onMessageReceived.
 */
public class SignalInterfaceMCU {

    private static final String TAG = "SignalInterfaceMCU";

    private final Context context;
    private final OnMCUEvents events;
    private final String url;
    private final String token;
    private final String name;
    private final Gson gson = new Gson();
    /**
     * Stays null until connectSIOMCU gets a socket from IO.socket; while it is null, sendMSG drops
     * messages.
     */
    private Socket socket = null;

    public interface OnMCUEvents {
        void onSocketConnected(Socket socket);
        void onAuthSuccess(AuthData json);
        void onOffer(SessionDescription sdpOffer);
        void onRemoteCandidate(CandidateData candidate);
        void onAnswer(SessionDescription sdpAnswer);
        void onUserJoined(JoinedJson json);
        void onUserLeft(JoinedJson json);
        void onCallEnded(String json);
        void onSocketDisconnected(Object... args);
        void onContentShareStart();
        void onContentAnswer(SessionDescription sdpAnswer);
        void onContentShareStop();
        void onContentData(ContentData json);
        void sendMessage(String event, String msg);
        void onMessageReceived(String event, String message);
    }

    public SignalInterfaceMCU(Context context, OnMCUEvents events, String url, String token, String name) {
        this.context = context;
        this.events = events;
        this.url = url;
        this.token = token;
        this.name = name;
    }

    public void connectSIOMCU() {
        try {
            IO.Options options = new IO.Options();
            // The client retries a lost connection at most twice and uses only the websocket
            // transport, with no polling fallback.
            options.reconnection = true;
            options.reconnectionAttempts = 2;
            options.transports = new String[]{"websocket"};
            // Only the name is URL-encoded, with null sent as an empty value; the token goes into
            // the query as given, and the second parameter's key comes from a string resource.
            options.query = "authkey=" + token + "&" + context.getString(R.string.SIO_PARAM_NAME) + "="
                    + URLEncoder.encode(name == null ? "" : name, "UTF-8");
            socket = IO.socket(url, options);
            // Handlers are registered before connect so that the connect event and any early
            // server event reach the listener.
            registerEvents(socket);
            socket.connect();
        } catch (URISyntaxException | java.io.UnsupportedEncodingException e) {
            Log.e(context.getString(R.string.app_name), "connectSIOMCU: socket IO Error", e);
        }
    }

    /**
     * Emits the message as one string argument under the given event name.
     */
    public void sendMSG(String event, String msg) {
        if (socket != null) {
            socket.emit(event, msg);
        } else {
            WebRTCInterface.printConsolError(TAG, "sendMSG '" + event + "' dropped, socket is 'null'");
        }
    }

    private void registerEvents(Socket socket) {
        socket.on(Socket.EVENT_CONNECT, args -> events.onSocketConnected(socket));
        socket.on(Socket.EVENT_DISCONNECT, args -> events.onSocketDisconnected(args));
        socket.on("authsuccess", args -> events.onAuthSuccess(gson.fromJson(text(args), AuthData.class)));
        socket.on("offer", args -> events.onOffer(description(SessionDescription.Type.OFFER, args)));
        socket.on("answer", args -> events.onAnswer(description(SessionDescription.Type.ANSWER, args)));
        socket.on("ice", args -> events.onRemoteCandidate(gson.fromJson(text(args), CandidateData.class)));
        socket.on("userjoined", args -> events.onUserJoined(gson.fromJson(text(args), JoinedJson.class)));
        socket.on("userleft", args -> events.onUserLeft(gson.fromJson(text(args), JoinedJson.class)));
        socket.on("endcall", args -> events.onCallEnded(text(args)));
        socket.on("contentstart", args -> events.onContentShareStart());
        socket.on("contentanswer", args -> events.onContentAnswer(description(SessionDescription.Type.ANSWER, args)));
        socket.on("contentstop", args -> events.onContentShareStop());
        socket.on("contentdata", args -> events.onContentData(gson.fromJson(text(args), ContentData.class)));
        // Every incoming event, handled or not, is also passed on with its first argument as the
        // event name and its second, when present, as the message, else an empty string.
        socket.onAnyIncoming(args -> events.onMessageReceived(String.valueOf(args[0]), args.length > 1 ? String.valueOf(args[1]) : ""));
    }

    /**
     * Returns the first argument as text, or an empty string when there is none or it is null;
     * every payload handler reads only this argument.
     */
    private static String text(Object... args) {
        return args.length > 0 && args[0] != null ? args[0].toString() : "";
    }

    /**
     * Parses the payload's sdp field through SdpData and wraps it with the given type; for example
     * an "answer" event becomes an ANSWER description.
     */
    private SessionDescription description(SessionDescription.Type type, Object... args) {
        return new SessionDescription(type, gson.fromJson(text(args), SdpData.class).getSdp());
    }
}
