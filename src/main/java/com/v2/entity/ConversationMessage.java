/*
 * A message body as a type tag plus its string value.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class ConversationMessage {
    String type;
    String value;
}
