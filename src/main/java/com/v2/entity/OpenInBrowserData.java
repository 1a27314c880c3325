/*
 * Single-field holder carrying a URL string with Lombok-generated accessors.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class OpenInBrowserData {
    String url;
}
