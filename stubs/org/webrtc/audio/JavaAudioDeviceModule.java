// Stand-in for the native WebRTC engine: the Java audio device layer, built with its options.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public static class Builder {
        private boolean hardwareAcousticEchoCanceler = true;
        private boolean hardwareNoiseSuppressor = true;

        private Builder() {}

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            hardwareAcousticEchoCanceler = use;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            hardwareNoiseSuppressor = use;
            return this;
        }

        /**
         * Ignores the echo canceller and noise suppressor settings, which the library's builder
         * applies.
         */
        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    private JavaAudioDeviceModule() {}

    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public void release() {}
}
