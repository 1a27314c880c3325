/*
 * Manages WebRTC media and one peer connection to an MCU, in one of three roles chosen by the
 * constructor. The local client initializes WebRTC, builds the factory through
 * createPeerConnectionFactoryInternal, and then creates the camera and microphone tracks; this
 * order is required because the track methods use the factory. A remote client borrows the local
 * client's factory and tracks, opens the connection, sends an offer, applies the answer, and holds
 * remote ICE candidates until the answer is applied. The no-argument client keeps no state. Most
 * connection work is posted to one static single-thread executor, and WebRTC callbacks are posted
 * back to it before they reach the events listener.
 */
package com.jalronex.webrtc.mcu.peerconnection;

import android.content.Context;

import com.jalronex.webrtc.mcu.peerconnection.events.PeerConnectionEvents;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.params.SignalingParameters;
import com.jalronex.webrtc.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * One client of an MCU meeting. The local client owns the factory, the camera and microphone
 * tracks; the remote client shares them with the MCU over its peer connection and shows the mixed
 * stream that comes back; the content client only holds the content slot of the layout. All
 * factory, track and connection work runs on the one static executor.
 */
public class PeerConnectionClient {

    private static final String TAG = "PeerConnectionClient";
    /**
     * Both local tracks are added under this single stream id, so the far side receives them as
     * one stream.
     */
    private static final List<String> STREAM_IDS = Collections.singletonList("ARDAMS");

    /**
     * Shared by every instance. Posting to it puts the work of the local and remote clients into
     * one ordered queue on one thread.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private WebRTCParameters webRTCParameters;
    private PeerConnectionParameters peerConnectionParameters;
    private PeerConnectionEvents events;
    /**
     * The client that owns the factory and tracks. A local client points to itself, and close uses
     * that to decide what to dispose.
     */
    private PeerConnectionClient localClient;
    private Context context;
    private EglBase eglBase;

    private PeerConnectionFactory factory;
    private VideoSink localRender;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private VideoCapturer videoCapturer;
    /**
     * True between stopVideoSource and startVideoSource. It keeps the capturer from being stopped
     * or started twice.
     */
    private boolean videoCapturerStopped = false;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;

    private PeerConnection peerConnection;
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();
    private MediaConstraints sdpMediaConstraints;
    private SessionDescription localSdp;
    /**
     * Non-null from createPeerConnection until the answer is applied. While it is non-null, remote
     * candidates are held here instead of being added.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    private Timer statsTimer;
    /**
     * Set by the first reported error. From then on, offers, descriptions, candidates and stats
     * requests are skipped.
     */
    private boolean isError = false;

