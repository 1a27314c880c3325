/*
 * Login result whose status starts false until set, with profile and token.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class LoginStatus {
    private boolean status = false;
    private UserProfile profile;
    private String authToken;
}
