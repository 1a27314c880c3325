/*
 * Holds four guest strings, bandwidth included; constructor arguments follow field order.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class GuestUserCredentials {
    String baseurl;
    String room;
    String dname;
    String bandwidth;
}
