/*
 * Holds one application URL string; Lombok @Data generates accessors and equality.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class Url {
    String appURL;
}
