/*
 * Sets up local audio for a WebRTC call: building the object starts the platform audio manager,
 * createAudioTrack makes a source and track from a PeerConnectionFactory using fixed processing
 * constraints, and stopAudioManager stops the manager and disposes the source. The track has to be
 * created before it is read, and stopping releases only the last source made.
 */
package com.jalronex.webrtc.v2.p2p.core

import android.content.Context
import com.jalronex.webrtc.params.AudioParams
import com.jalronex.webrtc.utils.AppRTCAudioManager
import com.jalronex.webrtc.v2.utils.LibraryLogger
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

class TSTAudioManager(
    context: Context,
    private val params: AudioParams,
) {

    private val AUDIO_TRACK_ID = "ARDAMSa0"
    private val TAG = "TSTAudioManager"

    private val audioManager = AppRTCAudioManager.create(context.applicationContext)

    /**
     * Set only by createAudioTrack, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var audioTrack: AudioTrack

    /**
     * The track's source, kept until stopAudioManager disposes it.
     */
    private var audioSource: AudioSource? = null

    init {
        // The manager starts as soon as the object is built, and the callback only logs the
        // selected device, ignoring the list of available ones.
        audioManager.start { device, availableDevices ->
            LibraryLogger.print(TAG, "Current selected audio device : $device")
        }
    }

    protected fun createAudioTrack(factory: PeerConnectionFactory, enabled: Boolean): AudioTrack {
        LibraryLogger.print(TAG, "creating AudioTrack")
        // Each call makes a new source and overwrites the stored one, so stopAudioManager disposes
        // only the most recent source.
        val audioSource = factory.createAudioSource(createAudioConstraints(params))
        this.audioSource = audioSource
        audioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource)
        // Starts in the given state; listening and talking switch it later.
        audioTrack.setEnabled(enabled)
        LibraryLogger.print(TAG, "created AudioTrack")
        return audioTrack
    }

    /**
     * The module turns on the device's hardware echo canceler and noise suppressor.
     */
    protected fun createJavaAudioDevice(
        context: Context,
        audioParams: AudioParams
    ): AudioDeviceModule = JavaAudioDeviceModule.builder(context)
        .setUseHardwareAcousticEchoCanceler(true)
        .setUseHardwareNoiseSuppressor(true)
        .createAudioDeviceModule()

    protected fun stopAudioManager() {
        audioManager?.let {
            audioManager.stop()
            LibraryLogger.print(TAG, "Stoped audiomanager.")
        }
        // The source is disposed after the manager stops, and clearing the field makes a second
        // call skip the dispose.
        audioSource?.dispose()
        audioSource = null
    }

    /**
     * Every constraint is mandatory and set to true, asking the source for echo cancellation, gain
     * control, high-pass filtering and noise suppression.
     */
    private fun createAudioConstraints(audioParams: AudioParams): MediaConstraints {
        val constraints = MediaConstraints()
        constraints.mandatory.add(MediaConstraints.KeyValuePair("googEchoCancellation", "true"))
        constraints.mandatory.add(MediaConstraints.KeyValuePair("googAutoGainControl", "true"))
        constraints.mandatory.add(MediaConstraints.KeyValuePair("googHighpassFilter", "true"))
        constraints.mandatory.add(MediaConstraints.KeyValuePair("googNoiseSuppression", "true"))
        return constraints
    }
}
