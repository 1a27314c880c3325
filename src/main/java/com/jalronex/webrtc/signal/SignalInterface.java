package com.jalronex.webrtc.signal;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

/**
 * Wire form of signalling values shared by the signalling clients.
 */
public class SignalInterface {

    /**
     * A candidate as the server reads it: line index, media id and the candidate line.
     */
    public static JSONObject toJsonCandidate(final IceCandidate candidate) {
        JSONObject json = new JSONObject();
        try {
            json.put("label", candidate.sdpMLineIndex);
            json.put("id", candidate.sdpMid);
            json.put("candidate", candidate.sdp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
