/*
 * Wraps one WebRTC peer connection to one remote participant, identified by id, and drives its
 * offer/answer negotiation, the queueing of remote ICE candidates and remote video rendering.
 * createPeerConnection builds the connection through PeerHelper, which also creates the connection
 * and SDP observers; each observer receives this object and works through its getters and setters.
 * Offer collisions follow a polite/impolite rule: ignoreOffer reads the makingOffer flag and the
 * signaling state, and the connection is configured with implicit rollback. Answers, remote
 * descriptions and candidates run on the executor from P2PParams, while rendering work is posted
 * to the main looper.
 */
package com.jalronex.webrtc.v2.p2p.core.helpers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.mcu.peerconnection.observers.SDPModifiers;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.v2.p2p.params.Me;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.utils.LibraryLogger;
import com.jalronex.webrtc.v2.utils.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioTrack;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;

/*
 * This class represent a peer connection client
 */
public class Peer {
    private static final String TAG = "Peer";
    /**
     * Supplies the executor, factory, EGL context, local tracks and settings that the constructor
     * copies into fields; it is read again later for the audio/video flags and remote mirroring.
     */
    private P2PParams params = null;
    private SurfaceTextureHelper surfaceTextureHelper = null;
    private Executor executor = null;
    private VideoTrack videoTrack = null;
    private AudioTrack audioTrack = null;
    private VideoSource videoSource;
    /**
     * True only after createPeerConnectionFactory has run with audio codec "ISAC";
     * setRemoteDescription then rewrites the remote SDP to prefer ISAC.
     */
    private boolean preferIsac;
    private PeerConnectionParameters peerConnectionParameters = null;
    private boolean isError = false;
    /**
     * Holds remote candidates that arrive before a remote description exists; it starts empty, and
     * if the setter replaces it with null, early candidates are dropped.
     */
    private List<IceCandidate> queuedRemoteCandidates = null;
    /**
     * Starts as the factory from params, but createPeerConnectionFactory overwrites it, and
     * createPeerConnection uses whichever one is current.
     */
    private PeerConnectionFactory factory;
    private EglBase eglBase;
    /**
     * Null until createPeerConnection and again after closePeer; most methods check it and only
     * log when it is null.
     */
    private PeerConnection peerConnection = null;
    /**
     * Volatile; it is set by createPeerConnection or by addLocalAudioTrack, so the audio track is
     * added to the connection only once.
     */
    private volatile boolean audioTrackAdded = false;
    private String id = "";
    private Me me = null;
    private boolean isInitiator = false;
    private boolean haveLocalSdp = false;
    /**
     * Written only by tasks that onResume and onPause post to the main thread; onPause resets it,
     * so the next onResume initializes the view again.
     */
    private volatile boolean isRenderInitilized = false;
    private Handler handler = null;
    private PeerHelper peerHelper;
    /**
     * True while this side is creating an offer; getMakingOffer hands out this object, so callers
     * set the flag that ignoreOffer reads.
     */
    private AtomicBoolean makingOffer = new AtomicBoolean(false);
    /**
     * Fixed at construction; it decides whether this side yields when offers collide.
     */
    private final boolean polite;

    public Peer(boolean polite, P2PParams params, String id) {
        this.polite = polite;
        // Main-looper handler that runs all view work on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        this.me = params.getMe();
        this.id = id;
        this.params = params;
        this.executor = params.getExecutor();
        this.factory = params.getFactory();
        this.eglBase = params.getEglBase();
        this.videoTrack = params.getVideoTrack();
        this.audioTrack = params.getAudioTrack();
        this.peerConnectionParameters = params.getPeerConnectionParameters();
        this.queuedRemoteCandidates = new ArrayList<>();
        // PeerHelper receives this instance so that the observers it creates can call back into
        // it.
        peerHelper = new PeerHelper(params, this);
    }

