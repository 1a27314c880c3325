/*
 * Holds status, token and callid strings with Lombok-generated accessors and equality.
 */
package com.ixlenor.webrtc.jsondata;

import lombok.Data;

@Data
public class InvitationWebServiceResult {
    String status;
    String token;
    String callid;
}
