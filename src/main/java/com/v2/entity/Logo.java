/*
 * An empty Lombok data class; it has no fields to carry.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class Logo {
}
