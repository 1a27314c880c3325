/*
 * Holds a numeric pin and a name, with Lombok-generated accessors.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class PairingInfo {
    private int pin;
    private String name;
}
