/*
 * Builds and serves one Peer's connection: it creates the connection with a fixed RTC
 * configuration, creates the connection observer and the offer and answer SDP observers, adds the
 * local tracks, and keeps the SDP constraints that offers and answers use. It also routes remote
 * video: the first remote video track feeds a ProxyVideoSink whose target is the VideoView set by
 * setRenderer and cleared by unintializeRender, so the track and the view can be connected in
 * either order. createPeerConnection stores the connection here, and addVideoTrack and
 * addAudioTrack depend on that stored reference.
 */
package com.jalronex.webrtc.v2.p2p.core.helpers;

import android.os.Handler;
import android.os.Looper;

import com.jalronex.webrtc.mcu.peerconnection.ProxyVideoSink;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.utils.LibraryLogger;
import com.jalronex.webrtc.v2.utils.VideoView;

import java.util.Collections;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerHelper {

    /**
     * One stream id shared by every local track, so the audio and video added here and by
     * Peer.addLocalAudioTrack all belong to the same stream.
     */
    public static List<String> mediaStreamLabels = Collections.singletonList("custom_stream_id");
    private static final String TAG = "PeerHelper";
    private P2PParams params;
    /**
     * Rebuilt by each createMediaConstraintsInternal call; it holds the processing switches only
     * when processing is turned off.
     */
    private MediaConstraints audioConstraints;
    /**
     * Null until createMediaConstraintsInternal runs; Peer passes it to createOffer and
     * createAnswer.
     */
    private MediaConstraints sdpMediaConstraints = null;
    private P2PObserver pcObserver = null;
    private SDPObserver sdpObserverOffer = null;
    private SDPObserver sdpObserverAnswer = null;
    private Peer peer = null;
    /**
     * Set by findVideoSender to the last sender that carries a video track.
     */
    private RtpSender localVideoSender = null;
    /**
     * Forwards remote frames to whatever target is set, so the remote track can be attached before
     * any view exists.
     */
    private ProxyVideoSink videoSink = null;
    private VideoTrack remoteVideoTrack = null;
    private VideoView videoView = null;
    private Handler handler = null;
    /**
     * The same connection that Peer holds, set by createPeerConnection; the track adders read only
     * this field.
     */
    private PeerConnection peerConnection = null;

    public PeerHelper(P2PParams params, Peer peer) {
        this.params = params;
        this.peer = peer;
        this.videoSink = new ProxyVideoSink();
        handler = new Handler(Looper.getMainLooper());
    }

    public MediaConstraints getSdpMediaConstraints() {
        return sdpMediaConstraints;
    }

    public P2PObserver getPcObserver() {
        return pcObserver;
    }

    public SDPObserver getSdpObserverOffer() {
        return sdpObserverOffer;
    }

    public SDPObserver getSdpObserverAnswer() {
        return sdpObserverAnswer;
    }

    public AudioDeviceModule createJavaAudioDevice(PeerConnectionParameters parameters) {
        return JavaAudioDeviceModule.builder(params.getContext())
                .setUseHardwareAcousticEchoCanceler(!parameters.isDisableBuiltInAEC())
                .setUseHardwareNoiseSuppressor(!parameters.isDisableBuiltInNS())
                .createAudioDeviceModule();
    }

    /**
     * Builds the field-trial string by concatenation, and the IntelVP8 entry is always added.
     * Example: FlexFEC on and the AGC flag off gives the two FlexFEC entries followed by
     * "WebRTC-IntelVP8/Enabled/"; with both flags off, only the IntelVP8 entry remains.
     */
    public static String getFieldTrials(PeerConnectionParameters peerConnectionParameters) {
        String fieldTrials = "";
        if (peerConnectionParameters.isVideoFlexfecEnabled()) {
            fieldTrials += "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
            WebRTCInterface.printConsolMessage(TAG, "Enable FlexFEC field trial.");
        }
        fieldTrials += "WebRTC-IntelVP8/Enabled/";
        if (peerConnectionParameters.isDisableWebRtcAGCAndHPF()) {
            fieldTrials += "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
            WebRTCInterface.printConsolMessage(TAG, "Disable WebRTC AGC field trial.");
        }
        return fieldTrials;
    }

    /**
     * With a null factory it returns null and creates no observers, so the observer getters keep
     * returning null.
     */
    protected PeerConnection createPeerConnection(final PeerConnectionFactory factory, List<PeerConnection.IceServer> iceServers) {
        if (factory == null) {
            LibraryLogger.printe(TAG, "Peerconnection factory is not created");
            return null;
        }

        LibraryLogger.print(TAG,"Create peer connection.");

        final PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(
                        iceServers);
        // The settings are maximum-compatibility bundling, required RTCP mux, continual candidate
        // gathering and unified plan, which getRemoteVideoTrack's transceiver lookup relies on;
        // implicit rollback lets an incoming offer roll back a pending local offer, which the
        // polite side of Peer.ignoreOffer depends on.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXCOMPAT;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        rtcConfig.enableImplicitRollback = true;
        // The connection observer must exist first, because the factory takes it when creating the
        // connection.
        pcObserver = new P2PObserver(params, peer);
        peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
        // The SDP observers are created only after the connection exists, and each one receives
        // the Peer.
        sdpObserverAnswer = new SDPObserver(false, params, peer);
        sdpObserverOffer = new SDPObserver(true, params, peer);
        LibraryLogger.print(TAG,"createPeerConnection: created peerConnection!");
        return peerConnection;
    }



    /**
     * Adds the track under the shared stream id and then scans the senders to remember the video
     * sender.
     */
    protected void addVideoTrack(VideoTrack localVideoTrack) {
        if (peerConnection != null) {
            LibraryLogger.print(TAG,"createPeerConnection: I am a peerConnection with my video ");
            peerConnection.addTrack(localVideoTrack, mediaStreamLabels);
            findVideoSender(peerConnection);
        } else
            LibraryLogger.printe(TAG,"createPeerConnection: failed  local video track : " + localVideoTrack + " peer " + peerConnection);
    }

    /**
     * Returns false when the connection or the track is null; Peer stores the result as
     * audioTrackAdded.
     */
    protected boolean addAudioTrack(AudioTrack localAudioTrack) {

        if (peerConnection != null && localAudioTrack != null) {
            LibraryLogger.print(TAG,"createPeerConnection: I am a peerConnection with my audio ");
            peerConnection.addTrack(localAudioTrack, mediaStreamLabels);
            return true;
        } else
            LibraryLogger.printe(TAG,"createPeerConnection: failed  local audio track : " + localAudioTrack + " peer " + peerConnection);
        return false;
    }

    /**
     * Senders without a track are skipped; if several video senders exist, the last one scanned is
     * kept.
     */
    private void findVideoSender(PeerConnection peerConnection) {
        for (final RtpSender sender : peerConnection.getSenders()) {
            if (sender.track() != null) {
                final String trackType = sender.track().kind();
                if (trackType.equals("video")) {
                    LibraryLogger.print(TAG,"Found video sender.");
                    localVideoSender = sender;
                }
            }
        }
    }

    protected  void createMediaConstraintsInternal(PeerConnectionParameters parameter) {
        VideoParams videoParams = params.getVideoParams();
        if (videoParams.isVideoenabled()) {
            int videoWidth = videoParams.getVideoWidth();
            int videoHeight = videoParams.getVideoHeight();
            int videoFps = videoParams.getVideoFPS();

            // Use default capture mode if it is not set to valid value.
            if (videoWidth == 0 || videoHeight == 0) {
                // Both dimensions are replaced even when only one is zero; for example, 640x0
                // becomes the full default size.
                videoWidth = Constants.VIDEO_WIDTH;
                videoHeight = Constants.VIDEO_HEIGHT;
            }
            // A frame rate of 0 becomes Constants.VIDEO_MAX_FPS; any other value is kept.
            videoFps = videoFps == 0 ? Constants.VIDEO_MAX_FPS : videoFps;

            LibraryLogger.print(TAG,
                    "Capturing format: " + videoWidth + "x" + videoHeight + "@" + videoFps);
        }

        // Create audio constraints.
        audioConstraints = new MediaConstraints();
        // When the flag is set, echo cancellation, gain control, high-pass filter and noise
        // suppression are all added as false; otherwise the constraints stay empty.
        if (parameter.isNoAudioProcessing()) {
            LibraryLogger.print(TAG,"Audio processing enabled , setting values ");
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        } else {
            LibraryLogger.print(TAG,"Audio processing disabled , using default values ");
        }


        // Create SDP constraints.
        sdpMediaConstraints = new MediaConstraints();
    }

    /**
     * Initializes the view with the shared EGL context and no render events, and uses aspect-fit
     * scaling; it always returns true, which Peer keeps as isRenderInitilized.
     */
    protected boolean initlizeRender(VideoView mainVideoView) {
        LibraryLogger.print(TAG,"initlizeRender render initlizing ...");
        mainVideoView.init(params.getEglBase().getEglBaseContext(), null);
        mainVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        LibraryLogger.print(TAG,"initlizeRender ... success");
        return  true;

    }

    /**
     * Needs both the sink and a view, and only setRenderer sets the view.
     */
    protected void startRendering() {
        if (videoSink != null && videoView != null) {
            videoSink.setTarget(videoView);
            LibraryLogger.print(TAG,"StartRendering");
        } else {
            LibraryLogger.printe(TAG,"StartRendering failed");
        }
    }

    /**
     * Stores the view and at once points the sink at it.
     */
    protected void setRenderer(VideoView remoteView) {
        if (videoSink != null) {
            videoView = remoteView;
            startRendering();
        }
    }

    /**
     * Detaches the sink before releasing the view so no frame reaches a released view, then nulls
     * the view so startRendering fails until setRenderer runs again; it always returns false.
     */
    protected boolean unintializeRender() {
        if (videoSink != null)
            videoSink.setTarget(null);

        if (videoView != null) {
            LibraryLogger.print(TAG,"uninitlizing ...");
            videoView.clearImage();
            videoView.release();
            videoView = null;
            LibraryLogger.print(TAG,"uninitlized ...");
        }
        return false;
    }

    /**
     * Enables the remote track and adds the sink to it; frames reach the screen only once
     * setRenderer has set a target, so this can run before or after that call.
     */
    protected void startRenderReceivingVideo(PeerConnection remotePeerConnection) {
        if (videoSink != null) {
            LibraryLogger.print(TAG,"createPeerConnection: intilizing remote rendering ...");
            remoteVideoTrack=getRemoteVideoTrack(remotePeerConnection);
            // A peer that sends only audio brings no video track to render.
            if (remoteVideoTrack == null)
                return;
            remoteVideoTrack.setEnabled(true);
            remoteVideoTrack.addSink(videoSink);
        }
    }
    /**
     * Returns the track of the first transceiver whose receiver holds a video track, skipping the
     * audio ones.
     */
    private VideoTrack getRemoteVideoTrack(PeerConnection pc) {
        for (RtpTransceiver transceiver : pc.getTransceivers())
        {
            MediaStreamTrack track = transceiver.getReceiver().track();
            if (track instanceof VideoTrack)
                return (VideoTrack) track;
        }
        return null;
    }

}
