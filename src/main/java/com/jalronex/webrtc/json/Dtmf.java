package com.jalronex.webrtc.json;

/**
 * DTMF digits for one call, sent as the "userinput" event.
 */
public class Dtmf {
    private String callid;
    private String dtmf;

    public Dtmf(String callid, String dtmf) {
        this.callid = callid;
        this.dtmf = dtmf;
    }
}