    /**
     * The local client: camera and microphone of the meeting.
     */
    public PeerConnectionClient(WebRTCParameters webRTCParameters, PeerConnectionParameters peerConnectionParameters, PeerConnectionEvents events) {
        this.webRTCParameters = webRTCParameters;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        this.context = webRTCParameters.getContext();
        this.eglBase = webRTCParameters.getEglBase();
        // Pointing localClient at itself lets shared methods such as setVideoEnabled reach this
        // client's own tracks.
        this.localClient = this;
        // Initialization is queued on the executor, so it runs before any work posted there later.
        executor.execute(() -> PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions()));
    }

    /**
     * The connection to the MCU, sending the tracks of the local client.
     */
    public PeerConnectionClient(WebRTCParameters webRTCParameters, PeerConnectionEvents events, PeerConnectionClient localClient) {
        this.webRTCParameters = webRTCParameters;
        this.events = events;
        this.localClient = localClient;
        // Codec and audio settings are taken from the local client, so both roles use the same
        // values.
        this.peerConnectionParameters = localClient.peerConnectionParameters;
        this.context = webRTCParameters.getContext();
        this.eglBase = webRTCParameters.getEglBase();
    }

    /**
     * The content slot; the content itself is shown by ContentShareHelper.
     */
    public PeerConnectionClient() {
    }

    public void setLocalRender(VideoSink localRender) {
        this.localRender = localRender;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    public void setVideoCapturer(VideoCapturer videoCapturer) {
        this.videoCapturer = videoCapturer;
    }

    public VideoCapturer getVideoCapturer() {
        return videoCapturer;
    }

    public void createPeerConnectionFactoryInternal(PeerConnectionFactory.Options options) {
        // Exact string match: only the codec name "H264 High" turns on the high profile, and only
        // on the hardware path.
        final boolean enableH264HighProfile = "H264 High".equals(peerConnectionParameters.getVideoCodec());
        // Runs on the caller's thread, not the executor. It must finish before createVideoTrack,
        // createAudioTrack or any remote createPeerConnection, because they all use factory.
        final boolean hardware = peerConnectionParameters.isVideoCodecHwAcceleration();
        factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(JavaAudioDeviceModule.builder(context)
                        .setUseHardwareAcousticEchoCanceler(!peerConnectionParameters.isDisableBuiltInAEC())
                        .setUseHardwareNoiseSuppressor(!peerConnectionParameters.isDisableBuiltInNS())
                        .createAudioDeviceModule())
                .setVideoEncoderFactory(hardware
                        ? new DefaultVideoEncoderFactory(Constants.h264EncoderPrefList, eglBase.getEglBaseContext(), true, enableH264HighProfile)
                        : new SoftwareVideoEncoderFactory())
                .setVideoDecoderFactory(hardware
                        ? new DefaultVideoDecoderFactory(eglBase.getEglBaseContext())
                        : new SoftwareVideoDecoderFactory())
                .createPeerConnectionFactory();
    }

    /**
     * Starts the camera and draws it on the local render. Without a camera there is no video track.
     */
    public VideoTrack createVideoTrack(VideoCapturer capturer) {
        // The capturer is stored before the check, so it is kept even when no track is made.
        videoCapturer = capturer;
        if (capturer == null || !peerConnectionParameters.isVideoCallEnabled()) {
            WebRTCInterface.printConsolError(TAG, "No video track: no camera or video disabled");
            return null;
        }
        // Frames are delivered on a thread named CaptureThread that shares the EGL context used by
        // the renderers and codecs.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        videoSource = factory.createVideoSource(capturer.isScreencast());
        capturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
        // Starts capture with the width, height and fps set through the setters, read at this
        // moment.
        capturer.startCapture(videoWidth, videoHeight, videoFps);
        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        localVideoTrack.setEnabled(true);
        // The local preview is fed by adding localRender as a sink on the same track that the
        // remote client later sends.
        localVideoTrack.addSink(localRender);
        return localVideoTrack;
    }

    public AudioTrack createAudioTrack() {
        MediaConstraints audioConstraints = new MediaConstraints();
        // With audio processing off, four mandatory constraints disable echo cancellation, gain
        // control, high-pass filtering and noise suppression. Otherwise, the constraints are empty
        // and the source uses its defaults.
        if (peerConnectionParameters.isNoAudioProcessing()) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        }
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        // The track starts enabled or muted according to the audio parameters; setAudioEnabled can
        // change this later.
        localAudioTrack.setEnabled(webRTCParameters.getAudioParams().isEnableAudio());
        return localAudioTrack;
    }

    /**
     * Opens the connection to the MCU with the local client's tracks; the stream coming back is
     * drawn on remoteSinks.
     */
    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks, VideoCapturer videoCapturer, SignalingParameters signalingParameters) {
        this.localRender = localRender;
        this.videoCapturer = videoCapturer;
        // Everything inside runs on the executor, after any work posted there earlier, such as
        // WebRTC initialization.
        executor.execute(() -> {
            // Borrows the local client's factory; only the local client disposes it.
            factory = localClient.factory;
            // A fresh list means candidates that arrive before the answer are held.
            queuedRemoteCandidates = new ArrayList<>();
            sdpMediaConstraints = new MediaConstraints();
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            // Video is requested from the MCU only when a local camera track exists; audio is
            // always requested.
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                    Boolean.toString(localClient.localVideoTrack != null)));

            // Turns off TCP candidates, bundles for compatibility, requires RTCP multiplexing,
            // keeps gathering after the first pass, and uses an ECDSA certificate. It also selects
            // unified-plan SDP, which the transceiver loop below relies on.
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXCOMPAT;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);

            // Under unified plan, adding the video track creates a transceiver whose receiver
            // track carries the MCU's video, so the remote sinks are attached to it right away.
            // Without a camera track, no sinks are attached.
            if (localClient.localVideoTrack != null) {
                peerConnection.addTrack(localClient.localVideoTrack, STREAM_IDS);
                for (RtpTransceiver transceiver : peerConnection.getTransceivers()) {
                    MediaStreamTrack track = transceiver.getReceiver().track();
                    if (track instanceof VideoTrack) {
                        for (VideoSink sink : remoteSinks) {
                            ((VideoTrack) track).addSink(sink);
                        }
                    }
                }
            }
            // The local audio track is added in every case, under the same stream id as the video.
            peerConnection.addTrack(localClient.localAudioTrack, STREAM_IDS);
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            // Runs only on a connection with no earlier error. The result arrives in
            // SDPObserver.onCreateSuccess.
            if (peerConnection != null && !isError) {
                peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
            } else {
                WebRTCInterface.printConsolError(TAG, "createOffer: no peer connection");
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // Applies the MCU's answer. Its success reaches onSetSuccess, which adds the held
                // candidates.
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    /**
     * Candidates that arrive before the remote description wait until it is set.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            // Example: two candidates that arrive before the answer go into the list and are added
            // when onSetSuccess sees the remote description. A third that arrives after that goes
            // straight to the connection.
            if (queuedRemoteCandidates != null) {
                queuedRemoteCandidates.add(candidate);
            } else {
                peerConnection.addIceCandidate(candidate);
            }
        });
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        if (enable) {
            // Fires at once and then every periodMs; java.util.Timer rejects a period of zero or
            // less. Each tick posts the stats request to the executor, so it is ordered with the
            // connection work.
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    executor.execute(() -> {
                        if (peerConnection != null && !isError) {
                            peerConnection.getStats(report -> events.onPeerConnectionStatsReady(report));
                        }
                    });
                }
            }, 0, periodMs);
        } else if (statsTimer != null) {
            // Cancelling stops further ticks. A request already posted to the executor still runs.
            statsTimer.cancel();
        }
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            // The flag makes a second stop a no-op until capture is started again.
            if (videoCapturer != null && !videoCapturerStopped) {
                try {
                    // stopCapture waits for the camera to stop and can be interrupted. The flag is
                    // set in either case.
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    WebRTCInterface.printConsolError(TAG, "stopVideoSource interrupted", e);
                }
                videoCapturerStopped = true;
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && videoCapturerStopped) {
                // Capture resumes with the stored width, height and fps.
                videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                videoCapturerStopped = false;
            }
        });
    }

    public void setVideoEnabled(final boolean enable) {
        executor.execute(() -> {
            // The track belongs to the local client, so calling this on any client changes what
            // every connection using that track sends.
            if (localClient.localVideoTrack != null) {
                localClient.localVideoTrack.setEnabled(enable);
            }
        });
    }

    public void setAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            if (localClient.localAudioTrack != null) {
                localClient.localAudioTrack.setEnabled(enable);
            }
        });
    }

    public void switchCamera() {
        executor.execute(() -> {
            // Only a CameraVideoCapturer can switch. The null handler means no result is reported.
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            } else {
                WebRTCInterface.printConsolError(TAG, "Will not switch camera, video capturer is not a camera");
            }
        });
    }

    /**
     * Closes what this client owns: the connection of the remote client, or the camera,
     * microphone and factory of the local one.
     */
    public void close() {
        // A client with no events listener, such as the no-argument one, returns here without
        // disposing anything.
        if (events == null) {
            return;
        }
        // The timer is cancelled on the calling thread, so no new stats ticks are posted after
        // this point.
        if (statsTimer != null) {
            statsTimer.cancel();
        }
        executor.execute(() -> {
            // The connection is disposed first, before the media it used.
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            // Only the owner of the media disposes it. A remote client leaves the shared capturer,
            // sources and factory alone.
            if (localClient == this) {
                if (videoCapturer != null) {
                    try {
                        // Capture is stopped before the capturer is disposed.
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        WebRTCInterface.printConsolError(TAG, "close interrupted", e);
                    }
                    videoCapturer.dispose();
                    videoCapturer = null;
                }
                if (videoSource != null) {
                    videoSource.dispose();
                    videoSource = null;
                }
                if (surfaceTextureHelper != null) {
                    surfaceTextureHelper.dispose();
                    surfaceTextureHelper = null;
                }
                if (audioSource != null) {
                    audioSource.dispose();
                    audioSource = null;
                }
                // The factory is disposed last, after the objects created from it.
                if (factory != null) {
                    factory.dispose();
                    factory = null;
                }
            }
            // The listener hears about the close on the executor, after the disposal above.
            events.onPeerConnectionClosed();
        });
    }

    private void reportError(final String description) {
        // Only the first error reaches the listener. isError then blocks further SDP, candidate
        // and stats work.
        if (!isError) {
            isError = true;
            events.onPeerConnectionError(description);
        }
    }

    /**
     * WebRTC calls this observer on its own threads. Only ICE state and candidate events are
     * posted to the executor and passed on; the other callbacks are ignored.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState state) {
            executor.execute(() -> {
                // CONNECTED and DISCONNECTED go to the listener, and FAILED becomes an error.
                // Other states, such as CHECKING or CLOSED, are ignored.
                if (state == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected();
                } else if (state == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed.");
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Local candidates are handed to the listener, which passes them on through signaling.
            executor.execute(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    /**
     * This side always offers: after the local offer is set it is sent; after the MCU's answer is
     * set the queued remote candidates are added.
     */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            // Stored so that onSetSuccess can send the offer once it has been applied as the local
            // description.
            localSdp = sdp;
            executor.execute(() -> {
                if (peerConnection != null && !isError) {
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                // No remote description yet means this success was for the local offer, so the
                // offer is sent. Otherwise the MCU's answer was applied: the held candidates are
                // added, then the list is dropped so later candidates go straight to the
                // connection.
                if (peerConnection.getRemoteDescription() == null) {
                    events.onLocalDescription(localSdp);
                } else if (queuedRemoteCandidates != null) {
                    for (IceCandidate candidate : queuedRemoteCandidates) {
                        peerConnection.addIceCandidate(candidate);
                    }
                    queuedRemoteCandidates = null;
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            // Create and set failures both go through reportError, so only the first one reaches
            // the listener.
            executor.execute(() -> reportError("createSDP error: " + error));
        }

        @Override
        public void onSetFailure(final String error) {
            executor.execute(() -> reportError("setSDP error: " + error));
        }
    }
}
