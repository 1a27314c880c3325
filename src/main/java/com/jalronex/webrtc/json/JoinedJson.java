/*
 * A mostly read-only record of a joined participant: call and conference ids, display name, image,
 * ids, room, domain and bandwidth. Strings start empty and bandwidth starts at 0, so an absent
 * value reads as empty or zero rather than null. Only id and the my-room flag can be changed after
 * creation.
 */
package com.jalronex.webrtc.json;

public class JoinedJson {

    private String callid = "";
    private String confid = "";
    private String nbf = "";
    private String displayname = "";
    private String uimg = "";
    private String id = "";
    private String uid = "";
    private String room = "";
    private int bandwidth=0;

    private String domainid="";

    /**
     * This stays false unless setIsmyroom is called.
     */
    private boolean ismyroom=false;

    public int getBandwidth() {
        return bandwidth;
    }

    public String getCallid() {
        return callid;
    }

    public String getConfid() {
        return confid;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDomainid() {
        return domainid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean ismyroom() {
        return ismyroom;
    }

    public void setIsmyroom(boolean isRoom) {
        this.ismyroom = isRoom;
    }

    public String getNbf() {
        return nbf;
    }

    public String getRoom() {
        return room;
    }

    public String getUid() {
        return uid;
    }

    public String getUimg() {
        return uimg;
    }
}
