/*
 * Identifies a message's sender only by its user ID string.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class ConversationSender {
    String userID;
}
