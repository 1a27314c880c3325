/*
 * Holds audio settings as a mutable set of flags and values. Lombok generates a setter for every
 * non-static field. The getters are hand-written, except for the one on enabledAECDump, which
 * Lombok generates. Equality, hash code and string form are also generated from the instance
 * fields, so two instances holding the same settings compare equal.
 */
package com.jalronex.webrtc.params;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Object for constructing the audio related configuration params for building the rtc client
 *
 */
@ToString
@EqualsAndHashCode
@Setter
public class AudioParams {

  public static  String AUDIO_CODEC_OPUS = "opus";
  public static  String AUDIO_CODEC_ISAC = "ISAC";

  boolean hasAudio=false;

  boolean enableAudio=true;

  /**
   * Defaults to the same text as AUDIO_CODEC_OPUS but as a separate literal, so reassigning that
   * public static field later does not change this default.
   */
  String audioCodec = "opus";

  int audioBitrate = 16;

  boolean enabledAudioProcessing = false;

  @Getter
  boolean enabledAECDump = false;

  boolean enabledOpenSLES = false;

  boolean enabledBuiltInAGC = false;

  boolean enabledBuiltInAEC = false;

  boolean enabledBuiltInNS = false;


  boolean enabledLevelControl = false;

  boolean disableWebRtcAGCAndHPF = false;

  boolean enableRtcEventLog = false;

  boolean useLegacyAudioDevice = false;

  /**
   * Sets only enableAudio; hasAudio and every other setting keep their field defaults.
   */
  public AudioParams(boolean enableAudio) {
    this.enableAudio = enableAudio;
  }

  public AudioParams() {
  }

  public boolean isHasAudio() {
    return hasAudio;
  }

  public boolean isEnableAudio() {
    return enableAudio;
  }

  public String getAudioCodec() {
    return audioCodec;
  }

public int getAudioBitrate() {
	return audioBitrate;
}

public boolean isEnabledAudioProcessing() {
	return enabledAudioProcessing;
}

public boolean isEnabledOpenSLES() {
	return enabledOpenSLES;
}

public boolean isEnabledBuiltInAGC() {
	return enabledBuiltInAGC;
}

public boolean isEnabledBuiltInAEC() {
	return enabledBuiltInAEC;
}

public boolean isEnabledBuiltInNS() {
	return enabledBuiltInNS;
}

public boolean isEnabledLevelControl() {
	return enabledLevelControl;
}

public boolean isDisableWebRtcAGCAndHPF() {
	return disableWebRtcAGCAndHPF;
}

public boolean isEnableRtcEventLog() {
	return enableRtcEventLog;
}

public boolean isUseLegacyAudioDevice() {
	return useLegacyAudioDevice;
}

}
