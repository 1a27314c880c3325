/*
 * Carries a URL, emtoken and userhash together; Lombok @Data generates accessors.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class UserInfoServiceParams {
    String url;
    String emtoken;
    String userhash;
}
