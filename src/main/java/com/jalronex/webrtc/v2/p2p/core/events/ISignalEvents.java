/*
 * Receiver for incoming signalling messages, given the event type and its raw data string.
 */
package com.jalronex.webrtc.v2.p2p.core.events;

public interface ISignalEvents {
    // type, data
    void onSignalReceived(String type, String data);
}
