/*
 * Stand-in for the conference server's call answers: the accept and reject URLs that an incoming
 * call's push carries (POST with callid, emtoken, room, userhash). Each answer is kept per call id.
 */
package conferenceserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallApi {

    public static final String ACCEPT = "/api/call/accept";
    public static final String REJECT = "/api/call/reject";

    /** call id -> "accepted" / "rejected", with the fields of the answering request. */
    public final Map<String, Map<String, String>> answers = new ConcurrentHashMap<>();

    public CallApi(ConferenceServer server) {
        server.route(ACCEPT, (method, params) -> answer(method, params, "accepted"));
        server.route(REJECT, (method, params) -> answer(method, params, "rejected"));
    }

    private String answer(String method, Map<String, String> params, String state) {
        String callId = params.get("callid");
        if (!"POST".equals(method) || callId == null) {
            return null;
        }
        if (answers.containsKey(callId)) {
            return "{\"status\":\"error\",\"message\":\"call already " + answers.get(callId).get("state") + "\"}";
        }
        Map<String, String> answer = new ConcurrentHashMap<>(params);
        answer.put("state", state);
        answers.put(callId, answer);
        return "{\"status\":\"success\",\"callid\":\"" + callId + "\",\"state\":\"" + state + "\"}";
    }
}
