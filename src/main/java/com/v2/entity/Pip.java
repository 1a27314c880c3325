package com.v2.entity;

import lombok.Data;

/**
 * Pip is used for storing picture in picture style data
 */

@Data
public class Pip {
    private boolean enabled;
    /**
     * Portrait and landscape each carry their own width, height, top and left; right has no
     * per-orientation counterpart.
     */
    @Deprecated
    private float width;
    @Deprecated
    private float height;
    @Deprecated
    private float top;
    @Deprecated
    private float left;
    @Deprecated
    private float right;
    private int borderWidth;
    private BorderColor borderColor;
    private PipOrientation portrait;
    private PipOrientation landscape;
}
