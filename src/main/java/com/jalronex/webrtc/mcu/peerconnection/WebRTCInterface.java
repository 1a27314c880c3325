/*
 * Single entry point to the library, running either a camera preview or a meeting depending on the
 * parameters given to the constructor. In preview-only mode it builds a Preview and fills in H.264
 * video parameters when none are supplied. Otherwise it registers itself on the parameters and
 * builds a PeerConnection. Each public method forwards to whichever of the two objects exists and
 * logs an error instead of throwing when that object is null. It also tracks the microphone state
 * locally for the mute calls.
 */
package com.jalronex.webrtc.mcu.peerconnection;

import android.util.Log;

import com.jalronex.webrtc.mcu.peerconnection.events.SocketEventHandler;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.utils.Constants;

public class WebRTCInterface {

    private final String TAG = "WebRTCInterface";

    /**
     * Set only in preview-only mode. It stays null in meeting mode, and also when Preview.build
     * refuses an unauthorized application.
     */
    private Preview cameraPreview;
    private PeerConnection peerConnection = null;
    /**
     * Local record of the microphone state, where true means the mic is on. It starts true and
     * changes only in muteMic and unMuteMic, and only when a peerConnection exists.
     */
    private boolean micEnabled = true;

    public WebRTCInterface(WebRTCParameters webRTCParameters){

        if (webRTCParameters.isPreviewOnly()){
            if (webRTCParameters.getVideoParams()==null){
                VideoParams videoParams = new VideoParams(Constants.VIDEO_HEIGHT, Constants.VIDEO_WIDTH,
                        VideoParams.CODEC_H264);
                videoParams.setVideoCodec(VideoParams.CODEC_H264);
                webRTCParameters.setVideoParams(videoParams);
            }
            cameraPreview = PeerInterfaceBuilder.createPreview().
                    setPreviewParams(webRTCParameters).build();
        }else{
            // Done before building, so the parameters handed to createMeeting already reference
            // this interface.
            webRTCParameters.setWebRTCInterface(this);
            peerConnection = PeerInterfaceBuilder.createMeeting(webRTCParameters).
                    build();
        }

    }

    public void showPreviewExecutor(){
        if (cameraPreview!=null){
            cameraPreview.showPreviewExecutor();
        }else{
            printConsolError(TAG,  "cameraPreview object is 'null'");
        }
    }

    public void showPreview(){
        if (cameraPreview!=null){
            cameraPreview.showPreview();
        }else{
            printConsolError(TAG,  "cameraPreview object is 'null'");
        }
    }

    public void stopPreview(){
        if (cameraPreview!=null){
            cameraPreview.stopPreview();
        }else{
            printConsolError(TAG,  "cameraPreview object is 'null'");
        }
    }

    public void switchCamera(){
        if (peerConnection!=null){
            peerConnection.switchCamera();
        }else{
            printConsolError(TAG,"switchCamera 'peerConnection' is 'null'");
        }
    }

    /**
     * Toggles rather than only muting. From the initial true, the first call flips micEnabled to
     * false and passes false to peerConnection.muteMic, and the second call passes true again.
     * Without a peerConnection the state is left unchanged and returned as is.
     */
    public boolean muteMic(){
        if (peerConnection!=null){
            printConsolMessage(TAG, "Mic mute fired");
            micEnabled = !micEnabled;
            peerConnection.muteMic(micEnabled);
        }else{
            printConsolError(TAG,"muteMic 'peerConnection' is 'null'");
        }

        return micEnabled;
    }

    public void unMuteMic(){
        if (peerConnection!=null){
            printConsolMessage(TAG, "Mic unmute fired");
            // Forces the on state whatever the current value, keeping micEnabled matched to what
            // is passed to peerConnection.
            micEnabled = true;
            peerConnection.muteMic(true);
        }else{
            printConsolError(TAG,"unMuteMic 'peerConnection' is 'null'");
        }
    }

    public void endMeeting(){
        if (peerConnection!=null){
            peerConnection.endMeeting();
        }else{
            printConsolError(TAG,"endMeeting 'peerConnection' is 'null'");
        }
    }

    public void swapVideo(boolean isSwap){
        if (peerConnection!=null){
            peerConnection.swapPreview();
        }else{
            printConsolError(TAG, "Peerconnection object is 'null'");
        }
    }

    public void sendDTMF(String callid, String value){
        if (peerConnection!=null){
            peerConnection.sendDTMF(callid,value);
        }else{
            printConsolError(TAG, "Peerconnection object is 'null'");
        }
    }

    public void removeAllParticipants(){
        if (peerConnection!=null){
            peerConnection.removeAllParticipants();
        }else{
            printConsolError(TAG, "Peerconnection object is 'null'");
        }
    }

    public boolean removeParticipant(String callid){
        if (peerConnection!=null){
            return peerConnection.removeParticipant(callid);
        }else{
            printConsolError(TAG, "Peerconnection object is 'null'");
        }
        return false;
    }

    /**
     * Unlike the other forwarders, onPause and onResume do nothing and log nothing when there is
     * no peerConnection.
     */
    public void onPause(){
        if (peerConnection!=null)
            peerConnection.fireOnPause();
    }

    public void setPipVisibility(boolean isVisible){
        if (peerConnection!=null){
            peerConnection.setPipVisibility(isVisible);
        }else{
            printConsolError(TAG, "Peerconnection object is 'null'");
        }
    }


    public void onResume(){
        if (peerConnection!=null)
            peerConnection.fireOnResume();
    }

    /**
     * Without a peerConnection this logs an error and reports true, while resumeVideo reports
     * false in the same case.
     */
    public boolean pauseVideo(){
        if (peerConnection!=null)
            return peerConnection.pauseVideo();
        else
            printConsolError(TAG, "Peerconnection object is 'null'");
        return true;
    }

    public boolean resumeVideo(){
        if (peerConnection!=null)
            return peerConnection.resumeVideo();
        else
            printConsolError(TAG, "Peerconnection object is 'null'");
        return false;
    }

    /**
     * Error logs use the class name followed by " Library Error! " as the tag. Plain messages go
     * to the debug log with the class name as the tag and a "Library passed " prefix.
     */
    public static void printConsolError(String className, String msg, Exception exception){
        Log.e(className+" Library Error! ", msg, exception);
    }
    public static void printConsolError(String className, String msg){
        Log.e(className+" Library Error! ", msg);
    }
    public static void printConsolMessage(String className, String msg){
        Log.d(className, "Library passed "+msg);
    }

    public SocketEventHandler getSocketEventHandler() {
        return peerConnection.getSocketEventHandler();
    }
}
