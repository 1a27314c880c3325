/*
 * Wraps a P2PLibraryManager built by P2PInterfaceBuilder from the given parameters and forwards
 * meeting, audio, camera, lifecycle and video calls to it. Each method checks the manager for null
 * first. When it is null, pauseVideo, resumeVideo and removeParticipant return false, EndMeeting
 * and removeParticipant log an error, and the others do nothing.
 */
package com.jalronex.webrtc.p2p;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;

public class P2PLibraryInterface {
    private static String TAG = "P2PLibraryInterface";
    private P2PLibraryManager p2PLibraryManager = null;

    /**
     * The manager is created once here and never replaced, so if the builder returns null every
     * later call takes the null branch.
     */
    public P2PLibraryInterface(P2PParameters parameters) {
        // Create the layout before anything else
        p2PLibraryManager = P2PInterfaceBuilder.createP2PConnection(parameters);
        WebRTCInterface.printConsolMessage(TAG,"Layout initlization ... done !");
    }

    public void EndMeeting(){
        if(p2PLibraryManager!=null){
            p2PLibraryManager.EndMeeting();
        }else{
            WebRTCInterface.printConsolError(TAG,"'"+"p2PLibraryManager"+"' is null");
        }
    }

    /**
     * Mute or unmute local audio
     * @param onoff
     */
    public void enableAudio(boolean onoff){
        if(p2PLibraryManager!=null){
            p2PLibraryManager.enableAudio(onoff);
        }
    }

    /**
     * Switch between front and back camera for mobile devices
     */
    public void SwapPreview(){
        if(p2PLibraryManager!=null){
            p2PLibraryManager.switchCamera();
        }
    }

    public void onPause(){
        if(p2PLibraryManager!=null){
            p2PLibraryManager.fireOnPause();
        }
    }

    public void onResume(){
        if(p2PLibraryManager!=null){
            p2PLibraryManager.fireOnResume();
        }
    }

    /**
     * Returns the manager's video flag after the change, false once paused, but false also comes
     * back when no manager exists, so a caller cannot tell the two apart.
     */
    public boolean pauseVideo(){
        if(p2PLibraryManager!=null){
            return p2PLibraryManager.pauseVideo();
        }
        return false;
    }

    /**
     * Returns true once video is resumed, or false when there is no manager.
     */
    public boolean resumeVideo(){
        if(p2PLibraryManager!=null){
            return p2PLibraryManager.resumeVideo();
        }
        return false;
    }

    public boolean removeParticipant(String callId){
        if(p2PLibraryManager!=null){
            return p2PLibraryManager.removeParticipant(callId);
        }else{
            WebRTCInterface.printConsolError(TAG,"Library manage null");
        }
        return false;
    }

}
