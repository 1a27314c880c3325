/*
 * Rewrites one sample SDP with SDPModifiers and checks the resulting text. preferCodec moves one
 * codec's payload type to the front of a single m-line. setStartBitrate adds a bitrate parameter
 * to that codec's fmtp line. getSdpVideoCodecName turns the configured codec name into its SDP
 * name.
 */
package com.jalronex.webrtc.mcu.peerconnection.observers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDP rewrites that the P2P peer connections rest on: codec preference and start bitrate. */
@RunWith(RobolectricTestRunner.class)
public class SDPModifiersTest {

    @Test
    public void sdpRewritesPreferCodecsAndSetStartBitrate() {
        // Audio payload types are 111, 103 and 0; video payload types are 96, 98 and 102. Only
        // opus (111) has an fmtp line, so the two bitrate checks cover both extending a line and
        // adding one.
        String sdp = "v=0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 0\r\n"
                + "a=rtpmap:111 opus/48000/2\r\n"
                + "a=fmtp:111 minptime=10\r\n"
                + "a=rtpmap:103 ISAC/16000\r\n"
                + "a=rtpmap:0 PCMU/8000\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96 98 102\r\n"
                + "a=rtpmap:96 VP8/90000\r\n"
                + "a=rtpmap:98 VP9/90000\r\n"
                + "a=rtpmap:102 H264/90000\r\n";
        // With the audio flag set, only the audio m-line changes: ISAC's 103 moves from second to
        // first, giving "103 111 0", and the video line stays as it was.
        String isac = SDPModifiers.preferCodec(sdp, "ISAC", true);
        assertTrue(isac.contains("m=audio 9 UDP/TLS/RTP/SAVPF 103 111 0\r\n"));
        assertTrue(isac.contains("m=video 9 UDP/TLS/RTP/SAVPF 96 98 102\r\n"));
        // H264 is payload 102 and is last on the video line; it moves to the front and 96 and 98
        // keep their order.
        assertTrue(SDPModifiers.preferCodec(sdp, "H264", false).contains("m=video 9 UDP/TLS/RTP/SAVPF 102 96 98\r\n"));
        // A codec with no rtpmap entry leaves the whole SDP equal to its input.
        assertEquals(sdp, SDPModifiers.preferCodec(sdp, "AV1", false));

        // The value is in kbit/s and is written multiplied by 1000: 32 becomes
        // maxaveragebitrate=32000, appended after "; " to the existing fmtp line.
        assertTrue(SDPModifiers.setStartBitrate("opus", false, sdp, 32).contains("a=fmtp:111 minptime=10; maxaveragebitrate=32000\r\n"));
        // VP9 has no fmtp line, so a new one carrying the kbit/s value unchanged goes directly
        // after its rtpmap line.
        assertTrue(SDPModifiers.setStartBitrate("VP9", true, sdp, 300).contains("a=rtpmap:98 VP9/90000\r\na=fmtp:98 x-google-start-bitrate=300\r\n"));

        // A name with a profile suffix maps to its base codec, and null parameters fall back to
        // VP8.
        assertEquals("H264", SDPModifiers.getSdpVideoCodecName(parameters("H264 High")));
        assertEquals("VP9", SDPModifiers.getSdpVideoCodecName(parameters("VP9")));
        assertEquals("VP8", SDPModifiers.getSdpVideoCodecName(null));
    }

    /**
     * Only the video codec name varies between calls; every other constructor argument is fixed.
     */
    private static PeerConnectionParameters parameters(String videoCodec) {
        return new PeerConnectionParameters(true, false, false, 0, 0, 0, 0, videoCodec, false, false, 0, "opus",
                false, false, false, false, false, false, false, false, false, false, null);
    }
}
