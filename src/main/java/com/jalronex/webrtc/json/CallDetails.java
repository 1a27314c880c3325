/*
 * Describes a call by its id and web URL, plus video dimensions and a 16 kHz audio flag. It is
 * built either with both ids at once or empty and then filled through setters.
 */
package com.jalronex.webrtc.json;

import lombok.Data;

@Data
public class CallDetails {
    private String callId;
    private String webUrl;
    private int vidHeight;
    private int vidWidth;
    /**
     * 16 kHz stays on unless a caller turns it off, and the video size starts at 0 by 0.
     */
    private boolean enable16khz=true;

    public CallDetails(String callId,String webUrl)
    {
        this.callId=callId;
        this.webUrl=webUrl;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setEnable16khz(boolean enable16khz) {
        this.enable16khz = enable16khz;
    }

    public void setVidHeight(int vidHeight) {
        this.vidHeight = vidHeight;
    }

    public void setVidWidth(int vidWidth) {
        this.vidWidth = vidWidth;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public CallDetails()
    {}
}
