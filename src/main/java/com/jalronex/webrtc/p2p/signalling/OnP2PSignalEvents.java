/*
 * Callbacks that P2PSignalInterface raises for the socket events it handles, errors and connect
 * excepted, plus signalServer, which an implementer such as P2PSignalManager uses to emit events
 * back to the server.
 */
package com.jalronex.webrtc.p2p.signalling;

import com.jalronex.webrtc.json.AuthData;
import com.jalronex.webrtc.p2p.entity.EventData;
import com.jalronex.webrtc.p2p.entity.IceCandidateData;
import com.jalronex.webrtc.p2p.entity.UserData;

import io.socket.client.Socket;

public interface OnP2PSignalEvents {
    void onAuthSuccess(Socket socket, AuthData authData);
    void onDisconnected();
    void onOffer(EventData eventData);
    void onAnswer(EventData eventData);
    void onUserJoined(UserData data);
    void onUserLeft(UserData data);
    void signalServer(String event, String data);
    void onRemoteIceCandidate(IceCandidateData data);

}
