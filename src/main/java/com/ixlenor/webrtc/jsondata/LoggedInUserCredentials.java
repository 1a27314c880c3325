/*
 * Holds five strings; Lombok generates accessors and a constructor taking them in declaration
 * order.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LoggedInUserCredentials {
    String baseurl;
    String emtoken;
    String room;
    String dname;
    String bandwidth;
}
