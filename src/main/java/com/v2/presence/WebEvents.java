/*
 * Callback contract the host implements to act on requests from the web page. WebEventHandler
 * calls each method after its bridge payload passes the checks and parsing, and it also routes the
 * WebView's file-chooser request through onFileChooserClicked.
 */
package com.v2.presence;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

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

import java.util.List;

public interface WebEvents {

    void onLoginStatusChanged(String state);

    /**
     * The implementation owns filePathCallback and must answer it, passing null to cancel, because
     * the WebView has already been told the chooser is handled.
     */
    void onFileChooserClicked( ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * urlData can be null, since the caller parses the payload without an empty check.
     */
    void onReloadApp(Url urlData);

    void openInBrowser(OpenInBrowserData openInBrowserData);

    void onAppLoaded();

    void onAppReady(Configuration appData);

    void onEnableAutoRotate();

    void onAppExit();

    /**
     * Receives the page's raw text rather than a parsed entity.
     */
    void onCopyToClipboard(String dataString);

    void onScanQRCode();

    void toggleCamera();

    void onPlayAudio(Audio audioData);

    void onStopAudio(Audio audioData);

    void onShareData(Share jsonData);

    void onJoinMeeting(JoinMeetingData meetingData);
    void onStartMeetingStat();
    void onStopMeetingStat();

    void onExitMeeting();

    void onLockMeeting();

    void onUnlockMeeting();

    void onPip(Pip jsonData);

    void onMuteMic();

    void onUnmuteMic();

    void onEnableVideo();

    void onDisableVideo();

    @Deprecated
    void onEnableLoudSpeaker();

    @Deprecated
    void onDisableLoudSpeaker();

    @Deprecated
    void onMuteSpeaker();

    @Deprecated
    void onUnmuteSpeaker();

    void onChat(Chat textChat);

    /**
     * Takes no argument; the page's payload is only checked for being non-empty.
     */
    void onTerminateMeeting();

    void onReceiveConferenceMessage(ConferenceEvents messageData);

    void onVolumeUp();

    void onVolumeDown();

    void onStartPairingService(PairingInfo pairingInfo);

    void onStopPairingService();

    void onDisconnectControl(Device remoteDevice);

    void onGetControls();

    /**
     * data is null when the page sends a null or empty list string; command arrives unchanged.
     */
    void onSendToControls(String command, List<Device> data);
    void onInCallTimeout();

    void onCallAcceptedSelf();

    void onCallRejectedSelf();
}
