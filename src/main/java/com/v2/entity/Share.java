/*
 * Data holder for share details; Lombok @Data generates getters and setters.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class Share {
    String img;
    String url;
    String content;
    String title;
}
