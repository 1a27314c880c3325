/*
 * Mutable device description holding app, device and OS strings plus a capability object.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class DeviceConf {
    String app,appVersion,deviceid,deviceName,modelNo,os,osVersion,pushToken;
    CameraDeviceCapability capability;
}
