package com.ixlenor.webrtc.jsondata;

import lombok.Getter;

/**
 * An alert the page asks the app to show: its heading and its text.
 */
@Getter
public class AlertMessage {
    String title;
    String message;
}
