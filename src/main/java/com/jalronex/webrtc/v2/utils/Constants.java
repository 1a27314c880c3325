package com.jalronex.webrtc.v2.utils;

import com.google.gson.Gson;

/**
 * Values shared by the v2 conference classes.
 */
public class Constants {
    /**
     * Reads and writes the JSON of the signalling messages.
     */
    public static final Gson GSON = new Gson();
}
