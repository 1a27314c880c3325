/*
 * Holds five strings; Lombok adds accessors and a constructor in declaration order.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ApiCallData {
    String baseUrl;
    String emtoken;
    String room;
    String callid;
    String userHash;
}
