// Stand-in for the native WebRTC engine: a camera that delivers blank frames.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** While started, hands a blank frame of the closest capture format to its observer at the asked rate. */
class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private volatile String deviceName;
    private CapturerObserver observer;
    private ScheduledExecutorService thread;
    private ScheduledFuture<?> ticks;
    private int width;
    private int height;
    private int framerate;

    CameraCapturer(CameraEnumerator enumerator, String deviceName) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper helper, Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
        String name = helper != null ? helper.getThreadName() : "CaptureThread";
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (observer == null) throw new IllegalStateException("CameraCapturer must be initialized before calling startCapture.");
        if (ticks != null) return;
        CameraEnumerationAndroid.CaptureFormat format = closestFormat(width, height);
        this.width = format.width;
        this.height = format.height;
        this.framerate = Math.max(1, Math.min(framerate, format.framerate.max / 1000));
        // Start is always reported as successful here, while WebRTC reports false when the camera
        // fails to open.
        observer.onCapturerStarted(true);
        ticks = thread.scheduleAtFixedRate(this::deliverFrame, 0, 1000 / this.framerate, TimeUnit.MILLISECONDS);
    }

    private CameraEnumerationAndroid.CaptureFormat closestFormat(int width, int height) {
        CameraEnumerationAndroid.CaptureFormat best = null;
        for (CameraEnumerationAndroid.CaptureFormat f : enumerator.getSupportedFormats(deviceName)) {
            if (best == null || Math.abs(f.width - width) + Math.abs(f.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) best = f;
        }
        return best;
    }

    private void deliverFrame() {
        CapturerObserver target;
        int w, h;
        synchronized (this) {
            if (ticks == null) return;
            target = observer;
            w = width;
            h = height;
        }
        VideoFrame.Buffer buffer = new VideoFrame.Buffer() {
            @Override
            public int getWidth() {
                return w;
            }

            @Override
            public int getHeight() {
                return h;
            }
        };
        // Each frame's buffer only reports a size and holds no pixels, unlike WebRTC's camera
        // frames, which carry image data.
        target.onFrameCaptured(new VideoFrame(buffer, 0));
    }

    @Override
    public void stopCapture() throws InterruptedException {
        synchronized (this) {
            if (ticks == null) return;
            ticks.cancel(false);
            ticks = null;
        }
        // Waits for a frame being handed on, then reports the stop from the capture thread.
        Future<?> stopped = thread.submit(() -> observer.onCapturerStopped());
        try {
            stopped.get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        thread.execute(() -> {
            String[] names = enumerator.getDeviceNames();
            if (names.length < 2) return;
            String current = deviceName;
            for (String name : names) if (!name.equals(current)) { deviceName = name; break; }
            synchronized (this) {
                if (ticks != null) {
                    CameraEnumerationAndroid.CaptureFormat format = closestFormat(width, height);
                    width = format.width;
                    height = format.height;
                }
            }
        });
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (thread != null) thread.shutdown();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
