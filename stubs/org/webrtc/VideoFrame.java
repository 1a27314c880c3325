// Stand-in for the native WebRTC engine: one video frame (size and rotation; no pixels).
package org.webrtc;

public class VideoFrame {
    /** The picture behind a frame; the stand-in keeps only its size. */
    public interface Buffer {
        int getWidth();

        int getHeight();
    }

    private final Buffer buffer;
    private final int rotation;

    public VideoFrame(Buffer buffer, int rotation) {
        this.buffer = buffer;
        this.rotation = rotation;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    /** Bytes of an I420 picture of this size, what an encoder would have been fed. */
    int sizeInBytes() {
        return buffer.getWidth() * buffer.getHeight() * 3 / 2;
    }

    public void release() {}
}
