/*
 * Lombok data holder pairing the local preview and remote video views.
 */
package com.jalronex.webrtc.v2.p2p.params;

import com.jalronex.webrtc.v2.utils.VideoView;

import lombok.Data;

@Data
public class ViewParams {

    VideoView preview;
    VideoView remoteVideo;

}
