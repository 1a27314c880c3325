/*
 * Lombok supplies accessors and a constructor taking callId then callerName.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MissedCallData {
    private String callId;
    private String callerName;
}
