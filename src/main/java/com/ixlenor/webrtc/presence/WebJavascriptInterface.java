/*
 * Connects a presence WebView to one OnWebviewEvents listener supplied at construction. Page
 * lifecycle callbacks from the WebView and calls made by the page's JavaScript both end at that
 * listener. Calls that carry JSON are first checked for null or empty text, then parsed with the
 * shared GSON instance into a typed object. The no-argument calls pass straight through, and
 * callNotification and openInBrowser hand on their raw strings. Every path first checks that the
 * listener is set; when it is not, the event is only logged.
 */
package com.ixlenor.webrtc.presence;

import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlenor.webrtc.jsondata.AlertMessage;
import com.ixlenor.webrtc.jsondata.AppReadyData;
import com.ixlenor.webrtc.jsondata.CallData;
import com.ixlenor.webrtc.jsondata.ChangeDomain;
import com.ixlenor.webrtc.jsondata.LoggedInData;
import com.ixlenor.webrtc.jsondata.RingData;
import com.ixlenor.webrtc.jsondata.UserProfile;
import com.ixlenor.webrtc.jsondata.WebData;

import static com.ixlenor.webrtc.constants.ConstantsApp.GSON;
import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolError;
import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolMessage;

/**
 * Page client and JavaScript bridge (object "Android") of the presence page: forwards page start,
 * page finish and load errors, and hands each page call, its JSON parsed into the jsondata types,
 * to the OnWebviewEvents listener. Bridge methods run on a WebView background thread.
 */
public class WebJavascriptInterface extends WebViewClient {
    /**
     * Prefix for every log line written here.
     */
    private static String TAG = "WebJavascriptInterface";
    /**
     * Listener for every event. It is null only if null was passed in, and then each event is
     * logged and dropped.
     */
    private OnWebviewEvents webEvents = null;

    /**
     * Implemented by the screen that hosts the page. Methods reached through the JavaScript bridge
     * run on the bridge thread, so an implementation that touches views must move that work to the
     * UI thread itself.
     */
    public interface OnWebviewEvents {
        void onReceiveWebError(WebView mWebview, int errorCode, String description, String failingUrl);

        void onPageStart(WebView mBaseWebView, String mURL, Bitmap bmp);

        void onPageLoadingFinished(WebView mBaseWebView, String keyURL);

        void onLoginClicked();

        void onPhoneBookClicked();

        /**
         * Receives the page's text exactly as passed, unparsed and unchecked for null or empty.
         */
        void onCallNotification(String callData);

        void onReceiveWebCall(CallData callData);

        void onIamAwsome();

        void onStartRingEvent(RingData mRingData);

        void onStopRingEvent(RingData mRingData);

        void onShareURL(WebData mWebData);

        void onToastMSG(WebData mWebData);

        void onAppReady(AppReadyData mData);

        void onAlert(AlertMessage alertMessage);

        void onAppLogin();

        /**
         * Receives the URL as the page passed it, after the null and empty check only.
         */
        void onOpenInBrowser(String mURL);

        void setLoginStatus(LoggedInData loggedInData);

        void onUserProfileSet(UserProfile mUserProfileData);

        void onQrCodeScanRequested();

        void onAppLoading(ChangeDomain mChangeDomain);

        void onApploaded();
    }

