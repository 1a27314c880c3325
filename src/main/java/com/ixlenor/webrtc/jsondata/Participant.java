/*
 * Lombok adds getters and setters, and the snake_case names yield accessors such as
 * getConnect_time and getNumber_short.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.Data;

@Data
public class Participant {
    private String userhash;
    private String callid;
    private String connect_time;
    private String protocol;
    private String with;
    private String name;
    private String profilepic;
    private String number_short;
}
