/*
 * Lombok data holder for a name and id, both initially null.
 */
package com.jalronex.webrtc.v2.p2p.params;

import lombok.Data;

@Data
public class Me {
    private String name;
    private String id;
}
