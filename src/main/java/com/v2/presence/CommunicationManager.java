/*
 * Receives the WebEvents callbacks from the web page and turns most of them into calls on
 * PresenceInterface, MeetingInterface or the RemoteControllingManager taken from the hosting
 * ApplicationActivity, posting each call to the activity's UI thread. In the other direction,
 * executeJavascript wraps script text and evaluates it in the presence view, which onAppLoaded
 * uses to push device info to the page. Incoming-call handling keeps state across calls:
 * setCallNotificationDataWhileInforGround stores the call data, raises the activity and wakes the
 * screen over the keyguard. A later onInCallTimeout uses that data for a missed-call notification,
 * and releaseToHomeScreen clears the lock-screen window flags. The most recently constructed
 * instance is kept in a static field for getInstance.
 */
package com.v2.presence;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import butterknife.ButterKnife;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.ApplicationActivity;
import com.v2.MeetingInterface;
import com.v2.PresenceInterface;
import com.v2.entity.Audio;
import com.v2.entity.Chat;
import com.v2.entity.ConferenceEvents;
import com.v2.entity.Configuration;
import com.v2.entity.Device;
import com.v2.entity.JoinMeetingData;
import com.v2.entity.OpenInBrowserData;
import com.v2.entity.PairingInfo;
import com.v2.entity.Pip;
import com.v2.entity.PushNotificaitonData;
import com.v2.entity.Share;
import com.v2.entity.Url;
import com.v2.remote.RemoteControllingManager;
import com.v2.util.Constants;
import com.v2.util.PreferenceManager;
import com.v2.util.Utilities;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class handles all the events coming from web layer.
 */
public class CommunicationManager implements WebEvents {

    private static String TAG = "CommunicationManager";
    /**
     * Overwritten by each constructor call, so getInstance returns the most recently built
     * manager, or null before the first one is built.
     */
    private static CommunicationManager communicationManager = null;

    /**
     * Whether the call was accepted on this device; it is written and read only inside UI-thread
     * runnables, and releaseToHomeScreen reads it to keep the lock-screen flags after an accepted
     * call.
     */
    private boolean callAcceptedSelf = false;
    private PresenceInterface presenceInterface = null;
    private MeetingInterface meetingInterface = null;
    private Activity activity = null;


    /**
     * Taken once from the activity in the constructor and not read from it again afterwards.
     */
    private RemoteControllingManager remoteControllingManager = null;

    private ApplicationActivity applicationActivity = null;
    private String url = "";

    /**
     * Pending incoming-call data, set as a pair by setCallNotificationDataWhileInforGround on the
     * caller's thread, then read and reset to null by onInCallTimeout on the UI thread.
     */
    private String callData = null;
    PushNotificaitonData pushNotificaitonData = null;

    public CommunicationManager(Activity activity, PresenceInterface presenceInterface,
                                MeetingInterface meetingInterface) {
        ButterKnife.bind(this, activity);
        this.activity = activity;
        this.applicationActivity = (ApplicationActivity) activity;
        this.url = url;
        this.presenceInterface = presenceInterface;
        this.meetingInterface = meetingInterface;
        // This relies on the cast above; construction throws ClassCastException unless the
        // activity is an ApplicationActivity.
        remoteControllingManager = applicationActivity.getRemoteControllingManager();
        communicationManager = this;
    }

    /**
     * @return CommunicationManager instance
     */
    public static CommunicationManager getInstance() {
        return communicationManager;
    }

