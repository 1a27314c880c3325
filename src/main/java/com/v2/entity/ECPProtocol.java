/*
 * Message holder with a pin, identity strings, a type, to and from endpoints and a string payload,
 * with Lombok @Data generating its accessors, equals, hashCode and toString; string constants for
 * filling those fields sit beside it.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class ECPProtocol {

    public static String KEY_CAMERA_DEVICE_UUID = "CAMERA_DEVICE_UUID";

    public static final String TYPE_CHANNELOPENED = "channelopened";
    public static final String TYPE_AUTHENTCATION = "auth";
    public static final String TYPE_AUTH_SUCCESS = "authsucces";
    public static final String TYPE_AUTH_FAILURE = "authfailed";
    public static final String TYPE_COMMUNICATION = "communication";
    public static final String TYPE_DISCONNECT = "disconnect";
    public static final String TO_NATIVE = "to_native";
    public static final String FROM_NATIVE = "from_native";
    public static final String FROM_WEB = "from_web";
    public static final String TO_WEB = "to_web";

    private int pin;
    private String name;
    private String uid;
    private String type;
    private String to;
    private String from;
    /**
     * The payload stays an opaque string; nothing in this class parses it.
     */
    private String data;
}
