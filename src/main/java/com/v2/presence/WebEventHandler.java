/*
 * Receives calls from JavaScript running in a WebView and forwards each one to a single WebEvents
 * listener. It also serves as the WebView's WebChromeClient for console messages and file
 * choosers. Each bridge method checks the listener through isWebeventValid before forwarding, and
 * that check logs and returns false when the listener is null. Most methods that carry a payload
 * also require a non-empty string, parse it with Gson into an entity and pass that entity on.
 * Android runs @JavascriptInterface methods on a WebView background thread rather than the UI
 * thread, so listener callbacks arrive on that thread.
 */
package com.v2.presence;

import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.v2.entity.Audio;
import com.v2.entity.Chat;
import com.v2.entity.ConferenceEvents;
import com.v2.entity.Configuration;
import com.v2.entity.Device;
import com.v2.entity.JoinMeetingData;
import com.v2.entity.OpenInBrowserData;
import com.v2.entity.PairingInfo;
import com.v2.entity.Pip;
import com.v2.entity.Share;
import com.v2.entity.Url;

import java.util.ArrayList;

import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolError;
import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolMessage;
import static com.v2.util.Constants.GSON;

public class WebEventHandler extends WebChromeClient {
    private static String TAG="WebEventHandler";
    /**
     * Set once by the constructor and may be null; the bridge methods test it through
     * isWebeventValid before each use.
     */
    private WebEvents webEvents=null;
    /**
     * A Gson with default settings, used by most payload parsers; reloadApp, openInBrowser,
     * emitToServer, startPairingService and disconnectControl use the shared GSON constant
     * instead.
     */
    private Gson gson=null;

    public WebEventHandler(WebEvents webEvents){
        this.webEvents=webEvents;
        this.gson=new Gson();
    }

    /**
     * Forwards the state string unparsed, and a null state is passed on as is.
     */
    @JavascriptInterface
    public void userLoginStatus(String state) {

        if(isWebeventValid("userLoginStatus")) {
            printConsolMessage(TAG, "User login status  : "+state);
            webEvents.onLoginStatusChanged(state);
        }

    }

    /**
     * There is no null or empty check here, and Gson returns null for a null or empty string, so
     * onReloadApp can receive null.
     */
    @JavascriptInterface
    public void reloadApp(String data) {
        if(isWebeventValid("reloadApp")) {
            Url urlData = GSON.fromJson(data, Url.class);
            webEvents.onReloadApp(urlData);
        }

    }

    /**
     * Called by the web page when the application page is completely loaded
     */
    @JavascriptInterface
    public void appLoaded() {

        if(isWebeventValid("appLoaded")) {
            webEvents.onAppLoaded();
        }
    }

    /**
     * Called by the web page when the application data is available
     *
     * @param dataString json string containing the data
     */
    @JavascriptInterface
    public void appReady(String dataString) {
        // The else branch also runs when only the listener is null, so a valid payload is then
        // logged as null/empty right after the error from isWebeventValid.
        if(isWebeventValid("appReady") && dataString != null && !dataString.isEmpty()) {
            printConsolError(TAG, "Application configuration data : " + dataString);
            // A malformed string makes Gson throw JsonSyntaxException, which is not caught here,
            // so onAppReady is not called and the exception leaves the bridge call.
            Configuration appData = gson.fromJson(dataString, Configuration.class);
            webEvents.onAppReady(appData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + dataString);
        }
    }

    /**
     * On exit application called
     */
    @JavascriptInterface
    public void exitApp() {
       if(isWebeventValid("exitApp")) {
           webEvents.onAppExit();
       }

    }

    @JavascriptInterface
    public void scanQRCode() {
        if(isWebeventValid("scanQRCode")) {
            webEvents.onScanQRCode();
        }

    }

