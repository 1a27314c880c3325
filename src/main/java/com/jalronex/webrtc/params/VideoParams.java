/*
 * Holds video capture and encoding settings as mutable fields. Lombok-generated setters write each
 * instance field, and hand-written getters read them. The generated equals, hashCode and toString
 * cover only the instance fields, so configured copies compare by value and the public static
 * codec names play no part.
 */
package com.jalronex.webrtc.params;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

/**
 * Object for containing all essential params 
 * to configure video during building of RTCClient
 *
 */
@ToString
@EqualsAndHashCode
@Setter
public class VideoParams {

  public static  String CODEC_VP8 = "VP8";
  public static  String CODEC_VP9 = "VP9";
  public static  String CODEC_H264 = "H264";

  private boolean videoenabled=true;

  private boolean hasVideo=false;

  /**
   * The default frame is 1280 wide by 720 high; height is declared before width, matching the
   * argument order of the three-argument constructor.
   */
  private int videoHeight=720;

  private int videoWidth=1280;

  private int videoFPS = 30;

  private int videoBitrate = 1024;

  /**
   * The default has the same value as CODEC_VP8 but is written as its own literal.
   */
  private String videoCodec="VP8";

  private boolean hardwareEncoding = true;

  private boolean flexFEC =false;

  private boolean enabledLoopback = false;

  private boolean enabledTracing = false;

  private boolean enabledCamera2 = true;

  private boolean enabledCapturetoTexture = true;


  public VideoParams() {
  }

  /**
   * Takes height before width, so passing (1280, 720) gives a transposed frame; FPS, bitrate and
   * all flags keep their field defaults.
   */
  public VideoParams(int videoHeight, int videoWidth, String videoCodec) {
    this.videoHeight = videoHeight;
    this.videoWidth = videoWidth;
    this.videoCodec = videoCodec;
  }

  public boolean isVideoenabled() {return videoenabled; }

  public boolean isHasVideo() {
    return hasVideo;
  }

  public int getVideoHeight() {
    return videoHeight;
  }

  public int getVideoWidth() {
    return videoWidth;
  }

  public int getVideoFPS() {
    return videoFPS;
  }

  public int getVideoBitrate() {
    return videoBitrate;
  }

  public String getVideoCodec() {
    return videoCodec;
  }

  public boolean isHardwareEncoding() {
    return hardwareEncoding;
  }

  public boolean isFlexFEC() {
    return flexFEC;
  }

  public boolean isEnabledLoopback() {
    return enabledLoopback;
  }

  public boolean isEnabledTracing() {
    return enabledTracing;
  }

  public boolean isEnabledCamera2() {
    return enabledCamera2;
  }

  public boolean isEnabledCapturetoTexture() {
    return enabledCapturetoTexture;
  }
}
