// Stand-in for the native WebRTC engine: a data channel, known here only as a type.
package org.webrtc;

public class DataChannel {
    private DataChannel() {}
}
