/*
 * A read-only view of a content message's type, call id and conference id. Each value defaults to
 * an empty string rather than null.
 */
package com.jalronex.webrtc.json;

public class ContentJson {
    private String type="";
    private String callid="";
    private String confid="";

    public String getType() {
        return type;
    }

    public String getCallid() {
        return callid;
    }

    public String getConfid() {
        return confid;
    }
}
