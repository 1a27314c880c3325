/*
 * Groups video and audio stats with a timestamp; both nested objects start non-null.
 */
package com.jalronex.webrtc.json;

import lombok.Data;

@Data
public class WebrtcStats {

    VideoStats videoStats = new VideoStats();
    AudioStats audioStats = new AudioStats();
    double timeStamp;
    private String libVersion;

}