    /**
     * This method is responsible to execute javascript function on main thread
     *
     * @param script       script to execute
     * @param resultCallback to get result
     */
    public void executeJavascript(String script, ValueCallback<String> resultCallback) {

        // WebView calls such as evaluateJavascript must run on the UI thread; when this is already
        // called from that thread, runOnUiThread runs the block at once instead of posting it.
        activity.runOnUiThread(() -> {
            // With no presence view the script is dropped and resultCallback is never called.
            if (this.presenceInterface.getPresenceView() != null) {
                // The immediately invoked function keeps the script's local declarations out of
                // the page's global scope; for example "a();" becomes "javascript:(function ()
                // {a();})()".
                String jsScript = "javascript:(function () {" + script + "})()";
                presenceInterface.getPresenceView().evaluateJavascript(jsScript, resultCallback);
                WebRTCInterface.printConsolMessage(TAG, "Executing script " + jsScript);
            }
        });
    }

    /**
     * Passes sample share data to the share handler for testing
     */

    private void testSharing() {
        // Builds a Share with fixed image, URL, title and content, and hands it to the same
        // presenceInterface method as onShareData, but on the calling thread.
        Share share = new Share();
        share.setImg("https://s3.amazonaws.com/images.seroundtable.com/gray-spotlight-wide-yahoo-1439207495.jpg");
        share.setContent("test content");
        share.setTitle("Share Image");
        share.setUrl("https://s3.amazonaws.com/images.seroundtable.com/gray-spotlight-wide-yahoo-1439207495.jpg");
        presenceInterface.onShareDataClicked(share);
    }
    /**********************
     * Web Interface
     *********************/

    @Override
    public void onLoginStatusChanged(String status) {
        // Like most handlers below, this posts to the UI thread, so a caller on another thread can
        // return before presenceInterface sees the change.
        activity.runOnUiThread(() -> presenceInterface.setLoginStatus(status));
    }

    @Override
    public void onReloadApp(Url url) {
        activity.runOnUiThread(() -> presenceInterface.changeDomain(url));
    }

    /******************
     * App Interface
     ******************/

    @Override
    public void onAppLoaded() {

        activity.runOnUiThread(() -> {

            // The native side is told first; after that the FCM token stored under the
            // key_fcm_token string resource is read and included in the device info sent to the
            // page.
            presenceInterface.applicationLoaded();
            WebRTCInterface.printConsolMessage(TAG, "onApploaded");
            /*
             * Code to send device info
             */
            String dataToSend = Utilities.getDeviceInfo(PreferenceManager.getAppPrefrerence(activity).readStringData
                    (activity.getString(R.string.key_fcm_token)));

            // The device info text is inserted verbatim as the call argument, so it must already
            // be a JavaScript expression; a result of {"k":1} gives $_APP.setDeviceInfo({"k":1});.
            String resultJson = "$_APP.setDeviceInfo(" + dataToSend + ");";

            // This already runs on the UI thread, so executeJavascript's own runOnUiThread runs at
            // once; the callback only logs the script and the page's result.
            executeJavascript(resultJson, s -> WebRTCInterface.printConsolMessage(TAG, "onAppLoaded funtion : " + resultJson + "  result :" + s));
        });
    }

    @Override
    public void onAppReady(Configuration configuration) {
        // The configuration is logged on the calling thread before the post, so a null
        // configuration throws here before anything reaches presenceInterface.
        WebRTCInterface.printConsolMessage(TAG, "onAppReady " + configuration.toString());
        activity.runOnUiThread(() -> presenceInterface.webApplicationReady(configuration));
    }

    @Override
    public void onAppExit() {
        activity.runOnUiThread(() -> {
            if (applicationActivity != null) {
                applicationActivity.exitAppCalled();
            }
        });
        // This is logged after posting, so the message can print before exitAppCalled has run.
        WebRTCInterface.printConsolMessage(TAG, "onAppExit ");
    }

    /*******************
     * QR Code Interface
     *******************/
    @Override
    public void onScanQRCode() {
        activity.runOnUiThread(() -> {
            if (presenceInterface != null) {
                presenceInterface.initQRCodeReader();
                WebRTCInterface.printConsolMessage(TAG, "onScanQRCode success");
            } else {
                WebRTCInterface.printConsolMessage(TAG, "onScanQRCode presenceInterface is null");
            }

        });
    }

