/*
 * Holds call settings behind hand-written getters; only callid has a setter, so the other fields
 * keep their initial values unless written some other way.
 */
package com.ixlenor.webrtc.jsondata;

public class CallData {
    /**
     * String fields are initialised so getters return non-null values unless setCallid is given
     * null.
     */
    private String callid = "";
    private String roomnumber = "";
    private String displayname = "";
    private String calltype = "";
    private int bandwidth = 256;
    private String meetingtoken = "";
    private boolean ismyroom = false;
    private boolean ismuted = false;

    public String getRoomnumber() {
        return roomnumber;
    }
    public String getDisplayname() {
        return displayname;
    }
    public String getCalltype() {
        return calltype;
    }
    public int getBandwidth() {
        return bandwidth;
    }
    public String getMeetingtoken() {
        return meetingtoken;
    }
    public boolean ismyroom() {
        return ismyroom;
    }
    public boolean ismuted() {
        return ismuted;
    }

    public String getCallid() {
        return callid;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }
}
