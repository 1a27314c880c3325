/*
 * Groups app settings: theme, URL, language, strings, audio, plus an OAuth flag and OAuth
 * settings.
 */
package com.v2.entity;

import lombok.Data;

@Data
public class Configuration {
    private Theme theme;
    private String appURL;
    private String lang;
    private AppStrings strings;
    private Audio audio;
    private boolean oauthEnabled;
    private Oauth oauth;
}
