// Stand-in for the native WebRTC engine: reads the parts of an SDP text that the engine needs.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads only m= lines, the first ice-ufrag and each section's mid, direction, msid, rtpmap and
 * fmtp lines, defaulting a mid to the section's index and skipping other lines, whereas the native
 * engine parses and checks the whole SDP.
 */
class Sdp {
    static class Section {
        String kind;
        String mid;
        boolean rejected;
        String direction = "sendrecv";
        List<String> payloads = new ArrayList<>();
        List<String> streamIds = new ArrayList<>();
        Map<String, String> rtpmaps = new HashMap<>();
        Map<String, String> fmtps = new HashMap<>();

        boolean sends() {
            return !rejected && (direction.equals("sendrecv") || direction.equals("sendonly"));
        }
    }

    String ufrag;
    final List<Section> sections = new ArrayList<>();

    static Sdp parse(String text) {
        Sdp sdp = new Sdp();
        Section section = null;
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).split(" ");
                section = new Section();
                section.kind = parts[0];
                section.mid = String.valueOf(sdp.sections.size());
                section.rejected = parts.length > 1 && parts[1].equals("0");
                if (parts.length > 3) section.payloads.addAll(Arrays.asList(parts).subList(3, parts.length));
                sdp.sections.add(section);
            } else if (line.startsWith("a=ice-ufrag:")) {
                if (sdp.ufrag == null) sdp.ufrag = line.substring(12).trim();
            } else if (section == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                section.mid = line.substring(6).trim();
            } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                section.direction = line.substring(2);
            } else if (line.startsWith("a=msid:") || line.matches("a=ssrc:\\d+ msid:.*")) {
                String stream = line.substring(line.indexOf("msid:") + 5).split(" ")[0];
                if (!stream.equals("-") && !section.streamIds.contains(stream)) section.streamIds.add(stream);
            } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:")) {
                String[] parts = line.substring(line.indexOf(':') + 1).split(" ", 2);
                if (parts.length == 2) (line.startsWith("a=rtpmap:") ? section.rtpmaps : section.fmtps).put(parts[0], parts[1]);
            }
        }
        return sdp;
    }
}
