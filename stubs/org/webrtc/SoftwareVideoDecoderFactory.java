// Stand-in for the native WebRTC engine: software video decoders.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {}
