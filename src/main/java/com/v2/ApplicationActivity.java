/*
 * Hosts the app's one screen, a web page loaded into the presence WebView, and links it to native
 * Android features. onCreate sets up notification channels, orientation and lock-screen waking,
 * then builds the meeting, loading, presence, remote-control and communication helpers in an order
 * where later helpers take earlier ones. Native events are forwarded to the page as `$_APP.*`
 * JavaScript calls through the CommunicationManager: back key, orientation changes, network status
 * broadcasts, QR scan results and camera denial. Joining a meeting is a chain of permission
 * prompts: phone state first, then camera and microphone, plus Bluetooth connect on Android 12 and
 * up. The pending JoinMeetingData is kept in a field so onRequestPermissionsResult can resume the
 * join. onDestroy unregisters the receivers and stops the socket server and NSD service owned by
 * the remote-control manager.
 */
package com.v2;

import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolError;
import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolMessage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.services.NetworkCheckingService;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.v2.controller.ApplicationActivityController;
import com.v2.controller.ApplicationActivityControllerInterface;
import com.v2.entity.CameraControlData;
import com.v2.entity.Configuration;
import com.v2.entity.DeepLinkData;
import com.v2.entity.ExitMeetingData;
import com.v2.entity.JoinMeetingData;
import com.v2.entity.UserInfoServiceParams;
import com.v2.notification.FCMTokenManager;
import com.v2.presence.CommunicationManager;
import com.v2.remote.RemoteControllingManager;
import com.v2.remote.socket.TCPServerInterface;
import com.v2.util.AudioPlayerManager;
import com.v2.util.Constants;
import com.v2.util.DeepLinkManager;
import com.v2.util.PreferenceManager;
import com.v2.util.UploadImageManager;
import com.v2.util.Utilities;
import com.v2.util.WebService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * Also receives the controller's decision callbacks about new intents, through
 * onNewIntentDecisionSuccess and onNewIntentDecisionFailed.
 */
public class ApplicationActivity extends Activity implements ApplicationActivityControllerInterface {

    /**
     * These five helpers are created in onCreate, so each getter returns null until onCreate has
     * run.
     */
    private MeetingInterface meetingInterface = null;
    private PresenceInterface presenceInterface = null;
    private CommunicationManager communicationManager = null;
    private LoadingInterface loadingInterface = null;
    private RemoteControllingManager remoteControllingManager = null;

    /**
     * The join request waiting on permission results. Each joinMeeting call overwrites it, so only
     * the latest request is resumed.
     */
    private JoinMeetingData meetingData = null;
    /**
     * True only while a phone-state prompt started by joinMeeting is open. The
     * REQUEST_CODE_PHONESTATE branch clears it and then goes on to the camera request.
     */
    private boolean joinAwaitsPhoneState = false;

    private UploadImageManager uploadImageManager = null;
    private BroadcastReceiver networkstatusReceiver = null;

    /**
     * Set in onCreate, so the static getDeviceID can reach the preferences of the latest instance.
     */
    private static ApplicationActivity applicationActivity = null;

    /**
     * Read back only by the REQUEST_CODE_WRITE_EXTERNALSTORAGE result branch.
     */
    private Configuration configuration = null;

    /**
     * Receives this activity's pause and resume.
     */
    private MockUIFunctionalityTest remoteCommunicationManager = null;

    /**
     * Taken from getIntent in onAttachedToWindow and onCreate. onNewIntent does not update it,
     * because the new intent goes straight to the controller.
     */
    private Intent appIntent = null;

    /**
     * A receiver registered on the local broadcast manager for FCMTokenManager.ACTION_TOKEN in
     * onCreate and removed in onDestroy.
     */
    private FCMTokenManager fcmTokenManager = null;

    public MeetingInterface getMeetingInterface() {
        return meetingInterface;
    }

    public PresenceInterface getPresenceInterface() {
        return presenceInterface;
    }

    public CommunicationManager getCommunicationManager() {
        return communicationManager;
    }

    public LoadingInterface getLoadingInterface() {
        return loadingInterface;
    }

