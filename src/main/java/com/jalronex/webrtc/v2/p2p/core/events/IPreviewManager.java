/*
 * Camera preview contract: build a VideoCapturer and a local VideoTrack from a
 * PeerConnectionFactory, attach or detach the preview view with the lifecycle, and clear it.
 */
package com.jalronex.webrtc.v2.p2p.core.events;

import com.jalronex.webrtc.v2.utils.VideoView;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoTrack;

public interface IPreviewManager {
    VideoCapturer createVideoCapture();
    VideoTrack createPreviewTrack(PeerConnectionFactory peerConnectionFactory);
    void onResume(VideoView previewView);
    void onPause();
    void clearPreview();
}