    /*****************
     * Audio  Interface
     *******************/

    @Override
    public void onPlayAudio(Audio audio) {
        activity.runOnUiThread(() -> presenceInterface.playAudio(audio));
        WebRTCInterface.printConsolMessage(TAG, "onPlayAudio " + audio.toString());
    }

    @Override
    public void onStopAudio(Audio audio) {
        activity.runOnUiThread(() -> presenceInterface.stopAudio(audio));
        WebRTCInterface.printConsolMessage(TAG, "onStopAudio " + audio.toString());
    }

    /*******************
     * Share Interface
     *******************/
    @Override
    public void onShareData(Share share) {

        activity.runOnUiThread(() -> presenceInterface.onShareDataClicked(share));
        WebRTCInterface.printConsolMessage(TAG, "onShareData " + share.toString());
    }

    @Override
    public void onCopyToClipboard(String text) {
        WebRTCInterface.printConsolMessage(TAG, "onCopyToClipboard " + text.toString());

    }

    @Override
    public void openInBrowser(OpenInBrowserData data) {
        activity.runOnUiThread(() -> {
            if (presenceInterface != null) {
                // Only the URL inside the data reaches presenceInterface, and nothing is opened
                // when presenceInterface is null.
                presenceInterface.openUrlInBrowser(data.getUrl());
            }
        });
        WebRTCInterface.printConsolMessage(TAG, "openInBrowser " + url.toString());
    }

    @Override
    public void onJoinMeeting(JoinMeetingData joinMeetingData) {
        activity.runOnUiThread(() -> meetingInterface.joinMeeting(joinMeetingData));
        WebRTCInterface.printConsolMessage(TAG, "onJoinMeeting " + joinMeetingData.toString());
    }

    @Override
    public void onEnableAutoRotate() {
        activity.runOnUiThread(() -> meetingInterface.enableAutoRotate());
        WebRTCInterface.printConsolMessage(TAG, "trying to enable autorotate");
    }

    @Override
    public void onStartMeetingStat() {
        activity.runOnUiThread(() -> meetingInterface.setMeetingStatEnabled(true));
        WebRTCInterface.printConsolMessage(TAG, "onStartMeetingStat ");
    }

    @Override
    public void onStopMeetingStat() {
        activity.runOnUiThread(() -> meetingInterface.setMeetingStatEnabled(false));
        WebRTCInterface.printConsolMessage(TAG, "onStopMeetingStat ");

    }

    @Override
    public void onExitMeeting() {
        activity.runOnUiThread(() -> {
            // This runs inside a UI-thread block, so releaseToHomeScreen's own runOnUiThread runs
            // immediately and the window flags are cleared before exitMeeting. "exit" never
            // contains "accepted", so the flags are cleared whatever callAcceptedSelf holds.
            releaseToHomeScreen("exit");
            if (meetingInterface != null) {
                meetingInterface.exitMeeting();
            } else WebRTCInterface.printConsolMessage(TAG, "onExitMeeting meetingInterface is null");
        });
        WebRTCInterface.printConsolMessage(TAG, "onExitMeeting ");
    }

    @Override
    public void onLockMeeting() {
        WebRTCInterface.printConsolMessage(TAG, "onLockMeeting ");
    }

    @Override
    public void onUnlockMeeting() {
        WebRTCInterface.printConsolMessage(TAG, "onUnlockMeeting ");
    }

    @Override
    public void onPip(Pip pip) {
        activity.runOnUiThread(() -> meetingInterface.showHidePip(pip));
        WebRTCInterface.printConsolMessage(TAG, "onPip " + pip.toString());
    }

    @Override
    public void onMuteMic() {
        activity.runOnUiThread(() -> meetingInterface.muteMic());
        WebRTCInterface.printConsolMessage(TAG, "onMuteMic ");
    }

