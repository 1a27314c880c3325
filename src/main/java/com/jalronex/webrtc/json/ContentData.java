/*
 * Turns a public host, a conference id and a file name into a content URL.
 */
package com.jalronex.webrtc.json;

public class ContentData {
    String publicip;
    String confid;
    String filename;


    boolean sslEnabled=true;

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    /**
     * Uses https unless sslEnabled is cleared, and joins the parts with slashes. Any unset part
     * appears as the text null.
     */
    public String getURL()
    {
        return ((sslEnabled) ? "https" : "http") + "://" + publicip + "/" + confid + "/" + filename;
    }
}
