/*
 * Callbacks the conference layer raises to the app: preview and remote video readiness, user and
 * audio status changes, and exit completion.
 */
package com.jalronex.webrtc.v2.p2p.core.events;

import com.jalronex.webrtc.v2.p2p.data.AudioStatus;
import com.jalronex.webrtc.v2.p2p.data.UserStatus;

public interface IConferenceEvents {
    void onPreviewReady();
    void onUserStatus(UserStatus userStatus);
    void onAudioStatus(AudioStatus audioStatus);
    void onNewVideoReady();
    void onExitSuccess();
}