    @Override
    public void onUnmuteMic() {
        activity.runOnUiThread(() -> meetingInterface.unMuteMic());
        WebRTCInterface.printConsolMessage(TAG, "onUnmuteMic ");
    }

    @Override
    public void onEnableVideo() {
        activity.runOnUiThread(() -> meetingInterface.enableVideo());
        WebRTCInterface.printConsolMessage(TAG, "onEnableVideo ");
    }

    @Override
    public void onDisableVideo() {
        activity.runOnUiThread(() -> meetingInterface.diableVideo());
        WebRTCInterface.printConsolMessage(TAG, "onDisableVideo ");
    }

    @Override
    public void onEnableLoudSpeaker() {
        WebRTCInterface.printConsolMessage(TAG, "onEnableLoudSpeaker ");
    }

    @Override
    public void onDisableLoudSpeaker() {
        WebRTCInterface.printConsolMessage(TAG, "onDisableLoudSpeaker ");
    }

    @Override
    public void onMuteSpeaker() {
        WebRTCInterface.printConsolMessage(TAG, "onMuteSpeaker ");
    }

    @Override
    public void onUnmuteSpeaker() {
        WebRTCInterface.printConsolMessage(TAG, "onUnmuteSpeaker ");
    }

    @Override
    public void onChat(Chat chat) {
        WebRTCInterface.printConsolMessage(TAG, "onChat " + chat.toString());
    }

    @Override
    public void onTerminateMeeting() {
        WebRTCInterface.printConsolMessage(TAG, "onTerminateMeeting ");
    }

    @Override
    public void onReceiveConferenceMessage(ConferenceEvents events) {
        // The event's name and data are read here only for the log; the whole event object is
        // forwarded unchanged.
        WebRTCInterface.printConsolMessage(TAG, "onReceiveConferenceMessage " + events.getEventName() + " message:" + events.getEventData());
        activity.runOnUiThread(() -> meetingInterface.emitEventsToserver(events));
    }

    /***************************
     * profile picture upload
     ************************/
    @Override
    public void onFileChooserClicked(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        activity.runOnUiThread(() -> presenceInterface.initiateProfileUploading(filePathCallback, fileChooserParams));
        WebRTCInterface.printConsolMessage(TAG, "User clicked on the image chooser !");
    }

    /**
     * Toggle camera for mobile sharing
     */

    @Override
    public void toggleCamera() {

        activity.runOnUiThread(() -> meetingInterface.toggleCamera());
        WebRTCInterface.printConsolMessage(TAG, "toggleCamera !");
    }

    /****************
     * Volume Adjustment
     *****************/

    @Override
    public void onVolumeUp() {
        activity.runOnUiThread(() -> meetingInterface.volumeUp());
        WebRTCInterface.printConsolMessage(TAG, "onVolumeUp !");
    }

    @Override
    public void onVolumeDown() {
        activity.runOnUiThread(() -> meetingInterface.volumeDown());
        WebRTCInterface.printConsolMessage(TAG, "volumeDown !");
    }

    @Override
    public void onStartPairingService(PairingInfo pairingInfo) {
        WebRTCInterface.printConsolMessage(TAG, "onStartPairingService !");
        // Only the pairing name is passed to startNSDService.
        activity.runOnUiThread(() -> remoteControllingManager.startNSDService(pairingInfo.getName()));

    }

    @Override
    public void onDisconnectControl(Device device) {
        WebRTCInterface.printConsolMessage(TAG, "onDisconnectControl !");
        activity.runOnUiThread(() -> remoteControllingManager.disconnectController(device));
    }

    @Override
    public void onGetControls() {
        WebRTCInterface.printConsolMessage(TAG, "onGetControls !");
        activity.runOnUiThread(() -> remoteControllingManager.publishConnectedClientList());
    }

