// Stand-in for the native WebRTC engine: a video view that keeps the last frame instead of drawing it.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private volatile boolean initialized;
    private volatile VideoFrame lastFrame;
    private volatile int frameCount;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        initialized = true;
    }

    public void release() {
        initialized = false;
        lastFrame = null;
    }

    /** Scaling, mirroring and the hardware scaler only change how a frame would be drawn. */
    public void setScalingType(RendererCommon.ScalingType scalingType) {}

    public void setMirror(boolean mirror) {}

    public void setEnableHardwareScaler(boolean enabled) {}

    /** Forgets the shown frame. */
    public void clearImage() {
        lastFrame = null;
    }

    /** A released or never initialised renderer drops frames, as a renderer without GL would. */
    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) return;
        lastFrame = frame;
        frameCount++;
    }

    /** Frames shown since creation. */
    public int getFrameCount() {
        return frameCount;
    }

    /** The frame on show, or null. */
    public VideoFrame getLastFrame() {
        return lastFrame;
    }
}
