package com.ixlenor.webrtc.jsondata;

import lombok.Getter;

/**
 * A single value from the page, such as the URL to share or the text of a toast.
 */
@Getter
public class WebData {
    String data;
}