    public WebJavascriptInterface(OnWebviewEvents webEvents) {
        this.webEvents = webEvents;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The base WebViewClient handling runs before the listener is told.
        super.onPageStarted(view, url, favicon);
        if (isWebeventValid("onPageStarted")) {
            webEvents.onPageStart(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (isWebeventValid("onPageFinished")) {
            webEvents.onPageLoadingFinished(view, url);
        }
    }

    /**
     * Load error of the page; the newer error callback hands main-frame errors on to this one.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error is logged before the listener check, so it appears even when no listener is
        // set.
        printConsolError(TAG, "Page error " + errorCode + " : " + description + " (" + failingUrl + ")");
        if (isWebeventValid("onReceivedError")) {
            webEvents.onReceiveWebError(view, errorCode, description, failingUrl);
        }
    }

    @JavascriptInterface
    public void loginClicked() {
        if (isWebeventValid("loginClicked")) {
            webEvents.onLoginClicked();
        }
    }

    @JavascriptInterface
    public void phoneBookClicked() {
        if (isWebeventValid("phoneBookClicked")) {
            webEvents.onPhoneBookClicked();
        }
    }

    @JavascriptInterface
    public void callNotification(String data) {
        // Unlike the JSON calls, this passes the text on without any null or empty check.
        if (isWebeventValid("callNotification")) {
            webEvents.onCallNotification(data);
        }
    }

    /**
     * Called by the web page to enter a meeting
     *
     * @param data json string with the call data
     */
    @JavascriptInterface
    public void webCall(String data) {
        // Requires both a listener and a non-empty payload. If the listener is null,
        // isWebeventValid logs and then the else branch logs the payload too, so one call can
        // write two log lines.
        if (isWebeventValid("webCall") && data != null && !data.isEmpty()) {
            printConsolMessage(TAG, "Web call data : " + data);
            // Malformed JSON makes fromJson throw before the listener is reached. The four-letter
            // text null passes the empty check and parses to a null CallData.
            CallData callData = GSON.fromJson(data, CallData.class);
            webEvents.onReceiveWebCall(callData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    /**
     * Called by the web page to show the local camera preview
     */
    @JavascriptInterface
    public void iamAwsome() {
        if (isWebeventValid("iamAwsome")) {
            webEvents.onIamAwsome();
        }
    }

    @JavascriptInterface
    public void startRing(String data) {
        // startRing and stopRing parse into the same RingData type; only the listener method they
        // call differs.
        if (isWebeventValid("startRing") && data != null && !data.isEmpty()) {
            RingData ringData = GSON.fromJson(data, RingData.class);
            webEvents.onStartRingEvent(ringData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    @JavascriptInterface
    public void stopRing(String data) {
        if (isWebeventValid("stopRing") && data != null && !data.isEmpty()) {
            RingData ringData = GSON.fromJson(data, RingData.class);
            webEvents.onStopRingEvent(ringData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    @JavascriptInterface
    public void shareURL(String data) {
        // shareURL and toastMSG both parse into WebData. The listener reads the page's value
        // through getData.
        if (isWebeventValid("shareURL") && data != null && !data.isEmpty()) {
            WebData webData = GSON.fromJson(data, WebData.class);
            webEvents.onShareURL(webData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    @JavascriptInterface
    public void toastMSG(String data) {
        if (isWebeventValid("toastMSG") && data != null && !data.isEmpty()) {
            WebData webData = GSON.fromJson(data, WebData.class);
            webEvents.onToastMSG(webData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    /**
     * Called by the web page when the application data is available
     *
     * @param data json string with the audio file URLs
     */
    @JavascriptInterface
    public void appReady(String data) {
        if (isWebeventValid("appReady") && data != null && !data.isEmpty()) {
            printConsolMessage(TAG, "Application data : " + data);
            // Here the parsed object carries the audio file URLs described above.
            AppReadyData appReadyData = GSON.fromJson(data, AppReadyData.class);
            webEvents.onAppReady(appReadyData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    @JavascriptInterface
    public void alert(String data) {
        if (isWebeventValid("alert") && data != null && !data.isEmpty()) {
            // Parsed into AlertMessage, whose title and message the listener reads.
            AlertMessage alertMessage = GSON.fromJson(data, AlertMessage.class);
            webEvents.onAlert(alertMessage);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    @JavascriptInterface
    public void appLogin() {
        if (isWebeventValid("appLogin")) {
            webEvents.onAppLogin();
        }
    }

    @JavascriptInterface
    public void openInBrowser(String url) {
        // Unlike the other string calls, the URL is not parsed as JSON. Any non-empty text reaches
        // the listener.
        if (isWebeventValid("openInBrowser") && url != null && !url.isEmpty()) {
            webEvents.onOpenInBrowser(url);
        } else {
            printConsolError(TAG, "data is null/empty data : " + url);
        }
    }

    @JavascriptInterface
    public void setLoginStatus(String data) {
        if (isWebeventValid("setLoginStatus") && data != null && !data.isEmpty()) {
            // The raw login payload is logged before parsing.
            printConsolMessage(TAG, "User login status : " + data);
            LoggedInData loggedInData = GSON.fromJson(data, LoggedInData.class);
            webEvents.setLoginStatus(loggedInData);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    @JavascriptInterface
    public void setUserProfile(String data) {
        if (isWebeventValid("setUserProfile") && data != null && !data.isEmpty()) {
            UserProfile userProfile = GSON.fromJson(data, UserProfile.class);
            webEvents.onUserProfileSet(userProfile);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    @JavascriptInterface
    public void scanQRCode() {
        if (isWebeventValid("scanQRCode")) {
            webEvents.onQrCodeScanRequested();
        }
    }

    /**
     * Called by the web page to load the app from another domain
     *
     * @param data json string with the app URL
     */
    @JavascriptInterface
    public void changeDomain(String data) {
        if (isWebeventValid("changeDomain") && data != null && !data.isEmpty()) {
            // A ChangeDomain request is reported to the listener as onAppLoading.
            ChangeDomain changeDomain = GSON.fromJson(data, ChangeDomain.class);
            webEvents.onAppLoading(changeDomain);
        } else {
            printConsolError(TAG, "data is null/empty data : " + data);
        }
    }

    /**
     * Called by the web page when the application page is completely loaded
     */
    @JavascriptInterface
    public void appLoaded() {
        if (isWebeventValid("appLoaded")) {
            webEvents.onApploaded();
        }
    }

    /**
     * It will check and print out to messages if errors
     */
    private boolean isWebeventValid(String data) {
        // Returns true only when a listener is set. The event name is used only in the log line
        // written when it is not.
        if (webEvents != null) {
            return true;
        } else {
            printConsolError(TAG, data + "  : Webevent object  is null");
            return false;
        }
    }
}
