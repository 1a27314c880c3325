// Stand-in for the native WebRTC engine: the capture thread's texture holder (no texture here).
package org.webrtc;

public class SurfaceTextureHelper {
    private final String threadName;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    String getThreadName() {
        return threadName;
    }

    public void dispose() {}
}
