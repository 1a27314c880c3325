package com.jalronex.webrtc.mcu.peerconnection.observers;

import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Rewrites of SDP text before a description is set: codec order and start bitrate. Each works
 * section by section on the m-lines of one kind and leaves the text unchanged when the codec is
 * not offered.
 */
public class SDPModifiers {

    private SDPModifiers() {
    }

    /**
     * The codec name as the SDP's rtpmap lines spell it; both H.264 profiles are "H264", and
     * anything else, or no parameters, is VP8.
     */
    public static String getSdpVideoCodecName(PeerConnectionParameters parameters) {
        String codec = parameters == null || parameters.getVideoCodec() == null ? "" : parameters.getVideoCodec();
        if (codec.equals("VP9"))
            return "VP9";
        if (codec.startsWith("H264"))
            return "H264";
        return "VP8";
    }

    /**
     * Moves the payload types of the codec to the front of each audio (or video) m-line, keeping
     * the order of the others.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        String kind = isAudio ? "m=audio " : "m=video ";
        for (int m = 0; m < lines.length; m++) {
            if (!lines[m].startsWith(kind))
                continue;
            List<String> preferred = new ArrayList<>();
            for (int i = m + 1; i < lines.length && !lines[i].startsWith("m="); i++) {
                String payload = rtpmapPayload(lines[i], codec);
                if (payload != null)
                    preferred.add(payload);
            }
            String[] parts = lines[m].split(" ");
            if (preferred.isEmpty() || parts.length < 4)
                continue;
            List<String> payloads = new ArrayList<>(preferred);
            for (String payload : Arrays.asList(parts).subList(3, parts.length))
                if (!preferred.contains(payload))
                    payloads.add(payload);
            lines[m] = parts[0] + " " + parts[1] + " " + parts[2] + " " + String.join(" ", payloads);
        }
        return String.join("\r\n", lines) + "\r\n";
    }

    /**
     * Sets the start bitrate (kbps) of the codec in its fmtp line, adding the line when the codec
     * has none: x-google-start-bitrate for video, maxaveragebitrate in bps for audio.
     */
    public static String setStartBitrate(String codec, boolean isVideoCodec, String sdp, int bitrateKbps) {
        String param = isVideoCodec ? "x-google-start-bitrate=" + bitrateKbps : "maxaveragebitrate=" + (bitrateKbps * 1000);
        List<String> lines = new ArrayList<>(Arrays.asList(sdp.split("\r\n")));
        for (int i = 0; i < lines.size(); i++) {
            String payload = rtpmapPayload(lines.get(i), codec);
            if (payload == null)
                continue;
            int fmtp = i + 1;
            while (fmtp < lines.size() && !lines.get(fmtp).startsWith("m=") && !lines.get(fmtp).startsWith("a=fmtp:" + payload + " "))
                fmtp++;
            if (fmtp < lines.size() && lines.get(fmtp).startsWith("a=fmtp:" + payload + " "))
                lines.set(fmtp, lines.get(fmtp) + "; " + param);
            else
                lines.add(i + 1, "a=fmtp:" + payload + " " + param);
        }
        return String.join("\r\n", lines) + "\r\n";
    }

    /** The payload type of an "a=rtpmap:<pt> <codec>/<clock>..." line of the codec, else null. */
    private static String rtpmapPayload(String line, String codec) {
        if (!line.startsWith("a=rtpmap:"))
            return null;
        String[] parts = line.substring(9).split(" ", 2);
        if (parts.length < 2 || !parts[1].toUpperCase(Locale.US).startsWith(codec.toUpperCase(Locale.US) + "/"))
            return null;
        return parts[0];
    }
}
