/*
 * Runs the screen of one video meeting. onCreate reads the meeting settings from the launching
 * intent and from shared preferences, puts them into a WebRTCParameters object and adds a
 * MeetingControlFragment; the WebRTCInterface that carries the call is built later, in
 * startMeeting, once the fragment reports it is attached and camera and microphone are granted.
 * Button callbacks from the control fragment and events from the meeting library both pass through
 * this activity to the WebRTCInterface, the fragments and dialogs. Leave, permission denial and
 * room-cleaned events end in gotoHome, which clears the in-call flag, cancels the ongoing-call
 * notification and re-posts missed calls queued during the meeting. Touches on the root view show
 * or hide the meeting buttons through OnMeetingScreenTouchEvents, with a 5-second auto-hide timer.
 */
package com.ixlenor.webrtc;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.ixlenor.webrtc.constants.ConstantsApp;
import com.ixlenor.webrtc.jsondata.MissedCallData;
import com.ixlenor.webrtc.jsondata.Userdetails;
import com.ixlenor.webrtc.lib.CameraControllerInterface;
import com.ixlenor.webrtc.navigationdrawer.ParticipantsFragment;
import com.ixlenor.webrtc.notification.MissedCallNotification;
import com.ixlenor.webrtc.ui.MeetingControlFragment;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.ixlenor.webrtc.utils.CustomDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.interfaces.OnMeetingScreenTouchEvents;
import com.squareup.picasso.Picasso;
import com.jalronex.webrtc.json.CallDetails;
import com.jalronex.webrtc.json.ParticipantList;
import com.jalronex.webrtc.json.WebrtcStats;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;
import com.jalronex.webrtc.mcu.peerconnection.events.OnMeetingEvents;
import com.jalronex.webrtc.utils.UnhandledExceptionHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

/**
 * The activity is the listener for several interfaces at once: meeting events from the WebRTC
 * library, button events from the control fragment, dialog buttons from CustomDialog, and item
 * selection from both navigation views.
 */
