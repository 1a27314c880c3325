package com.jalronex.webrtc.v2.utils;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

/**
 * The view that shows the local preview or a remote video of a conference. It is a VideoSink:
 * init binds it to the conference's EGL context, release frees it until the next init.
 */
public class VideoView extends SurfaceViewRenderer {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
