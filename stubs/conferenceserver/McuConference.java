/*
 * Stand-in for the conference server's MCU side: token authentication, one mixed call per client
 * (offer -> answer made from it, ICE both ways), participants over HTTP, DTMF (userinput),
 * removecalls, exit/endcall and content sharing relayed to the other calls of the room; a shared
 * image is served at https://<publicip>/<confid>/<filename> on the server's https port (its
 * certificate: ConferenceServer.TLS_KEYSTORE). Participants carry the protocol of their connection,
 * and the profile picture URL it names (profilepic), if any.
 */
package conferenceserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McuConference implements ConferenceServer.Service {

    public static final class Call {
        public final String callid;
        public final String name;
        public final Room room;
        public final long connectTime = System.currentTimeMillis() / 1000;
        public final List<String> candidates = new ArrayList<>();
        public final StringBuilder userInput = new StringBuilder();
        public String offer;
        public String answer;
        public boolean ended;
        final ConferenceServer.Peer peer;

        Call(String callid, String name, Room room, ConferenceServer.Peer peer) {
            this.callid = callid;
            this.name = name;
            this.room = room;
            this.peer = peer;
        }
    }

    public static final class Room {
        public final String number;
        public final String confid = UUID.randomUUID().toString().substring(0, 8);
        public final Map<String, Call> calls = new LinkedHashMap<>();
        public boolean contentSharing;

        Room(String number) {
            this.number = number;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final ConferenceServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    /**
     * The SDP fingerprint is printed from these 32 random bytes, so it is the hash of no
     * certificate; in WebRTC the fingerprint is the hash of the certificate an endpoint presents
     * in its DTLS handshake, and a handshake checked against this one would not match.
     */
    private final byte[] certificate = new byte[32];

    public McuConference(ConferenceServer server) {
        this.server = server;
        RANDOM.nextBytes(certificate);
        server.register(this);
        server.route("/participants", (method, params) -> participants(params.get("callid")));
    }

    /** Issues a meeting token for a room, as the meeting-token endpoint does. */
    public String issueToken(String room) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, room);
        return token;
    }

    public Room room(String number) {
        return rooms.get(number);
    }

    public Call call(String callid) {
        return calls.get(callid);
    }

    @Override
    public boolean accepts(ConferenceServer.Peer peer) {
        String token = peer.query("authkey");
        return token != null && tokens.containsKey(token);
    }

    @Override
    public void onConnect(ConferenceServer.Peer peer) throws JSONException {
        Room room = rooms.computeIfAbsent(tokens.get(peer.query("authkey")), Room::new);
        Call call = new Call(String.valueOf(1000000 + RANDOM.nextInt(9000000)), peer.query("name"), room, peer);
        peer.data.put("call", call);
        calls.put(call.callid, call);
        room.calls.put(call.callid, call);

        JSONObject auth = new JSONObject()
                .put("vmr", 1)
                .put("callid", call.callid)
                .put("confid", room.confid)
                .put("contentSharing", room.contentSharing ? 1 : 0)
                .put("iceServers", new JSONArray().put(new JSONObject().put("urls", "stun:127.0.0.1:" + server.getPort())));
        peer.send("authsuccess", auth.toString());
        toOthers(call, "userjoined", joined(call));
    }

    @Override
    public void onEvent(ConferenceServer.Peer peer, String event, Object[] args) throws JSONException {
        Call call = (Call) peer.data.get("call");
        String payload = args.length > 0 && args[0] != null ? args[0].toString() : "";
        JSONObject json = payload.startsWith("{") ? new JSONObject(payload) : new JSONObject();
        switch (event) {
            case "offer":
                call.offer = json.getString("sdp");
                call.answer = answerFor(call.offer);
                peer.send("answer", new JSONObject().put("type", "answer").put("sdp", call.answer).toString());
                sendCandidates(call);
                break;
            case "ice":
                call.candidates.add(json.getString("candidate"));
                break;
            case "removecandidate":
                JSONArray removed = new JSONArray(json.getString("candidate"));
                for (int i = 0; i < removed.length(); i++)
                    call.candidates.remove(removed.getJSONObject(i).getString("candidate"));
                break;
            case "userinput":
                Call target = calls.get(json.getString("callid"));
                if (target != null && !target.ended) {
                    target.userInput.append(json.getString("dtmf"));
                    target.peer.send("userinput", payload);
                }
                break;
            case "removecalls":
                JSONArray ids = json.getJSONArray("callids");
                for (int i = 0; i < ids.length(); i++) {
                    Call removedCall = call.room.calls.get(ids.getString(i));
                    if (removedCall != null) {
                        removedCall.peer.send("endcall", new JSONObject().put("room", call.room.number).toString());
                        leave(removedCall);
                    }
                }
                break;
            case "exit":
            case "endcall":
                leave(call);
                break;
            case "checkcontentpresent":
                if (call.room.contentSharing)
                    peer.send("contentstart", "");
                break;
            case "contentstart":
                call.room.contentSharing = true;
                toOthers(call, "contentstart", "");
                break;
            case "contentdata":
                String filename = json.getString("filename");
                byte[] image = Base64.getDecoder().decode(json.getString("data"));
                server.route("/" + call.room.confid + "/" + filename, (method, params) -> image);
                toOthers(call, "contentdata", new JSONObject().put("publicip", "127.0.0.1:" + server.getTlsPort())
                        .put("confid", call.room.confid).put("filename", filename).toString());
                break;
            case "contentstop":
                call.room.contentSharing = false;
                toOthers(call, "contentstop", "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisconnect(ConferenceServer.Peer peer) throws JSONException {
        leave((Call) peer.data.get("call"));
    }

    private void leave(Call call) throws JSONException {
        if (call.ended)
            return;
        call.ended = true;
        call.room.calls.remove(call.callid);
        toOthers(call, "userleft", joined(call));
    }

    private void toOthers(Call from, String event, String payload) {
        for (Call other : new ArrayList<>(from.room.calls.values()))
            if (other != from)
                other.peer.send(event, payload);
    }

    private String joined(Call call) throws JSONException {
        return new JSONObject().put("callid", call.callid).put("confid", call.room.confid)
                .put("displayname", call.name).put("room", call.room.number).toString();
    }

    private String participants(String callid) throws JSONException {
        Call call = callid == null ? null : calls.get(callid);
        if (call == null)
            return new JSONObject().put("status", false).toString();
        JSONArray list = new JSONArray();
        for (Call member : call.room.calls.values())
            list.put(new JSONObject().put("callid", member.callid).put("name", member.name)
                    .put("connect_time", String.valueOf(member.connectTime)).put("protocol", member.peer.protocol())
                    .put("profilepic", member.peer.query("profilepic")));
        return new JSONObject().put("status", true).put("participants", list).toString();
    }

    /** The mixer's answer: the offered media and codecs, with its own ICE, DTLS and streams. */
    private String answerFor(String offer) {
        String ufrag = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
        String pwd = UUID.randomUUID().toString().replace("-", "");
        StringBuilder fingerprint = new StringBuilder();
        for (byte b : certificate)
            fingerprint.append(fingerprint.length() == 0 ? "" : ":").append(String.format("%02X", b));
        StringBuilder answer = new StringBuilder();
        String kind = null;
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
                answer.append(line).append("\r\n");
                answer.append("a=ssrc:").append(1 + RANDOM.nextInt(Integer.MAX_VALUE)).append(" cname:mcu\r\n");
                continue;
            }
            if (line.startsWith("o="))
                line = "o=- " + (RANDOM.nextLong() & Long.MAX_VALUE) + " 2 IN IP4 127.0.0.1";
            else if (line.startsWith("a=ice-ufrag:"))
                line = "a=ice-ufrag:" + ufrag;
            else if (line.startsWith("a=ice-pwd:"))
                line = "a=ice-pwd:" + pwd;
            else if (line.startsWith("a=fingerprint:"))
                line = "a=fingerprint:sha-256 " + fingerprint;
            else if (line.startsWith("a=setup:"))
                line = "a=setup:active";
            else if (line.startsWith("a=msid:"))
                line = "a=msid:mcu " + kind + "-mixed";
            else if (line.equals("a=sendonly"))
                line = "a=recvonly";
            else if (line.equals("a=recvonly"))
                line = "a=sendonly";
            else if (line.startsWith("a=ssrc") || line.startsWith("a=candidate:") || line.equals("a=end-of-candidates"))
                continue;
            answer.append(line).append("\r\n");
        }
        return answer.toString();
    }

    private void sendCandidates(Call call) throws JSONException {
        int index = -1;
        for (String line : call.answer.split("\r\n")) {
            if (line.startsWith("m="))
                index++;
            else if (line.startsWith("a=mid:"))
                call.peer.send("ice", new JSONObject().put("sdpMid", line.substring(6)).put("sdpMLineIndex", index)
                        .put("candidate", "candidate:1 1 udp 2130706431 127.0.0.1 " + server.getPort() + " typ host").toString());
        }
    }
}
