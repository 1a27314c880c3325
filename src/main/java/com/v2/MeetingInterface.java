/*
 * Drives an Android video meeting screen. The constructor binds the meeting views with
 * ButterKnife, registers for foreground and background changes, and hides the meeting controls.
 * startMeeting then builds a WebRTCInterface from the join data, shows the controls, keeps the
 * screen on and starts listening for phone call state. Video, mic, camera and server events go
 * through that WebRTCInterface, and each of these calls only logs an error while it is null, that
 * is before startMeeting or after exitMeeting. Meeting, socket, stats, volume and phone-call news
 * flows the other way: it is serialized with Gson into $_APP JavaScript calls run through the
 * CommunicationManager.
 */
package com.v2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.constants.ConstantsApp;
import com.jalronex.webrtc.json.CallDetails;
import com.jalronex.webrtc.json.ParticipantList;
import com.jalronex.webrtc.json.WebrtcStats;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;
import com.jalronex.webrtc.mcu.peerconnection.events.OnMeetingEvents;
import com.jalronex.webrtc.mcu.peerconnection.events.SocketEventHandler;
import com.v2.entity.ConferenceEvents;
import com.v2.entity.ExitMeetingData;
import com.v2.entity.JoinMeetingData;
import com.v2.entity.PhoneCallStatus;
import com.v2.entity.Pip;
import com.v2.entity.Screen;
import com.v2.phonecall.CallStateListner;
import com.v2.presence.CommunicationManager;
import com.v2.util.AppController;
import com.v2.util.Constants;
import com.v2.util.PreferenceManager;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.webrtc.SurfaceViewRenderer;

import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolError;
import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolMessage;

/**
 * One instance receives three streams of callbacks: meeting events from WebRTCInterface,
 * visibility changes from AppController, and phone call state from CallStateListner.
 */
public class MeetingInterface implements OnMeetingEvents, AppController.OnStateChangeListener, CallStateListner.OnCallStateListner {
    private static String TAG = MeetingInterface.class.getSimpleName();

    /**
     * Static, so every instance shares it. The Activity constructor sets it through a cast, and
     * that cast throws ClassCastException unless the activity is an ApplicationActivity.
     */
    private static ApplicationActivity applicationActivity;

    private Screen deviceScreenSize = null;

    /**
     * Created by initMeetingRoom and set back to null by exitMeeting. The control methods check
     * this null state before they act.
     */
    private WebRTCInterface webRTCInterface = null;

    private float deviceCurrentVolume = 0;

    DisplayMetrics displayMetrics = null;

    /**
     * Package-private so MeetingInterface_ViewBinding can assign it when ButterKnife.bind runs in
     * the constructor.
     */
    @BindView(R.id.meeting_room_include)
    ConstraintLayout parent_view;

    @BindView(R.id.meeting_view_group)
    Group meeting_room_group;

    @BindView(R.id.remote_video)
    SurfaceViewRenderer remoteVideo;

    @BindView(R.id.preview)
    SurfaceViewRenderer preview;

    @BindView(R.id.contentView)
    ImageView contentView;

    private Activity activity = null;

    /**
     * True when ConstantsApp.isTablet reports a tablet for the argument 8. It is passed on to
     * WebRTCParameters.
     */
    private boolean tablet = false;

    /**
     * Gate for onMeetingStats. It stays false until setMeetingStatEnabled sets it, so stats are
     * dropped by default.
     */
    private boolean isMeetingStatEnabled = false;

    /**
     * Fetched lazily from applicationActivity in several callbacks. notifyWebAboutPhoneCallStatus
     * replaces it with CommunicationManager.getInstance().
     */
    private CommunicationManager communicationManager = null;

    private AudioManager audioManager = null;

    private Unregistrar keyboardListner = null;


    private TelephonyManager telephonyManager = null;
    private CallStateListner callStateListner = null;
    /**
     * Set to this instance in the constructor and handed to each new CallStateListner.
     */
    private CallStateListner.OnCallStateListner onCallStateListner = null;

    /**
     * Records a pause the user asked for through diableVideo, so onChanged does not resume video
     * when the app returns to the foreground.
     */
    boolean videoPaused = false;
    private boolean micMuted = false;

    /**
     * Volatile, so a value written by setPreviewPosition is seen by the public arrange methods on
     * any thread. While it is null, those methods only log.
     */
    private volatile Pip latestPipConfiguration;

