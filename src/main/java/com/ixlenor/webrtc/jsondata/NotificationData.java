/*
 * Lombok generates getters only, and no constructor or setter assigns these fields.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.Getter;

@Getter
public class NotificationData {
    String status;
    String caller;
    String profilepic;
    String calltime;
}
