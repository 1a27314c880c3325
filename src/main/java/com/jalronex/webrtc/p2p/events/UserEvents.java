/*
 * Empty interface with no methods, so implementing it requires nothing.
 */
package com.jalronex.webrtc.p2p.events;

public interface UserEvents {
}
