/*
 * Wraps one appurl string; Lombok @Data generates its getter and setter.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.Data;

@Data
public class ChangeDomain {
    String appurl;
}
