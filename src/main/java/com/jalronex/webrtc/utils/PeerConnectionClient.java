package com.jalronex.webrtc.utils;

import android.content.Context;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.params.VideoParams;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Camera preview: a factory, a video source fed by the capturer and a track drawn on the
 * renderer. createVideoTrackExecutor does the same work on this client's own thread.
 */
public class PeerConnectionClient {

    private static final String TAG = "PeerConnectionClient";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final EglBase eglBase;
    private final VideoParams videoParams;
    private final SurfaceViewRenderer renderer;
    private PeerConnectionFactory factory;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private VideoTrack videoTrack;
    private VideoCapturer videoCapturer;
    private boolean videoEnabled = true;

    public PeerConnectionClient(Context context, EglBase eglBase, VideoParams videoParams, SurfaceViewRenderer renderer) {
        this.context = context;
        this.eglBase = eglBase;
        this.videoParams = videoParams;
        this.renderer = renderer;
    }

    public void setVideoEnabled(boolean enable) {
        videoEnabled = enable;
        if (videoTrack != null) {
            videoTrack.setEnabled(enable);
        }
    }

    /**
     * Starts capture at the size and rate of the video params and draws it on the renderer. A null
     * capturer (no camera) only logs.
     */
    public VideoTrack createVideoTrack(VideoCapturer capturer) {
        if (capturer == null) {
            WebRTCInterface.printConsolError(TAG, "createVideoTrack: no camera capturer");
            return null;
        }
        if (factory == null) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                    .createInitializationOptions());
            factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        }
        videoCapturer = capturer;
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        videoSource = factory.createVideoSource(capturer.isScreencast());
        capturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
        capturer.startCapture(videoParams.getVideoWidth(), videoParams.getVideoHeight(), videoParams.getVideoFPS());
        videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        videoTrack.setEnabled(videoEnabled);
        videoTrack.addSink(renderer);
        return videoTrack;
    }

    public void createVideoTrackExecutor(VideoCapturer capturer) {
        executor.execute(() -> createVideoTrack(capturer));
    }

    /**
     * Stops the camera and releases what createVideoTrack made. It waits for a preview still
     * starting on this client's thread, so the caller can release the EGL base and renderer next;
     * the client is not used again after this.
     */
    public void stopPreview() {
        try {
            executor.submit(() -> {
                release();
                return null;
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            WebRTCInterface.printConsolError(TAG, "stopPreview failed", e);
        }
        executor.shutdown();
    }

    private void release() throws InterruptedException {
        if (videoTrack != null) {
            videoTrack.removeSink(renderer);
        }
        if (videoCapturer != null) {
            videoCapturer.stopCapture();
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
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        videoTrack = null;
    }

    /**
     * Stops the camera, e.g. while the app is paused; startVideoSource starts it again at the size
     * and rate of the video params.
     */
    public void stopVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    WebRTCInterface.printConsolError(TAG, "stopVideoSource failed", e);
                }
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null) {
                videoCapturer.startCapture(videoParams.getVideoWidth(), videoParams.getVideoHeight(), videoParams.getVideoFPS());
            }
        });
    }

    public void switchCamera() {
        executor.execute(() -> {
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            }
        });
    }

    // A preview client opens no peer connection: it sends no audio, never initiates, and has no
    // remote description, candidate, answer or stats to handle. These members keep the calls of
    // the older TSTInterfaceMCU, whose client table nothing fills.
    public void setAudioEnabled(boolean enable) {
    }

    public boolean IsInitiator() {
        return false;
    }

    public void setRemoteDescription(SessionDescription sdp) {
    }

    public void createAnswer() {
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
    }

    /**
     * Media settings in the order the older TSTInterfaceMCU passes them, where OpenSL ES and the
     * built-in echo canceller, gain control and noise suppressor are switched by numbers (0 is
     * off).
     */
    public static class PeerConnectionParameters extends com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters {
        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, int useOpenSLES,
                int disableBuiltInAEC, int disableBuiltInAGC, int disableBuiltInNS,
                boolean enableLevelControl, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                DataChannelParameters dataChannelParameters, boolean useLegacyAudioDevice) {
            super(videoCallEnabled, loopback, tracing, videoWidth, videoHeight, videoFps, videoMaxBitrate,
                    videoCodec, videoCodecHwAcceleration, videoFlexfecEnabled, audioStartBitrate, audioCodec,
                    noAudioProcessing, aecDump, useOpenSLES != 0, disableBuiltInAEC != 0, disableBuiltInAGC != 0,
                    disableBuiltInNS != 0, enableLevelControl, disableWebRtcAGCAndHPF, enableRtcEventLog,
                    useLegacyAudioDevice, dataChannelParameters);
        }
    }

    /**
     * Settings of a data channel; no meeting opens one.
     */
    public static class DataChannelParameters {
    }
}
