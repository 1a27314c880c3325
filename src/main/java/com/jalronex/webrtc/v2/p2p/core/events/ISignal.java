/*
 * Signalling transport contract: connect with parameters, send named events with string payloads,
 * and disconnect, plus the event names both sides exchange.
 */
package com.jalronex.webrtc.v2.p2p.core.events;

import com.jalronex.webrtc.v2.p2p.params.SignallingParams;

public interface ISignal {
    void connect(SignallingParams params);
    void send(String event, String data);
    void disconnect();

    /**
     * These strings are matched verbatim by MSignalEventHelper's switch and used as send event
     * names, so renaming one breaks the exchange with the other side.
     */
    String EVENT_ON_OFFER = "offer";
    String EVENT_ON_ANSWER = "answer";
    String EVENT_ON_ICE = "ice";
    String EVENT_ON_USERLEFT = "userleft";
    String EVENT_ON_AUTHSUCESS = "authsuccess";
    String EVENT_ON_USERJOINED = "userjoined";
    String EVENT_ON_MUTE_AUDIO = "mute";
    String EVENT_ON_MUTED_AUDIO_STATUS = "audio-muted";
    String EVENT_CONNECTED = "connected";
    String EVENT_DISCONNECTED = "disconnected";
    String EVENT_ERROR = "error";
    String EVENT_EXIT = "exit";
}
