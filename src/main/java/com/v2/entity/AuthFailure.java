/*
 * A failure's type and message, with accessors generated by Lombok's @Data.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class AuthFailure {
    String type;
    String message;
}
