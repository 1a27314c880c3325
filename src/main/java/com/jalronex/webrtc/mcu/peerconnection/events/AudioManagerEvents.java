/*
 * Receives audio device changes from AppRTCAudioManager and only logs the selected device and the
 * set of available devices; no routing or state change happens here.
 */
package com.jalronex.webrtc.mcu.peerconnection.events;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.utils.AppRTCAudioManager;

import java.util.Set;

public class AudioManagerEvents implements AppRTCAudioManager.AudioManagerEvents{

    private final String TAG = "AudioManagerEvents";

    @Override
    public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
        // Forwards both arguments unchanged; the set is printed through its toString.
        onAudioManagerDevicesChanged(selectedAudioDevice,availableAudioDevices);
    }

    // Helper method for logging onAudioManagerDevicesChanged events.
    private void onAudioManagerDevicesChanged(
            final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        WebRTCInterface.printConsolMessage(TAG,"onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
    }
}
