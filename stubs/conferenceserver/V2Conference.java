/*
 * Stand-in for the conference server's v2 peer-to-peer side: the P2P side's rooms and relays, and
 * the audio controls: mute relayed to the member named by "to" with "from" set to the sender,
 * audio-muted to the others of the room.
 */
package conferenceserver;

import org.json.JSONException;
import org.json.JSONObject;

public class V2Conference extends P2pConference {

    public V2Conference(ConferenceServer server) {
        super(server);
    }

    @Override
    public void onEvent(ConferenceServer.Peer peer, String event, Object[] args) throws JSONException {
        Member member = (Member) peer.data.get("member");
        String payload = args.length > 0 && args[0] != null ? args[0].toString() : "";
        if (event.equals("mute")) {
            JSONObject json = new JSONObject(payload).put("from", member.callid);
            Member to = room(member).get(json.optString("to"));
            if (member.joined && to != null)
                to.peer.send(event, json.toString());
        } else if (event.equals("audio-muted")) {
            for (Member other : room(member).values())
                if (other != member)
                    other.peer.send(event, payload);
        } else {
            super.onEvent(peer, event, args);
        }
    }
}
