// Stand-in for the native WebRTC engine: the audio device layer (no sound here).
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
