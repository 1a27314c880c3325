package com.jalronex.webrtc.utils;

import android.content.Context;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.params.VideoParams;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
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
     * starting on this client's thread, so the caller can release the EGL base and renderer next.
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
}
