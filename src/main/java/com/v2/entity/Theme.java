/*
 * Bundles colour, logo and font settings; Lombok @Data generates its accessors.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class Theme {
    private Color colors;
    private Logo logos;
    private Font fonts;
}
