// Stand-in for the native WebRTC engine: a microphone source (no sound is captured).
package org.webrtc;

public class AudioSource {
    AudioSource() {}

    public void dispose() {}
}
