// Stand-in for the native WebRTC engine: an EGL context holder with no GL behind it.
package org.webrtc;

public class EglBase {
    /** The shared rendering context handed to renderers and encoders. */
    public interface Context {}

    private final Context context = new Context() {};
    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {}
}
