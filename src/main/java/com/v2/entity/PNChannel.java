/*
 * Holds settings for one push notification channel plus title and summary text, with accessors
 * generated by Lombok @Data.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class PNChannel {
    private String id;
    private String name;
    private String description;
    private boolean vibrate;
    private int importance;
    private int lockScreenVisibility;
    private int priority;
    private String callerUrl;

    private String title;
    private String summary;
}