    @Override
    public void onSendToControls(String data, List<Device> devices) {

        WebRTCInterface.printConsolMessage(TAG, "onSendToControls !");
        // The whole loop runs as one UI-thread task; with an empty device list nothing is sent,
        // but the log line still prints.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "from_web" and "to_web" are passed to each named client unchanged.
                for (Device device : devices)
                    remoteControllingManager.sendMessageToClient
                            (device, data, "from_web", "to_web");
                WebRTCInterface.printConsolMessage(TAG, "onSendToControls sending data to the given clients");
            }
        });
    }

    @Override
    public void onStopPairingService() {

        activity.runOnUiThread(() -> remoteControllingManager.stopNSDService());
        WebRTCInterface.printConsolMessage(TAG, "onStopPairingService !");
    }

    @Override
    public void onInCallTimeout() {
        activity.runOnUiThread(() -> {
            // "call-timeout" does not contain "accepted", so the lock-screen flags are cleared
            // even when callAcceptedSelf is true.
            releaseToHomeScreen("call-timeout");
            // Both fields are cleared afterwards, and the fallback below clears the launch intent's
            // call, so a repeated timeout shows no second missed-call notification.
            if (pushNotificaitonData != null) {
                // Serialized with the shared Gson instance, so the notification receives the push
                // data as JSON text next to the raw callData string.
                String pushNotificationJson = Constants.GSON.toJson(pushNotificaitonData);
                presenceInterface.showMissedCallNotification(callData, pushNotificationJson);
                callData = null;
                pushNotificaitonData = null;
            } else {
                // No data stored: the call cold-started the page, and PresenceInterface reads it
                // from the launch intent.
                presenceInterface.showMissedCallNotification(null, null);
            }
        });
    }

    @Override
    public void onCallAcceptedSelf() {

        // Set on the UI thread like every other access to callAcceptedSelf, so
        // releaseToHomeScreen's UI-thread check sees these updates in the order they were posted.
        activity.runOnUiThread(() -> callAcceptedSelf = true);
    }

    @Override
    public void onCallRejectedSelf() {
        // Resetting it means a later release clears the flags even when its type contains
        // "accepted".
        activity.runOnUiThread(() -> callAcceptedSelf = false);
    }

    /**
     * Stores the call data for a later onInCallTimeout, then raises the activity and wakes the
     * screen over the keyguard on the UI thread. The fields are set before that post, and a second
     * call overwrites any data not yet used.
     */
    public void setCallNotificationDataWhileInforGround(String callData, PushNotificaitonData data) {
        this.callData = callData;
        this.pushNotificaitonData = data;

        // Without an ApplicationActivity the data is still stored, but nothing is brought to the
        // front.
        if (applicationActivity != null) {
            applicationActivity.runOnUiThread(() -> {
                bringPresenceToFront(applicationActivity);
                openIfRestricted();
            });
        } else {
            WebRTCInterface.printConsolMessage(TAG, "3 . ----- Keyguard active mode openIfRestricted applicationActivity is NULL");
        }
    }

    /**
     * Brings the activity back to the front
     */
    private void bringPresenceToFront(Activity context) {
        // Reuses the activity's own launch intent: setFlags replaces its flags with CLEAR_TOP |
        // SINGLE_TOP, so a running instance on top receives it through onNewIntent instead of a
        // new instance being created. putExtras adds the bringwindow_intent marker beside the
        // existing extras, and because getIntent returns the same object, the activity's stored
        // intent keeps these changes.
        Intent incomingCallIntent = context.getIntent();
        incomingCallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("bringwindow_intent", "bringwindow_intent");
        incomingCallIntent.putExtras(bundle);
        context.startActivity(incomingCallIntent);
    }

    /**
     * Turns the screen on and shows the activity over the lock screen
     */
    private void openIfRestricted() {
        if (applicationActivity != null) {
            WebRTCInterface.printConsolMessage(TAG, "0 . ----- Keyguard active mode");
            WebRTCInterface.printConsolMessage(TAG, "1 . ----- Keyguard active mode");
            // Acts on applicationActivity, the same activity bringPresenceToFront has just
            // restarted.
            turnScreenOnThroughKeyguard(applicationActivity);
        } else {

            WebRTCInterface.printConsolMessage(TAG, "2 . ----- Keyguard active mode openIfRestricted applicationActivity is NULL");
        }
    }

    private static void turnScreenOnThroughKeyguard(Activity context) {
        // The wake lock wakes the screen first; the window flags and, from API 27, the Activity
        // setters then let the activity show over the keyguard with the screen kept on.
        userPowerManagerWakeup(context);
        useWindowFlags(context);
        useActivityScreenMethods(context);
    }

    private static void useActivityScreenMethods(Activity context) {
        // O_MR1 is API 27, where setTurnScreenOn and setShowWhenLocked exist; a NoSuchMethodError
        // is only logged, and the window flags set just before stay in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            try {
                context.setTurnScreenOn(true);
                context.setShowWhenLocked(true);
            } catch (NoSuchMethodError e) {

                WebRTCInterface.printConsolError(TAG, "Enable setTurnScreenOn and setShowWhenLocked is not present on device! Exception " + e.toString());

            }
        }
    }

    private static void useWindowFlags(Activity context) {
        Window window = context.getWindow();
        // addFlags ORs these four flags into the window's existing flags rather than replacing
        // them.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    private void fireTouch() {
        // A synthetic ACTION_DOWN at view coordinates (0, 0) with no meta state; its event time is
        // 100 ms after the down time, so a down time of uptime 5000 gives 5100.
        MotionEvent motionEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100,
                MotionEvent.ACTION_DOWN,
                0,
                0,
                0
        );

        // The event goes straight to the presence view's dispatchTouchEvent rather than through
        // the window's input queue.
        presenceInterface.getPresenceView().dispatchTouchEvent(motionEvent);
    }

    private static void userPowerManagerWakeup(Activity context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on at once; the tag
        // string only labels the lock.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "app:easymeeting:applicationactivity");
        // TimeUnit.SECONDS.toMillis(1) is 1000, so the lock releases itself after one second and
        // needs no release call.
        wakeLock.acquire(TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Clears the lock-screen and keep-screen-on flags unless both callAcceptedSelf is true and
     * type contains "accepted". For example, true with "call-accepted" keeps the flags, while
     * "exit" clears them whatever callAcceptedSelf holds.
     */
    public void releaseToHomeScreen(String type) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (!callAcceptedSelf || !type.contains("accepted")) {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                }
            });
        }

    }

    /**
     * Sends the app home instead of clearing flags. On API 22 (LOLLIPOP_MR1) and later it checks
     * isDeviceLocked, before that inKeyguardRestrictedInputMode, and only a locked device that
     * passes the same accepted test is sent home.
     */
    @Deprecated
    public void releaseToHomeScreenOld(String type) {
        WebRTCInterface.printConsolMessage(TAG, "releaseToHomeScreen 1");
        activity.runOnUiThread(() -> {
            if (activity != null) {
                WebRTCInterface.printConsolMessage(TAG, "releaseToHomeScreen 2");
                KeyguardManager myKM = (KeyguardManager) activity.getSystemService(activity.KEYGUARD_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (myKM.isDeviceLocked()) {
                        if (!callAcceptedSelf || !type.contains("accepted")) {
                            WebRTCInterface.printConsolMessage(TAG, "releaseToHomeScreen 3");
                            // Resetting it means a later release whose type contains "accepted"
                            // also sends the app home.
                            callAcceptedSelf = false;
                            applicationActivity.goHome();
                        }
                    }
                } else {
                    if (myKM.inKeyguardRestrictedInputMode()) {
                        if (!callAcceptedSelf || !type.contains("accepted")) {
                            WebRTCInterface.printConsolMessage(TAG, "releaseToHomeScreen 3");
                            callAcceptedSelf = false;
                            applicationActivity.goHome();
                        }
                    }
                }
            }
        });
    }


}