    public RemoteControllingManager getRemoteControllingManager() {
        return remoteControllingManager;
    }

    private static String TAG = "ApplicationActivity";

    /**
     * Filled by ButterKnife.bind in onCreate after setContentView; it is null before that.
     */
    @BindView(R.id.layout)
    ConstraintLayout layout;

    /**
     * Created and registered only when the launch intent carries notification data, so onDestroy
     * checks it for null before unregistering.
     */
    private BroadcastReceiver broadcastReceiver = null;
    /**
     * A new intent sent to a running instance goes to the controller. The controller answers
     * through onNewIntentDecisionSuccess or onNewIntentDecisionFailed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        printConsolMessage(TAG, "New intent received !");
        super.onNewIntent(intent);

        // The controller is created in onCreate, so an intent that arrives earlier is only logged.
        if (isValidController()) {
            applicationActivityController.handleIntent(intent);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        } else {
            printConsolMessage(TAG, "Not a valid controller!");
        }
        clearNotifications();
    }

    /**
     * Runs on every onCreate. On Android 8 and up it registers two high-importance channels, one
     * for calls and one for chat. Registering an id that already exists does not create a second
     * channel.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id comes from Constants for the key "call". Notifications posted
            // elsewhere have to use the same id to land in this channel.
            String ringtoneChannelId = Constants.getNotificationChannelName("call");
            CharSequence channelName = "Incoming Call";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel ringtoneChannel = new NotificationChannel(ringtoneChannelId, channelName,
                    importance);
            // Public lock-screen visibility lets the full notification content show while the
            // device is locked.
            ringtoneChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ringtoneChannel.setDescription("Notification channel for call");

            // Create notification channel
            android.app.NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(ringtoneChannel);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Same setup as the call channel, under the key "conversation".
            String ringtoneChannelId = Constants.getNotificationChannelName("conversation");
            CharSequence channelName = "Messages";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel ringtoneChannel = new NotificationChannel(ringtoneChannelId, channelName,
                    importance);
            ringtoneChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ringtoneChannel.setDescription("Notification channel for chat");

            // Create notification channel
            android.app.NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(ringtoneChannel);

        }
    }

    /**
     * Runs once the window exists. When the launch intent has a "notification_data" bundle, it
     * adds window flags that show the screen over the lock screen, turn the display on and keep it
     * on. Without the bundle the window is left as it is.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        appIntent = getIntent();
        if (Utilities.getNotificationBundleData("notification_data", appIntent) != null) {
            printConsolMessage(TAG, "onAttachedToWindow intent contains data");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        } else {
            printConsolMessage(TAG, "onAttachedToWindow intent no data");
        }
    }

    /**
     * The order of steps matters. Channels and orientation are set first, then the static
     * instance, controller and token receiver exist before super.onCreate. The presence WebView is
     * built and loaded only after every helper it works with has been created.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        createNotificationChannels();
        changeToPresenceOrientation();
        // Must be set before any helper can call getDeviceID.
        applicationActivity = ApplicationActivity.this;
        applicationActivityController = new ApplicationActivityController(this, this);
        fcmTokenManager = new FCMTokenManager(this);
        // Registered before the rest of setup so that a token broadcast sent during start-up is
        // not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(fcmTokenManager, new IntentFilter(FCMTokenManager.ACTION_TOKEN));
        super.onCreate(savedInstanceState);
        DeepLinkData deepLinkData = null;

        // On API 27 and up the activity methods turn the screen on and ask to dismiss the
        // keyguard. Older versions get the same effect from window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(ApplicationActivity.this, null);
            }
        } else {
            final int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            getWindow().addFlags(flags);
        }

        // The layout must be set before ButterKnife.bind, or the bound layout field stays null.
        setContentView(R.layout.v2_presence_mcu);
        ButterKnife.bind(this);
        appIntent = getIntent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout.setBackgroundColor(getResources().getColor(R.color.em_base_color));
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.em_base_color));
        }

        // Only ACTION_VIEW intents are parsed as deep links. Any other launch passes a null
        // DeepLinkData to PresenceInterface.
        String action = appIntent.getAction();
        if (action != null)
            if (action.equals(Intent.ACTION_VIEW)) {
                DeepLinkManager deepLinkManager = new DeepLinkManager(this);
                deepLinkData = deepLinkManager.parseIntent(appIntent);
            }

        // CommunicationManager takes the presence and meeting interfaces, and startSocketServer
        // reads remoteControllingManager, so all three are created before those calls.
        meetingInterface = new MeetingInterface(ApplicationActivity.this);
        loadingInterface = new LoadingInterface(ApplicationActivity.this);
        presenceInterface = new PresenceInterface(ApplicationActivity.this, appIntent, deepLinkData);
        remoteControllingManager = new RemoteControllingManager(this);

        // The server starts only if a port was saved earlier; see startSocketServer.
        startSocketServer();

        communicationManager = new CommunicationManager(this, presenceInterface, meetingInterface);

        // The WebView is set up before the conference URL from Constants is loaded into it.
        presenceInterface.initWebView();
        presenceInterface.loadPresence(Constants.getConferenceUrl(this));


        uploadImageManager = new UploadImageManager(this);

        remoteCommunicationManager = new MockUIFunctionalityTest(this);

        // From here on, network status changes reach the page, until onDestroy unregisters the
        // receiver.
        initNetworkCheckingService();

        // The close/reject receiver is only needed when the screen was opened from a notification.
        // Its action string comes from the broadcast_key_close resource, the same one
        // initBroadCastRecever checks.
        if (Utilities.getNotificationBundleData("notification_data", appIntent) != null) {
            initBroadCastRecever();
            LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver),
                    new IntentFilter(getString(R.string.broadcast_key_close)));
        }
        // Clears this app's posted notifications once the screen is up.
        clearNotifications();
    }
    private static final int OVERLAY_REQ_CODE = 1001;

    public void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only when overlay drawing is not yet allowed, on API 23 and up. The dialog
            // cannot be cancelled; "Go to settings" opens the overlay page with
            // REQUEST_CODE_APPOVERLAY, and the return from it leads on to the battery optimization
            // prompt.
            if (!Settings.canDrawOverlays(this)) {
                // The manufacturer name is lower-cased with Locale.ROOT, so the comparison does
                // not depend on the device language's case rules.
                if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getPackageName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
                        new MaterialAlertDialogBuilder(contextThemeWrapper)
                                .setTitle("Please enable the additional permissions")
                                .setMessage("To successfully receive notifications and incoming calls, the app must be able to open above other apps. Please activate this permission in the settings menu")
                                .setPositiveButton("Go to settings",  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This action string has the same value as
                                        // Settings.ACTION_MANAGE_OVERLAY_PERMISSION. The
                                        // "package:" URI opens the overlay page for this app
                                        // alone.
                                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                                Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, Constants.REQUEST_CODE_APPOVERLAY);
                                    }
                                })
                                .setNeutralButton("Deny", null)
                                .setCancelable(false)
                                .show();
                    } else {
                        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
                        new MaterialAlertDialogBuilder(contextThemeWrapper)
                                .setTitle("Please enable the additional permissions")
                                .setMessage("To successfully receive notifications and incoming calls, the app must be able to open above other apps. Please activate this permission in the settings menu")
                                .setPositiveButton("Go to settings",  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                                Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, Constants.REQUEST_CODE_APPOVERLAY);
                                    }
                                })
                                .setNeutralButton("Deny", null)
                                .setCancelable(false)
                                .show();
                    }

                } else {
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
                    new MaterialAlertDialogBuilder(contextThemeWrapper)
                            .setTitle("Please enable the additional permissions")
                            .setMessage("To successfully receive notifications and incoming calls, the app must be able to open above other apps. Please activate this permission in the settings menu")
                            .setPositiveButton("Go to settings",  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, Constants.REQUEST_CODE_APPOVERLAY);
                                }
                            })
                            .setNeutralButton("Deny", null)
                            .setCancelable(false)
                            .show();
                }
            }
        }
    }

    private static boolean isIntentResolved(Context context, Intent intent) {
        return intent != null && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * Cancels every notification this app has posted, including call and chat notifications
     * already shown.
     */
    private void clearNotifications() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    private void checkFloatingNotificationEnabledOrNot() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Reached from the overlay flow. Below API 23 it does nothing.
     */
    public void checkBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // Prompts only when the app is not already exempt. The result comes back with
            // REQUEST_CODE_BATTERY_OPTIMIZATION.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivityForResult(intent, Constants.REQUEST_CODE_BATTERY_OPTIMIZATION);
            }
        }
    }

    void test() {
        UserInfoServiceParams userInfoServiceParams = new UserInfoServiceParams();
        userInfoServiceParams.setEmtoken("");
        userInfoServiceParams.setUserhash("");
        userInfoServiceParams.setUrl(Constants.getUserInfoUrl(this));
        try {
            WebService.getWebservice().getUserInfo(this, userInfoServiceParams);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Called first in onCreate and whenever the presence view is shown again. It restores the
	 * status bar, then fixes the orientation.
	 */
	public void changeToPresenceOrientation() {
        // The view argument is only there so the method can also be used as a click handler; null
        // is passed here.
        showStatusBar(null);
        // Devices that pass Constants.isTablet with TAB_SIZE are locked to landscape; all others
        // are locked to portrait.
        if (Constants.isTablet(this, Constants.TAB_SIZE)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * true forces landscape. false gives FULL_USER, which lets the sensor pick any of the four
     * orientations while still obeying the user's rotation lock.
     */
    public void changeToContentOrientation(boolean getOrientation) {
        if (getOrientation) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    /**
     * Logs its result on every call, so each controller check shows in the console.
     */
    private boolean isValidController() {
        if (applicationActivityController != null) {
            printConsolMessage(TAG, "Valid activity controller");
            return true;
        }
        printConsolMessage(TAG, "Invalid activity controller");
        return false;
    }

    /**
     * Request code 10001 is matched in onActivityResult, which forwards the "result" extra to the
     * page.
     */
    public void startReadingQRCode() {
        Intent intent = new Intent(this, QRCodeActivity.class);
        startActivityForResult(intent, 10001);
    }

    /**
     * Returns an empty string when no activity has been created yet. Otherwise it returns the
     * stored device UUID, creating it on the first call.
     */
    public static String getDeviceID() {
        if (applicationActivity != null) {
            return applicationActivity.createDeviceID();
        } else {
            return "";
        }
    }

    /**
     * A port of 0 means no port has been saved, because 0 is also the default read value. For
     * example, a saved port of 8080 starts the TCP server on 8080, and 0 only logs a first-open
     * message.
     */
    private void startSocketServer() {
        int port = PreferenceManager.getAppPrefrerence(this).readIntData(this.getString(R.string.key_default_socket_port), 0);
        if (port > 0) {
            if (remoteControllingManager != null) {
                TCPServerInterface tcpServerInterface = remoteControllingManager.getTcpServerInterface();
                if (tcpServerInterface != null) {
                    tcpServerInterface.startServer(port);
                } else {
                    printConsolError(TAG, "tcpServerInterface is null, socket server stating failed !");
                }
            } else {
                printConsolError(TAG, "remoteControllingManager is null, socket server stating failed !");
            }
        } else {
            printConsolMessage(TAG, "Application opened first time");
        }
    }

    /**
     * An empty stored value leads to a new random UUID, which is written back to preferences.
     * Later calls return that same stored value, so the ID stays stable.
     */
    private String createDeviceID() {
        String cameraUUID = PreferenceManager.getAppPrefrerence(ApplicationActivity.this).readStringData(this.getString(R.string.camera_default_uuid));
        if (cameraUUID.isEmpty()) {
            cameraUUID = UUID.randomUUID().toString();
            PreferenceManager.getAppPrefrerence(ApplicationActivity.this).writeStringData(this.getString(R.string.camera_default_uuid), cameraUUID);
        } else {
            printConsolError(TAG, "Device already have a UUID !");
        }
        return cameraUUID;
    }

    public void joinMeeting(JoinMeetingData joinMeetingData) {
        // This prompt uses code 203 and runs before the camera request. Android refuses a second
        // request while one is open, so the 203 result asks for the camera then.
        joinAwaitsPhoneState = requestReadPhoneStatePermission(this);
        // When a camera preview is visible, it gets a "preview" control with value "0" before the
        // meeting is joined.
        if(remoteControllingManager != null) {
            CameraPreviewInterface cameraPreviewInterface = remoteControllingManager.getCameraPreviewInterface();
                if(cameraPreviewInterface != null && cameraPreviewInterface.isPreviewVisible()) {
                    CameraControlData cameraControlData = new CameraControlData();
                    cameraControlData.setType("preview");
                    cameraControlData.setValue("0");
                    cameraPreviewInterface.handleCameraPreivew(cameraControlData);
                } else {
                    printConsolMessage(TAG, "No preview is showing ... ");
                }
        }

        // Stored before the request so that the REQUEST_CODE_CAMERA branch in
        // onRequestPermissionsResult can start the same meeting once access is granted.
        meetingData = joinMeetingData;
        // For example, with phone state already granted the helper returns false and the camera
        // check runs at once. When phone state is missing, the camera check waits for the
        // phone-state result.
        if (!joinAwaitsPhoneState) requestPermission(joinMeetingData);
    }

    /**
     * Ringtones are downloaded at once when storage access exists. Otherwise the download waits
     * for the storage permission result.
     */
    public void requestWriteExternalStorage(Configuration configuration) {
        if (ContextCompat.checkSelfPermission(ApplicationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Kept only when a prompt is needed. The REQUEST_CODE_WRITE_EXTERNALSTORAGE result
            // branch reads it back to download the rings after the grant.
            this.configuration = configuration;
            ActivityCompat.requestPermissions(ApplicationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODE_WRITE_EXTERNALSTORAGE);
        } else {
            presenceInterface.checkAndDownloadRings(configuration);
        }
    }

    /**
     * A meeting starts only when every permission for this API level is held. BLUETOOTH_CONNECT is
     * added on API 31 and up, where it is a runtime permission.
     */
    private void requestPermission(JoinMeetingData joinMeetingData) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(ApplicationActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ApplicationActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ApplicationActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                // With everything already granted the meeting starts at once. Otherwise the
                // REQUEST_CODE_CAMERA result branch starts it.
                meetingInterface.startMeeting(joinMeetingData);
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityCompat.requestPermissions(ApplicationActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT}, Constants.REQUEST_CODE_CAMERA);
                } else {
                    ActivityCompat.requestPermissions(ApplicationActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT}, Constants.REQUEST_CODE_CAMERA);
                }
            }
        } else {
            // Below API 31 only camera and microphone are checked and requested.
            if (ContextCompat.checkSelfPermission(ApplicationActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ApplicationActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                meetingInterface.startMeeting(joinMeetingData);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityCompat.requestPermissions(ApplicationActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, Constants.REQUEST_CODE_CAMERA);
                } else {
                    ActivityCompat.requestPermissions(ApplicationActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, Constants.REQUEST_CODE_CAMERA);
                }
            }
        }
    }

    /**
     * Each case handles one request code sent from this activity. Several cases move on to the
     * next prompt, so the prompts come one after another instead of overlapping.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_CAMERA:
                // An empty grantResults, as when the request is interrupted, counts as denial.
                // Only the first entry decides, which is CAMERA in every array sent with
                // REQUEST_CODE_CAMERA; the other entries are not read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    meetingInterface.startMeeting(meetingData);
                } else {
                    if (communicationManager != null) {
                        ExitMeetingData exitMeetingData = new ExitMeetingData();
                        // On denial the page gets exit code "10" and a message. GSON turns the
                        // object into a JSON literal, which is placed straight into the
                        // `$_APP.exitMeeting` call.
                        exitMeetingData.setExitCode("10");
                        exitMeetingData.setMsg("Please allow camera permission, otherwise Video never work");
                        String javaScript = "$_APP.exitMeeting(" + Constants.GSON.toJson(exitMeetingData) + ");";
                        communicationManager.executeJavascript(javaScript, value -> printConsolMessage(TAG, "exitMeeting function : " + javaScript + "  result :" + value));
                    }
                    Toast.makeText(ApplicationActivity.this, "Please allow camera permission, otherwise Video never work ", Toast.LENGTH_LONG).show();
                }
                break;

            // Either result goes on to the phone-state prompt. Ringtones are downloaded only when
            // storage access is granted, using the configuration saved by
            // requestWriteExternalStorage.
            case Constants.REQUEST_CODE_WRITE_EXTERNALSTORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestReadPhoneStatePermission(this);
                    presenceInterface.checkAndDownloadRings(configuration);
                } else {
                    requestReadPhoneStatePermission(this);
                    Toast.makeText(ApplicationActivity.this, "Please allow storage permission to store ringtones! ", Toast.LENGTH_LONG).show();
                }
                break;
            // A denial only shows a toast. Either way, a join waiting on this prompt resumes with
            // the camera check. For example, joinMeeting without phone state leads here, then to
            // requestPermission(meetingData).
            case Constants.REQUEST_CODE_PHONESTATE:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(ApplicationActivity.this, "This permission is important to handle calls while you are in a meeting ", Toast.LENGTH_LONG).show();
                }
                if (joinAwaitsPhoneState) {
                    joinAwaitsPhoneState = false;
                    requestPermission(meetingData);
                }
            }
            break;


            // Both outcomes continue to the battery optimization prompt; a denial also shows a
            // toast.
            case Constants.REQUEST_CODE_APPOVERLAY:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkBatteryOptimization();
                } else {
                    Toast.makeText(ApplicationActivity.this, "This permission is important to handle calls while you are in background ", Toast.LENGTH_LONG).show();
                    checkBatteryOptimization();

                }
            }
            break;
            // Only logs and shows a toast on denial; nothing further is started.
            case Constants.REQUEST_CODE_BATTERY_OPTIMIZATION:
            {

                Log.d(TAG, "onRequestPermissionsResult:+++++++++++++++++++++++ " + requestCode +"  2005");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(ApplicationActivity.this, "This permission is important to run your application in the background ", Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    /**
     * The WebView file-chooser callback, held from initProfileUpload until onActivityResult
     * answers it and sets it back to null.
     */
    private ValueCallback<Uri[]> profileUploadCallback = null;

    /**
     * Opens the image picker with an empty preselection list. The page's upload waits until the
     * picker result comes back.
     */
    public void initProfileUpload(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (uploadImageManager != null) {
            this.profileUploadCallback = filePathCallback;
            ArrayList<Image> images = new ArrayList<>();
            // The stored callback is answered in onActivityResult under
            // REQUEST_CODE_PROFILE_IMAGE_SELECTION.
            uploadImageManager.showImageUploadIntent(images, Constants.REQUEST_CODE_PROFILE_IMAGE_SELECTION);
        } else {
            printConsolError(TAG, "initProfileUpload uploadImageManager is null");
        }
    }

    /**
     * Network status arrives as a global broadcast from NetworkCheckingService. A missing extra
     * reads as false, so the page is told it is offline.
     */
    private void initNetworkCheckingService() {
        networkstatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean networkAvailable = intent.getBooleanExtra(getString(R.string.NETWORK_AVAILABLE), false);
                // The boolean is sent as a quoted string, so true becomes
                // `$_APP.networkStatus('true');`, and the page gets 'true' or 'false' as text.
                String javaScript = "$_APP.networkStatus('" + networkAvailable + "');";
                printConsolMessage(TAG, "initNetworkCheckingService networkstatusReceiver networkstatusReceiver status : " + networkAvailable);
                communicationManager.executeJavascript(javaScript, value -> {
                    printConsolMessage(TAG, "Network status function : " + javaScript + "  result :" + value);
                });
            }
        };
        // The NetworkCheckingService is started, and its broadcasts with action "easymeeting" are
        // received until onDestroy.
        Intent intent = new Intent(this, NetworkCheckingService.class);
        startService(intent);
        // Registered with the global broadcast system, not the local manager. actvityDestroying
        // removes it.
        registerReceiver(networkstatusReceiver, new IntentFilter("easymeeting"));
    }


    /**
     * Receivers are removed first, then the TCP server and NSD service are stopped, then the
     * superclass is called. The remote-control lines expect remoteControllingManager to have been
     * created in onCreate.
     */
    @Override
    protected void onDestroy() {
        actvityDestroying();
        if(broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmTokenManager);
        // A re-created screen starts its own server on the saved port and registers anew.
        remoteControllingManager.getTcpServerInterface().stopServer();
        remoteControllingManager.stopNSDService();
        super.onDestroy();
    }

    /**
     * Below API 16 the fullscreen flag is replaced by FORCE_NOT_FULLSCREEN. From API 16,
     * SYSTEM_UI_FLAG_VISIBLE clears every system UI visibility flag on the decor view.
     */
    public void showStatusBar(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void hideStatusBar(View view) {
    }

    /**
     * Leaving the app only shows the home screen. The activity is not finished, so the page keeps
     * its state.
     */
    public void exitAppCalled() {
        goHome();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task, so this screen's task moves to
     * the background.
     */
    public void goHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * super.onBackPressed is never called, so the back key never closes the activity. The page
     * decides what going back means through `$_APP.goBack()`.
     */
    @Override
    public void onBackPressed() {
        String javaScript = "$_APP.goBack()";
        communicationManager.executeJavascript(javaScript, value -> {
            printConsolMessage(TAG, "onBackPressed function : " + javaScript + "  result :" + value);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (remoteCommunicationManager != null) remoteCommunicationManager.onPause();
    }

    /**
     * The helper is resumed before the superclass call. The status bar is hidden when the stored
     * key_in_call flag is true.
     */
    @Override
    protected void onResume() {

        if (remoteCommunicationManager != null)
            remoteCommunicationManager.onResume();

        boolean incall = PreferenceManager.getAppPrefrerence(this).readBooleanData(getString(R.string.key_in_call));
        if (incall) {
            hideStatusBar(null);
        }
        super.onResume();
    }

    /**
     * Removes the network status receiver registered in initNetworkCheckingService; the null check
     * covers a screen destroyed before that ran.
     */
    private void actvityDestroying() {
        printConsolMessage(TAG, "Activity destroying ... ");
        if (networkstatusReceiver != null) unregisterReceiver(networkstatusReceiver);
    }

    /**
     * Set in onCreate; isValidController checks it before onNewIntent uses it.
     */
    private ApplicationActivityController applicationActivityController = null;


    /**
     * Handles two request codes with their own branches. The block after them answers any pending
     * file-chooser callback, and otherwise handles the return from overlay settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first picked image is used. Its path is turned into a file Uri and handed to
        // the WebView callback.
        if (requestCode == Constants.REQUEST_CODE_PROFILE_IMAGE_SELECTION && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
            if (images != null && images.size() > 0) {
                Image image = images.get(0);
                Uri[] results = new Uri[]{Uri.fromFile(new File(image.getPath()))};
                if (profileUploadCallback != null) {
                    // Below API 21 this branch does not answer the callback, so it is still
                    // pending and the block further down answers it with null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        profileUploadCallback.onReceiveValue(results);
                        profileUploadCallback = null;
                    }
                }
            } else {
                // An empty or missing image list answers the WebView with null, which ends the
                // upload, and shows a toast.
                if (profileUploadCallback != null) {
                    profileUploadCallback.onReceiveValue(null);
                    profileUploadCallback = null;
                }
                Toast.makeText(ApplicationActivity.this, "No image selected", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                printConsolMessage(TAG, "QR code readed succesfully !");
                String qrCode = data.getStringExtra("result");
                // Scanned text is passed as an escaped JS string literal
                String javaScript = "$_APP.onScanSuccess(" + Constants.GSON.toJson(String.valueOf(qrCode)) + ");";
                printConsolMessage(TAG, "onScanSuccess qr code " + qrCode);
                communicationManager.executeJavascript(javaScript, value -> printConsolMessage(TAG, "onScanSuccess : " + javaScript + "  result :" + value));
            } else {
                printConsolError(TAG, "The data readed is null ");
            }

        }


        // Any file-chooser callback still pending after any result, a cancelled picker included,
        // is answered with null here. A WebView file chooser whose callback is never invoked
        // cannot be opened again. Because of the else-if, the return from overlay settings
        // (REQUEST_CODE_APPOVERLAY) is only handled when no callback was pending.
        if (profileUploadCallback != null) {
            profileUploadCallback.onReceiveValue(null);
            profileUploadCallback = null;
        }
        else if(requestCode == Constants.REQUEST_CODE_APPOVERLAY)
        {
            Log.d(TAG, "onActivityResult: +++++++++++++++++++++");
            checkBatteryOptimization();
            if (data != null) {
                printConsolMessage(TAG, "App overlay permission read successfully");
                checkBatteryOptimization();
            }
        }
        else {
            printConsolError(TAG, "The data read is null ");
        }

    }

    /**
     * Volume keys report the volume to the meeting on key down only. Sounds are stopped on both
     * key down and key up. super still runs, so the system volume changes as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();

        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    meetingInterface.informVolumePercentage();
                }
                makeSilent();
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    meetingInterface.informVolumePercentage();
                }
                makeSilent();
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Stops every player in the presence interface's map, then clears that map, so a later key
     * press finds nothing left to stop.
     */
    private void makeSilent() {
        HashMap<String, AudioPlayerManager> audioPlayBackManagers = presenceInterface.getAudioPlayHashmap();
        for (Map.Entry<String, AudioPlayerManager> entry : audioPlayBackManagers.entrySet()) {
            entry.getValue().stopPlaying();
        }
        audioPlayBackManagers.clear();
    }

    /**
     * Only creates the receiver; onCreate registers it for the broadcast_key_close action. On that
     * action, the intent is passed to the presence interface.
     */
    private void initBroadCastRecever() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                printConsolMessage(TAG, "Mesage receved from notification manager call reject/ended");
                if (intent.getAction().equals(context.getString(R.string.broadcast_key_close))) {
                    printConsolMessage(TAG, "Call rejected by caller");
                    if (presenceInterface != null) presenceInterface.setCallNotificationIntent(intent);
                }
            }
        };
    }

    /**
     * Returns true only when a prompt was launched, and false when the permission is already held.
     * joinMeeting uses this to decide whether to wait.
     */
    private boolean requestReadPhoneStatePermission(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    Constants.REQUEST_CODE_PHONESTATE);
            return true;
        }
        return false;
    }

    /**
     * Any orientation other than landscape or portrait keeps the default "landscape", and no
     * preview is rearranged. The page is told the result in every case.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
        super.onConfigurationChanged(configuration);

        String orientation = "landscape";
        if (configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
            if (meetingInterface != null) meetingInterface.arrangePreviewInLandscape();
        } else if (configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            orientation = "portrait";
            if (meetingInterface != null) meetingInterface.arrangePreviewInPortrait();
        }

        fireOrintationChanged(orientation);
    }

    /**
     * The controller accepted the new intent; the presence interface handles it with any deep link
     * data already parsed.
     */
    @Override
    public void onNewIntentDecisionSuccess(DeepLinkData deepLinkData, Intent intent) {
        printConsolMessage(TAG, "onNewIntentDecisionSuccess !");
        if (presenceInterface != null) {
            presenceInterface.handleIntentWhenAppIsOpen(intent, deepLinkData);
        } else {
            printConsolError(TAG, "Presence interface is null ! ");
        }
    }

    /**
     * A rejected intent is only logged.
     */
    @Override
    public void onNewIntentDecisionFailed(String message) {
        printConsolError(TAG, message);
    }

    /**
     * Sends, for example, `$_APP.onOrientationChange ('portrait');`. Nothing is sent while
     * communicationManager is still null, which is the case before onCreate.
     */
    private void fireOrintationChanged(String orientation) {
        if (communicationManager != null) {
            String javaScript = "$_APP.onOrientationChange ('" + orientation + "');";
            communicationManager.executeJavascript(javaScript, value -> {
                printConsolMessage(TAG, "onOrientationChange  function : " + javaScript + "  result :" + value);
            });
        }
    }
}
