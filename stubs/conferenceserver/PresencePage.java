/*
 * Stand-in for the presence web page's files on the conference server: the page at
 * <base>/<version>/android/, androidtab/ and cameraapp/ (phone, tablet, camera device: a tiny HTML
 * page; a WebView under Robolectric runs none of it, the host plays its part through the app's
 * "Android" bridge) and the page's audio cues at <base>/audio/<type>.wav (a short sine tone made here).
 */
package conferenceserver;

import java.io.ByteArrayOutputStream;

public final class PresencePage {

    private static final String[] CUES = {"ring", "dial", "notify", "chatReceive", "chatSend", "userJoin", "userLeave"};

    private PresencePage() {
    }

    /** Serves the page of the given version (the app's presence_version) and the cues. */
    public static void register(ConferenceServer server, String version) {
        String page = "<!DOCTYPE html><html><head><title>Presence</title></head><body>"
                + "<script>Android.appLoaded();Android.appReady(JSON.stringify(" + configuration(server) + "));</script>"
                + "</body></html>";
        for (String device : new String[]{"android", "androidtab", "cameraapp"}) {
            server.route("/" + version + "/" + device + "/", (method, params) -> page);
        }
        for (String cue : CUES) {
            server.route("/audio/" + cue + ".wav", (method, params) -> tone(440 + 110 * cue.length()));
        }
    }

    /** The configuration the page hands the app in appReady: its base URL and each cue's file. */
    public static String configuration(ConferenceServer server) {
        StringBuilder audio = new StringBuilder();
        for (String cue : CUES) {
            audio.append(audio.length() == 0 ? "" : ",").append('"').append(cue).append("\":\"")
                    .append(appUrl(server)).append("/audio/").append(cue).append(".wav\"");
        }
        return "{\"appURL\":\"" + appUrl(server) + "\",\"lang\":\"en\",\"audio\":{" + audio + "}}";
    }

    /** The server's base URL in the form the app keeps it (appURL): no trailing '/'. */
    public static String appUrl(ConferenceServer server) {
        return server.getUrl().substring(0, server.getUrl().length() - 1);
    }

    /** A quarter second of the given pitch: 8 kHz, 8-bit mono PCM in a WAV file. */
    private static byte[] tone(int hertz) {
        int rate = 8000;
        int samples = rate / 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, rate, 4);
        le(out, rate, 4);       // bytes per second
        le(out, 1, 2);          // block align
        le(out, 8, 2);          // bits per sample
        out.writeBytes("data".getBytes());
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (100 * Math.sin(2 * Math.PI * hertz * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
