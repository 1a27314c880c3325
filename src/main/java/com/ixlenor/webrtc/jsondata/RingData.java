/*
 * Exposes a type string and a loop flag through getters only; with no setters or constructor, type
 * stays empty and loop stays false.
 */
package com.ixlenor.webrtc.jsondata;

public class RingData {
    public static final String TYPE_RING = "ring";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_DIAL = "dial";
    public static final String TYPE_NOTIFY = "notify";
    private String type = "";
    private boolean loop = false;

    public String getType() {
        return type;
    }

    public boolean isLoop() {
        return loop;
    }
}
