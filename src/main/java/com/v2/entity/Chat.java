/*
 * Holds one chat message; Lombok's generated constructor and setters reject null in every field.
 */
package com.v2.entity;

import lombok.Data;
import lombok.NonNull;

@Data
public class Chat {
    @NonNull
    private String msg;
    @NonNull
    private String img;
    @NonNull
    private String url;
    @NonNull
    private User user;
}
