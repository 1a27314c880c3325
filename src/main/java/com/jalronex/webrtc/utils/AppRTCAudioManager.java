/*
 * Switches the device's audio into call mode while a call runs and puts it back afterwards. start
 * saves the current mode, speaker and mute state, takes transient audio focus, builds the set of
 * available outputs and selects one. stop restores the saved speaker, mute and mode, then releases
 * focus. Both methods are guarded by the running flag, so repeated calls do nothing, and the
 * listener passed to start is told of each selection until stop clears it.
 */
package com.jalronex.webrtc.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * Audio routing for a call: puts the device in communication mode with audio focus while the call
 * runs, routes to the speaker phone, the earpiece or a wired headset, and restores the previous
 * state on stop.
 */
public class AppRTCAudioManager {

    private static final String TAG = "AppRTCAudioManager";

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean running = false;
    /**
     * The saved values mean something only after start; stop reads them only while running.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private final Set<AudioDevice> audioDevices = new HashSet<>();
    /**
     * The focus listener only logs changes; losing focus does not change routing.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener =
            focusChange -> WebRTCInterface.printConsolMessage(TAG, "onAudioFocusChange: " + focusChange);

    private AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        if (running) {
            return;
        }
        running = true;
        events = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);

        audioDevices.clear();
        // A plugged headset is then the only output listed; otherwise the speaker is listed, plus
        // the earpiece on devices with telephony.
        if (audioManager.isWiredHeadsetOn()) {
            audioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            audioDevices.add(AudioDevice.SPEAKER_PHONE);
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                audioDevices.add(AudioDevice.EARPIECE);
            }
        }
        // A video call plays on the speaker unless a headset is plugged in.
        selectAudioDevice(audioDevices.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(focusListener);
        selectedAudioDevice = AudioDevice.NONE;
        // With the listener cleared, selectAudioDevice calls made after stop still change routing
        // but notify no one.
        events = null;
    }

    public void selectAudioDevice(AudioDevice device) {
        // Speakerphone is on only for SPEAKER_PHONE, and any other device, including NONE, turns
        // it off; this works whether or not start has run.
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        if (events != null) {
            // The listener gets a copy of the device set, so changes it makes do not reach
            // audioDevices.
            events.onAudioDeviceChanged(selectedAudioDevice, new HashSet<>(audioDevices));
        }
    }
}
