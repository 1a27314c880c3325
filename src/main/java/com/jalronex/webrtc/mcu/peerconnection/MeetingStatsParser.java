/*
 * Turns a WebRTC RTCStatsReport into a WebrtcStats summary for audio and video: packet counts,
 * codecs, resolutions, loss percentages and bitrates. parseWebRTCStats walks every report entry,
 * converts its members to JSON and fills fields by entry type, using a codec map built from the
 * codec entries. It then derives loss percentages and hands off to calculateBitrate, which
 * compares against the previous result kept in mPreviousStats. Because of that stored state,
 * reports must be passed in time order, one call per report.
 */
package com.jalronex.webrtc.mcu.peerconnection;

import com.jalronex.webrtc.json.WebrtcStats;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

public class MeetingStatsParser {
    /**
     * Holds the previous parse result; it is null until the first call, so the first result
     * carries no bitrates.
     */
    private WebrtcStats mPreviousStats = null;
    /**
     * Keeps at most one decimal digit, so 1.53 formats as 1.5 and 2.0 formats as 2.
     */
    private DecimalFormat df = new DecimalFormat("##.#");
    /**
     * Configured bandwidth in kbps, copied into every result as the outbound configured bitrate.
     */
    private int bandWidth = 0;
    public MeetingStatsParser(int bandWidth) {
        this.bandWidth = bandWidth;
    }
    /**
     * @Overview parsing of RTCStatistics report
     * @param report RTCReport for getting webrtc stats
     * @return parsedstats
     */
    public WebrtcStats parseWebRTCStats(RTCStatsReport report) {

        WebrtcStats stats = new WebrtcStats();
        // Maps a codec entry's id to its mimeType; inbound and outbound rtp entries look up their
        // codecId here.
        Map<String, String> codecs = new HashMap<String, String>();

        stats.setTimeStamp(report.getTimestampUs());

        Map<String, RTCStats> statsMap = report.getStatsMap();
        Iterator<Map.Entry<String, RTCStats>> it = statsMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, RTCStats> mapElement = it.next();
            RTCStats value = mapElement.getValue();
            String type = value.getType();
            // The members map becomes a JSONObject, so a missing field throws JSONException, which
            // the catch below absorbs for this entry only.
            JSONObject stat = new JSONObject(value.getMembers());

            try {
                switch (type) {
                    case "inbound-rtp":
                        String in_mediaType = stat.getString("mediaType");
                        String inMimeType = codecs.get(stat.getString("codecId"));
                        // mimeType has the form type/name, for example video/VP8, so index 1
                        // yields the codec name VP8.
                        String[] split_in = inMimeType.split("/");
                        String in_codec = split_in[1];
                        if (in_mediaType.equals("audio")) {
                            stats.getAudioStats().setInPacketReceived(stat.getInt("packetsReceived"));
                            stats.getAudioStats().setInCodec(in_codec);
                            stats.getAudioStats().setInPacketLost(stat.getInt("packetsLost"));
                            stats.getAudioStats().setByteReceived(stat.getInt("bytesReceived"));
                        } else if (in_mediaType.equals("video")) {
                            stats.getVideoStats().setInPacketReceived(stat.getInt("packetsReceived"));
                            stats.getVideoStats().setInCodec(in_codec);
                            stats.getVideoStats().setByteReceived(stat.getInt("bytesReceived"));
                            stats.getVideoStats().setInPacketLost(stat.getInt("packetsLost"));
                        }
                        break;
                    case "outbound-rtp":
                        String out_mediaType = stat.getString("mediaType");
                        String outMimeType = codecs.get(stat.getString("codecId"));
                        String[] split_out = outMimeType.split("/");
                        String outcodec = split_out[1];
                        if (out_mediaType.equals("audio")) {
                            stats.getAudioStats().setOutPacketSent(stat.getInt("packetsSent"));
                            stats.getAudioStats().setByteSent(stat.getInt("bytesSent"));
                            stats.getAudioStats().setOutCodec(outcodec);
                        } else if (out_mediaType.equals("video")) {
                            stats.getVideoStats().setOutPacketSent(stat.getInt("packetsSent"));
                            stats.getVideoStats().setByteSent(stat.getInt("bytesSent"));
                            stats.getVideoStats().setOutCodec(outcodec);

                            int nack = stat.getInt("nackCount");
                            int pli = stat.getInt("pliCount");
                            // NACK and PLI counts are joined as text; for example, 12 NACKs and 3
                            // PLIs give 12/3.
                            stats.getVideoStats().setNack(nack+"/"+pli);
                        }
                        break;
                    case "track":
                        String kind = stat.getString("kind");
                        Boolean remote = stat.getBoolean("remoteSource");
                        if (kind.equals("audio")) {
                            // audio tracks are not evaluated
                        } else if (kind.equals("video")) {
                            String resolution = stat.getInt("frameWidth") + "x" + stat.getInt("frameHeight");
                            // remoteSource separates the received track, whose size goes to
                            // inResolution, from the local track, whose size such as 640x480 goes
                            // to outResolution.
                            if (remote) {
                                stats.getVideoStats().setInResolution(resolution);
                            } else {
                                stats.getVideoStats().setOutResolution(resolution);
                            }
                        }
                        break;
                    case "codec":
                        String id = value.getId();
                        String mimeType = stat.getString("mimeType");
                        codecs.put(id, mimeType);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        // Loss is derived after the loop so that all counters from this report are in place first.
        stats.getVideoStats().setInPercentageLost(calculatePercentageLost(stats.getVideoStats().getInPacketReceived(),stats.getVideoStats().getInPacketLost()));
        stats.getVideoStats().setOutPercentageLost(calculatePercentageLost(stats.getVideoStats().getOutPacketSent(),stats.getVideoStats().getOutPacketLost()));
        stats.getAudioStats().setOutPercentageLost(calculatePercentageLost(stats.getAudioStats().getOutPacketSent(),stats.getAudioStats().getOutPacketLost()));
        stats.getAudioStats().setInPercentageLost(calculatePercentageLost(stats.getAudioStats().getInPacketReceived(),stats.getAudioStats().getInPacketLost()));
        stats.getVideoStats().setOutConfiguredBitRate(bandWidth+"kbps");
        // Bitrates need the previous report, so they are computed last.
        return calculateBitrate(stats);

    }
    /**
     *
     * @param stats stats for calculating bitrate
     * @return stats with bitrates set
     */
    private WebrtcStats calculateBitrate(WebrtcStats stats){
        if(mPreviousStats != null && mPreviousStats.getTimeStamp()>0) {
            // Timestamps are in microseconds; intervals above 500000 are scaled to milliseconds,
            // and bits per millisecond equal kilobits per second. For example, 1000000 µs becomes
            // 1000 ms, and 125000 more bytes received gives 8*125000/1000 = 1000 kbps.
            double intervel = stats.getTimeStamp() - mPreviousStats.getTimeStamp();
            if(intervel  > 500000) {
                intervel = intervel / 1000;
            }
            int rawInAudioBitrate = (int) Math.round(8 * (stats.getAudioStats().getByteReceived() - mPreviousStats.getAudioStats().getByteReceived()) /intervel);
            int rawOutAudioBitrate = (int) Math.round(8 * (stats.getAudioStats().getByteSent() - mPreviousStats.getAudioStats().getByteSent()) /intervel);
            int rawInVideoBitrate = (int) Math.round(8 * (stats.getVideoStats().getByteReceived() - mPreviousStats.getVideoStats().getByteReceived()) /intervel);
            int rawOutVideoBitrate = (int) Math.round(8 * (stats.getVideoStats().getByteSent() - mPreviousStats.getVideoStats().getByteSent()) /intervel);

            stats.getAudioStats().setInBitrate(rawInAudioBitrate+"kbps");
            stats.getAudioStats().setOutBitrate(rawOutAudioBitrate+"kbps");
            stats.getVideoStats().setInBitrate(rawInVideoBitrate+"kbps");
            stats.getVideoStats().setOutBitrate(rawOutVideoBitrate+"kbps");
        }
        // The current result becomes the baseline for the next call, even when no bitrates were
        // set.
        mPreviousStats = stats;
        return stats;
    }
    /**
     *
     * @param packets packets from that lost has to be calculated
     * @param lostPackets packetsLost
     * @return lost percentage as text
     */
    private String calculatePercentageLost(int packets, int lostPackets){

        float percentage = 0;
        // Zero packets or zero losses return 0.0%, which also avoids dividing by zero. For
        // example, 3 lost of 200 gives 1.5, shown as 1.5%; 4 of 200 gives 2, which formats as 2
        // and is then padded to 2.0%.
        if (packets > 0 && lostPackets > 0) {
            percentage = (float) lostPackets/(float)packets*100;
            String p_lost = df.format(percentage);
            String[] div = p_lost.split("\\.");
            if (div.length < 2) {
                p_lost = p_lost + ".0%";
            } else {
                p_lost = p_lost + "%";
            }
            return p_lost;
        } else {
            return "0.0%";
        }
    }

    private String calculateRecentPercentageLost(){
        return "0%";
    }
}
