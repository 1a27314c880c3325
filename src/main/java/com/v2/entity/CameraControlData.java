/*
 * A camera control's type and value, plus an absolute flag.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class CameraControlData {
    String type;
    String value;
    boolean absolute;
}