    public boolean isPreferIsac() {
        return preferIsac;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public List<IceCandidate> getQueuedRemoteCandidates() {
        return queuedRemoteCandidates;
    }

    public void setQueuedRemoteCandidates(List<IceCandidate> queuedRemoteCandidates) {
        this.queuedRemoteCandidates = queuedRemoteCandidates;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public boolean isAudioTrackAdded() {
        return audioTrackAdded;
    }

    public String getId() {
        return id;
    }

    public Me getMe() {
        return me;
    }

    public boolean isInitiator() {
        return isInitiator;
    }

    public boolean isHaveLocalSdp() {
        return haveLocalSdp;
    }

    public void setHaveLocalSdp(boolean haveLocalSdp) {
        this.haveLocalSdp = haveLocalSdp;
    }


    /**
     * Returns the flag object itself, so set and get calls made by callers change the state that
     * ignoreOffer sees.
     */
    public AtomicBoolean getMakingOffer() {
        return makingOffer;
    }

    public boolean isPolite() {
        return polite;
    }

    /**
     * An incoming offer collides when this side is making an offer or the state is not STABLE,
     * which includes having no connection. Only an impolite peer ignores it. Example: impolite
     * with makingOffer true gives true; polite in the same state gives false, and it then relies
     * on implicit rollback.
     */
    public boolean ignoreOffer() {
        boolean offerCollision = makingOffer.get() || !isStable();
        return !isPolite() && offerCollision;
    }


    /**
     * Returns false when there is no connection, so ignoreOffer counts that case as a collision.
     */
    public boolean isStable() {
        if (peerConnection==null)
            return false;
        return peerConnection.signalingState() == PeerConnection.SignalingState.STABLE;
    }


    /**
     * Order matters: the media constraints come first because createOffer and createAnswer pass
     * them, and tracks are added only after the connection exists, since PeerHelper adds them to
     * the connection it just stored. If the factory is null, the connection stays null and both
     * track adds only log.
     */
    protected void createPeerConnection() {
        peerHelper.createMediaConstraintsInternal(params.getPeerConnectionParameters());
        peerConnection = (peerHelper.createPeerConnection(factory, params.getIceServers()));
        if (params.getAudioParams().isHasAudio())
            audioTrackAdded = peerHelper.addAudioTrack(audioTrack);
        if (params.getVideoParams().isHasVideo())
            peerHelper.addVideoTrack(videoTrack);
    }

    /**
     * Marks this side as initiator and starts an offer whose result goes to the offer SDPObserver;
     * unlike createAnswer, it runs on the caller's thread.
     */
    protected void createOfferInternal() {
        LibraryLogger.print(TAG, "createOffer PC Create OFFER this :  " + this + " peer conecnion :" + peerConnection);
        if (peerConnection != null) {
            LibraryLogger.print(TAG, "createOffer PC Create OFFER");
            isInitiator = true;
            peerConnection.createOffer(peerHelper.getSdpObserverOffer(), peerHelper.getSdpMediaConstraints());
        } else {

            LibraryLogger.printe(TAG, "createOffer peerConnection null / error happened");
        }
    }

    /**
     * Works like createOfferInternal but acts only when force is true; with force false it just
     * logs an error and creates no offer.
     */
    protected void createOffer(boolean force) {

        if (peerConnection != null && force) {
            LibraryLogger.print(TAG, "createOffer PC Create OFFER");
            isInitiator = true;
            peerConnection.createOffer(peerHelper.getSdpObserverOffer(), peerHelper.getSdpMediaConstraints());
        } else {
            LibraryLogger.printe(TAG, "createOffer peerConnection null / error happened");
        }
    }

    /**
     * The track is added once, by createPeerConnection when audio is on or else by the first call
     * here. Every call sets the track's enabled state to the enabled argument.
     */
    protected void addLocalAudioTrack(final AudioTrack receivedAudioTrack, final boolean enabled) {

        if (audioTrackAdded) {
            receivedAudioTrack.setEnabled(enabled);
            LibraryLogger.print(TAG, "addLocalAudioTrack enable : " + enabled);
        } else if (peerConnection != null && !audioTrackAdded) {
            audioTrackAdded = true;
            receivedAudioTrack.setEnabled(enabled);
            // Uses the same single stream id as PeerHelper's track adds, so audio added late joins
            // the same stream as video.
            peerConnection.addTrack(receivedAudioTrack, PeerHelper.mediaStreamLabels);

        } else {
            LibraryLogger.printe(TAG, "addLocalAudioTrack failed.");
        }
    }

    /**
     * Queued on the executor; it clears isInitiator and sends the answer result to the answer
     * SDPObserver, using the constraints built by createPeerConnection.
     */
    public void createAnswer() {

        executor.execute(() -> {
            if (peerConnection != null) {
                WebRTCInterface.printConsolMessage(TAG, "PC Create OFFER");
                isInitiator = false;
                peerConnection.createAnswer(peerHelper.getSdpObserverAnswer(), peerHelper.getSdpMediaConstraints());
            } else {
                LibraryLogger.print(TAG, "peerConnection null / error happened");
            }

        });

    }

    public PeerConnectionFactory createPeerConnectionFactory(PeerConnectionParameters parameters) {
        // True only for the exact string "ISAC"; null or any other codec gives false.
        preferIsac = !(parameters.getAudioCodec() == null || !parameters.getAudioCodec().equals("ISAC"));
        // The audio module uses the hardware echo canceller and noise suppressor unless the
        // parameters disable them.
        final AudioDeviceModule adm = peerHelper.createJavaAudioDevice(parameters);
        // Only the exact codec string "H264 High" turns on the high profile in the hardware
        // encoder factory.
        final boolean enableH264HighProfile =
                "H264 High".equals(parameters.getVideoCodec());
        final VideoEncoderFactory encoderFactory;
        final VideoDecoderFactory decoderFactory;

        // Hardware codecs share the EGL context so they can work with texture frames; otherwise
        // software encoders and decoders are used.
        if (parameters.isVideoCodecHwAcceleration()) {
            encoderFactory = new DefaultVideoEncoderFactory(
                    Constants.h264EncoderPrefList, eglBase.getEglBaseContext(), true, enableH264HighProfile);
            decoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        // Overwrites the factory field, so any later createPeerConnection uses this factory
        // instead of the one from params.
        factory = PeerConnectionFactory.builder()
                .setOptions(null)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        Log.d(TAG, "Peer connection factory created.");
        adm.release();
        return factory;
    }

    protected void onResume(VideoView remoteView) {
        if (peerHelper != null) {
            // View init and sink wiring run on the main thread through the handler.
            handler.post(() -> {
                LibraryLogger.print(TAG, "onResume");
                if (!isRenderInitilized) {
                    // Init runs only once while the flag is set; PeerHelper's init always returns
                    // true.
                    isRenderInitilized = peerHelper.initlizeRender(remoteView);
                }
                // Runs on every resume, so the sink targets the current view even when init is
                // skipped.
                peerHelper.setRenderer(remoteView);
                remoteView.setMirror(params.isMirrorRemoteVideo());
            });
        } else
            LibraryLogger.printe(TAG, "onResume peerHelper is null");

    }

    protected void onPause() {
        // unintializeRender always returns false, so the flag resets and the next onResume
        // initializes the view again.
        handler.post(() -> isRenderInitilized = peerHelper.unintializeRender());
    }

    protected void setRemoteDescription(final SessionDescription sessionDescription) {
        executor.execute(() -> {
            if (peerConnection == null) {
                LibraryLogger.printe(TAG, "Peerconnection is null ....");
                return;
            }
            String sdp = sessionDescription.description;

            // preferIsac is set only by createPeerConnectionFactory; without that call, the ISAC
            // rewrite never happens.
            if (preferIsac)
                sdp = SDPModifiers.preferCodec(sdp, "ISAC", true);

            if (params.getVideoParams().isVideoenabled())
                sdp = SDPModifiers.preferCodec(sdp, SDPModifiers.getSdpVideoCodecName(peerConnectionParameters), false);

            // Only a positive start bitrate triggers the opus rewrite; 0 or a negative value
            // leaves the SDP unchanged.
            if (peerConnectionParameters.getAudioStartBitrate() > 0) {
                sdp = SDPModifiers.setStartBitrate("opus", false, sdp,
                        peerConnectionParameters.getAudioStartBitrate());
            }
            LibraryLogger.print(TAG, "Set remote SDP. " + sessionDescription.type.name());
            // Keeps the original type and carries the rewritten SDP text.
            SessionDescription sdpRemote = new SessionDescription(sessionDescription.type, sdp);
            // ANSWER goes to the answer observer; every other type, including OFFER, goes to the
            // offer observer.
            if (sessionDescription.type == SessionDescription.Type.ANSWER) {
                peerConnection.setRemoteDescription(peerHelper.getSdpObserverAnswer(), sdpRemote);
            } else {
                peerConnection.setRemoteDescription(peerHelper.getSdpObserverOffer(), sdpRemote);
            }
        });
    }

    /**
     * Until the connection has a remote description, candidates are queued, unless the queue was
     * set to null; SDPObserver adds the queued ones once it is set. The connection itself refuses
     * a candidate of an offer that was ignored.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection != null && peerConnection.getRemoteDescription() != null) {
                peerConnection.addIceCandidate(candidate);
            } else {
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                }
            }
        });
    }

    /**
     * Needs a view already set by setRenderer through onResume; otherwise PeerHelper only logs a
     * failure.
     */
    protected void startRenderingOn() {
        peerHelper.startRendering();
    }

    /**
     * Connects the first received video track to the render sink, so the remote track must already
     * exist on the connection.
     */
    public void startRenderingReceivingVideo() {
        if (peerConnection != null) {
            peerHelper.startRenderReceivingVideo(peerConnection);
        } else {
            LibraryLogger.print(TAG, "startRenderingReceivingVideo peer connection null");
        }
    }


    /**
     * Closes and then disposes the connection, and nulls it so later calls take their null
     * branches; then it releases the render view directly on the calling thread rather than
     * through the handler.
     */
    public void closePeer() {
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection.dispose();
            peerConnection = null;
            LibraryLogger.print(TAG, "peer connection closed");
        }
        if (peerHelper != null)
            peerHelper.unintializeRender();
    }
}
