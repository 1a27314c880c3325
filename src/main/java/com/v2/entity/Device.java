/*
 * Describes a device by its device_uuid, name and separate id strings.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class Device {
    String device_uuid;
    String name;
    String id;
}