    @JavascriptInterface
    public void playAudio(String data) {
        if(isWebeventValid("playAudio") && data != null && !data.isEmpty()) {
            Audio audioData = gson.fromJson(data, Audio.class);
            webEvents.onPlayAudio(audioData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }

    }

    @JavascriptInterface
    public void stopAudio(String data) {
        // Parses the same Audio entity as playAudio, so both calls rely on one JSON shape and
        // differ only in the listener method they reach.
        if(isWebeventValid("stopAudio") && data != null && !data.isEmpty()) {
            Audio audioData = gson.fromJson(data, Audio.class);
            webEvents.onStopAudio(audioData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }

    }

    @JavascriptInterface
    public void shareData(String data) {
        if(isWebeventValid("shareData") && data != null && !data.isEmpty()) {
            Share shareData = gson.fromJson(data, Share.class);
            webEvents.onShareData(shareData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }

    }

    @JavascriptInterface
    public void copyToClipboard(String data) {
        if(isWebeventValid("onCopyToClipboard") && data != null && !data.isEmpty()) {
            // The raw text goes to the listener without parsing, so any non-empty string is
            // accepted.
            webEvents.onCopyToClipboard(data);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }

    }

    @JavascriptInterface
    public void openInBrowser(String data) {
        if(isWebeventValid("openInBrowser") && data != null && !data.isEmpty()) {
            OpenInBrowserData browserObj = GSON.fromJson(data, OpenInBrowserData.class);
            webEvents.openInBrowser(browserObj);
            // Runs after the listener returns, so the payload is not logged if parsing or
            // openInBrowser throws.
            Log.d("openInBrowser",data);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }

    }


    @JavascriptInterface
    public void joinMeeting(String data) {
        if(isWebeventValid("onJoinMeeting") && data != null && !data.isEmpty()) {
            printConsolError(TAG, "Join meeting data  : " + data);
            JoinMeetingData joinMeetingData = gson.fromJson(data, JoinMeetingData.class);
            webEvents.onJoinMeeting(joinMeetingData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }

    }

    /**
     * Enables auto rotation
     */
    @JavascriptInterface
    public void enableAutoRotate() {
        if(isWebeventValid("enableAutoRotate")) {
            webEvents.onEnableAutoRotate();
        }
    }

    //Start callstat calculation.
    @JavascriptInterface
    public void startMeetingStat() {
        if(isWebeventValid("onStartMeetingStat")) {
            webEvents.onStartMeetingStat();
        }

    }

    /**
     * Stops callstat calculation.
     */
    @JavascriptInterface
    public void stopMeetingStat() {
       if(isWebeventValid("onStopMeetingStat")) {
           webEvents.onStopMeetingStat();
       }
    }

    /**
     * Exit the current meeting.
     */
    @JavascriptInterface
    public void exitMeeting() {
        printConsolMessage(TAG,"Exit meeting called ... ");
        if(isWebeventValid("onStopMeetingStat")) {
            webEvents.onExitMeeting();
        }
    }

    @JavascriptInterface
    public void lockMeeting() {

        if(isWebeventValid("onLockMeeting")) {
            webEvents.onLockMeeting();
        }
    }

    @JavascriptInterface
    public void unlockMeeting() {
        if(isWebeventValid("onUnlockMeeting ")) {
            webEvents.onUnlockMeeting();
        }
    }

    @JavascriptInterface
    public void pip(String data) {
        if(isWebeventValid("onPip") && data != null && !data.isEmpty()) {
            Pip pipObj = gson.fromJson(data, Pip.class);
            webEvents.onPip(pipObj);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }

    }

    /**
     * Mutes the Mic
     */
    @JavascriptInterface
    public void muteMic() {
        if(isWebeventValid("onMuteMic ")) {
            webEvents.onMuteMic();
        }
    }

    /**
     * Unmutes the Mic
     */
    @JavascriptInterface
    public void unmuteMic() {
        if(isWebeventValid("onUnmuteMic ")) {
            webEvents.onUnmuteMic();
        }
    }


    /**
     * Enables video
     */

    @JavascriptInterface
    public void enableVideo() {

        if(isWebeventValid("onEnableVideo ")) {
            webEvents.onEnableVideo();
        }
    }

    /**
     * Disables Video
     */
    @JavascriptInterface
    public void disableVideo() {

        if(isWebeventValid("onDisableVideo")) {
            webEvents.onDisableVideo();
        }

    }

    /**
     * Still forwards to the listener despite the deprecation marker, as do the other three speaker
     * methods below.
     */
    @JavascriptInterface
    @Deprecated
    public void enableLoudSpeaker() {
        if(isWebeventValid("onEnableLoudSpeaker")) {
            webEvents.onEnableLoudSpeaker();
        }


    }

    @JavascriptInterface
    @Deprecated
    public void disableLoudSpeaker() {

        if(isWebeventValid("onDisableLoudSpeaker")) {
            webEvents.onDisableLoudSpeaker();
        }
    }

    @JavascriptInterface
    @Deprecated
    public void muteSpeaker() {

        if(isWebeventValid("onMuteSpeaker")) {
            webEvents.onMuteSpeaker();
        }

    }

    @JavascriptInterface
    @Deprecated
    public void unmuteSpeaker() {

        if(isWebeventValid("onUnmuteSpeaker")) {
            webEvents.onUnmuteSpeaker();
        }

    }

    /**
     * Sending  conference chat
     *
     * @param data - json string containing the data
     */
    @JavascriptInterface
    public void sendChat(String data) {
        if(isWebeventValid("onChat") && data != null && !data.isEmpty()) {
            Chat chatObj = gson.fromJson(data, Chat.class);
            webEvents.onChat(chatObj);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }



    @JavascriptInterface
    public void terminateMeeting(String data) {
        // The payload is only tested for being non-empty; its content is neither parsed nor passed
        // to onTerminateMeeting.
        if(isWebeventValid("onTerminateMeeting") && data != null && !data.isEmpty()) {
            webEvents.onTerminateMeeting();
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }

    }


    /**
     *  toggle camera
     */
    @JavascriptInterface
    public void toggleCamera() {

            // With a null listener two errors are logged, one from isWebeventValid and this one.
            if(isWebeventValid("toggleCamera")) {
                webEvents.toggleCamera();
            }else{
                printConsolError(TAG,"toggleCamera webEvents null");
            }
    }

    @JavascriptInterface
    public void emitToServer(String data) {
        if(isWebeventValid("emitToServer") && data != null && !data.isEmpty()){
            // Logs the raw payload before parsing, so it is still recorded when Gson rejects it.
            printConsolMessage(TAG, "Emiting to conference: " + data);
            ConferenceEvents conferenceObj = GSON.fromJson(data, ConferenceEvents.class);
            webEvents.onReceiveConferenceMessage(conferenceObj);
        }else {
            printConsolError(TAG, "emitToServer data is null/empty data : " + data);
        }
    }


    @JavascriptInterface
    public  void volumeUp(){
        if(isWebeventValid("volumeUp")){
           webEvents.onVolumeUp();
        }
    }

    @JavascriptInterface
    public  void volumeDown(){
        if(isWebeventValid("volumeDown")){
            webEvents.onVolumeDown();
        }
    }
    @JavascriptInterface
    public void startPairingService(String data){
        // The checks are nested, so a null listener produces only the isWebeventValid error and no
        // empty-data message.
        if(isWebeventValid("startPairingService")) {
            if (data != null && !data.isEmpty()) {
                printConsolMessage(TAG, "startPairingService  " + data);
                PairingInfo pairingInfo = GSON.fromJson(data, PairingInfo.class);
                webEvents.onStartPairingService(pairingInfo);
            }else{
                printConsolError(TAG, "startPairingService  data is empty ");
            }
        }

    }
    @JavascriptInterface
    public void disconnectControl(String data){
        printConsolMessage(TAG, "disconnectControl");
        if(isWebeventValid("disconnectControl")) {
            if (data != null && !data.isEmpty()) {
                Device remoteDevice =GSON.fromJson(data, Device.class);
                webEvents.onDisconnectControl(remoteDevice);
            } else {
                // Empty data is logged at message level here, not as an error as in most other
                // methods.
                printConsolMessage(TAG, "disconnectControl data from web is empty!");
            }
        }
    }
    @JavascriptInterface
    public void getControls(){
        if(isWebeventValid("startPairingService")){
            webEvents.onGetControls();
        }
    }

    @JavascriptInterface
    public void sendToControls(String command, String data){
        if(isWebeventValid("sendToControls")){
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Device>, so Gson
            // builds Device objects instead of generic maps.
            TypeToken<ArrayList<Device>> token = new TypeToken<ArrayList<Device>>() {};
            // No empty check precedes this, so a null or empty data string yields a null list for
            // onSendToControls.
            ArrayList<Device> devicedataPack = gson.fromJson(data, token.getType());
            webEvents.onSendToControls(command,devicedataPack);
        }
    }
    @JavascriptInterface
    public void stopPairingService() {
        printConsolMessage(TAG, "stopPairingService");
        if(isWebeventValid("stopPairingService")) {
            webEvents.onStopPairingService();
        }
    }

    @JavascriptInterface
    public void incomingCallTimeout() {
        printConsolMessage(TAG, "incomingCallTimeout");
        if(isWebeventValid("sendToControls")) {
            webEvents.onInCallTimeout();
        }
    }
    @JavascriptInterface
    public void callAccepted(){
        printConsolMessage(TAG, "callAccepted");
        if(isWebeventValid("sendToControls")) {
            webEvents.onCallAcceptedSelf();
        }
    }

    @JavascriptInterface
    public void callRejected(){
        printConsolMessage(TAG, "callRejected");
        if(isWebeventValid("callRejected")) {
            webEvents.onCallRejectedSelf();
        }
    }
    /**
     * It will check and print out to messages if errors
     */

    private boolean isWebeventValid(String eventName){
        // eventName only labels the log line, for example "exitApp  : Webevent object  is null";
        // it has no effect on the result.
        if(webEvents!=null){
            return true;
        }else{
            printConsolError(TAG,eventName +"  : Webevent object  is null");
            return false;
        }
    }



    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Every page console message is logged at error level with its text and line number,
        // whatever its level; the source file is not included.
        printConsolError(
                TAG,
                "Console message message"
                        + consoleMessage.message()
                        + "  line number :"
                        + consoleMessage.lineNumber());
        // The return value comes from WebChromeClient's default, so this override adds logging
        // without changing how the WebView treats the message.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        printConsolError(TAG,"onShowFileChooser");
        // The listener receives the callback and must answer it, with null to cancel, or later
        // file inputs on the page get no chooser.
        webEvents.onFileChooserClicked(filePathCallback,fileChooserParams);
        // Returning true tells the WebView that the app shows the chooser and will call
        // filePathCallback.
        return true;
    }

}
