/*
 * A boolean status plus seven strings; Lombok generates accessors, including isStatus for status.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.Data;

@Data
public class Userdetails {
    boolean status;
    String userhash;
    String displayname;
    String profilepic;
    String bandWidth;
    String token;
    String room;
    String profilename;
}
