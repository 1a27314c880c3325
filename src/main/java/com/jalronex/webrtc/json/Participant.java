/*
 * Describes one call participant by user hash, call id, connect time, protocol, peer, name,
 * picture and short number, all stored as strings. Lombok's @Data supplies the getters, equals,
 * hashCode and toString, while the setters are written out by hand.
 */
package com.jalronex.webrtc.json;

import lombok.Data;

@Data
public class Participant {

    private String userhash;
    private String callid;
    /**
     * Connect time is a string, so its format is set by whoever fills it.
     */
    private String connect_time;
    private String protocol;
    private String with;
    private String name;
    private String profilepic;
    private String number_short;

    public void setCallid(String callid) {
        this.callid = callid;
    }


    public void setConnect_time(String connect_time) {
        this.connect_time = connect_time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber_short(String number_short) {
        this.number_short = number_short;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setUserhash(String userhash) {
        this.userhash = userhash;
    }

    public void setWith(String with) {
        this.with = with;
    }
}
