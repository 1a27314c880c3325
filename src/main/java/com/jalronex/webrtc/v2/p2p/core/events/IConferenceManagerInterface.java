/*
 * App-facing conference controls: init with parameters, resume with views, pause, local video and
 * audio toggles, listening and talking to the patient, and exit.
 */
package com.jalronex.webrtc.v2.p2p.core.events;

import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.p2p.params.ViewParams;

public interface IConferenceManagerInterface {
    void onResume(ViewParams viewParams);
    void init(P2PParams p2PParams);
    void enableVideo(boolean isEnabled);
    void enableAudio(boolean isEnabled);
    void listenPatient(boolean listen);
    void talkToPatient(boolean talk);
    void onPause();
    void exit();
}
