// Stand-in for the native WebRTC engine: camera capture formats.
package org.webrtc;

import android.graphics.ImageFormat;

/**
 * Only CaptureFormat is defined here; WebRTC's class also has static helpers such as
 * getClosestSupportedFramerateRange and getClosestSupportedSize.
 */
public class CameraEnumerationAndroid {
    public static class CaptureFormat {
        /** Frame rates in thousandths of a frame a second, as cameras report them. */
        public static class FramerateRange {
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }

            @Override
            public String toString() {
                return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;
        public final int imageFormat = ImageFormat.NV21;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }

        @Override
        public String toString() {
            return width + "x" + height + "@" + framerate;
        }
    }
}