public class MeetingRoomNew extends Activity implements OnMeetingEvents,
        MeetingControlFragment.OnMeetingControlEvents,
        CustomDialog.OnDialogButtonEvents, NavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * ButterKnife fills the bound views only in ButterKnife.bind, after setContentView, so they
     * are null until then; the two renderers are handed to WebRTCParameters in onCreate as the
     * fullscreen and picture-in-picture views.
     */
    @BindView(R.id.fullscreen_video_view)
    SurfaceViewRenderer fullscreen_video_view;
    @BindView(R.id.previewM)
    SurfaceViewRenderer previewRender;
    @BindView(R.id.contentView)
    ImageView contentViewer;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    @BindView(R.id.navigation_bottomview)
    BottomNavigationView mBottomNavigationView;
    @BindView(R.id.civ_profile_image_textview)
    TextView mtextviewuserpictext;
    @BindView(R.id.civ_profile_image)
    CircleImageView mcircleImageView;
    @BindView(R.id.tv_user_room_number)
    TextView mtextviewroomnumber;
    @BindView(R.id.tv_user_name_drawer)
    TextView mtextviewusername;

    /**
     * Created in initDrawer, so it is null before startMeeting and onParticipantList drops lists
     * that arrive earlier.
     */
    ParticipantsFragment mParticipantFragment;
    /**
     * Hold the pending auto-hide timer: makeButtonHidden replaces both, and
     * ChangeMeetingButtonVisibility removes the current runnable before it can fire.
     */
    Handler handler;
    Runnable myRunnable;

    /**
     * A tap on the local preview switches the camera; before startMeeting builds the interface the
     * tap does nothing.
     */
    @OnClick(R.id.previewM)
    public void onPreviewClicked() {
        if (webRTCInterface != null)
            webRTCInterface.switchCamera();
    }

    /**
     * Filled by loadDataFromJson and compared there to choose which stored user JSON to load.
     */
    URL urlOne, urlTwo, urlThree;
    URL urlFour = null;
    Gson gson = null;
    String mJson = "";
    Boolean mIsAlpha = false;
    Boolean mIsClient = false;
    Boolean mIsBeta = false;
    String mPresenceRawUrl = "";
    Userdetails mUserDetails = null;
    /**
     * The user's own room number from Userdetails; isMyroom compares it with the room being
     * joined.
     */
    String currentRoom = "";
    public String dispName = "";
    private String userName = "";
    private String userProfile = "";
    @BindView(R.id.preview_hide_button)
    Button mPreview_hide_button;

    private final String TAG = "MeetingRoomNew";
    private WebRTCParameters webRTCParameters = null;
    private MeetingControlFragment mControlFragment = null;
    private WebRTCInterface webRTCInterface = null;
    private CustomDialog mCustomDialog = null;
    private Dialog mDialog = null;
    CallDetails callDetails = null;
    /**
     * Chooses how gotoHome leaves: a meeting opened from a link removes the whole task, otherwise
     * the activity returns a result to its caller.
     */
    Boolean mMeetViaUrl = false;
    Boolean myroom = false;
    Boolean isMuted = false;
    Boolean mIsTablet = false;
    /**
     * True once onLayoutTouchedFirstTime has been sent and false after onLayoutTouchedSecondTime;
     * makeButtonHidden only starts its timer while it is false.
     */
    boolean gone = false;

    /**
     * Set in onAttachFragment from an attached fragment that implements the interface; it stays
     * null until then, and every touch path checks it before calling.
     */
    private OnMeetingScreenTouchEvents meetingScreenTouchEvents = null;

    Dialog mMeetingDisconnectedDialog = null;
    /**
     * isPreviewGone records that the user hid the preview, so hidePreviewAndButton can restore the
     * right state when video is turned back on.
     */
    Boolean isPreviewEnabled = false, isPreviewGone = false;

    CameraControllerInterface cameraControllerInterface = null;


    @OnClick(R.id.preview_hide_button)
    public void onPreviewHideButtonClicked() {
        hideLocalPreview();
    }

    /**
     * Toggles rather than only hides: a visible preview becomes INVISIBLE and the button shows the
     * expand icon, otherwise the preview is shown and the button shows the close icon. INVISIBLE
     * keeps the view's space in the layout, so constraints that refer to it still hold.
     */
    private void hideLocalPreview(){
        if(previewRender.getVisibility() == View.VISIBLE) {
            previewRender.setVisibility(View.INVISIBLE);
            mPreview_hide_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.expand_video_button_64));
            isPreviewGone = true;

        }else{
            previewRender.setVisibility(View.VISIBLE);
            mPreview_hide_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_video_button_64));
            isPreviewGone = false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebRTCInterface.printConsolMessage(TAG, "Initilizing meeting room ...");
        // Runs before super.onCreate and setContentView because initWakeLock calls
        // requestWindowFeature, which the platform only accepts before content is added.
        String conf_url = setupMeetingRoom();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_with_participant_list);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        cameraControllerInterface = CameraControllerInterface.initCameraController();

        // The layout is sized for portrait; a start in another orientation swaps the preview's
        // width and height now, because onConfigurationChanged only reports later changes.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            arrangeHorizontal();
        }

        webRTCParameters = new WebRTCParameters();
        // Absent extra leaves mMeetViaUrl false, which sends gotoHome down its finish-with-result
        // path.
        if (getIntent().hasExtra(getString(R.string.MEET_VIA_URL))) {
            mMeetViaUrl = getIntent().getBooleanExtra(getString(R.string.MEET_VIA_URL), false);
        }

        // Tablet detection is kept in a field for the touch and auto-hide logic and passed to the
        // library through setTablet below.
        mIsTablet = ConstantsApp.isTablet(this, ConstantsApp.TAB_SIZE);
        String callID = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_CALLID));
        boolean tablet = ConstantsApp.isTablet(this, ConstantsApp.TAB_SIZE);

        String confToken = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_JWTTOKEN));
        String dispName = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_DISPNAME));
        String roomNumber = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER));
        int bandWidth = getIntent().getIntExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH), 0);
        getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_MYID));
        myroom = getIntent().getBooleanExtra(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
        isMuted = getIntent().getBooleanExtra(getString(R.string.INTENT_EXTRA_ISMUTED), false);
        // The participants URL is the conference URL with the PARTICIPANTS string appended
        // directly, with no separator added here.
        String streams_url = conf_url + getString(R.string.PARTICIPANTS);

        String presenceServerUrl = "conference.example";
        // Dots become underscores before the notification is shown, so "conference.example" is
        // passed as "conference_example" together with the room number as text.
        MissedCallNotification.showOnGoingCall(this, presenceServerUrl.replace(".", "_"), "" + roomNumber);

        webRTCParameters.setTablet(tablet);
        webRTCParameters.setConfToken(confToken);
        webRTCParameters.setRoomNumber(roomNumber);
        // CallDetails pairs the call ID with the participants URL; isMyroom reads the call ID back
        // from it.
        callDetails = new CallDetails(callID, streams_url);
        webRTCParameters.setRoomNumber(roomNumber);

        webRTCParameters.setCallDetails(callDetails);
        webRTCParameters.setBandwidth(bandWidth);
        webRTCParameters.setContext(this);
        webRTCParameters.setConfUrl(conf_url);
        webRTCParameters.setOnMeetingEvents(this);
        webRTCParameters.setPipRender(previewRender);
        webRTCParameters.setContentViewer(contentViewer);
        webRTCParameters.setVideoBorder(R.drawable.border);
        webRTCParameters.setFullscreenRender(fullscreen_video_view);

        // The meeting starts with the list from getICEServers as its ICE server set.
        webRTCParameters.setIceServers(getICEServers());

        webRTCParameters.setPreviewOnly(false);
        // A room opened muted makes its microphone track off: startMeeting's muteMic comes before the track.
        webRTCParameters.setEnableAudio(!isMuted);
        webRTCParameters.setDisplayName(dispName);

        // Order matters: loadDataFromJson must fill mUserDetails before isMyroom reads it, and
        // isMyroom also needs the display name, room number and call details already set on
        // webRTCParameters above.
        loadDataFromJson();
        myroom = isMyroom(myroom);
        webRTCParameters.setMyRoom(myroom);
        // Only adds the control fragment; the meeting itself starts when the fragment calls
        // onActivityAttached, which leads to requestPermission and then startMeeting.
        initMeetingControls(myroom, isMuted);
        // Starts the first 5-second auto-hide, since gone is still false here.
        hidebuttonAutomatically();

    }

    // On tablets running as a camera application the meeting buttons stay visible
    private void hidebuttonAutomatically() {
        // Phones always start the timer.
        if(mIsTablet) {
            if(!ConstantsApp.isValidCameraApplication("conference.example"))
                makeButtonHidden();
        } else {
            makeButtonHidden();
        }
    }

    /**
     * Picks the stored profile JSON by matching the presence URL against three configured URLs and
     * parses it into mUserDetails.
     */
    private void loadDataFromJson() {

        mPresenceRawUrl = AppsharedPreference.getAppPrefrerence(this)
                .readStringData(getString(R.string.empresence_raw_url));

        // A missing or empty stored URL falls back to SIO_URL, the same default setupMeetingRoom
        // uses.
        if (mPresenceRawUrl == null || (mPresenceRawUrl.equals(""))) {
            mPresenceRawUrl = getString(R.string.SIO_URL);
        }

        try {
            urlOne = new URL(mPresenceRawUrl);
            urlTwo = new URL(getString(R.string.ALPHA_URL));
            urlThree = new URL(getString(R.string.CLIENT_URL));
            urlFour = new URL(getString(R.string.BETA_URL));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // java.net.URL.equals compares protocol, host, port and file, and resolves host names to
        // addresses when comparing hosts.
        mIsAlpha = urlOne.equals(urlTwo);
        mIsClient = urlThree.equals(urlOne);
        mIsBeta = urlFour.equals(urlOne);

        // The checks run in the order alpha, client, beta, so the first match decides which key is
        // read; with no match mJson keeps its starting value.
        if (mIsAlpha) {
            mJson = AppsharedPreference.getAppPrefrerence(this)
                    .readStringData(getString(R.string.emalphaclient));
        } else if (mIsClient) {
            mJson = AppsharedPreference.getAppPrefrerence(this)
                    .readStringData(getString(R.string.emclient));
        } else if (mIsBeta) {
            mJson = AppsharedPreference.getAppPrefrerence(this)
                    .readStringData(getString(R.string.embeta));
        }

        gson = new Gson();
        //Converting Json data to user info
        mUserDetails = gson.fromJson(mJson, Userdetails.class);

    }


    /**
     * Builds the ICE server list with a single STUN entry.
     */
    private List<PeerConnection.IceServer> getICEServers() {
        // Relay (TURN) servers and their credentials come from the conference server at
        // authentication and join this list there, so the app holds no relay secret.
        List<PeerConnection.IceServer> iceServerList = new ArrayList<>();

        iceServerList.add(new PeerConnection.IceServer("stun:203.0.113.10:3478"));

        return iceServerList;
    }

    /**
     * The one permission request in this class is made by requestPermission with code 101, so the
     * code is not checked here; grantResults follow the order of that request, CAMERA then
     * RECORD_AUDIO.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The meeting needs both answers (camera, microphone) granted; an empty grantResults, as
        // when the request is interrupted, counts as a denial and leaves the meeting.
        if (grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startMeeting();
        } else {
            gotoHome();
        }
    }

    /**
     * Common exit path: drops the meeting interface, clears the in-call flag, cancels the
     * ongoing-call notification and re-shows missed calls collected during the meeting.
     */
    private void gotoHome() {
        // With the interface null, later mic, video and camera callbacks become no-ops while the
        // activity finishes.
        webRTCInterface = null;
        if (mMeetViaUrl) {
            MissedCallNotification.cancelOngoingNotification(this);
            AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call), false);
            // Each call missed during the meeting becomes a notification now; clearing the shared
            // list afterwards keeps the next exit from showing them again.
            for (MissedCallData data : ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING) {
                MissedCallNotification.show(this, data.getCallId(), data.getCallerName());
            }
            ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();

            // finishAndRemoveTask exists from API 21 and also removes the task from recents; older
            // devices only finish the activity.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }

        } else {
            MissedCallNotification.cancelOngoingNotification(this);
            // The result intent is returned to whoever started this activity for a result.
            setResult(Activity.RESULT_OK, new Intent(MeetingRoomNew.this, PresenceActivity.class));
            AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call), false);

            // finish only schedules destruction, so the loop below still runs on this activity as
            // context.
            finish();
            for (MissedCallData data : ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING) {
                MissedCallNotification.show(this, data.getCallId(), data.getCallerName());
            }
            ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();

        }

    }

    /**
     * If either permission is missing both are requested together and the meeting waits for
     * onRequestPermissionsResult; with both granted it starts at once.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(MeetingRoomNew.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
        } else {
            startMeeting();
        }
    }

    /**
     * Builds the WebRTCInterface from the prepared parameters; initDrawer must come after it
     * because the participants fragment is handed this instance.
     */
    private void startMeeting() {
        webRTCInterface = new WebRTCInterface(webRTCParameters);
        initDrawer();
        if (isMuted)
            mControlFragment.muteMic();

    }


    /**
     * Ignores its argument. Stores the call ID under user_callid, then returns true only when the
     * display name differs from getDeviceName and the joined room equals the user's own room; the
     * result is also written to preferences under the ISMYROOM key. Example: display name "Ana",
     * model "M1", room "42" and own room "42" give true; an empty own room gives false.
     */
    private boolean isMyroom(boolean myroom) {

        AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.user_callid),
                webRTCParameters.getCallDetails().getCallId());
        if (mUserDetails != null) {
            currentRoom = mUserDetails.getRoom();
        }

        // A display name equal to the device model counts as not the user's own room, whatever the
        // room numbers are.
        if (!webRTCParameters.getDisplayName().equals(getDeviceName())) {
            if (currentRoom != null && !currentRoom.equals("") && !currentRoom.isEmpty()) {
                if (webRTCParameters.getRoomNumber().equals(currentRoom)) {
                    AppsharedPreference.getAppPrefrerence(this)
                            .writeBooleanData(getString(R.string.INTENT_EXTRA_ISMYROOM), true);
                    return true;
                } else {
                    AppsharedPreference.getAppPrefrerence(this)
                            .writeBooleanData(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
                    return false;
                }
            } else {
                AppsharedPreference.getAppPrefrerence(this)
                        .writeBooleanData(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
                return false;
            }
        } else {
            AppsharedPreference.getAppPrefrerence(this)
                    .writeBooleanData(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
            return false;
        }
    }

    /**
     * Returns android.os.Build.MODEL; callers use it as the fallback shown name and in isMyroom's
     * comparison.
     */
    private String getDeviceName() {
        String name = null;
        AccountManager AM = AccountManager.get(this);
        Account[] accounts = AM.getAccountsByType("com.google");

        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {

            possibleEmails.add(account.name);
        }

        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");

            if (parts[0] != null)
                name = parts[0];
            else
                name = android.os.Build.MODEL;
        }
        return android.os.Build.MODEL;
    }

    /**
     * Passes the own-room and muted flags to the control fragment in its arguments bundle, under
     * the same keys used for the intent extras.
     */
    private void initMeetingControls(boolean myroom, boolean isMuted) {
        mControlFragment = new MeetingControlFragment();
        Bundle args = new Bundle();
        args.putBoolean(getString(R.string.INTENT_EXTRA_ISMYROOM), myroom);
        args.putBoolean(getString(R.string.INTENT_EXTRA_ISMUTED), isMuted);
        mControlFragment.setArguments(args);
        android.app.FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.call_fragment_container, mControlFragment);
        // commit is asynchronous, so the fragment attaches after onCreate returns.
        ft.commit();
    }

    /**
     * Marks the app as in a call before anything else; gotoHome and onDestroy set the flag back to
     * false. Returns the stored conference URL or the SIO_URL default.
     */
    private String setupMeetingRoom() {

        AppsharedPreference.getAppPrefrerence(MeetingRoomNew.this).writeBooleanData(getString(R.string.key_in_call), true);

        WebRTCInterface.printConsolMessage(TAG, "" + AppsharedPreference.getAppPrefrerence(MeetingRoomNew.this)
                .readBooleanData(getString(R.string.key_in_call)));


        String conferenceUrl = AppsharedPreference.getAppPrefrerence(MeetingRoomNew.this)
                .readStringData(getResources().getString(R.string.key_presence_url));

        // Null and empty both fall back to the default URL.
        if (conferenceUrl == null || (conferenceUrl != null && conferenceUrl.
                equals(""))) {
            conferenceUrl = getString(R.string.SIO_URL);
        }
        initWakeLock();
        return conferenceUrl;

    }

    /**
     * Besides the window setup, installs UnhandledExceptionHandler as the default handler for
     * uncaught exceptions on all threads of the process.
     */
    private void initWakeLock() {
        WebRTCInterface.printConsolMessage(TAG, "Initilizing wakelock ...");
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this));

        // Hide UI and prevent going to sleep for Android.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags turn the screen on, show the meeting over the lock screen, dismiss the
        // keyguard and keep the screen awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Immersive sticky mode hides the status and navigation bars; a swipe shows them briefly
        // and they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Statistics go to the control fragment; before it exists they are dropped.
     */
    @Override
    public void onMeetingStats(WebrtcStats stats) {
        if (mControlFragment != null) {
            mControlFragment.addStatisticsData(stats);
        }

    }

    /**
     * Needs both the participants fragment and call details; the call ID is passed along with the
     * list.
     */
    @Override
    public void onParticipantList(ParticipantList list) {
        if (mParticipantFragment != null && callDetails != null) {
            mParticipantFragment.updateParticipants(list.getParticipants(), callDetails.getCallId());
            System.out.println("ParticipantList :" + list);
        }
    }

    @Override
    public void onLeaveMeetingPressed() {
        WebRTCInterface.printConsolMessage(TAG,
                "OnLeave Meeting pressed ..........................................");
        gotoHome();
    }

    @Override
    public void onCallConnected() {
        if (mControlFragment != null)
            mControlFragment.callConnected();
    }

    /**
     * Shows a blocking dialog when the meeting drops. The message is replaced only for a non-empty
     * reason; null or empty keeps the layout's own text.
     */
    @Override
    public void onMeetingDisconnected(String reason) {
        Log.d("disconnectedreason:", "" + reason);
        mMeetingDisconnectedDialog = new Dialog(this);
        mMeetingDisconnectedDialog.setContentView(R.layout.on_meeting_disconnected_dialog);

        TextView mTxtMeetingExitMessage = mMeetingDisconnectedDialog.findViewById(R.id.txt_meeting_disconnected_content);

        if (reason != null && !reason.equals("")) {
            mTxtMeetingExitMessage.setText("Please check your internet connectivity settings ");

        }


        Button dialogButton = mMeetingDisconnectedDialog.findViewById(R.id.dialogButtonOK);
        // OK ends the meeting, cancels the ongoing notification and dismisses the dialog; the
        // activity is not finished here.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webRTCInterface.endMeeting();
                MissedCallNotification.cancelOngoingNotification(MeetingRoomNew.this);
                mMeetingDisconnectedDialog.dismiss();
            }
        });

        Window window = mMeetingDisconnectedDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        mMeetingDisconnectedDialog.show();
    }

    /**
     * Both branches toggle the preview, so every sharing change flips its visibility.
     */
    @Override
    public void onContentSharing(boolean sharing) {
        if (sharing) {
            hideLocalPreview();
        } else {
            hideLocalPreview();
        }
    }


    @Override
    public void onSpeakerButtonPressed() {

    }

    /**
     * Mirrors the state the library reports after pauseVideo or resumeVideo, and decides which
     * branch the next press takes.
     */
    boolean videoEnabled = true;

    @Override
    public boolean onVideoButtonPressed() {
        if (webRTCInterface != null) {
            if (videoEnabled) {
                videoEnabled = webRTCInterface.pauseVideo();
                hidePreviewAndButton();
            } else {
                videoEnabled = webRTCInterface.resumeVideo();
                hidePreviewAndButton();
            }
        }
        return videoEnabled;
    }

    /**
     * Video off hides both the preview and its button; video on shows the button and shows the
     * preview only if the user had not hidden it, so a user hide survives pausing and resuming
     * video.
     */
    private void hidePreviewAndButton() {
        if(!videoEnabled) {
            if(isPreviewGone) {
                mPreview_hide_button.setVisibility(View.INVISIBLE);
            } else {
                previewRender.setVisibility(View.INVISIBLE);
                mPreview_hide_button.setVisibility(View.INVISIBLE);
            }
        } else {
            if(isPreviewGone) {
                previewRender.setVisibility(View.INVISIBLE);
                mPreview_hide_button.setVisibility(View.VISIBLE);
            } else {
                previewRender.setVisibility(View.VISIBLE);
                mPreview_hide_button.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onMicButtonPressed() {
        if (webRTCInterface != null) {
            return webRTCInterface.muteMic();
        } else {
            return false;
        }
    }

    @Override
    public void onLeaveButtonPressed() {
        // The dialog is built and shown on the UI thread, since views may only be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ConstantsApp.isValidCameraApplication("conference.example")) {
                    String message = getString(R.string.end_are_you_sure);
                    String title = getString(R.string.exit_meeting_string);
                    // A new Dialog is made each time; only the CustomDialog is reused once one
                    // exists.
                    if (mCustomDialog != null && mDialog != null) {
                        // TYPE_EXIT_MEETING sends the Yes button to its branch of
                        // onDialogButtonClicked.
                        mDialog = mCustomDialog.createDialog(MeetingRoomNew.this, R.layout.end_meeting,
                                message, title, CustomDialog.TYPE_EXIT_MEETING);
                    } else {
                        mCustomDialog = new CustomDialog(MeetingRoomNew.this);
                        mDialog = mCustomDialog.createDialog(MeetingRoomNew.this, R.layout.end_meeting,
                                message, title, CustomDialog.TYPE_EXIT_MEETING);
                    }

                    Window window = mDialog.getWindow();
                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    mDialog.show();

                } else {
                    // As a camera application the meeting ends at once, without a confirmation
                    // dialog.
                    endMeeting();
                }
            }
        });
    }

    /**
     * Fills the drawer header from the stored profile: the name, or the device model when there is
     * none, and the picture or a one-letter initial. It runs from initDrawer, after the
     * WebRTCInterface was built, and replaces the display name in webRTCParameters with the
     * profile name.
     */
    public void loaddrawerProfileImage() {
        if (mUserDetails != null) {
            userName = mUserDetails.getProfilename();
            System.out.println("setUserProfile meetingroom ");
            userProfile = mUserDetails.getProfilepic();
        }
        webRTCParameters.setDisplayName(userName);

        // An empty or missing profile name shows the device model instead and sets isemptyUsername
        // so the initial is taken from the model too.
        if (userName == null || userName.equals("")) {
            mtextviewusername.setText("" + getDeviceName());
            isemptyUsername = true;
        } else {
            mtextviewusername.setText(userName);
        }

        // Picasso loads the picture asynchronously; onSuccess swaps the initial text for the
        // image, onError leaves the image view as is and shows the initial.
        if (userProfile != null && !userProfile.equals("")) {
            Log.d("profileurl", "" + userProfile);
            // A height of 0 sets the width to 200 px and keeps the aspect ratio.
            Picasso.with(this)
                    .load(userProfile)
                    .resize(ConstantsApp.picasso_image_width, ConstantsApp.picasso_image_height)
                    .into(mcircleImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            mtextviewuserpictext.setVisibility(View.GONE);
                            mcircleImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            // Without a profile name the initial is the device name's, as below.
                            mtextviewuserpictext.setText((isemptyUsername ? getDeviceName() : userName).substring(0, 1));
                            mtextviewuserpictext.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            if (isemptyUsername) {
                // The initial is the first character, so "Ana" shows "A".
                mtextviewuserpictext.setText(getDeviceName().substring(0, 1));
                mtextviewuserpictext.setVisibility(View.VISIBLE);
            } else {
                mtextviewuserpictext.setText(userName.substring(0, 1));
                mtextviewuserpictext.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Set by loaddrawerProfileImage and read by the Picasso error callback.
     */
    Boolean isemptyUsername = false;

    /**
     * Sets up the side drawer: header profile, room number, navigation listeners and the
     * participants list fragment.
     */
    private void initDrawer() {

        // A transparent scrim leaves the meeting video undimmed while the drawer is open.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);

        loaddrawerProfileImage();

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer hides any soft keyboard left open by a focused view inside
                // it.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = MeetingRoomNew.this.getCurrentFocus();
                if (focusedView != null)
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        mtextviewroomnumber.setText(webRTCParameters.getRoomNumber());
        mNavigationView.setNavigationItemSelectedListener(this);
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);

        // The participants fragment gets the live meeting interface; replace swaps out whatever
        // fragment layout_frame already holds.
        mParticipantFragment = new ParticipantsFragment();
        mParticipantFragment.setWebRTCInterface(webRTCInterface);
        getFragmentManager().beginTransaction().replace(R.id.layout_frame
                , mParticipantFragment).commit();
    }

    /**
     * Ends the call through the library if one exists and cancels the ongoing notification;
     * leaving the screen is left to gotoHome.
     */
    private void endMeeting() {
        if (webRTCInterface != null) {
            webRTCInterface.endMeeting();
        }
        MissedCallNotification.cancelOngoingNotification(this);
    }

    @Override
    public void onEndButtonPressed() {
        // Outside camera-application mode the end needs confirmation; the dialog's Yes comes back
        // through onDialogButtonClicked.
        if (!ConstantsApp.isValidCameraApplication("conference.example")) {
            mCustomDialog = new CustomDialog(MeetingRoomNew.this);
            String message = getString(R.string.end_are_you_sure);
            String title = getString(R.string.end_meeting_string);
            // TYPE_END_MEETING sends the Yes button to endMeeting() in onDialogButtonClicked.
            mDialog = mCustomDialog.createDialog(MeetingRoomNew.this, R.layout.end_meeting,
                    message, title, CustomDialog.TYPE_END_MEETING);
            mDialog.show();
        } else {
            endMeeting();
        }
    }

    @Override
    public void onActivityAttached() {
        requestPermission();
    }

    @Override
    public void onMeetingRoomCleaned() {
        // The meeting ended, from this side or the server's: leave the room.
        gotoHome();
    }

    @Override
    public void onCameraTogglePressed() {
        onPreviewClicked();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onDialogButtonClicked(View v, int buttonId) {
        if (v.getId() == R.id.bt_yes) {
            // These types match those passed to createDialog: TYPE_END_MEETING from
            // onEndButtonPressed, TYPE_EXIT_MEETING from
            // onLeaveButtonPressed.
            switch (buttonId) {
                case CustomDialog.TYPE_END_MEETING:
                    endMeeting();
                    break;
                case CustomDialog.TYPE_EXIT_MEETING:
                    webRTCInterface.endMeeting();
                    MissedCallNotification.cancelOngoingNotification(this);
                    break;
                default:
                    Log.d("conference.example", "Default");
            }

        } else if (v.getId() == R.id.bt_no) {
            // Only No dismisses here; the Yes branches above leave the dialog as it is.
            mDialog.dismiss();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onSocketEvents(String name, String data) {

    }

    @OnClick(R.id.iv_sharelink)
    public void onShareButtonClicked() {
        try {
            String conferenceUrl = AppsharedPreference.getAppPrefrerence(MeetingRoomNew.this)
                    .readStringData(getResources().getString(R.string.key_presence_url));

            if (conferenceUrl == null) {
                conferenceUrl = getString(R.string.SIO_URL);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_button_extra_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, conferenceUrl + webRTCParameters.getRoomNumber());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_button_text)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof OnMeetingScreenTouchEvents)
            meetingScreenTouchEvents = (OnMeetingScreenTouchEvents) fragment;

    }

    /**
     * count and startMillis group taps into a 5-second window measured from its first tap.
     */
    private int count = 0;
    private long startMillis = 0;



    @OnTouch(R.id.constraint_layout_meeting_root_view)
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(mIsTablet) {
                if(!ConstantsApp.isValidCameraApplication("conference.example"))
                    ChangeMeetingButtonVisibility();
            } else
            ChangeMeetingButtonVisibility();
        }
        return true;
    }

    /**
     * Counts taps in a window and toggles the buttons through the touch interface. Example: a
     * first tap sets startMillis and count 1; a tap 3 s later makes count 2; a tap 7 s after the
     * first starts a new window with count 1. Both count 1 and count 2 or more flip gone, and a
     * flip back to false restarts the auto-hide timer.
     */
    public void ChangeMeetingButtonVisibility() {

        long endMillis = System.currentTimeMillis();
        // startMillis of 0 means no window has started yet, so the first tap always opens one.
        if (startMillis != 0 && (endMillis - startMillis) <= 5000) {
            count++;
        } else {
            startMillis = endMillis;
            count = 1;
        }


        if (count == 1) {
            if (!gone) {
                if (meetingScreenTouchEvents != null) {
                    System.out.println("Touched  : 1st gone false loop...!!!!!");
                    if (handler != null)
                        handler.removeCallbacks(myRunnable);
                    meetingScreenTouchEvents.onLayoutTouchedFirstTime();
                    gone = true;
                }
            } else {
                if (meetingScreenTouchEvents != null) {
                    System.out.println("Touched  : 1st gone true loop...!!!!!");
                    meetingScreenTouchEvents.onLayoutTouchedSecondTime();
                    gone = false;
                    makeButtonHidden();
                }
            }
        }

        if (count >= 2) {
            if (gone) {
                if (meetingScreenTouchEvents != null) {
                    System.out.println("Touched  : 2nd gone true loop...!!!!!");
                    if (handler != null)
                        handler.removeCallbacks(myRunnable);
                    meetingScreenTouchEvents.onLayoutTouchedSecondTime();
                    gone = false;
                    makeButtonHidden();
                }
            } else {
                if (meetingScreenTouchEvents != null) {
                    System.out.println("Touched  : 2nd gone false loop...!!!!!");
                    if (handler != null)
                        handler.removeCallbacks(myRunnable);
                    meetingScreenTouchEvents.onLayoutTouchedFirstTime();
                    gone = true;
                }
            }
        }
    }

    /**
     * While the buttons are not gone, schedules onLayoutTouchedFirstTime and gone = true after
     * 5000 ms. Each call makes a new Handler on the calling thread's looper and replaces the
     * fields, so only the newest runnable can be removed later.
     */
    public void makeButtonHidden() {
        if (!gone) {
            handler = new Handler();
            myRunnable = new Runnable() {
                @Override
                public void run() {
                    if (meetingScreenTouchEvents != null) {
                        meetingScreenTouchEvents.onLayoutTouchedFirstTime();
                        gone = true;
                        System.out.println("Touched  : Handler gone true loop...!!!!!");
                    }
                }
            };
            handler.postDelayed(myRunnable, 5000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            arrangeHorizontal();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            arrangeVertical();

        }
    }

    /**
     * Makes the preview wider than tall by swapping its width and height, so 120 by 160 becomes
     * 160 by 120; one already wider than tall is unchanged.
     */
    private void arrangeHorizontal() {
        if (previewRender != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) previewRender.getLayoutParams();
            if (layoutParams.width < layoutParams.height) {
                int width = layoutParams.height;
                int height = layoutParams.width;
                layoutParams.height = height;
                layoutParams.width = width;
            }
            previewRender.setLayoutParams(layoutParams);
        }
    }

    /**
     * Mirror of arrangeHorizontal: a preview wider than tall is swapped, so 160 by 120 becomes 120
     * by 160.
     */
    private void arrangeVertical() {
        if (previewRender != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) previewRender.getLayoutParams();
            if (layoutParams.height < layoutParams.width) {
                int width = layoutParams.height;
                int height = layoutParams.width;
                layoutParams.height = height;
                layoutParams.width = width;
            }
            previewRender.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onPause() {
        // The meeting is told to pause before the activity does.
        if (webRTCInterface != null) {
            webRTCInterface.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webRTCInterface != null) {
            webRTCInterface.onResume();
        }
        // Forces the keyboard hidden on return unless the drawer is showing.
        if (!mDrawerLayout.isDrawerVisible(Gravity.START))
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so the meeting keeps
        // running.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the in-call flag and notification again in case the activity is destroyed without
        // passing through gotoHome.
        AppsharedPreference.getAppPrefrerence(MeetingRoomNew.this).writeBooleanData(getString(R.string.key_in_call), false);
        MissedCallNotification.cancelOngoingNotification(this);
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (mMeetingDisconnectedDialog != null)
            mMeetingDisconnectedDialog.dismiss();
    }
}
