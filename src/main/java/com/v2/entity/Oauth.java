/*
 * Holder for two strings; Lombok derives getREDIRECT_URL_NATIVE-style accessors from these names.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class Oauth {
    private String REDIRECT_URL_NATIVE;
    private String PROVIDER_NAME;
}
