/*
 * Stand-in for the conference server's P2P side: token authentication, room membership on
 * callaccepted (userjoined to the others), offer/answer/ice relayed to the peer named by "to" with
 * "from" set to the sender, removecalls, exit and userleft, and the participants list over HTTP
 * (each with the protocol of its connection).
 */
package conferenceserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2pConference implements ConferenceServer.Service {

    public static final class Member {
        public final String callid;
        public final String name;
        public final String room;
        public final long connectTime = System.currentTimeMillis() / 1000;
        public boolean joined;
        final ConferenceServer.Peer peer;

        Member(String callid, String name, String room, ConferenceServer.Peer peer) {
            this.callid = callid;
            this.name = name;
            this.room = room;
            this.peer = peer;
        }
    }

    private final ConferenceServer server;
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Member>> rooms = new ConcurrentHashMap<>();

    public P2pConference(ConferenceServer server) {
        this.server = server;
        server.register(this);
        server.route("/participants", (method, params) -> participants(params.get("callid")));
    }

    /** Issues a meeting token for one call of a room, as the accept-call endpoint does. */
    public String issueToken(String room, String callid, String name) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[] {room, callid, name});
        return token;
    }

    @Override
    public boolean accepts(ConferenceServer.Peer peer) {
        String token = peer.query("authkey");
        return token != null && tokens.containsKey(token);
    }

    @Override
    public void onConnect(ConferenceServer.Peer peer) throws JSONException {
        String[] call = tokens.get(peer.query("authkey"));
        Member member = new Member(call[1], call[2], call[0], peer);
        peer.data.put("member", member);
        JSONObject auth = new JSONObject()
                .put("callid", member.callid)
                .put("iceServers", new JSONArray().put(new JSONObject().put("urls", "stun:127.0.0.1:" + server.getPort())));
        peer.send("authsuccess", auth.toString());
    }

    @Override
    public void onEvent(ConferenceServer.Peer peer, String event, Object[] args) throws JSONException {
        Member member = (Member) peer.data.get("member");
        String payload = args.length > 0 && args[0] != null ? args[0].toString() : "";
        switch (event) {
            case "callaccepted":
                if (!member.joined) {
                    member.joined = true;
                    toOthers(member, "userjoined");
                    rooms.computeIfAbsent(member.room, r -> new LinkedHashMap<>()).put(member.callid, member);
                }
                break;
            case "offer":
            case "answer":
            case "ice":
                JSONObject json = new JSONObject(payload).put("from", member.callid);
                Member to = room(member).get(json.optString("to"));
                if (member.joined && to != null)
                    to.peer.send(event, json.toString());
                break;
            case "removecalls":
                JSONArray ids = new JSONObject(payload).getJSONArray("callids");
                for (int i = 0; i < ids.length(); i++) {
                    Member removed = room(member).get(ids.getString(i));
                    if (removed != null) {
                        leave(removed);
                        removed.peer.disconnect();
                    }
                }
                break;
            case "exit":
                leave(member);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisconnect(ConferenceServer.Peer peer) throws JSONException {
        leave((Member) peer.data.get("member"));
    }

    protected Map<String, Member> room(Member member) {
        return rooms.getOrDefault(member.room, new LinkedHashMap<>());
    }

    private void leave(Member member) throws JSONException {
        if (!member.joined)
            return;
        member.joined = false;
        room(member).remove(member.callid);
        toOthers(member, "userleft");
    }

    private void toOthers(Member from, String event) throws JSONException {
        String payload = new JSONObject().put("callid", from.callid).put("type", event).toString();
        for (Member other : new ArrayList<>(room(from).values()))
            if (other != from)
                other.peer.send(event, payload);
    }

    /** Members of the caller's room, or null (no answer) when the call id is not a P2P call. */
    private String participants(String callid) throws JSONException {
        Member caller = null;
        for (Map<String, Member> room : rooms.values())
            if (room.containsKey(callid))
                caller = room.get(callid);
        if (caller == null)
            return null;
        JSONArray list = new JSONArray();
        for (Member member : room(caller).values())
            list.put(new JSONObject().put("callid", member.callid).put("name", member.name)
                    .put("connect_time", String.valueOf(member.connectTime)).put("protocol", member.peer.protocol()));
        return new JSONObject().put("status", true).put("participants", list).toString();
    }
}
