/*
 * Implements the meeting control callbacks with empty bodies, so each button event is ignored and
 * the two boolean callbacks report false.
 */
package com.ixlenor.webrtc.eventhandler;

import com.ixlenor.webrtc.ui.MeetingControlFragment;

public class MeetingUIEventHandler implements MeetingControlFragment.OnMeetingControlEvents
{

    @Override
    public void onSpeakerButtonPressed() {

    }

    @Override
    public void onCameraTogglePressed() {

    }

    @Override
    public void onEndButtonPressed() {

    }

    @Override
    public void onLeaveButtonPressed() {

    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onActivityAttached() {

    }

    @Override
    public boolean onMicButtonPressed() {
        // Returns false without reading or changing any state, so every press gives the same
        // result, as does the video callback below.
        return false;
    }

    @Override
    public boolean onVideoButtonPressed() {
        return false;
    }
}
