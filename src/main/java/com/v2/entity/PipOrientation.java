package com.v2.entity;

import lombok.Data;

/**
 * PipOrientation stores the picture in picture style for one screen orientation
 *
 * @see Pip
 */
@Data
public class PipOrientation {
    private float width;
    private float height;
    private float top;
    private float left;
    /**
     * Nothing here keeps aspectRatio consistent with width and height; unset is 0.
     */
    private float aspectRatio;
}
