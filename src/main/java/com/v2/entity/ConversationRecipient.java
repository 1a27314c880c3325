/*
 * Addresses a message to one conversation and one user by ID.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class ConversationRecipient {
    String conversationID;
    String userID;
}
