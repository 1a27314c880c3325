/*
 * Describes a device; os defaults to android, isweb to false, other fields unset.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.Data;

@Data
public class DeviceInfo {
    String deviceid;
    String os = "android";
    String osversion;
    boolean isweb = false;
    String app;
    int appversion;
    String pushnotificationtoken;
    String devicename;
}
