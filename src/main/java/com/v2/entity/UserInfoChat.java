/*
 * Pairs a boolean status flag with a User; Lombok @Data generates accessors.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class UserInfoChat {
    boolean status;
    User user;
}
