/*
 * Holds login values; status is boolean while bandWidth stays a string.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.Data;

@Data
public class LoggedInData {
    boolean status;
    String userhash;
    String displayname;
    String profilepic;
    String bandWidth;
    String token;
    String room;
}
