// Stand-in for the native WebRTC engine: the device's cameras, a back one and a front one.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class CameraList implements CameraEnumerator {
    private static final int[][] SIZES = {{1280, 720}, {960, 540}, {640, 480}, {640, 360}, {320, 240}, {176, 144}};

    private final String[] names;

    CameraList(String backName, String frontName) {
        names = new String[] {backName, frontName};
    }

    @Override
    public String[] getDeviceNames() {
        return names.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return names[1].equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return names[0].equals(deviceName);
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        if (!Arrays.asList(names).contains(deviceName)) return formats;
        // Every camera gets the same six sizes and frame-rate range here, whereas WebRTC asks the
        // camera what it supports.
        for (int[] size : SIZES) formats.add(new CameraEnumerationAndroid.CaptureFormat(size[0], size[1], 15000, 30000));
        return formats;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!Arrays.asList(names).contains(deviceName)) return null;
        return new CameraCapturer(this, deviceName);
    }
}
