// Stand-in for the native WebRTC engine: the default (hardware first) video encoders.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** H264 (and its high profile when enabled) when hardware encoders are preferred, then the software ones. */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    private final List<String> h264EncoderPreferences;
    private final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(List<String> h264EncoderPreferences, EglBase.Context eglContext,
                                      boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.h264EncoderPreferences = h264EncoderPreferences;
        this.enableH264HighProfile = enableH264HighProfile;
    }

    @Override
    public String[] codecNames() {
        List<String> names = new ArrayList<>();
        if (h264EncoderPreferences != null && !h264EncoderPreferences.isEmpty()) {
            if (enableH264HighProfile) names.add("H264 High");
            names.add("H264");
        }
        names.addAll(Arrays.asList(new SoftwareVideoEncoderFactory().codecNames()));
        return names.toArray(new String[0]);
    }
}