    /**
     * Step size for volumeUp and volumeDown, as a percent of the stream's maximum volume.
     */
    private int VOLUME_PERCENTAGE = 10;
    /**
     * Multiplier on the computed top position of the preview; 1 leaves it unchanged.
     */
    private int OFFSET = 1;

    /**
     * Binds nothing and sets no instance fields, so the view and activity methods need an instance
     * built with the Activity constructor.
     */
    public MeetingInterface() {

    }


    /**
     * Views are bound first because parent_view and meeting_room_group are used later in this same
     * constructor. It ends by hiding the meeting controls until startMeeting shows them.
     */
    public MeetingInterface(Activity activity) {

        ButterKnife.bind(this, activity);
        this.activity = activity;
        MeetingInterface.applicationActivity = (ApplicationActivity) activity;
        tablet = ConstantsApp.isTablet(activity, 8);
        deviceScreenSize = Constants.getScreenSize(activity);
        // Registers with the AppController singleton, which later calls onChanged with the
        // background state.
        AppController.getInstance().setOnVisibilityChangeListener(this);
        onCallStateListner = this;
        parent_view.setBackgroundColor(activity.getResources().getColor(R.color.meeting_bg_base_color));
        audioManager = (AudioManager) (activity).getSystemService(Context.AUDIO_SERVICE);
        setMeetingUI(false);
    }


    /**
     * Clears presence notification data before it hands the join request to the activity. If no
     * ApplicationActivity has been set, it only logs.
     */
    public void joinMeeting(JoinMeetingData joinMeetingData) {

        if (applicationActivity != null) {
            applicationActivity.getPresenceInterface().resetNotificationData();
            applicationActivity.joinMeeting(joinMeetingData);
        } else {
            printConsolError(TAG, "Join meeting failed applicationActivity null");
        }
    }

