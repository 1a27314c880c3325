/*
 * Manages the local camera preview: it picks a Camera2 capturer, adjusts the configured capture
 * size to a supported front-camera format, turns the capturer into a started WebRTC video track,
 * and routes that track's frames through a ProxyVideoSink to whatever VideoView is attached.
 * createVideoCapture must run before createPreviewTrack, which needs the factory and the EGL
 * context from P2PParams. onResume and onPause attach and detach the view while the track keeps
 * running. clearPreview stops capture and frees every object so the cycle can start again.
 */
package com.jalronex.webrtc.v2.p2p.core;

import android.os.Build;

import com.jalronex.webrtc.mcu.peerconnection.ProxyVideoSink;
import com.jalronex.webrtc.v2.p2p.core.events.IPreviewManager;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.utils.LibraryLogger;
import com.jalronex.webrtc.v2.utils.VideoView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class MPreview implements IPreviewManager {

    private static final String TAG = "PreviewManager";

    private P2PParams params = null;
    private VideoCapturer videoCapturer = null;
    private SurfaceTextureHelper surfaceTextureHelper = null;
    private VideoSource videoSource = null;
    private VideoTrack videoTrack = null;
    private VideoView videoView = null;

    /**
     * True once a view has been attached; later onResume calls are ignored until onPause resets
     * it.
     */
    private boolean rendersInitilized = false;

    private boolean isFrontCamera = false;

    private ProxyVideoSink videoSink = null;

    public MPreview(P2PParams p2PParams) {
        params = p2PParams;
        // One sink lives for the whole object; the track feeds it and only its target view
        // changes.
        videoSink = new ProxyVideoSink();
    }

    private boolean isKhadas() {
        // Build.MANUFACTURER is matched as a case-sensitive substring.
        return (Build.MANUFACTURER.contains("Khadas"));
    }

    public ProxyVideoSink getVideoSink() {
        return videoSink;
    }

    @Override
    public VideoCapturer createVideoCapture() {
        return videoCapturer = createCameraCapturer(new Camera2Enumerator(params.getContext()));
    }

    @Override
    public VideoTrack createPreviewTrack(PeerConnectionFactory factory) {

        // No capturer means createVideoCapture was not called or found no camera; the caller then
        // receives null instead of a track.
        if (videoCapturer == null) {
            return null;
        }

        // Repeated calls reuse the first track, so capture starts only once per track until
        // clearPreview drops it.
        if (videoTrack != null) {
            return videoTrack;
        }

        surfaceTextureHelper = SurfaceTextureHelper.create(
                "CaptureThread",
                params.getEglBase().getEglBaseContext()
        );

        videoSource = factory.createVideoSource(videoCapturer.isScreencast());

        // The capturer pushes frames into the source through its observer on the helper's capture
        // thread, with textures tied to the shared EGL context.
        videoCapturer.initialize(surfaceTextureHelper, params.getContext(), videoSource.getCapturerObserver());
        // These values may already have been replaced by createCameraCapturer with the chosen
        // supported format, for example 1280x720 when that is the widest format within the limit.
        int videoWidth = params.getVideoParams().getVideoWidth();
        int videoHeight = params.getVideoParams().getVideoHeight();
        int videoFrameRate = params.getVideoParams().getVideoFPS();

        videoCapturer.startCapture(videoWidth, videoHeight, videoFrameRate);
        videoTrack = factory.createVideoTrack("preview", videoSource);
        videoTrack.setEnabled(true);
        videoTrack.addSink(videoSink);

        return videoTrack;

    }

    @Override
    public void onResume(VideoView videoView) {
        if (videoView != null && rendersInitilized == false) {
            rendersInitilized = true;
            this.videoView = videoView;
            this.videoView.init(params.getEglBase().getEglBaseContext(), null);
            // Aspect-fit keeps the whole frame visible inside the view, leaving bars where the
            // ratios differ.
            this.videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            videoSink.setTarget(this.videoView);
        }
    }

    @Override
    public void onPause() {
        //1. Clear target video view from sink

        if(videoSink!= null){
            // Detaching the sink first stops frames from reaching the view before it is released.
            videoSink.setTarget(null);
        }

        //2. Clear the video view
        if (videoView != null) {
            videoView.clearImage();
            videoView.release();
            videoView = null;
        }

        rendersInitilized = false;
    }

    @Override
    public void clearPreview() {
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // An interruption while waiting for capture to stop is rethrown unchecked, which
                // ends clearPreview before the later resources are freed.
                throw new RuntimeException(e);
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }

        // Dropped with its source, so a later createPreviewTrack builds a new one.
        if (videoTrack != null) {
            videoTrack.dispose();
            videoTrack = null;
        }

        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }

        // Mirrors onPause so no frames target the view that is released next.
        if(videoSink!= null){
            videoSink.setTarget(null);
        }

        if (videoView != null) {
            videoView.clearImage();
            videoView.release();
            videoView = null;
        }

        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
    }

    /**
     * On isKhadas devices the first listed device is used, so at least one device is expected.
     * Otherwise the first front-facing device is taken, falling back to the first other one. Capture size always comes from front-facing formats, whichever capturer is
     * chosen.
     */
    private VideoCapturer createCameraCapturer(Camera2Enumerator enumerator) {
        VideoCapturer videoCapturerFrontCamera = null;
        VideoCapturer videoCapturerBackCamera = null;

        final String[] deviceNames = enumerator.getDeviceNames();

        if (isKhadas()) {
            videoCapturerFrontCamera = enumerator.createCapturer(deviceNames[0], null);
        } else {
            videoCapturerFrontCamera = getVideoCapturerFrontCamera(enumerator, deviceNames, videoCapturerFrontCamera);

            if (videoCapturerFrontCamera == null) {
                // videoCapturerFrontCamera is null at this point, so the helper starts empty and
                // takes the first device that is not front-facing.
                videoCapturerBackCamera = getVideoCapturerBackCamera(enumerator, deviceNames, videoCapturerFrontCamera);
            }
        }

        // Size selection runs even when no capturer was found; a null format leaves the configured
        // width and height unchanged.
        CameraEnumerationAndroid.CaptureFormat captureFormat = enumerateResolutions(enumerator);
        initPreviewSizeBasedOnDevice(captureFormat);

        if (videoCapturerFrontCamera != null)
            return videoCapturerFrontCamera;
        else
            return videoCapturerBackCamera;
    }

    private VideoCapturer getVideoCapturerBackCamera(Camera2Enumerator enumerator, String[] deviceNames, VideoCapturer videoCapturer) {
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                // The null check keeps the first match; later matching devices are still iterated
                // but ignored.
                if (videoCapturer == null) {
                    LibraryLogger.print(TAG, "back camera captur created");
                    videoCapturer = enumerator.createCapturer(deviceName, null);
                }
            }
        }
        return videoCapturer;
    }

    private VideoCapturer getVideoCapturerFrontCamera(Camera2Enumerator enumerator, String[] deviceNames, VideoCapturer videoCapturer) {

        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                if (videoCapturer == null) {
                    LibraryLogger.print(TAG, "Front camera captur created");
                    videoCapturer = enumerator.createCapturer(deviceName, null);
                }
            }
        }
        return videoCapturer;
    }

    private void initPreviewSizeBasedOnDevice(CameraEnumerationAndroid.CaptureFormat format) {
        if (format == null) {
            return;
        }

        params.getVideoParams().setVideoHeight(format.height);
        params.getVideoParams().setVideoWidth(format.width);
    }

    private CameraEnumerationAndroid.CaptureFormat enumerateResolutions(Camera2Enumerator camera2Enumerator) {

        String[] deviceNames = camera2Enumerator.getDeviceNames();
        // Only the first front-facing device is examined: its result is returned even when null,
        // and the remaining devices are skipped.
        for (String deviceName : deviceNames) {
            List<CameraEnumerationAndroid.CaptureFormat> formats = null;
            if (camera2Enumerator.isFrontFacing(deviceName)) {
                formats = camera2Enumerator.getSupportedFormats(deviceName);
                // widest formats first
                Collections.sort(formats, new Comparator<CameraEnumerationAndroid.CaptureFormat>() {
                    @Override
                    public int compare(CameraEnumerationAndroid.CaptureFormat first, CameraEnumerationAndroid.CaptureFormat second) {
                        return Integer.valueOf(second.width).compareTo(Integer.valueOf(first.width));
                    }
                });
            }

            if (formats != null) {
                return getProperCaptureFormat(formats);
            }
        }
        return null;
    }

    private CameraEnumerationAndroid.CaptureFormat getProperCaptureFormat(List<CameraEnumerationAndroid.CaptureFormat> formats) {

        for (CameraEnumerationAndroid.CaptureFormat format : formats) {
            // Formats are in descending width, so the first that fits is the widest allowed: with
            // widths 1920, 1280 and 640 and a maximum of 1280, 1280 is chosen, and if every width
            // exceeds the maximum the result is null.
            if (format.width <= params.getVideoFrameMaxWidth()) {
                LibraryLogger.print(TAG, "Selected video width: " + format.width
                        + " height: " + format.height + " frame rate:" + format.framerate);

                return format;
            }
        }


        return null;
    }

}
