/*
 * Lombok @Data holder for the settings and shared WebRTC objects of a peer-to-peer session, filled
 * through generated setters. Its one hand-written method derives a PeerConnectionParameters from
 * the video and audio params and caches it in a field, so later calls return that same object.
 */
package com.jalronex.webrtc.v2.p2p.params;

import android.content.Context;

import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.v2.p2p.core.MConferenceSystem;
import com.jalronex.webrtc.v2.p2p.core.events.IConferenceEvents;
import com.jalronex.webrtc.v2.p2p.core.events.IPeerEvents;

import java.util.List;
import java.util.concurrent.Executor;

import lombok.Data;

import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoTrack;

@Data
public class P2PParams
{
    private SignallingParams signallingParams;
    private VideoParams videoParams;
    private AudioParams audioParams;
    /**
     * Defaults to 1280 until a setter changes it.
     */
    private int videoFrameMaxWidth = 1280;

    private Context context;

    private List<PeerConnection.IceServer> iceServers = null;

    private IConferenceEvents conferenceEvents;

    private Executor executor = null;

    private EglBase eglBase = null;

    private PeerConnectionFactory factory = null;

    private VideoTrack videoTrack = null;

    private AudioTrack audioTrack = null;

    private IPeerEvents peerEvents = null;

    /**
     * Starts as an empty Me rather than null, so getMe() can be used before any setter runs.
     */
    private Me me = new Me();

    private MConferenceSystem conferenceSystem = null;

    private boolean mirrorRemoteVideo = false;

    /**
     * Cache for createPeerConnectionParameters, null until its first call; the generated setter
     * can reset it to null to force a rebuild.
     */
    private PeerConnectionParameters peerConnectionParameters = null;

    // Built once from the given video and audio params, then cached.
    public PeerConnectionParameters createPeerConnectionParameters(P2PParams p2PParams)
    {
        // Any cached value is returned as is, even if the video or audio params or the argument
        // differ from those it was built from.
        if (peerConnectionParameters != null)
        {
            return peerConnectionParameters;
        }
        // Read from the argument rather than this object, so both params must be non-null on
        // p2PParams or the getters below throw NullPointerException.
        VideoParams videoParams = p2PParams.getVideoParams();
        AudioParams audioParams = p2PParams.getAudioParams();
        peerConnectionParameters = new PeerConnectionParameters(
                videoParams.isVideoenabled(),
                videoParams.isEnabledLoopback(),
                videoParams.isEnabledTracing(),
                videoParams.getVideoWidth(), videoParams.getVideoHeight(),
                videoParams.getVideoFPS(),
                videoParams.getVideoBitrate(),
                videoParams.getVideoCodec(),
                videoParams.isHardwareEncoding(),
                videoParams.isFlexFEC(),
                audioParams.getAudioBitrate(),
                audioParams.getAudioCodec(),
                audioParams.isEnabledAudioProcessing(),
                audioParams.isEnabledAECDump(),
                audioParams.isEnabledOpenSLES(),
                audioParams.isEnabledBuiltInAEC(),
                audioParams.isEnabledBuiltInAGC(),
                audioParams.isEnabledBuiltInNS(),
                audioParams.isEnabledLevelControl(),
                audioParams.isDisableWebRtcAGCAndHPF(),
                audioParams.isEnableRtcEventLog(),
                audioParams.isUseLegacyAudioDevice(),
                null);
        return peerConnectionParameters;
    }
}
