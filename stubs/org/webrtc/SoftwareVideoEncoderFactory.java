// Stand-in for the native WebRTC engine: software video encoders (VP8 and VP9).
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    @Override
    public String[] codecNames() {
        return new String[] {"VP8", "VP9"};
    }
}
