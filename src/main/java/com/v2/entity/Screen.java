/*
 * A screen's width and height, with accessors generated by Lombok's @Data.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class Screen {
    private int screenWidth;
    private int screenHeight;
}
