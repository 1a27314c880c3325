package com.jalronex.webrtc.usb2;

import android.content.Context;

import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * Finds a USB camera: Android lists an attached one as an external camera, facing neither front
 * nor back.
 */
public class UsbEnumerator {

    /** Told of USB camera events; the library's callers pass it in. */
    public interface OnUsbEvents {
    }

    private final Context context;
    private final OnUsbEvents events;

    public UsbEnumerator(Context context, OnUsbEvents events) {
        this.context = context;
        this.events = events;
    }

    /**
     * A capturer for the first external camera, or null when none is attached. The renderer is
     * the local preview that the capturer feeds.
     */
    public VideoCapturer createUsbCapturer(SurfaceViewRenderer renderer) {
        CameraEnumerator enumerator = new Camera2Enumerator(context);
        for (String name : enumerator.getDeviceNames())
            if (!enumerator.isFrontFacing(name) && !enumerator.isBackFacing(name))
                return enumerator.createCapturer(name, null);
        return null;
    }
}
