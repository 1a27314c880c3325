/*
 * Wraps a single boolean status flag, with accessors generated by Lombok.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class PhoneCallStatus {
    private boolean status;
}
