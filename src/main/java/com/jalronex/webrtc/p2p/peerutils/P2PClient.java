/*
 * Wraps one WebRTC peer connection for a peer-to-peer call, together with the local capture,
 * tracks and factory it uses. A client built without a local client initializes WebRTC and becomes
 * its own local client. A client built with one reuses that client's capturer and factory, and
 * when it creates its peer connection it adds the local client's video and audio tracks, so
 * several links can share one capture. Most public methods post their work to the executor from
 * the parameters instead of running it on the caller's thread. The usual order is: create the
 * factory and tracks, then createPeerConnection, then offer or answer, then remote description and
 * candidates, then close.
 */
package com.jalronex.webrtc.p2p.peerutils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.mcu.peerconnection.observers.SDPModifiers;
import com.jalronex.webrtc.p2p.P2PClientParams;
import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;
import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class P2PClient {

	private static String TAG = "P2PClient";
    /**
     * Both flags are written only through the synchronized setters but read without a lock;
     * volatile makes those unlocked reads see the latest write.
     */
    volatile boolean hasOffer = false;
    volatile boolean hasAnswer = false;
    public synchronized void setHasOffer(boolean hasoffer)
    {
    	this.hasOffer = hasoffer;
    }
    public synchronized void setHasAnswer(boolean hasAnswer)
    {
    	this.hasAnswer = hasAnswer;
    }

    private P2PParameters meetingParams = null;

    private P2PSDPObserver p2PSDPObserver = null;
    private P2PObserver p2PObserver = null;
    private Executor executor = null;
    private Context context = null;
    private PeerConnectionParameters peerConnectionParameters = null;
    private EglBase rootEglBase = null;
    private P2PEvents p2PEvents = null;
    /**
     * Starts true. createOffer sets it to true and createAnswer sets it to false, so it records
     * which side this client took in the most recent exchange.
     */
    private boolean isInitiator = true;
    private MediaConstraints sdpMediaConstraints = null;
    private PeerConnectionFactory factory;
    /**
     * While this list is non-null, addRemoteIceCandidate appends to it instead of handing
     * candidates to the peer connection. Nothing in this class drains it, and
     * getQueuedRemoteCandidates returns the live list rather than a copy.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    private VideoSink renderer;
    private boolean renderVideo = true;
    private AudioParams audioParams;
    private boolean isError = false;
    private VideoCapturer videoCapturer;
    private P2PClientParams params;
    /**
     * A reference to this instance, used inside executor lambdas and handed to the observers and
     * to onPeerConnectionError.
     */
    private P2PClient client;
    /**
     * The client that owns the capturer, factory and local tracks. For the client that initialized
     * WebRTC, it is this instance itself.
     */
    private P2PClient localP2PClient = null;
    private boolean audioEnabled = true;
    /**
     * Records whether capture was paused, so stopVideoSource and startVideoSource each act only
     * once in turn and closeInternal does not stop an already stopped capturer.
     */
    private boolean videoCapturerStopped = false;
    private RtpSender localVideoSender;

    public boolean isHasOffer() {
		return hasOffer;
	}
	public boolean isHasAnswer() {
		return hasAnswer;
	}
	public P2PParameters getMeetingParams() {
		return meetingParams;
	}
	public P2PSDPObserver getP2PSDPObserver() {
		return p2PSDPObserver;
	}
	public P2PObserver getP2PObserver() {
		return p2PObserver;
	}
	public VideoSink getRenderer() {
		return renderer;
	}
	public P2PClientParams getParams() {
		return params;
	}
	public boolean isInitiator() {
		return isInitiator;
	}
	public VideoCapturer getVideoCapturer() {
		return videoCapturer;
	}
	public VideoTrack getVideoTrack() {
		return videoTrack;
	}
	public PeerConnectionFactory getFactory() {
		return factory;
	}

	public AudioTrack getAudioTrack() {
		return audioTrack;
	}
	public boolean isError() {
		return isError;
	}
	public boolean isPreferIsac() {
		return preferIsac;
	}

	public P2PClient getClient() {
		return client;
	}

	public PeerConnection getPeerConnection() {
		return peerConnection;
	}

	public List<IceCandidate> getQueuedRemoteCandidates() {
		return queuedRemoteCandidates;
	}

	/**
	 * Passing null makes later candidates bypass the queue and go straight to the peer connection.
	 */
	public void setQueuedRemoteCandidates(final List<IceCandidate> queuedRemoteCandidates) {
		this.queuedRemoteCandidates = queuedRemoteCandidates;
	}
	public boolean isAudioEnabled() {
		return audioEnabled;
	}

	public RtpSender getRtpAudioTrack() {
		return rtpAudioTrack;
	}

	public RtpSender getRtpVideoTrack() {
		return rtpVideoTrack;
	}

	protected P2PClient(P2PParameters meetingParams, P2PClientParams params) {
        this.params = params;
        this.meetingParams = meetingParams;
        client = this;
        executor = params.getExecutor();
        // The observers are created inside an executor task, so they stay null until that task has
        // run. createOffer, createAnswer and setRemoteDescription fetch them through getters from
        // their own executor tasks.
        executor.execute(() -> {
            p2PObserver = new P2PObserver(params.getP2PEvents(), client);
            p2PSDPObserver = new P2PSDPObserver(params.getP2PEvents(), client);
        });

        context = params.getContext();
        rootEglBase = params.getEglBase();
        p2PEvents = params.getP2PEvents();
        peerConnectionParameters = params.getPcp();

        renderer = params.getVideosink();
        audioParams = params.getAudioParams();
        videoCapturer = params.getCapturer();
        // A secondary client shares the local client's capturer and factory instead of creating
        // its own. It still has no capture format until createPeerConnection runs
        // createMediaConstraintsInternal.
        if(params.getLocalClient() != null) {
            queuedRemoteCandidates = new ArrayList<>();
            localP2PClient = params.getLocalClient();
            videoCapturer = localP2PClient.getVideoCapturer();
            factory = localP2PClient.getFactory();
        }
        else {
        	// initLocalPC is queued after the observer task above, and this client then serves as
        	// the local client for any secondaries.
        	initLocalPC();
			localP2PClient = this;	
		} 
    }
    
    private void initLocalPC() {
        // The field-trial string is built on the caller's thread. Only
        // PeerConnectionFactory.initialize runs on the executor, and it must run before any
        // factory is built.
        final String fieldTrials = getFieldTrials(peerConnectionParameters);
        executor.execute(() -> {
			WebRTCInterface.printConsolMessage(TAG, "Initialize WebRTC. Field trials: " + fieldTrials);
			PeerConnectionFactory.initialize(
					PeerConnectionFactory.InitializationOptions.builder(context)
					.setFieldTrials(fieldTrials)
					.createInitializationOptions());
			// This sets the capture format and audio constraints that createVideoTrack,
			// startVideoSource and createAudioTrack read later.
			createMediaConstraintsInternal();
        });
    }
    public void stopVideoSource() {
	    executor.execute(() -> {
		    if (videoCapturer != null && !videoCapturerStopped) {
			    Log.d(TAG, "Stop video source.");
			    // An interrupted stop is swallowed, and the capturer is still marked as stopped.
			    try {
				    videoCapturer.stopCapture();
			    } catch (InterruptedException e) {
			    }
			    videoCapturerStopped = true;
		    }
	    });
    }
    public void setVideoEnabled(final boolean enable) {
	    executor.execute(() -> {
		    // The flag also affects the local video track of localP2PClient, which secondary
		    // clients share. Disabling video through any client therefore hides the shared local
		    // track for all of them.
		    this.renderVideo = enable;
		    if (localP2PClient.getVideoTrack() != null) {
			        localP2PClient.getVideoTrack().setEnabled(renderVideo);
			    }
		    if(remoteVideoTrack != null) {
		    	remoteVideoTrack.setEnabled(renderVideo);
		    } 
	    });
    }
    public void startVideoSource() {
        executor.execute(() -> {
		    if (videoCapturer != null && videoCapturerStopped) {
			    Log.d(TAG, "Restart video source.");
			    // Restarts capture with the format last computed by
			    // createMediaConstraintsInternal.
			    videoCapturer.startCapture(videoWidth, videoHeight, frameRate);
			    videoCapturerStopped = false;
		    }
        });
    }

	private VideoTrack videoTrack;
	private AudioSource audioSource;
	private AudioTrack audioTrack;
	/**
	 * Needs the factory, and audioConstraints from createMediaConstraintsInternal. The track ID is
	 * the client ID. The source is kept so that closeInternal can dispose of it.
	 */
	protected AudioTrack createAudioTrack()
	{
		audioSource = factory.createAudioSource(audioConstraints);
		audioTrack = factory.createAudioTrack(client.getParams().getClientID(), audioSource);
		audioTrack.setEnabled(audioParams.isEnableAudio());
		return audioTrack;
	}

    private boolean preferIsac;
    /**
     * Resets isError, which re-arms reportError. It also sets preferIsac, which
     * setRemoteDescription later reads when it rewrites the SDP.
     */
    protected void createPeerConnectionFactoryInternal(PeerConnectionFactory.Options options)
    {
        isError = false;
        if (peerConnectionParameters.isTracing()) {
            final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "webrtc-trace.txt";
            PeerConnectionFactory.startInternalTracingCapture(path);
        }

        // preferIsac is true only when the audio codec parameter is exactly "ISAC"; a null codec
        // leaves it false.
        preferIsac = peerConnectionParameters.getAudioCodec() != null
                && peerConnectionParameters.getAudioCodec().equals("ISAC");
        if (peerConnectionParameters.isSaveInputAudioToFile()) {
            if (!peerConnectionParameters.isUseOpenSLES()) {
                Log.d(TAG, "Enable recording of microphone input audio to file");
            } else {
                Log.e(TAG, "Recording of input audio is not supported for OpenSL ES");
            }
        }

        final AudioDeviceModule adm = createJavaAudioDevice();

        if (options != null) {
            Log.d(TAG, "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
        }
        // H.264 High profile is enabled only when the video codec string equals "H264 High"
        // exactly.
        final boolean enableH264HighProfile =
                "H264 High".equals(peerConnectionParameters.getVideoCodec());
        final VideoEncoderFactory encoderFactory;
        final VideoDecoderFactory decoderFactory;

        // Hardware acceleration uses the default factories bound to the shared EGL context, with
        // the encoder codec preference list from Constants. Otherwise it falls back to
        // software-only codecs.
        if (peerConnectionParameters.isVideoCodecHwAcceleration())
        {
        	encoderFactory = new DefaultVideoEncoderFactory(Constants.h264EncoderPrefList, rootEglBase.getEglBaseContext(), true, enableH264HighProfile);
        	decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
        } else {
        	encoderFactory = new SoftwareVideoEncoderFactory();
        	decoderFactory = new SoftwareVideoDecoderFactory();
        }

        factory = PeerConnectionFactory.builder()
						.setOptions(options)
						.setAudioDeviceModule(adm)
						.setVideoEncoderFactory(encoderFactory)
						.setVideoDecoderFactory(decoderFactory)
						.createPeerConnectionFactory();
        Log.d(TAG, "Peer connection factory created.");
        // Releases this method's reference to the audio module once the factory has been built
        // with it.
        adm.release();
    }

    private AudioDeviceModule createJavaAudioDevice() {
        if (!peerConnectionParameters.isUseOpenSLES()) {
			Log.w(TAG, "External OpenSLES ADM not implemented yet.");
        }

        // Hardware echo cancellation and noise suppression are each on unless the matching
        // parameter disables them.
        return JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(!peerConnectionParameters.isDisableBuiltInAEC())
                .setUseHardwareNoiseSuppressor(!peerConnectionParameters.isDisableBuiltInNS())
                .createAudioDeviceModule();
    }

	protected void createPeerConnection()
	{
		// This checks only the parameters; the check for a missing factory happens inside
		// createPeerConnectionInternal.
		if (peerConnectionParameters == null) {
			final String errorMessage = "Creating peer connection without initializing factory.";
			WebRTCInterface.printConsolError(TAG, errorMessage);
			return;
		}
        executor.execute(() -> {
            try {
            	// The constraints are rebuilt on every call, so the receive options for the offer
            	// or answer follow the current result of isVideoCallEnabled. Any exception is
            	// reported and then rethrown on the executor's thread.
            	createMediaConstraintsInternal();
				createPeerConnectionInternal();
            } catch (Exception e) {
                reportError("Failed to create peer connection: " + e.getMessage());
                throw e;
            }
		});	
	}

	public void reportError(final String errorMessage) {
		// The message is logged at once, but the event is posted. After the first error, isError
		// blocks further events until createPeerConnectionFactoryInternal clears it.
		WebRTCInterface.printConsolError(TAG, "Peerconnection error: " + errorMessage);
		executor.execute(() -> {
		    if (!isError && p2PEvents != null) {
					p2PEvents.onPeerConnectionError(errorMessage, client.getClient());
				    isError = true;
		    }
        });
    }

	public void setAudioEnabled(final boolean enable) {
	    executor.execute(() -> {
		    // This toggles only this instance's own audio track, not the local client's. On a
		    // client whose audioTrack is null, only the flag changes.
		    audioEnabled = enable;
		    if (getAudioTrack() != null) {
			    getAudioTrack().setEnabled(audioEnabled);
			}
        });
    }

	public void createAnswer()
	{
		executor.execute(() -> {
			if (peerConnection != null && !isError) {
				WebRTCInterface.printConsolMessage(TAG, "PC Create OFFER");
				isInitiator = false;
				// The answer, or any failure, is delivered to the SDP observer. The request is
				// skipped when there is no peer connection or an error has been reported.
				peerConnection.createAnswer(getP2PSDPObserver(), sdpMediaConstraints);
			}
			else{
				WebRTCInterface.printConsolError(TAG, "peerConnection null / error happened");
			}
		});	
	}

	public void createOffer() {
        executor.execute(() -> {
			if (peerConnection != null && !isError) {
				WebRTCInterface.printConsolMessage(TAG, "PC Create OFFER");
				isInitiator = true;
				// Uses the same constraints as createAnswer, as built by
				// createMediaConstraintsInternal.
				peerConnection.createOffer(getP2PSDPObserver(), sdpMediaConstraints);
			}
			else
			{
				WebRTCInterface.printConsolError(TAG, "peerConnection null / error happened");
			}
		});
	}
	
	private PeerConnection peerConnection;
	private void createPeerConnectionInternal() {
		if (factory == null || isError) {
			WebRTCInterface.printConsolMessage(TAG, "Peerconnection factory is not created");
			return;
		}
		// A fresh queue replaces any earlier one. Because of this, every candidate that arrives
		// after this point is queued unless the list is later set to null.
		queuedRemoteCandidates = new ArrayList<>();
		WebRTCInterface.printConsolMessage(TAG, "Create peer connection.");
		
		final PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(client.getParams().getIceServers());
		// TCP candidates are off, bundling is maximally compatible, RTCP must be multiplexed, and
		// gathering continues after the first pass. Unified Plan is what makes addTrack and
		// getTransceivers below work per track.
		rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
		rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXCOMPAT;
		rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
		rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
		// Use ECDSA keys.
		rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
		rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

		peerConnection = factory.createPeerConnection(rtcConfig, p2PObserver);
		Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);

		if(isVideoCallEnabled()) {
			// Sends the local client's video track. The remote video track is taken from the
			// receiver of a transceiver that exists on this connection, and it gets the same
			// enabled state and renderer.
			rtpVideoTrack = peerConnection.addTrack(localP2PClient.getVideoTrack(), mediaStreamLabels);
			remoteVideoTrack = getRemoteVideoTrack();
			remoteVideoTrack.setEnabled(renderVideo);

			// The renderer is also added as a sink of the local track in createVideoTrack, so it
			// receives frames from both tracks.
			for (VideoSink localRenderer : Arrays.asList(getRenderer())) {
				 
				remoteVideoTrack.addSink(localRenderer);
			}
		}
		// Audio is always sent, under the same stream label as video.
		rtpAudioTrack = peerConnection.addTrack(localP2PClient.getAudioTrack(), mediaStreamLabels);
		if (isVideoCallEnabled()) {
			findVideoSender();
		}
		
		Log.d(TAG, "Peer connection created.");
	}
	
	private void findVideoSender() {
		// Senders without a track are skipped. If several video senders exist, the last one found
		// is kept.
		for (RtpSender sender : peerConnection.getSenders()) {
			if (sender.track() != null) {
				String trackType = sender.track().kind();
				if (trackType.equals("video")) {
					WebRTCInterface.printConsolMessage(TAG, "Found video sender.");
					localVideoSender = sender;
				}
			}
		}
	}
	private RtpSender rtpAudioTrack = null;
	private RtpSender rtpVideoTrack = null;
	/**
	 * All tracks share one stream ID, so the remote side groups them into a single stream.
	 */
	final List<String> mediaStreamLabels = Collections.singletonList("custom_stream_id");
	
	public void setRemoteDescription(final SessionDescription sdp) {
		executor.execute(() -> {
			if (peerConnection == null || isError) {
				WebRTCInterface.printConsolMessage(TAG, "setRemoteDescription peerconnection :" + peerConnection + "  isError :" + isError );
				return;
			}
			// The SDP is rewritten before it is applied. The ISAC preference is applied first,
			// then the configured video codec preference, then an opus start bitrate when that
			// value is positive. For example, with ISAC off, video on and a bitrate of 0, only the
			// video step runs.
			String sdpDescription = sdp.description;
			if (preferIsac) {
				sdpDescription = SDPModifiers.preferCodec(sdpDescription, "ISAC", true);
			}
			if (isVideoCallEnabled()) {
				sdpDescription = SDPModifiers.preferCodec(sdpDescription, SDPModifiers.getSdpVideoCodecName(peerConnectionParameters), false);
			}
			if (peerConnectionParameters.getAudioStartBitrate() > 0) {
				sdpDescription = SDPModifiers.setStartBitrate("opus", false, sdpDescription, peerConnectionParameters.getAudioStartBitrate());
			}
			WebRTCInterface.printConsolMessage(TAG, "Set remote SDP.");
			SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
			peerConnection.setRemoteDescription(getP2PSDPObserver(), sdpRemote);
        });	
	}
	private VideoTrack remoteVideoTrack;
	/**
	 * Returns the first transceiver receiver whose track is a video track, or null when there is
	 * none.
	 */
	private VideoTrack getRemoteVideoTrack() 
    {
		for (RtpTransceiver transceiver : peerConnection.getTransceivers())
		{
			MediaStreamTrack track = transceiver.getReceiver().track();
			if (track instanceof VideoTrack)
			{
				return (VideoTrack) track;
			}
		}
		return null;
	}
	public void addRemoteIceCandidate(final IceCandidate candidate) {
		executor.execute(() -> {
		// Candidates that arrive before the peer connection exists, or after an error, are
		// dropped.
		if (peerConnection == null || isError) {
			return;
		}
		if (queuedRemoteCandidates != null) {
			queuedRemoteCandidates.add(candidate);
		} else {
			peerConnection.addIceCandidate(candidate);
		}
		});	
	}

	private VideoSource videoSource;
	private SurfaceTextureHelper surfaceTextureHelper;
	/**
	 * Runs synchronously on the caller's thread. It needs the factory, the EGL base and the
	 * capture format, and it starts capture immediately with that format.
	 */
	protected VideoTrack createVideoTrack(VideoCapturer capturer) {
		videoCapturer = capturer;
        // Frames are captured into textures on a helper thread that shares the root EGL context.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
		videoSource = factory.createVideoSource(capturer.isScreencast());
		capturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
		capturer.startCapture(videoWidth, videoHeight, frameRate);
		videoTrack = factory.createVideoTrack(client.getParams().getClientID(), videoSource);
		videoTrack.setEnabled(renderVideo);
		videoTrack.addSink(renderer);
		return videoTrack;
	}
	
	public void switchCamera() {
		 executor.execute(() -> {
			 switchCameraInternal();
         });	
	}
	
	private void switchCameraInternal() {
		if (videoCapturer instanceof CameraVideoCapturer) {
			if (!isVideoCallEnabled() || isError) {
				Log.e(TAG, "Failed to switch camera. Video: " + isVideoCallEnabled() + ". Error : " + isError);
				return; // No video is sent or error happened.
			}
			Log.d(TAG, "Switch camera");
			CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) videoCapturer;
				// A null handler means no callback reports whether the switch succeeded.
				cameraVideoCapturer.switchCamera(null);
		} else {
			Log.d(TAG, "Will not switch camera, video caputurer is not a camera");
		}
	}
	
	private MediaConstraints audioConstraints;
	private int videoWidth;
	private int videoHeight;
	private int frameRate;
	private void createMediaConstraintsInternal() {
		if (isVideoCallEnabled()) {
			videoWidth = peerConnectionParameters.getVideoWidth();
			videoHeight = peerConnectionParameters.getVideoHeight();
			frameRate = peerConnectionParameters.getVideoFps();
			// If either dimension is 0, both are replaced. For example, 1280x0 becomes
			// Constants.VIDEO_WIDTH x Constants.VIDEO_HEIGHT. A frame rate of 0 becomes
			// Constants.VIDEO_MAX_FPS.
			if(videoWidth == 0 || videoHeight == 0)
			{
				videoWidth = Constants.VIDEO_WIDTH;
				videoHeight = Constants.VIDEO_HEIGHT;
			}
			if(frameRate == 0)
			{
				frameRate = Constants.VIDEO_MAX_FPS;
			}
			Logging.d(TAG, "Capturing format: " + videoWidth + "x" + videoHeight + "@" + frameRate);
		}
		audioConstraints = new MediaConstraints();
		// When audio processing is off, all four of these processing constraints are set to false
		// together.
		if (peerConnectionParameters.isNoAudioProcessing()) {
			Log.d(TAG, "Disabling audio processing");
			audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
			audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
			audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
			audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
		}
		// Create SDP constraints.
		sdpMediaConstraints = new MediaConstraints();
		sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
		// Audio reception is always offered. Video reception is offered only when this client has
		// both the video flag and a capturer.
		sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(isVideoCallEnabled())));
	}
	protected boolean isVideoCallEnabled() {
		// A client with no capturer is treated as audio-only, even if video calls are enabled in
		// its parameters.
		return peerConnectionParameters.isVideoCallEnabled() && videoCapturer != null;
	}
	
	/**
	 * Trials are concatenated in a fixed order. With FlexFEC on and the AGC flag off, the result
	 * is the FlexFEC pair followed by "WebRTC-IntelVP8/Enabled/". The IntelVP8 trial is always
	 * included.
	 */
	private static String getFieldTrials(PeerConnectionParameters peerConnectionParameters) {
		String fieldTrials = "";
		if (peerConnectionParameters.isVideoFlexfecEnabled()) {
			fieldTrials += "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
			WebRTCInterface.printConsolMessage(TAG, "Enable FlexFEC field trial.");
		}
		fieldTrials += "WebRTC-IntelVP8/Enabled/";
		if (peerConnectionParameters.isDisableWebRtcAGCAndHPF())
		{
			fieldTrials += "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
			WebRTCInterface.printConsolMessage(TAG, "Disable WebRTC AGC field trial.");
		}
		return fieldTrials;
	}

	/**
	 * This runs on the caller's thread, not the executor. A non-preview close disposes only the
	 * peer connection. A preview close tears down all owned media resources.
	 */
	public void close(boolean isPreview) {
		if (!isPreview) {
			closePeerConnections();
		} else {
			closeInternal();
		}
	}

	private void closePeerConnections() {
		// close stops the transport and dispose frees the native object. Setting the field to null
		// makes repeated calls do nothing.
		if (peerConnection != null) {
			peerConnection.close();
			peerConnection.dispose();
			peerConnection = null;
		}
	}

	boolean cleanSuccess = false;
	private void closeInternal() {
        // The guard is set before any teardown, so a second call returns early even if the first
        // one threw partway through.
        if(cleanSuccess) return;
		cleanSuccess = true;
		// The AEC dump is stopped while the factory still exists, before the factory is disposed
		// below.
		if (factory != null && peerConnectionParameters.isAecDump()) {
			factory.stopAecDump();
		}
		WebRTCInterface.printConsolMessage(TAG, "Closing peer connection.");
		// The peer connection is disposed before the sources and factory it depends on.
		if (peerConnection != null) {
			peerConnection.dispose();
			peerConnection = null;
		}
		WebRTCInterface.printConsolMessage(TAG, "Closing audio source.");
		if (audioSource != null) {
			audioSource.dispose();
			audioSource = null;
		}
		WebRTCInterface.printConsolMessage(TAG, "Stopping capture.");
		// If stopCapture is interrupted, the exception propagates and the capturer is neither
		// marked stopped nor disposed. One already stopped by stopVideoSource is disposed too.
		if (videoCapturer != null && !videoCapturerStopped) {
			try {
				videoCapturer.stopCapture();
				videoCapturerStopped = true;
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		if (videoCapturer != null) {
			videoCapturer.dispose();
			videoCapturer = null;
		}
		WebRTCInterface.printConsolMessage(TAG, "Closing video source.");
		// The video source and texture helper are disposed after the capturer that fed them.
		if (videoSource != null) {
			videoSource.dispose();
			videoSource = null;
		}
		if (surfaceTextureHelper != null) {
			surfaceTextureHelper.dispose();
			surfaceTextureHelper = null;
		}
		WebRTCInterface.printConsolMessage(TAG, "Closing peer connection factory.");
		// The factory goes after everything created from it, and the EGL base is released last.
		if (factory != null) {
			factory.dispose();
			factory = null;
		}
		WebRTCInterface.printConsolMessage(TAG, "Closing peer connection rootEglBase.");
		if (rootEglBase != null) {
			rootEglBase.release();
			rootEglBase = null;
		}
		WebRTCInterface.printConsolMessage(TAG, "Closing peer connection done.");
	}
}
