/*
 * Four independent delivery flags; each defaults to false until set.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class ConversationStatus {
    boolean created;
    boolean received;
    boolean sent;
    boolean seen;
}
