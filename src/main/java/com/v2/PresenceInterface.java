/*
 * Drives the activity's main WebView: it configures the view, loads the presence web app, and
 * links the page to native features such as dialogs, audio, browser launch, QR scanning and
 * missed-call notifications. The constructor binds the views and keeps the activity, a
 * notification intent and deep link data. The JavaScript bridge and clients set in initWebView
 * apply to a page only when that method runs before loadPresence. When the page reports
 * webApplicationReady, appIsReady is set and takeDecisionNotificationOrDeepLink passes at most one
 * pending notification or deep link to the page as a JavaScript call. audioPlayHashmap keeps one
 * player per audio type, which also stops a type from playing twice at once.
 */
package com.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlenor.webrtc.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.entity.Audio;
import com.v2.entity.Configuration;
import com.v2.entity.ConversationData;
import com.v2.entity.DeepLinkData;
import com.v2.entity.DeepLinkRoomData;
import com.v2.entity.Oauth;
import com.v2.entity.PushNotificaitonData;
import com.v2.entity.Share;
import com.v2.entity.Url;
import com.v2.notification.NotificationManager;
import com.v2.presence.CommunicationManager;
import com.v2.presence.WebEventHandler;
import com.v2.presence.WebViewManager;
import com.v2.util.AudioPlayerManager;
import com.v2.util.Constants;
import com.v2.util.DownloadManager;
import com.v2.util.PreferenceManager;
import com.v2.util.ShareImageUtil;
import com.v2.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PresenceInterface {


    private static String TAG = PresenceInterface.class.getSimpleName();

    @BindView(R.id.presence_view)
    WebView presenceView;

    @BindView(R.id.easymeeting_brand_view)
    ImageView gifImage;

    ApplicationActivity applicationActivity = null;
    Activity activity = null;
    /**
     * Created in initWebView and also exposed to the page as the JavaScript object named
     * "Android".
     */
    private WebEventHandler chromeClient = null;
    /**
     * Maps an audio type to its player. An entry exists only while that type is playing or its
     * start is being tried.
     */
    HashMap<String,AudioPlayerManager> audioPlayHashmap = new HashMap<>();
    /**
     * Holds the intent whose extras carry pending notification data. resetNotificationData empties
     * it so the same notification is not handled twice.
     */
    Intent callNotificationIntent = null;
    private DeepLinkData deepLinkData = null;

    /**
     * Becomes true only when webApplicationReady runs with a non-null activity. Before that,
     * handleIntentWhenAppIsOpen drops new intents instead of queuing them.
     */
    boolean appIsReady = false;

    /*
     * Constructor.
     */
    protected PresenceInterface(Activity activity, Intent intent, DeepLinkData deepLinkData){

        ButterKnife.bind(this,activity);
        this.activity = activity;
        applicationActivity = (ApplicationActivity)activity;

        // The web view starts hidden with a transparent background; showPresence(true) reveals it
        // once the web app reports it is ready.
        presenceView.setBackgroundColor(Color.TRANSPARENT);

        presenceView.setVisibility(View.INVISIBLE);
        this.callNotificationIntent = intent;
        this.deepLinkData = deepLinkData;
    }

    /**
     * getter of activity
     */
    public Activity getActivity(){
        return activity;
    }

    /**
     * Getter of audioPlayHashmap
     */
    public HashMap<String, AudioPlayerManager> getAudioPlayHashmap(){
        return audioPlayHashmap;
    }

    /**
     * Getter of presenceView
     */
    public WebView getPresenceView(){
        return presenceView;
    }

    /*
     *  This function called to refresh intent.
     */
    public void setCallNotificationIntent(Intent intent){
        callNotificationIntent = intent;
    }

    /*
     *  Starts reading a QR code.
     */
    public void initQRCodeReader(){

        if(applicationActivity != null){

            WebRTCInterface.printConsolMessage(TAG ,"initQRCodeReader ...  ");
            applicationActivity.startReadingQRCode();
        }else{
            WebRTCInterface.printConsolError(TAG ,"initQRCodeReader error  !");
        }
    }


    /**
     * Stores the login state of the application.
     * @param loginStatus login status in string format
     */
    public void setLoginStatus(String loginStatus){

        // Every login status change clears the in-call flag and resets the phone call state to -1
        // before the new status is stored.
        PreferenceManager.getAppPrefrerence(activity)
                .writeBooleanData(activity.getString(R.string.key_in_call), false);
        PreferenceManager.getAppPrefrerence(activity)
                .writeIntData(activity.getString(R.string.key_phone_call_state), -1);

        PreferenceManager.getAppPrefrerence(activity)
                .writeStringData(activity.getString(R.string.key_login_status), loginStatus);

        // If logged in, check the overlay permission and then the battery optimization.
        if (Utilities.getLoginStatus(activity).isStatus()){
            // canDrawOverlays needs API 23 or higher. Only one of the two checks runs per call,
            // and the battery check runs only when overlay permission is already granted.
            if (Settings.canDrawOverlays(activity.getApplicationContext())){
                applicationActivity.checkBatteryOptimization();
            } else {
                applicationActivity.checkOverlayPermission();
            }
        }

    }

    /**
     * To delete the FCM token
     */
    private void deleteInstanceId() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void applicationLoaded(){

    }

    public void changeDomain(Url url){
        // The loading screen shown here stays up until webApplicationReady hides it.
        applicationActivity.getLoadingInterface().showLoadingScreen(true);
        loadPresence(url.getAppURL());

    }

    /**
     * This method is used to load a preauth URL in the webview
     * @param authUrl url in string format
     */
    public void loadPresence(String authUrl) {

        // Constants.getPresenceURL builds the final address from the activity and authUrl. An
        // empty result is logged and nothing is loaded.
        String url = Constants.getPresenceURL(activity, authUrl);

        if(!url.isEmpty()){
            presenceView.loadUrl(url);
            WebRTCInterface.printConsolMessage(TAG, "Loading presence url "+url);
        }else{
            WebRTCInterface.printConsolError(TAG, "loadPresence url is empty !");
        }
    }

    public void onShareDataClicked(Share share){

        ShareImageUtil.shareImageAndData(activity, share);

    }

    /**
     * Hides the page. A url containing Constants.ERR_NAME_NOT_RESOLVED shows a dialog whose button
     * calls retryLoading. Any other url, including null, shows the network retry view.
     */
    public void applicationLoadError(String url){

        showPresence(false);

        if(url != null && url.contains(Constants.ERR_NAME_NOT_RESOLVED)){

            showAlert();
        }else{
            applicationActivity.getLoadingInterface().showNetworkRetry(true);
        }
    }

    private void showAlert(){

        new AlertDialog.Builder(activity)
                .setMessage("Could not reach organizations domain, please contact administrator")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applicationActivity.getLoadingInterface().retryLoading();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    public void showPresence(boolean showPresence){

        if(showPresence){

            presenceView.setVisibility(View.VISIBLE);
        }else{

            presenceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The steps run in this order: appIsReady is set so later intents are accepted, the app URL is
     * stored, any pending notification or deep link is sent to the page, and only then is the
     * loading screen hidden and the page shown. OAuth settings are saved even when
     * applicationActivity is null.
     */
    public void webApplicationReady(Configuration configuration){

        if(applicationActivity != null){

            appIsReady = true;
            applicationActivity.requestWriteExternalStorage(configuration);
            PreferenceManager.getAppPrefrerence(activity)
                    .writeStringData(activity.getString(R.string.v2_conf_url),
                            configuration.getAppURL());

            takeDecisionNotificationOrDeepLink();

            applicationActivity.getLoadingInterface().showLoadingScreen(false);       // hide loading icon
            showPresence(true);       // show web view
        }else{
            WebRTCInterface.printConsolError(TAG, "webApplicationReady applicationActivity is null ... ");
        }

        //check oauth configurations
        if (configuration.isOauthEnabled()) {
            saveOauthConfigurations(configuration.getOauth());
        }
    }

    /**
     * Stores the OAuth settings as Gson JSON under Constants.KEY_PREF_OAUTH.
     */
    private void saveOauthConfigurations(Oauth oAuthConfig) {
        //convert to json and save to preference manager
        String oAuthConfigToSave = Constants.GSON.toJson(oAuthConfig);

        //save oauth configurations
        PreferenceManager.getAppPrefrerence(activity).writeStringData(Constants.KEY_PREF_OAUTH,
                oAuthConfigToSave);

        WebRTCInterface.printConsolError(TAG, "saveOauthConfigurations - oauth configurations saved.");

    }

    /**
     * Handles intents that arrive while the app is running. It replaces the stored deep link and
     * intent, then uses the same dispatch as at startup.
     */
    public void handleIntentWhenAppIsOpen(Intent intent, DeepLinkData deepLinkData){

        if(appIsReady){

            this.deepLinkData = deepLinkData;
            this.callNotificationIntent = intent;
            Utilities.getNotificationBundleData("notification_data",intent);
            takeDecisionNotificationOrDeepLink();
        }else{
            WebRTCInterface.printConsolError(TAG, "handleIntentWhenAppIsOpen Application is not ready ! ");
        }
    }

    /**
     * Reads three extras from callNotificationIntent and forwards only the first non-null one, in
     * the order push notification, missed call, chat. The deep link is used only when all three
     * are null. Each raw extra is inserted into the JavaScript call as text, so it must already be
     * a valid JavaScript expression such as a JSON object. Nothing is dispatched when the
     * communication manager is null.
     */
    private void takeDecisionNotificationOrDeepLink(){

        String notification = Utilities.getNotificationBundleData("notification_data",callNotificationIntent);
        String recentCallData = Utilities.getNotificationBundleData("missed_call_raw_data", callNotificationIntent);
        String chatNotification = Utilities.getNotificationBundleData("CHAT_NOTIFICATION_DATA", callNotificationIntent);

        CommunicationManager communicationManager = applicationActivity.getCommunicationManager();

        if(communicationManager != null) {

            if (notification != null) {

                String javascriptFunction = "$_APP.onPushNotification("+notification+")";

                communicationManager.executeJavascript(javascriptFunction, value ->
                        WebRTCInterface.printConsolMessage(TAG, "takeDecisionNotificationOrDeepLink() function : "
                                +javascriptFunction+"  result :"+value));

            } else if(recentCallData != null){

                WebRTCInterface.printConsolError(TAG, "Need to handle recent call direction");

                // Clears the intent extras so that a later dispatch does not send the same missed
                // call again.
                resetNotificationData();

                String javascriptFunction = "$_APP.onMissedCallClick("+recentCallData+");";

                communicationManager.executeJavascript(javascriptFunction, value ->
                        WebRTCInterface.printConsolMessage(TAG, "showRecentCalls function : "
                                +javascriptFunction+"  result :"+value));

            }else if(chatNotification != null){

                resetNotificationData();

                // The chat extra is parsed as ConversationData, and only its recipient goes back
                // to the page, serialized again as JSON.
                ConversationData conversationData = Constants.GSON.fromJson(chatNotification,
                        ConversationData.class);
                String javascriptFunction = "$_APP.onChatClick("+Constants.GSON.toJson(conversationData.getRecipient())+")";
                communicationManager.executeJavascript(javascriptFunction, value ->
                        WebRTCInterface.printConsolMessage(TAG, "onChatClick function : "
                                +javascriptFunction+"  result :"+value));

            } else{
                if(deepLinkData != null) { // Deep links

                    String javascriptFunction = getDeepLinkFunction(deepLinkData);

                    // deepLinkData is cleared once the page returns a result, so a later dispatch
                    // does not replay the same link.
                    communicationManager.executeJavascript(javascriptFunction, value ->{
                                deepLinkData = null;
                                WebRTCInterface.printConsolMessage(TAG, "takeDecisionNotificationOrDeepLink() function : "
                                        + javascriptFunction + "  result :" + value);
                            });
                }
            }
        }
    }

    /**
     * OAUTH sends the raw link data to authenticateUser. ROOM and every other type wrap the data
     * in DeepLinkRoomData and call dialToNumber, so unknown types are handled like rooms. For
     * example, an OAUTH link with data d yields "$_APP.authenticateUser(" followed by d as JSON
     * and ")".
     */
    private String getDeepLinkFunction(DeepLinkData deepLinkData){

        String javascriptFunction ="";
        switch (deepLinkData.getType()){

            case DeepLinkData.OAUTH :

                javascriptFunction = "$_APP.authenticateUser("+Constants.GSON.toJson(deepLinkData.getData())+")";

                break;

            case DeepLinkData.ROOM:

                DeepLinkRoomData vmrDialData = new DeepLinkRoomData(deepLinkData.getData());
                javascriptFunction = "$_APP.dialToNumber("+Constants.GSON.toJson(vmrDialData)+")";

                break;

            default:

                DeepLinkRoomData webDialData = new DeepLinkRoomData(deepLinkData.getData());
                javascriptFunction = "$_APP.dialToNumber("+Constants.GSON.toJson(webDialData)+")";

                break;

        }

        return javascriptFunction;
    }

    /**
     * Each call creates a new DownloadManager to fetch the audio files listed in the
     * configuration. A null configuration is only logged.
     */
    public void checkAndDownloadRings(Configuration configuration){

        DownloadManager downloadManager = new DownloadManager();

        if(configuration != null){
            downloadManager.downloadAudioFiles(activity, configuration.getAudio());
        }else{
            WebRTCInterface.printConsolError(TAG, "checkAndDownloadRings Configuration form web is null");
        }

    }

    /**
     * The map entry is added before playback so that a second request for the same type is refused
     * while this one runs. The entry is removed again when no stored URI exists for the type,
     * since the file URI is read from preferences keyed by the audio type. When the player calls
     * back, stopAudio runs on the UI thread to stop the player and remove it. Example: two quick
     * requests for the same type start one player, and the second request only logs "Audio already
     * playing".
     */
    public void playAudio(Audio audio){

        if(!audioPlayHashmap.containsKey(audio.getType())){

            AudioPlayerManager audioPlayerManager = new AudioPlayerManager(activity);
            audioPlayHashmap.put(audio.getType(),audioPlayerManager);

            WebRTCInterface.printConsolMessage(TAG, "Playing audio ... "+audio.getType());

            String audioUri = PreferenceManager.getAppPrefrerence(activity)
                    .readStringData(audio.getType());

            if(audioUri != null && !audioUri.isEmpty()){

                audioPlayerManager.playAudio(audioUri, audio.isLoop(), mp ->

                                activity.runOnUiThread(() -> {
                                    stopAudio(audio);
                                    Log.d("+++++++++++++++++++++++", "stopAudio in PlayAudio PI");
                                }),
                        activity);
            }else{
                audioPlayHashmap.remove(audio.getType());
                WebRTCInterface.printConsolError(TAG, "Audio file is not availalble! "+ audio.getType());
            }

        }else{
            WebRTCInterface.printConsolError(TAG, "Audio already playing ... "+ audio.getType());
        }

    }

    /**
     * Stops the player for this audio type and removes it from the map. A type that is not playing
     * is only logged, so a playback callback and an explicit stop can both call this without
     * error.
     */
    public void stopAudio(Audio audio){

        if(audioPlayHashmap.containsKey(audio.getType())){
            WebRTCInterface.printConsolError(TAG, "Stoping audio ... "+ audio.getType());
            AudioPlayerManager audioPlayerManager = audioPlayHashmap.get(audio.getType());
            audioPlayerManager.stopPlaying();
            audioPlayHashmap.remove(audio.getType());
        }else{
            WebRTCInterface.printConsolError(TAG, "No audio playing ... "+ audio.getType());
        }

    }

    /**
     * Uses one preferred browser package when it is installed, otherwise the first package the
     * system lists for a web link. With no browsers installed it only logs.
     */
    public void openUrlInBrowser(String url){

        List<String> browsers = getAvailableBrowsers();

        if (browsers.size() > 0) {

            String browserPackage = browsers.contains("com.android.chrome") ? "com.android.chrome" : browsers.get(0);

            openBrowserExplicitly(browserPackage, url);

        }else{
            WebRTCInterface.printConsolError(TAG, "No browsers !");
        }
    }

    /**
     * Collects the packages of activities that can handle a VIEW intent for an http URL.
     * MATCH_ALL, available from API 23, also includes handlers that are not defaults. A package is
     * added once for each matching activity, so it can appear more than once. Any exception keeps
     * the list collected up to that point.
     */
    private List<String> getAvailableBrowsers(){

        List<String> browserList = new ArrayList<>();


        try{

            Intent webIntent = new Intent(Intent.ACTION_VIEW);

            webIntent.setData(Uri.parse("http://www.google.com"));

            PackageManager packageManager = activity.getPackageManager();

            List<ResolveInfo> activityList = null;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activityList = packageManager.queryIntentActivities(webIntent, PackageManager.MATCH_ALL);
            }else{
                activityList = packageManager.queryIntentActivities(webIntent, 0);

            }


            Iterator<ResolveInfo> iter = activityList.iterator();
            while (iter.hasNext()) {
                ResolveInfo resolveInfo = iter.next();
                browserList.add(resolveInfo.activityInfo.packageName);

                WebRTCInterface.printConsolMessage("BrowserList Info ", resolveInfo.activityInfo.packageName + " total browser"+activityList.size());

            }
        }catch(Exception exception){

            exception.printStackTrace();
            WebRTCInterface.printConsolError("BrowserList Info ", exception.getMessage());
        }

        return browserList;
    }

    /**
     * setPackage sends the intent only to that browser, and FLAG_ACTIVITY_NEW_TASK starts it in
     * its own task. If no activity in that package can handle the intent, a toast asks the user to
     * install a browser.
     */
    private void openBrowserExplicitly(String packageName, String url) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setPackage(packageName);
        try {
            activity.startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Please install a web browser !", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Saves the app URL under the same preference key that webApplicationReady writes.
     */
    public void storeUrl(Url url){

        PreferenceManager.getAppPrefrerence(activity)
                .writeStringData(activity.getString(R.string.v2_conf_url),
                        url.getAppURL());
    }

    /**
     * This method is used to initiate profile uploading
     * @param filePathCallback callback for file path
     * @param fileChooserParams file chooser params
     */
    public void initiateProfileUploading(
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {

        applicationActivity.initProfileUpload(filePathCallback, fileChooserParams);
    }

    public void initWebView(){

        presenceView.setScrollContainer(true);
        presenceView.getSettings().setDomStorageEnabled(true);
        presenceView.clearSslPreferences();

        // WebEventHandler gets the communication manager as it is at the moment this runs.
        chromeClient = new WebEventHandler(applicationActivity.getCommunicationManager());
        presenceView.setWebChromeClient(chromeClient);

        // add web view client
        presenceView.setWebViewClient(new WebViewManager(PresenceInterface.this));

        presenceView.getSettings().setSupportZoom(false);
        presenceView.getSettings().setBuiltInZoomControls(false);
        presenceView.getSettings().setDisplayZoomControls(false);

        presenceView.invalidate();
        presenceView.requestFocus(View.FOCUS_DOWN);
        // The same WebEventHandler serves as the chrome client and as the page-visible object
        // "Android", so page scripts and chrome events reach one handler.
        presenceView.addJavascriptInterface(chromeClient, "Android");
        presenceView.getSettings().setJavaScriptEnabled(true);

        presenceView.getSettings().setUseWideViewPort(false);

        presenceView.getSettings().setAllowFileAccess(true);

        presenceView.getSettings().setLoadWithOverviewMode(true);
        presenceView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        // LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
        presenceView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Enabling file access from file URLs
        presenceView.getSettings().setAllowFileAccessFromFileURLs(true);

        presenceView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        presenceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        WebRTCInterface.printConsolMessage(TAG, "User Agent "+presenceView.getSettings().getUserAgentString());

        enableDebugging(activity);

        presenceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(applicationActivity != null) {

                    boolean inCall = PreferenceManager.getAppPrefrerence(activity)
                            .readBooleanData(activity.getString(R.string.key_in_call));
                }
                // Returning false leaves every touch to the WebView's own handling.
                return false;
            }
        });
    }

    /**
     * This method checks the Android SDK version. If it is 19 or higher and the app is a debuggable
     * build, WebView contents debugging is enabled.
     * @param activity
     */

    private void enableDebugging(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }


    /**
     * When no notification is passed, both strings are read from the stored intent, which is then
     * emptied and dropped so it is shown only once. A notification is posted only when both
     * strings are non-null, with parsed_data parsed into PushNotificaitonData.
     */
    public void showMissedCallNotification(String notification, String parsed_data){

        if(notification == null) {

            if(callNotificationIntent != null){

                notification = Utilities.getNotificationBundleData("notification_data", callNotificationIntent);
                parsed_data = Utilities.getNotificationBundleData("parsed_data", callNotificationIntent);

                resetNotificationData();

                callNotificationIntent = null;
            }
        }

        if(notification != null && parsed_data != null) {
            PushNotificaitonData notificaiton = Constants.GSON.fromJson(parsed_data, PushNotificaitonData.class);
            new NotificationManager().showMissedCallNotification(activity, notificaiton, notification);
        }
    }

    /**
     * Empties the extras and clears the action, data and flags of the stored intent in place, so
     * any later read of its notification extras finds nothing. A null intent is left alone.
     */
    public void resetNotificationData(){

        if(callNotificationIntent != null) {
            callNotificationIntent.replaceExtras(new Bundle());
            callNotificationIntent.setAction("");
            callNotificationIntent.setData(null);
            callNotificationIntent.setFlags(0);
        }
    }

}
