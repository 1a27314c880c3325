/*
 * Holds no state or behaviour: the class has only an empty constructor.
 */
package com.jalronex.webrtc.v2.p2p.core;

class MP2PConnection {

    public MP2PConnection() {
    }
}
