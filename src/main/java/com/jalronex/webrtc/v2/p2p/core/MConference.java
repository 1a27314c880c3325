/*
 * Front door of the conference library: init builds an MConferenceSystem from the given P2PParams
 * and starts its connection, and the other calls forward to that instance. listenPatient,
 * talkToPatient and exit use it without a null check, so they need init first. onPause and
 * onResume do nothing before init. exit starts the shutdown only when none is already flagged.
 */
package com.jalronex.webrtc.v2.p2p.core;

import com.jalronex.webrtc.v2.p2p.core.events.IConferenceManagerInterface;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.p2p.params.ViewParams;
import com.jalronex.webrtc.v2.utils.LibraryLogger;

public class MConference implements IConferenceManagerInterface {

    private static final String TAG = "P2PManager";

    private MConferenceSystem conferenceSystemManager = null;

    public MConference() {
    }

    @Override
    public void init(P2PParams params) {
        LibraryLogger.print(TAG, "init");
        conferenceSystemManager = new MConferenceSystem(params);
        conferenceSystemManager.init();
    }

    @Override
    public void enableAudio(boolean enable) {
    }

    @Override
    public void enableVideo(boolean enable) {
    }

    @Override
    public void listenPatient(boolean listen) {
        conferenceSystemManager.listenPatient(listen);
    }

    @Override
    public void talkToPatient(boolean talk) {
        conferenceSystemManager.talkToPatient(talk);
    }

    @Override
    public void onPause() {
        // clear all renderers view
        if(conferenceSystemManager != null) {
            conferenceSystemManager.onPause();
        }
    }

    @Override
    public void onResume(ViewParams viewParams) {
        if(conferenceSystemManager != null) {
            conferenceSystemManager.onResume(viewParams);
        }
    }

    @Override
    public void exit() {
        LibraryLogger.print(TAG,"Exiting started ... ");
        // The flag is set before exit runs and is cleared by MConferenceSystem at the end of its
        // background teardown, so a second exit arriving meanwhile is only logged.
        if(!conferenceSystemManager.getExitProcessInProgress()) {
            LibraryLogger.print(TAG, "Exiting started ... ");
            conferenceSystemManager.setExitProcessInProgress(true);
            conferenceSystemManager.exit();
        } else {
            LibraryLogger.print(TAG, "Exiting process already in progress ");
        }
    }
}
