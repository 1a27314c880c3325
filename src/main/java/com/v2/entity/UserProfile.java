package com.v2.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The page's user profile: the earlier family's profile with the user's id.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserProfile extends com.ixlenor.webrtc.jsondata.UserProfile {
    String uid;
}