    public void enableAutoRotate() {

        if (activity != null) {
            printConsolError(TAG, "enabling autorotate");
            // FULL_USER lets the sensor choose any orientation that the user's rotation setting
            // allows.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        } else
            printConsolError(TAG, "enableAutoRotate activity null");


    }

    /**
     * The Unregistrar is kept so exitMeeting can remove the listener. Each keyboard open or close
     * asks the activity to hide the status bar again.
     */
    private void initKeyboardListner(Activity activity) {

        keyboardListner = KeyboardVisibilityEvent.registerEventListener(activity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    printConsolMessage(TAG, "Keyboard is hidden ");
                }
                applicationActivity.hideStatusBar(null);
            }
        });
    }


    /**
     * Order matters here. The volume is reported first, and the WebRTCInterface exists once
     * initMeetingRoom returns. Only then are the controls shown, the screen kept on and phone-call
     * listening started. A second call creates a new WebRTCInterface and new listeners,
     * overwriting the references to the earlier ones.
     */
    public void startMeeting(JoinMeetingData data) {

        printConsolMessage(TAG, "Meeting data " + Constants.GSON.toJson(data));
        // Persists an in-call flag; exitMeeting writes it back to false.
        PreferenceManager.getAppPrefrerence(activity).writeBooleanData(activity.getString(R.string.key_in_call), true);
        initKeyboardListner(activity);
        informVolumePercentage();
        initMeetingRoom(data);
        setMeetingUI(true);
        applicationActivity.hideStatusBar(null);
        keepScreenOn(true);
        initCallStateHandler();


    }

    /**
     * Registers for LISTEN_CALL_STATE so phone call changes reach the OnCallStateListner
     * callbacks. exitMeeting undoes this with LISTEN_NONE on the same listener.
     */
    private void initCallStateHandler() {

        callStateListner = new CallStateListner(onCallStateListner);
        telephonyManager = (TelephonyManager) applicationActivity.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListner, PhoneStateListener.LISTEN_CALL_STATE);

    }


    /**
     * FLAG_KEEP_SCREEN_ON keeps the display awake only while this activity's window is visible.
     */
    private void keepScreenOn(boolean flag) {

        if (flag) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    public void setMeetingStatEnabled(boolean serverSettings) {
        this.isMeetingStatEnabled = serverSettings;
    }


    /**
     * Converts the voice-call stream level to a whole percent and pushes it to the page as
     * $_APP.volume(n). For example, level 3 of a maximum 7 gives 3/7*100 = 42.86, which is
     * truncated to 42. It returns early with a log when either manager is missing.
     */
    public void informVolumePercentage() {

        if (communicationManager == null) {
            communicationManager = applicationActivity.getCommunicationManager();
        }

        if (audioManager == null || communicationManager == null) {
            printConsolError(TAG, "informVolumePercentage 'communicationManager' or 'audioManager' is null ");
            return;
        }

        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Floats avoid integer division, which would give 0 for any level below the maximum. The
        // int cast then truncates toward zero.
        int result = (int) ((currentVolume / maxVolume) * 100);
        String javascript = "$_APP.volume(" + result + ");";
        communicationManager.executeJavascript(javascript, s -> printConsolMessage(TAG, "informVolumePercentage function : " + javascript + "  result :" + s));

    }


    /**
     * Function for Initializing the Room Activity UI
     */
    private void initMeetingRoom(JoinMeetingData joinMeetingData) {

        // The preview is positioned first from the join data's Pip, and only then are the WebRTC
        // parameters built. Audio starts enabled only when the join data is not muted. preview
        // renders the pip, remoteVideo the full-screen video and contentView the shared content.
        parent_view.invalidate();
        setPreviewPosition(joinMeetingData.getPip());

        WebRTCParameters webRTCParameters = new WebRTCParameters();
        webRTCParameters.setTablet(tablet);
        webRTCParameters.setConfToken(joinMeetingData.getToken());
        webRTCParameters.setRoomNumber(joinMeetingData.getRoom());
        webRTCParameters.setEnableAudio(!joinMeetingData.isMicMuted());
        // The call details pair the call id with the participants path appended to the conference
        // URL.
        webRTCParameters.setCallDetails(new CallDetails(joinMeetingData.getCallid(), Constants.getConferenceUrl(activity) + "/" + activity.getString(R.string.PARTICIPANTS)));
        webRTCParameters.setBandwidth(joinMeetingData.getBandwidth());
        webRTCParameters.setContext(activity);
        webRTCParameters.setConfUrl(Constants.getConferenceUrl(activity));
        webRTCParameters.setOnMeetingEvents(MeetingInterface.this);
        webRTCParameters.setPipRender(preview);
        webRTCParameters.setContentViewer(contentView);
        webRTCParameters.setVideoBorder(R.drawable.border);
        webRTCParameters.setFullscreenRender(remoteVideo);
        webRTCParameters.setIceServers(Constants.getICEServers());
        webRTCParameters.setPreviewOnly(false);
        webRTCParameters.setContentSslEnabled(Constants.CONTENT_SSL_ENABLED);
        webRTCParameters.setDisplayName(joinMeetingData.getDisplayName());

        webRTCInterface = new WebRTCInterface(webRTCParameters);

    }


    /***
     * Set visibility of the meeting room controls
     * @param start - visibility of the ui
     */
    private void setMeetingUI(boolean start) {
        // INVISIBLE, rather than GONE, keeps the group's views in the layout while they are
        // hidden.
        if (start) {
            meeting_room_group.setVisibility(View.VISIBLE);
        } else {
            meeting_room_group.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * Enable/resume video source
     */
    public void enableVideo() {
        if (webRTCInterface != null) {
            webRTCInterface.resumeVideo();
            videoPaused = false;
        } else {
            printConsolError(TAG, "enableVideo 'webRTCInterface' is null ");
        }
    }


    /***
     * Disable/pause video source
     */
    public void diableVideo() {
        if (webRTCInterface != null) {
            webRTCInterface.pauseVideo();
            videoPaused = true;
        } else {
            printConsolError(TAG, "resumeVideo 'webRTCInterface' is null ");
        }
    }


    /**
     * Teardown order: keyboard listener, call-state listener, in-call flag, orientation, then the
     * WebRTC session. The keep-screen-on flag is cleared even when no session exists.
     */
    public void exitMeeting() {

        if (keyboardListner != null) {
            keyboardListner.unregister();
        }

        if (telephonyManager != null) {
            telephonyManager.listen(callStateListner, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
        PreferenceManager.getAppPrefrerence(activity).writeBooleanData(activity.getString(R.string.key_in_call), false);
        if (applicationActivity != null) {
            applicationActivity.changeToPresenceOrientation();
        }
        if (webRTCInterface != null) {
            webRTCInterface.endMeeting();
            webRTCInterface = null;
        } else {
            printConsolError(TAG, "exitMeeting 'webRTCInterface' is null ");
        }
        keepScreenOn(false);
    }


    /***
     * Hide/Show the PIP screen
     */
    public void showHidePip(Pip pip) {

        // The WebRTC layer is told only when a session exists, but the preview's visibility is set
        // either way. pip must not be null.
        if (webRTCInterface != null)
            webRTCInterface.setPipVisibility(pip.isEnabled());
        if (pip.isEnabled()) {
            preview.setVisibility(View.VISIBLE);
        } else {
            preview.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Sends an event name and its data over the meeting socket. It logs instead when there is no
     * session or no socket handler.
     */
    public void emitEventsToserver(ConferenceEvents conferenceEvents) {
        SocketEventHandler socketEventHandler = webRTCInterface != null ? webRTCInterface.getSocketEventHandler() : null;
        if (socketEventHandler != null) {
            socketEventHandler.sendMessage(conferenceEvents.getEventName(), conferenceEvents.getEventData());
        } else {
            printConsolError(TAG, "emitEventsToserver 'socketEventHandler' is null ");
        }
    }

    /**
     * micMuted changes only when the mute call actually reached a session.
     */
    public void muteMic() {
        if (webRTCInterface != null) {
            webRTCInterface.muteMic();
            micMuted = true;
        } else {
            printConsolError(TAG, "muteMic 'webRTCInterface' is null ");
        }
    }

    public void unMuteMic() {
        if (webRTCInterface != null) {
            webRTCInterface.unMuteMic();
            micMuted = false;
        } else {
            printConsolError(TAG, "unMuteMic 'webRTCInterface' is null ");
        }
    }

    /**
     * Stats are dropped unless setMeetingStatEnabled(true) has run. Otherwise each stats object
     * becomes a $_APP.meetingStat call with the stats as JSON, and nothing is logged when no
     * CommunicationManager is found.
     */
    @Override
    public void onMeetingStats(WebrtcStats stats) {

        if (!isMeetingStatEnabled) {

            printConsolMessage(TAG, "meeting statistics disabled !" + isMeetingStatEnabled);
            return;
        }
        if (communicationManager == null) {
            communicationManager = applicationActivity.getCommunicationManager();
        }
        if (communicationManager != null) {


            String javascript = "$_APP.meetingStat(" + Constants.GSON.toJson(stats) + ");";
            communicationManager.executeJavascript(javascript, s -> printConsolMessage(TAG, "onMeetingStats function : " + javascript + "  result :" + s));
        }

    }

    @Override
    public void onMeetingDisconnected(String reason) {
        // Reported to the page as a socket event named socketdisconnected, with the reason as its
        // data.
        onSocketEvents("socketdisconnected", reason);
    }

    /**
     * Turning sharing on hides the preview. Turning it off leaves the preview's visibility as it
     * was.
     */
    @Override
    public void onContentSharing(boolean start) {

        if (applicationActivity != null) {
            applicationActivity.changeToContentOrientation(start);
            printConsolError(TAG, "onContentSharing sharing status " + start);
            if (start) {
                preview.setVisibility(View.INVISIBLE);
            }
        } else {
            printConsolError(TAG, "onContentSharing applicationActivity is null");
        }

    }

    /**
     * Wraps the name and data in a ConferenceEvents object and calls $_APP.onWebrtcEvents with it
     * as JSON. A null argument is simply not set, so that field keeps the ConferenceEvents
     * default.
     */
    @Override
    public void onSocketEvents(String eventName, String eventData) {

        // applicationActivity must be non-null whenever communicationManager is still null here,
        // or this line throws NullPointerException.
        if (communicationManager == null) {
            communicationManager = applicationActivity.getCommunicationManager();
        }

        if (communicationManager != null) {

            ConferenceEvents conferenceEvents = new ConferenceEvents();
            if (eventData != null) {
                conferenceEvents.setEventData(eventData);
            }
            if (eventName != null) {
                conferenceEvents.setEventName(eventName);
            }
            String javascript = "$_APP.onWebrtcEvents(" + Constants.GSON.toJson(conferenceEvents) + ");";
            communicationManager.executeJavascript(javascript, s -> printConsolMessage(TAG, "onSocketEvents function : " + javascript + "  result :" + s));

        } else {
            printConsolError(TAG, "onSocket  Failed to transfer due to 'null' communicationManager events " + eventName + " message " + eventData);
        }
    }

    @Override
    public void onParticipantList(ParticipantList participantList) {

    }


    @Override
    public void onMeetingRoomCleaned() {

    }

    /**
     * Runs when a phone call is picked up during the meeting and asks the page to exit the meeting
     * with exit code 10. The work is posted with runOnUiThread, so it runs on the main thread
     * whatever thread calls this.
     */
    @Override
    public void onCallAccepted() {

        if (applicationActivity == null) {
            printConsolError(TAG, "onCallAccepted failed to eit meeting");
            return;
        }

        applicationActivity.runOnUiThread(() -> {
            // Refetched on every call here, while the other callbacks reuse a cached manager.
            communicationManager = applicationActivity.getCommunicationManager();

            if (communicationManager != null) {
                printConsolMessage(TAG, "call state Pause meeting ");
                ExitMeetingData exitMeetingData = new ExitMeetingData();
                exitMeetingData.setExitCode("10");
                exitMeetingData.setMsg("Please allow camera permission, otherwise Video never work");
                String javascript = "$_APP.exitMeeting(" + Constants.GSON.toJson(exitMeetingData) + ");";
                communicationManager.executeJavascript(javascript, s -> printConsolMessage(TAG, "exitMeeting function : " + javascript + "  result :" + s));
            } else {
                printConsolError(TAG, "communicationManager is null");
            }
        });

    }

    @Override
    public void onCallConnected() {

    }

    @Override
    public void onCallRejected() {


    }

    @Override
    public void onLeaveMeetingPressed() {
    }


    /**
     * Raises the voice-call stream by one step from calculateAudioPercentage, then reports the new
     * percent. For example, with a maximum of 7 the step is 1, so level 5 becomes 6. Flag 0 shows
     * no system volume UI.
     */
    public void volumeUp() {

        if (audioManager != null) {
            int volumePercent = calculateAudioPercentage(VOLUME_PERCENTAGE);
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            volume += volumePercent;
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) volume, 0);
            informVolumePercentage();
        }

    }

    /**
     * Lowers the volume by the same step and clamps at 0, so setStreamVolume never receives a
     * negative index.
     */
    public void volumeDown() {
        if (audioManager != null) {
            int volumePercent = calculateAudioPercentage(VOLUME_PERCENTAGE);
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            volume -= volumePercent;
            if (volume < 0) {
                volume = 0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) volume, 0);
            informVolumePercentage();
        }
    }

    /**
     * Returns the given percent of the stream maximum in volume steps, never less than 1, so each
     * press changes the level. A maximum of 15 at 10 percent gives 1.5, truncated to 1; a maximum
     * of 7 gives 0.7, truncated to 0 and raised to 1. audioManager must be non-null.
     */
    private int calculateAudioPercentage(int percent) {
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int percentValue = (int) ((maxVolume * percent) / 100);
        if (percentValue <= 0) {
            percentValue = 1;
        }
        return percentValue;
    }


    /***
     * Switch camera durning video/audio call
     */
    public void toggleCamera() {
        if (webRTCInterface != null) {
            webRTCInterface.switchCamera();
        } else {
            printConsolError(TAG, "toggleCamera 'webRTCInterface' is null ");
        }
    }


    /***
     * Store the PIP received from join meeting and arrange the preview for the current orientation
     */
    private void setPreviewPosition(Pip latestPip) {

        // The Pip is stored so the public arrange methods can run again later with it.
        // Orientations other than landscape and portrait leave the preview unchanged.
        this.latestPipConfiguration = latestPip;
        Configuration mConfiguration = activity.getResources().getConfiguration();
        int currentOrientation = mConfiguration.orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            arrangePreviewInLandscape();
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            arrangePreviewInPortrait();
        }
    }


    /**
     * Reads the portrait Pip values as percents of the display: width and left of the screen
     * width, and top of the screen height. Height is width times the aspect ratio. For example, a
     * 1080 px wide screen with width 30 gives 324 px, and an aspect ratio of 1.5 gives a height of
     * 486 px.
     */
    public void arrangePreviewInPortrait() {

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        if (latestPipConfiguration != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) preview.getLayoutParams();
            float pipWidth = (((displayMetrics.widthPixels) * (latestPipConfiguration.getPortrait().getWidth())) / 100.0F);
            float pipHeight = pipWidth * latestPipConfiguration.getPortrait().getAspectRatio();
            float top = (((displayMetrics.heightPixels) * (latestPipConfiguration.getPortrait().getTop())) / 100.0F);
            float left = (((displayMetrics.widthPixels) * (latestPipConfiguration.getPortrait().getLeft())) / 100.0F);

            preview.setX(left);
            // setElevation needs API 21, and its value is in pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                preview.setElevation(8);
            }
            // setX and setY place the view through translation, on top of wherever the layout
            // constraints put it.
            preview.setY(top * OFFSET);
            // The size goes through layout params, so it takes effect on the next layout pass. The
            // second log line can therefore still show the old width and height.
            layoutParams.width = (int) pipWidth;
            layoutParams.height = (int) pipHeight;
            preview.setLayoutParams(layoutParams);

            printConsolMessage(TAG, "Pip position portrait(Calculation) : Left :" + left + " top :" + top + " width: " + pipWidth + " height :" + pipHeight + " elevation : " + preview.getElevation());
            printConsolMessage(TAG, "Pip position portrait(real position) : Left :" + preview.getX() + " top :" + preview.getY() + " width: " + preview.getWidth() + " height :" + preview.getHeight() + " elevation : " + preview.getElevation());
        } else {
            printConsolError(TAG, "Pip is null arrangePreviewInPortrait");
        }
    }


    /**
     * Same calculation as arrangePreviewInPortrait, but with the landscape Pip values.
     */
    public void arrangePreviewInLandscape() {

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        if (latestPipConfiguration != null) {

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) preview.getLayoutParams();
            float pipWidth = (((displayMetrics.widthPixels) * (latestPipConfiguration.getLandscape().getWidth())) / 100.0F);
            float pipHeight = pipWidth * latestPipConfiguration.getLandscape().getAspectRatio();
            float top = (((displayMetrics.heightPixels) * (latestPipConfiguration.getLandscape().getTop())) / 100.0F);
            float left = (((displayMetrics.widthPixels) * (latestPipConfiguration.getLandscape().getLeft())) / 100.0F);

            preview.setX(left);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                preview.setElevation(8);
            }
            preview.setY(top * OFFSET);
            layoutParams.width = (int) pipWidth;
            layoutParams.height = (int) pipHeight;
            preview.setLayoutParams(layoutParams);

            printConsolMessage(TAG, "Pip position landscape(Calculation) : Left :" + left + " top :" + top + " width: " + pipWidth + " height :" + pipHeight + " elevation : " + preview.getElevation());
            printConsolMessage(TAG, "mutePip position landscape(real position) : Left :" + preview.getX() + " top :" + preview.getY() + " width: " + preview.getWidth() + " height :" + preview.getHeight() + " elevation : " + preview.getElevation());
        } else {
            printConsolError(TAG, "Pip is null arrangePreviewInLandscape");
        }
    }

    /**
     * Tells the page whether a phone call is ongoing through $_APP.onPhoneCall. The cached
     * communicationManager is replaced by the singleton on every call.
     */
    public void notifyWebAboutPhoneCallStatus(boolean ongoing) {

        PhoneCallStatus phoneCallStatus = new PhoneCallStatus();
        phoneCallStatus.setStatus(ongoing);
        String data = Constants.GSON.toJson(phoneCallStatus);
        communicationManager = CommunicationManager.getInstance();
        if (communicationManager != null) {
            String javascript = "$_APP.onPhoneCall(" + data + ");";
            communicationManager.executeJavascript(javascript, s -> printConsolMessage(TAG, "onPhoneCall function : " + javascript + "  result :" + s));
        }

    }

    /**
     * Going to the background always pauses video. Returning resumes it only if diableVideo has
     * not paused it, so a user's pause survives app switching.
     */
    @Override
    public void onChanged(Boolean inBackground) {

        if (inBackground) {
            printConsolMessage(TAG, "Application in background");
            if (webRTCInterface != null) {
                webRTCInterface.pauseVideo();
            }
        } else {
            printConsolMessage(TAG, "Application in forground");
            if (webRTCInterface != null && !videoPaused)
                webRTCInterface.resumeVideo();
        }

    }

}
