/*
 * Carries a single room string, set through the one-argument constructor.
 */
package com.v2.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class DeepLinkRoomData {
    private String room;
}
