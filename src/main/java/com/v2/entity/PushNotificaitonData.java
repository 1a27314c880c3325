/*
 * Holds one push notification payload as string fields, a notification id, a call count and nested
 * ConversationData; Lombok @Data generates accessors and equality.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class PushNotificaitonData {

    /**
     * Static constants get no generated accessors and take no part in equality.
     */
    public static final String TYPE_ENDCALL = "endcall";
    public static final String TYPE_CALL = "call";
    public static final String TYPE_SELF = "self";
    public static final String TYPE_CHAT = "conversation";
    public static final String TYPE_REJCTED = "rejected";
    public static final String STATUS_CALL_ACCEPTED = "call-accepted";

    private String type;
    private String status;
    private String callId;
    private String displayName;
    private String fromid;
    private String email;
    private String displayPic;
    private String protocol;
    private String room;
    private String isMyRoom;
    private String meetToken;
    private String apiToken;
    private String acceptApi;
    private String rejectApi;
    private String myHash;
    /**
     * Channel name and id both start with the same default string until a setter replaces them.
     */
    private String channelName = "notifications.example";
    private String channelId = "notifications.example";
    private int notificationId;
    /**
     * Starts at 1, not 0.
     */
    private int numberOfTimesCalled =1;
    private ConversationData data;

}
