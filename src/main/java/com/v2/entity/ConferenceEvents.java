/*
 * Pairs an event name with its data, both starting empty rather than null.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class ConferenceEvents {
    private String eventName = "";
    private String eventData = "";
}
