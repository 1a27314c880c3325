/*
 * Holds the video, audio and logging options for one peer connection as final fields set by a
 * single positional constructor. Lombok generates a getter for each field, and nothing in the
 * class checks or changes the values.
 */
package com.jalronex.webrtc.mcu.peerconnection.miscellaneous;

import lombok.Getter;

/**
 * Media settings of a peer connection, in the positional order its builders pass them.
 */
@Getter
public class PeerConnectionParameters {
    /**
     * Lombok names the getter of each boolean field isX, as in isVideoCallEnabled, and of the
     * other fields getX, as in getVideoWidth.
     */
    private final boolean videoCallEnabled;
    private final boolean loopback;
    private final boolean tracing;
    /**
     * Width, height and frame rate are stored as given; no range is checked, so zero or negative
     * values pass through.
     */
    private final int videoWidth;
    private final int videoHeight;
    private final int videoFps;
    private final int videoMaxBitrate;
    /**
     * SDPModifiers.getSdpVideoCodecName maps this value: "VP9" stays VP9, any value starting with
     * "H264" gives H264, and anything else, null included, gives VP8.
     */
    private final String videoCodec;
    private final boolean videoCodecHwAcceleration;
    private final boolean videoFlexfecEnabled;
    private final int audioStartBitrate;
    private final String audioCodec;
    private final boolean noAudioProcessing;
    private final boolean aecDump;
    /**
     * Initialised here rather than by the constructor, so isSaveInputAudioToFile always returns
     * false.
     */
    private final boolean saveInputAudioToFile = false;
    private final boolean useOpenSLES;
    private final boolean disableBuiltInAEC;
    private final boolean disableBuiltInAGC;
    private final boolean disableBuiltInNS;
    private final boolean enableLevelControl;
    private final boolean disableWebRtcAGCAndHPF;
    private final boolean enableRtcEventLog;
    private final boolean useLegacyAudioDevice;

    /**
     * The last argument stands for data channel parameters; no meeting opens a data channel.
     */
    public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
            int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
            boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
            String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES,
            boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS,
            boolean enableLevelControl, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
            boolean useLegacyAudioDevice, Object dataChannelParameters) {
        // Copies each argument into the field of the same name; dataChannelParameters is not
        // stored, so no getter returns it.
        this.videoCallEnabled = videoCallEnabled;
        this.loopback = loopback;
        this.tracing = tracing;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoMaxBitrate = videoMaxBitrate;
        this.videoCodec = videoCodec;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.videoFlexfecEnabled = videoFlexfecEnabled;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.noAudioProcessing = noAudioProcessing;
        this.aecDump = aecDump;
        this.useOpenSLES = useOpenSLES;
        this.disableBuiltInAEC = disableBuiltInAEC;
        this.disableBuiltInAGC = disableBuiltInAGC;
        this.disableBuiltInNS = disableBuiltInNS;
        this.enableLevelControl = enableLevelControl;
        this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
        this.enableRtcEventLog = enableRtcEventLog;
        this.useLegacyAudioDevice = useLegacyAudioDevice;
    }
}
