/*
 * Bundles one conversation entry: its sender, the target conversation and user, the message, a
 * string timestamp and delivery status flags.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class ConversationData {

    public static final String CONVERSATION_TYPE_EVENT = "event";
    public static final String CONVERSATION_TYPE_MESSAGE = "message";
    /**
     * Value for ConversationMessage.type, unlike the two constants above, which fit this class's
     * type.
     */
    public static final String CONVERSATION_MESSAGE_TYPE_IMAGE = "image";

    ConversationSender sender;
    ConversationRecipient recipient;
    String messageID;
    String type;
    ConversationMessage message;
    String timestamp;
    ConversationStatus status;

}
