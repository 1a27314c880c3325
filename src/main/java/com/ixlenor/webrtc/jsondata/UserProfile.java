/*
 * Four strings with Lombok-generated getters, setters, equals, hashCode and toString.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.Data;

@Data
public class UserProfile {
    String displayName;
    String profilePic;
    String room;
    String shareUrlPrefix;
}
