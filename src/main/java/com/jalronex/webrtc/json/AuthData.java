/*
 * Carries the call and conference ids, a VMR value, the content-sharing state and the ICE server
 * list for a session. Lombok generates the getters and the remaining accessors.
 */
package com.jalronex.webrtc.json;

import com.jalronex.webrtc.p2p.entity.IceServerData;

import java.util.List;

import lombok.Data;

@Data
public class AuthData {
    /**
     * contentSharing is meant to hold one of these two constants, and a new object starts with
     * sharing not started.
     */
    public static final int CONTENT_SHARING_NOTSTARTED = 0;
    public static final int CONTENT_SHARING_STARTED = 1;
    private int vmr = 0;
    private String callid;
    private String confid;
    private int contentSharing = CONTENT_SHARING_NOTSTARTED;
    List<IceServerData> iceServers;

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public void setConfid(String confid) {
        this.confid = confid;
    }

    public void setContentSharing(int contentSharing) {
        this.contentSharing = contentSharing;
    }

    public void setIceServers(List<IceServerData> iceServers) {
        this.iceServers = iceServers;
    }

    public void setVmr(int vmr) {
        this.vmr = vmr;
    }
}
