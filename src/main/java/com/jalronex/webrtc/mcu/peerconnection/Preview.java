/*
 * Sets up and runs a local camera preview without a call. Callers pass parameters to
 * setPreviewParams and then call build, which checks the calling application's authorization,
 * creates the EglBase, configures the renderer and creates a PeerConnectionClient bound to both.
 * showPreview or showPreviewExecutor then opens a camera capturer and hands it to the client as a
 * video track. stopPreview hides the renderer and releases what build created, so calls must
 * follow that order.
 */
package com.jalronex.webrtc.mcu.peerconnection;

import android.content.Context;
import android.view.View;

import com.jalronex.webrtc.mcu.peerconnection.camera.VideoCamera;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PreviewPosition;
import com.jalronex.webrtc.mcu.peerconnection.previewsteps.Build;
import com.jalronex.webrtc.mcu.peerconnection.previewsteps.PreviewAction;
import com.jalronex.webrtc.mcu.peerconnection.previewsteps.PreviewParamsSteps;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.utils.PeerConnectionClient;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

import lombok.Data;

@Data
public class Preview implements PreviewParamsSteps, PreviewAction, Build{

    Context context;
    private SurfaceViewRenderer renderer;
    private PreviewPosition position;
    /**
     * Detached in stopPreview by setting its target to null.
     */
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    private PeerConnectionClient peerConnectionClient = null;
    private VideoCamera videoCamera = new VideoCamera();
    /**
     * Default parameters with the H.264 codec, kept unless the supplied WebRTCParameters carry
     * their own.
     */
    private VideoParams videoParams = new VideoParams(Constants.VIDEO_HEIGHT, Constants.VIDEO_WIDTH,
            VideoParams.CODEC_H264);
    private WebRTCParameters webRTCParameters = null;
    private EglBase eglBase = null ;

    @Override
    public Build setPreviewParams(WebRTCParameters webRTCParameters){
        this.webRTCParameters = webRTCParameters;
        this.context = webRTCParameters.getContext();
        this.renderer = webRTCParameters.getPipRender();
        this.position = webRTCParameters.getPreviewPosition();
        if (webRTCParameters.getVideoParams() != null) this.videoParams = webRTCParameters.getVideoParams();
        return this;
    }

    @Override
    public Preview build(){
        // When authorization fails, build logs an error and returns null before any EGL context
        // exists, so the caller gets null rather than a Preview.
        boolean isAuthorized = Constants.isAuthorizedApplication(context);
        if (!isAuthorized){
            WebRTCInterface.printConsolError("Unauthorized application !", "Calling application is unauthorized to use this library");
            return null;
        }
        eglBase = EglBase.create();
        // Initialized with the same EglBase context that is later passed to PeerConnectionClient.
        renderer.init(eglBase.getEglBaseContext(), null);
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // Places this surface above the window's other surface views, so the preview is drawn on
        // top as an overlay.
        renderer.setZOrderMediaOverlay(true);
        renderer.setEnableHardwareScaler(true);
        renderer.setMirror(false);
        peerConnectionClient = new PeerConnectionClient(this.context, eglBase,videoParams, renderer);
        peerConnectionClient.setVideoEnabled(true);
        return this;
    }

    @Override
    public void showPreviewExecutor() {
        VideoCapturer videoCapturer = videoCamera.createVideoCapturer(webRTCParameters);
        peerConnectionClient.createVideoTrackExecutor(videoCapturer);
        renderer.bringToFront();
        renderer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPreview() {
        VideoCapturer videoCapturer = videoCamera.createVideoCapturer(webRTCParameters);
        peerConnectionClient.createVideoTrack(videoCapturer);
        renderer.bringToFront();
        renderer.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopPreview() {
        renderer.setVisibility(View.INVISIBLE);
        // The client's preview is stopped first, then the EGL context and renderer created by
        // build are released, so showing again depends on build running again.
        peerConnectionClient.stopPreview();
        if (eglBase!=null)
            eglBase.release();
        if (localProxyVideoSink!=null)
            this.localProxyVideoSink.setTarget(null);
        if (renderer!=null)
            renderer.release();
    }
}
