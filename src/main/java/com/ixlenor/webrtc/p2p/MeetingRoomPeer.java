/*
 * Runs a peer-to-peer video meeting screen. It reads call settings from the launching intent and
 * from shared preferences, builds P2PParameters with four video renderers and four matching
 * ConstraintSet layouts, and hands them to P2PLibraryInterface once camera and microphone
 * permission are granted. Control runs from onCreate through the control fragment's
 * onActivityAttached callback to requestPermission, then startMeeting, which creates the library
 * interface before the drawer and participants fragment that depend on it. The library reports
 * back through the OnMeetingEvents callbacks, while the control fragment and dialogs drive video,
 * mic, end and leave actions. An in-call preference flag and an ongoing-call notification are set
 * on entry and cleared in gotoHome and onDestroy, and layout touches toggle the controls through
 * OnMeetingScreenTouchEvents with a 5-second auto-hide.
 */
package com.ixlenor.webrtc.p2p;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.ixlenor.webrtc.PresenceActivity;
import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.constants.ConstantsApp;
import com.ixlenor.webrtc.jsondata.MissedCallData;
import com.ixlenor.webrtc.jsondata.Userdetails;
import com.ixlenor.webrtc.navigationdrawer.ParticipantsFragment;
import com.ixlenor.webrtc.notification.MissedCallNotification;
import com.ixlenor.webrtc.ui.MeetingControlFragment;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.ixlenor.webrtc.utils.CustomDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.interfaces.OnMeetingScreenTouchEvents;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalronex.webrtc.json.CallDetails;
import com.jalronex.webrtc.json.ParticipantList;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.P2PLibraryInterface;
import com.jalronex.webrtc.p2p.events.OnMeetingEvents;
import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;
import com.jalronex.webrtc.utils.UnhandledExceptionHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

/**
 * Acts as the library's event sink (passed to P2PParameters.init), as the listener of the control
 * fragment and custom dialogs, and as the item listener of both navigation views; one
 * onNavigationItemSelected method serves both navigation interfaces.
 */
public class MeetingRoomPeer extends Activity implements OnMeetingEvents, MeetingControlFragment.OnMeetingControlEvents,
        CustomDialog.OnDialogButtonEvents, NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {


    //Sliding the Menu
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    //Navigation View
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    //Bottom Navigation View
    @BindView(R.id.navigation_bottomview)
    BottomNavigationView mBottomNavigationView;

    //Video Layout
    @BindView(R.id.video_1)
    SurfaceViewRenderer video_one;
    @BindView(R.id.video_2)
    SurfaceViewRenderer video_two;
    @BindView(R.id.video_3)
    SurfaceViewRenderer video_three;
    @BindView(R.id.video_4)
    SurfaceViewRenderer video_four;
    @BindView(R.id.layout)
    ConstraintLayout layout;
    /**
     * Created in initDrawer, so it stays null until the meeting starts; onParticipantList drops
     * any list that arrives before then.
     */
    ParticipantsFragment mParticipantFragment;
    private final String TAG = "MeetingRoomNew";
    /**
     * Built once in onCreate; isMyroom, initDrawer and the share button read the room number, call
     * id and display name from it, so it must exist before any of them run.
     */
    private P2PParameters parameters = null;
    /**
     * Null until startMeeting runs after permission is granted, and set back to null by gotoHome;
     * most callers check for null, so events before the start or after leaving do nothing.
     */
    private P2PLibraryInterface libraryInterface = null;
    private MeetingControlFragment mControlFragment = null;
    private CustomDialog mCustomDialog = null;
    private Dialog mDialog = null;
    Gson gson;
    /**
     * Stays empty when the presence URL matches none of the three known URLs; Gson then yields
     * null and mUserDetails stays null.
     */
    String mJson = "";
    /**
     * Set in loadDataFromJson by comparing the presence URL with the alpha, client and beta URL
     * resources; the first true flag, checked in that order, picks the preference key that holds
     * the user JSON.
     */
    Boolean mIsalpha = false;
    Boolean mIsClient = false;
    Boolean mIsBeta = false;
    String mPresenceRawUrl = "";

    Userdetails mUserDetails = null;


    /**
     * Room taken from the stored user details; it stays empty when none were loaded, and isMyroom
     * then returns false.
     */
    String currentRoom = "";
    public String dispName = "";
    private String userName = "", userProfile = "";


    CallDetails callDetails = null;
    Boolean mMeetViaUrl = false;

    /**
     * Starts as the intent extra, then onCreate replaces it with isMyroom's result before it goes
     * to the control fragment.
     */
    Boolean myroom = false;
    /**
     * Taken from the intent; passed to the control fragment and, once the library exists, applied
     * by startMeeting through muteMic.
     */
    Boolean isMuted = false;
    //Username
    @BindView(R.id.tv_user_name_drawer)
    TextView mtextviewusername;
    @BindView(R.id.civ_profile_image_textview)
    TextView mtextviewuserpictext;
    //Adding Roomnumber to the textview
    @BindView(R.id.tv_user_room_number)
    TextView mtextviewroomnumber;
    //Profile Image
    @BindView(R.id.civ_profile_image)
    CircleImageView mcircleImageView;

    //Preview Button
    @OnClick(R.id.img_preview)
    public void onPreviewClicked() {
        // Does nothing before the meeting starts, because the library interface is created only
        // after permission is granted.
        if (libraryInterface != null) libraryInterface.SwapPreview();
    }


    public void onPreviewHideButtonClicked() {

        hideLocalPreview();
    }

    //Waiting for Participants
    @BindView(R.id.txt_status)
    TextView txtStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        WebRTCInterface.printConsolMessage(TAG, "Initilizing meeting room ...");

        // Runs before super.onCreate and setContentView because initWakeLock inside it calls
        // requestWindowFeature, which Android accepts only before content is set; it also returns
        // the server URL used below.
        String server_url = setupMeetingRoom();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meetingroom_peer);

        ButterKnife.bind(this);

        layout.setBackgroundColor(getResources().getColor(R.color.em_base_color));

        // The single-video set is captured from the inflated layout itself and the others from
        // separate layout resources; they are passed to the library in the order single, two,
        // three, four.
        constraintSetSingleVideo.clone(layout);
        constraintSetTwoVideo.clone(this, R.layout.peer_two_video);
        constraintSetThreeVideo.clone(this, R.layout.peer_three_video);
        constraintSetFourVideo.clone(this, R.layout.peer_four_video);

        List<ConstraintSet> constraintSets = Arrays.asList(constraintSetSingleVideo, constraintSetTwoVideo,
                constraintSetThreeVideo, constraintSetFourVideo);

        // Renderers are listed in the same order as the constraint sets; the library receives both
        // lists together through setRenderList.
        List<SurfaceViewRenderer> list = Arrays.asList(video_one, video_two, video_three, video_four);


        // Only a non-portrait start triggers an arrangement here; later rotations go through
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            arrangeHorizontal();
        }


        if (getIntent().hasExtra(getString(R.string.MEET_VIA_URL)))
            mMeetViaUrl = getIntent().getBooleanExtra(getString(R.string.MEET_VIA_URL), false);


        // The tablet flag decides, in hidebuttonAutomatically and onTouch, whether the
        // camera-application check applies.
        mIsTablet = ConstantsApp.isTablet(MeetingRoomPeer.this, ConstantsApp.TAB_SIZE);
        String callId = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_CALLID));
        ConstantsApp.isTablet(MeetingRoomPeer.this, ConstantsApp.TAB_SIZE);
        String jwtToken = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_JWTTOKEN));
        String dispName = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_DISPNAME));
        String room_number = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER));

        // Defaults to 0 when the intent has no bandwidth extra; the value goes unchanged into
        // setRoomConfiguration.
        int bandwith = getIntent().getIntExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH), 0);

        getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_MYID));

        myroom = getIntent().getBooleanExtra(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
        isMuted = getIntent().getBooleanExtra(getString(R.string.INTENT_EXTRA_ISMUTED), false);

        // The participants endpoint is the server URL with the PARTICIPANTS resource appended
        // directly, with no separator added.
        String participants_url = server_url + getString(R.string.PARTICIPANTS);

        // Posts the ongoing-call notification for this room number; it is cancelled again in
        // gotoHome, endMeeting, the dialogs' end paths and onDestroy.
        MissedCallNotification.showOnGoingCall(MeetingRoomPeer.this, "meeting.example".replace(".", "_"), "" + room_number);
        txtStatus.setText("");
        // The builder receives this activity as both context and event listener, the server with
        // the JWT token, the room and bandwidth, the display name and call id, and the layout with
        // its constraint sets and renderers.
        parameters = P2PParameters.init(this, this).setServer(server_url, null, jwtToken)
                .setRoomConfiguration(room_number, bandwith)
                .setPersonalData(dispName, callId)
                .setRenderList(layout, constraintSets, list, null)
                .build();
        parameters.setPartipantUrl(participants_url);

        // Must run before isMyroom, which reads mUserDetails; isMyroom also reads the call id,
        // room number and display name from parameters, so the builder call above must come first.
        loadDataFromJson();
        myroom = isMyroom(myroom);
        // Only sets up the controls; the library is created later, once onActivityAttached calls
        // requestPermission and permission is confirmed.
        initMeetingControls(myroom, isMuted);
        hidebuttonAutomatically();

    }

    /**
     * Schedules the 5-second auto-hide of the controls on phones in every case, and on tablets
     * only when isValidCameraApplication returns false.
     */
    private void hidebuttonAutomatically() {


        if (mIsTablet) {
            if (!ConstantsApp.isValidCameraApplication("meeting.example")) {
                makeButtonHidden();
            }
        } else {
            makeButtonHidden();
        }

    }

    //Loading json data from shared preference
    private void loadDataFromJson() {

        // Presence URL from preferences, falling back to the SIO_URL resource when missing or
        // empty; setupMeetingRoom applies the same fallback to the server URL.
        mPresenceRawUrl = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.empresence_raw_url));

        if (mPresenceRawUrl == null || mPresenceRawUrl.equals("")) {
            mPresenceRawUrl = getString(R.string.SIO_URL);
        }

        URL urlone = null, urltwo = null, urlthree = null, urlfour = null;
        try {
            urlone = new URL(mPresenceRawUrl);
            urltwo = new URL(getString(R.string.ALPHA_URL));

            urlthree = new URL(getString(R.string.CLIENT_URL));
            urlfour = new URL(getString(R.string.BETA_URL));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        //presence , Alpha client
        mIsalpha = urlone.equals(urltwo);

        //presence Client
        mIsClient = urlthree.equals(urlone);

        //presence Beta
        mIsBeta = urlfour.equals(urlone);


        // The first match wins, in the order alpha, client, beta; with no match mJson keeps its
        // empty initial value.
        if (mIsalpha) {
            mJson = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.emalphaclient));
        } else if (mIsClient) {

            mJson = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.emclient));
        } else if (mIsBeta) {
            mJson = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.embeta));
        }
        gson = new Gson();
        // Gson returns null for empty JSON, so mUserDetails can be null here, and later readers
        // check for that.
        mUserDetails = gson.fromJson(mJson, Userdetails.class);

    }

    // ----------------------------------- permission handler functions

    private List<PeerConnection.IceServer> getICEServers() {
        // Relay (TURN) servers and their credentials come from the conference server at
        // authentication, so the app holds no relay secret.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        iceServers.add(new PeerConnection.IceServer("stun:203.0.113.1:3478"));
        return iceServers;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, as when the request is interrupted, counts as denial and leaves
        // the meeting. Both answers (camera, microphone) must be granted.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            startMeeting();
        else
            gotoHome();

    }

    /**
     * Leaves the meeting screen. It drops the library reference, cancels the ongoing notification,
     * clears the in-call flag, shows each missed call collected during the meeting and then
     * empties that list so none is shown twice. Meetings opened from a URL finish without a
     * result; all others return RESULT_OK to the caller.
     */
    private void gotoHome() {

        // Later library callbacks and button presses find null here and do nothing.
        libraryInterface = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (mMeetViaUrl) {
                MissedCallNotification.cancelOngoingNotification(MeetingRoomPeer.this);
                AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.key_in_call), false);
                // Each queued entry becomes its own notification built from its call id and caller
                // name.
                int size = ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.size();
                for (int i = 0; i < size; i++) {
                    MissedCallNotification.show(MeetingRoomPeer.this, ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.get(i).getCallId(), ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.get(i).getCallerName());
                }
                ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();
                // finishAndRemoveTask exists only from Lollipop on, hence the version check; it
                // also removes the task, so a meeting opened from a link leaves no entry in recent
                // apps.
                finishAndRemoveTask();

            } else {
                MissedCallNotification.cancelOngoingNotification(MeetingRoomPeer.this);
                Intent resultIntent = new Intent(MeetingRoomPeer.this, PresenceActivity.class);
                setResult(RESULT_OK, resultIntent);
                AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.key_in_call), false);
                // finish only schedules the end of the activity, so the notification loop after it
                // still runs.
                finish();
                int size = ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.size();
                for (int i = 0; i < size; i++) {
                    MissedCallNotification.show(MeetingRoomPeer.this, ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.get(i).getCallId(), ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.get(i).getCallerName());
                }
                ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();

            }

        } else {

            if (mMeetViaUrl) {
                MissedCallNotification.cancelOngoingNotification(MeetingRoomPeer.this);
                AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.key_in_call), false);
                int size = ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.size();
                for (int i = 0; i < size; i++) {
                    MissedCallNotification.show(MeetingRoomPeer.this, ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.get(i).getCallId(), ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.get(i).getCallerName());
                }
                ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();
                finish();

            } else {
                MissedCallNotification.cancelOngoingNotification(MeetingRoomPeer.this);
                Intent resultIntent = new Intent(MeetingRoomPeer.this, PresenceActivity.class);
                setResult(RESULT_OK, resultIntent);
                AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.key_in_call), false);
                finish();
                int size = ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.size();
                for (int i = 0; i < size; i++) {
                    MissedCallNotification.show(MeetingRoomPeer.this, ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.get(i).getCallId(), ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.get(i).getCallerName());
                }
                ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();

            }
        }

    }

    /**
     * When both permissions are already held the meeting starts at once; otherwise the system
     * dialog is shown with request code 101 and the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            startMeeting();
        } else
            ActivityCompat.requestPermissions(MeetingRoomPeer.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    101);
    }

    /**
     * The order matters: the library interface must exist before initDrawer hands it to the
     * participants fragment. mControlFragment was already set by initMeetingControls in onCreate,
     * so muteMic can be applied directly.
     */
    private void startMeeting() {

        libraryInterface = new P2PLibraryInterface(parameters);

        initDrawer();

        if (isMuted) mControlFragment.muteMic();

    }

    //Am i in my room
    private boolean isMyroom(boolean isMyroom) {

        // Stores the call id, then decides whether the room being joined is the user's own. The
        // result is true only when the display name differs from getDeviceName's value and the
        // stored room is non-empty and equal to the room number. For example, display name Ana,
        // device model Pixel, stored room 1234 and room 1234 give true, while room 5678 gives
        // false. The result is also written to preferences under the ISMYROOM key, and the
        // incoming argument is replaced on every branch.
        AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeStringData(getString(R.string.user_callid), parameters.getCallId());

        if (mUserDetails != null) {
            currentRoom = mUserDetails.getRoom();
        }
        boolean usernameEquals = parameters.getDisplayName().equals(getDeviceName());
        if (!usernameEquals) {
            if (currentRoom != null && !currentRoom.equals("") && !currentRoom.isEmpty()) {
                boolean isRoomEquals = parameters.getRoomNumber().equals(currentRoom);
                if (isRoomEquals) {
                    AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.INTENT_EXTRA_ISMYROOM), true);
                    isMyroom = true;
                } else {
                    AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
                    isMyroom = false;
                }
            } else {
                AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
                isMyroom = false;
            }
        } else {
            AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
            isMyroom = false;
        }

        return isMyroom;
    }


    /**
     * Returns Build.MODEL; isMyroom compares it with the display name, and the drawer shows it
     * when no profile name is stored.
     */
    private String getDeviceName() {

        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");

            if (parts[0] != null) {
                String name = parts[0];
            } else {
                String name = Build.MODEL;
            }
        }
        return Build.MODEL;

    }

    /**
     * Passes the own-room and muted flags to the control fragment as arguments, under the same
     * keys as the intent extras, then adds it to call_fragment_container; commit is asynchronous,
     * so the fragment attaches after onCreate has carried on.
     */
    private void initMeetingControls(boolean myroom, boolean isMuted) {

        mControlFragment = new MeetingControlFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(getString(R.string.INTENT_EXTRA_ISMYROOM), myroom);
        bundle.putBoolean(getString(R.string.INTENT_EXTRA_ISMUTED), isMuted);
        mControlFragment.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.call_fragment_container, mControlFragment);
        ft.commit();

    }

    // ----------------------------------- housekeeping

    private String setupMeetingRoom() {

        // Marks the app as in a call in preferences (cleared in gotoHome and onDestroy), resolves
        // the server URL with the SIO_URL fallback and prepares the window; the log line echoes
        // the flag just written.
        AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.key_in_call), true);
        WebRTCInterface.printConsolMessage(TAG, "" + AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).readBooleanData(getString(R.string.key_in_call)));
        String server_url = AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).readStringData(getString(R.string.key_presence_url));

        if (server_url == null || (server_url != null && server_url.equals(""))) {

            server_url = getString(R.string.SIO_URL);
        }

        initWakeLock(); // keepen Smartphone on during call

        return server_url;


    }

    /**
     * Installs the library's handler as the default uncaught-exception handler and sets up a
     * title-less full-screen window that keeps the screen on and shows over the lock screen;
     * immersive sticky keeps the navigation bar hidden until the user swipes.
     */
    private void initWakeLock() {
        WebRTCInterface.printConsolMessage(TAG, "Initilizing wakelock ...");
        // Thread is already created by the time onCreate is executed.
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    // ----------------------------------- P2P LIBRARY LISTENERS
    @Override
    public void onParticipantList(ParticipantList participantlist) {
        // Lists that arrive before initDrawer has created the participants fragment are dropped;
        // the fragment receives the user's own call id along with each list.
        if (mParticipantFragment != null) {
            mParticipantFragment.updateParticipants(participantlist.getParticipants(), parameters.getCallId());
            System.out.println("ParticipantList :" + participantlist);
        }

    }

    @Override
    public void onCallConnected() {
        if (mControlFragment != null) mControlFragment.callConnected();
    }

    @Override
    public void onMeetingRoomCleaned() {
        // Only this library callback leaves the activity after an end request; endMeeting itself
        // does not finish it.
        gotoHome();
    }

    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing.
     */
    Dialog mMeetingDisconnectedDialog = null;

    @Override
    public void onMeetingDisconnected(String msg) {

        // ignoreDisconnect starts as true; while it stays true, no dialog is built.
        if (ignoreDisconnect) return;

        Log.d("disconnectedreason:", "" + msg);

        mMeetingDisconnectedDialog = new Dialog(this);
        mMeetingDisconnectedDialog.setContentView(R.layout.on_meeting_disconnected_dialog);

        TextView textView = mMeetingDisconnectedDialog.findViewById(R.id.txt_meeting_disconnected_content);

        // A non-empty reason is replaced by a fixed connectivity message; with a null or empty
        // reason the layout's own text stays.
        if (msg != null && !msg.equals("")) textView.setText("Please check your internet connectivity settings ");


        Button mDialogButton = mMeetingDisconnectedDialog.findViewById(R.id.dialogButtonOK);
        mDialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // OK ends the meeting through the library and removes the ongoing notification
                // before closing the dialog.
                libraryInterface.EndMeeting();
                MissedCallNotification.cancelOngoingNotification(MeetingRoomPeer.this);
                mMeetingDisconnectedDialog.dismiss();

            }
        });

        Window dialogWindow = mMeetingDisconnectedDialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        mMeetingDisconnectedDialog.show();


    }


    @Override
    public void onContentSharing(boolean sharing) {
        if (sharing) {
            hideLocalPreview();
        } else {
            hideLocalPreview();
        }
    }

    // ----------------------------------- UI BUTTONS f(x)

    boolean videoEnabled = true;

    @Override
    public boolean onVideoButtonPressed() {

        // The library's pause and resume return the new video state, which is stored and returned
        // to the caller; without a library the last state comes back unchanged. For example, state
        // true leads to pauseVideo, and its result false becomes the new state.
        if (libraryInterface != null) {
            if (videoEnabled)
                videoEnabled = libraryInterface.pauseVideo();
            else videoEnabled = libraryInterface.resumeVideo();
        }
        return videoEnabled;
    }

    private void hidePreviewAndButton() {
        if (!videoEnabled) {
            if (!isPreviewGone) video_one.setVisibility(View.INVISIBLE);
        } else {
            if (isPreviewGone) video_one.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Local copy of the mic state, flipped in onMicButtonPressed.
     */
    private boolean enableAudio = true;

    @Override
    public boolean onMicButtonPressed() {
        // Flips and applies the state only when the library exists and returns the new value;
        // before the start it returns false and leaves the state as it is.
        if (libraryInterface != null) {
            enableAudio = !enableAudio;
            libraryInterface.enableAudio(enableAudio);
            return enableAudio;
        }
        return false;
    }

    @Override
    public void onCameraTogglePressed() {
        // The camera toggle reuses the preview button path, which calls SwapPreview on the
        // library.
        onPreviewClicked();
    }

    @Override
    public void onLeaveButtonPressed() {
        // Dialog work is posted to the UI thread. Both branches of the reuse check create a fresh
        // dialog; the first reuses the existing CustomDialog helper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As with the end button, the camera application leaves without confirmation.
                // Everyone else gets the TYPE_EXIT_MEETING dialog.
                if (!ConstantsApp.isValidCameraApplication("meeting.example")) {
                    String msg = getString(R.string.end_are_you_sure);
                    String dialogTitle = getString(R.string.exit_meeting_string);
                    if (mCustomDialog != null && mDialog != null) {
                        mDialog = mCustomDialog.createDialog(MeetingRoomPeer.this, R.layout.end_meeting, msg, dialogTitle,
                                CustomDialog.TYPE_EXIT_MEETING);
                    } else {
                        mCustomDialog = new CustomDialog(MeetingRoomPeer.this);
                        mDialog = mCustomDialog.createDialog(MeetingRoomPeer.this, R.layout.end_meeting, msg, dialogTitle,
                                CustomDialog.TYPE_EXIT_MEETING);
                    }
                    // Sized to its content and centred, like the disconnect dialog.
                    Window dialogWindow = mDialog.getWindow();
                    dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialogWindow.setGravity(Gravity.CENTER);
                    mDialog.show();
                } else {
                    endMeeting();
                }
            }
        });


    }

    /**
     * Fills the drawer header with the profile name or, when it is absent, the device model
     * (setting isemptyUsername), plus the profile picture loaded by Picasso at the configured
     * size. With no picture, or when loading fails, the first letter is shown instead; for
     * example, Ana gives A.
     */
    public void loaddrawerProfileImage() {

        if (mUserDetails != null) {
            userName = mUserDetails.getProfilename();
            System.out.println("setUserProfile meetingroom ");
            userProfile = mUserDetails.getProfilepic();
        }

        if (userName != null && !userName.equals("")) {
            mtextviewusername.setText(userName);
        } else {
            mtextviewusername.setText("" + getDeviceName());
            isemptyUsername = true;
        }

        if (userProfile != null && !userProfile.equals("")) {
            Log.d("profileurl", "" + userProfile);
            Picasso.with(this).load(userProfile).resize(ConstantsApp.picasso_image_width, ConstantsApp.picasso_image_height).into(mcircleImageView, new Callback() {
                @Override
                public void onSuccess() {

                    // On success the letter placeholder is hidden and the image is shown.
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
                mtextviewuserpictext.setText(getDeviceName().substring(0, 1));
                mtextviewuserpictext.setVisibility(View.VISIBLE);
            } else {
                mtextviewuserpictext.setText(userName.substring(0, 1));
                mtextviewuserpictext.setVisibility(View.VISIBLE);
            }
        }

    }

    //Menu Slide
    private void initDrawer() {

        // A transparent scrim keeps the video behind the open drawer undimmed.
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
                // Closing the drawer hides any soft keyboard still open for the focused view.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        mtextviewroomnumber.setText(parameters.getRoomNumber());
        mNavigationView.setNavigationItemSelectedListener(MeetingRoomPeer.this);
        mBottomNavigationView.setOnNavigationItemSelectedListener(MeetingRoomPeer.this);

        // The participants fragment needs the library interface, so initDrawer must run after
        // startMeeting has created it; replace swaps out anything already in layout_frame.
        mParticipantFragment = new ParticipantsFragment();

        mParticipantFragment.setLibraryInterface(libraryInterface);
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layout_frame, mParticipantFragment);
        fragmentTransaction.commit();


    }

    /**
     * Asks the library to end the meeting and cancels the ongoing notification; the activity is
     * not finished here, since gotoHome does that when onMeetingRoomCleaned arrives.
     */
    private void endMeeting() {
        if (libraryInterface != null) libraryInterface.EndMeeting();
        MissedCallNotification.cancelOngoingNotification(MeetingRoomPeer.this);
    }

    @Override
    public void onEndButtonPressed() {
        // Outside the camera application a TYPE_END_MEETING confirmation dialog is shown and the
        // answer arrives in onDialogButtonClicked; the camera application ends at once.
        if (!ConstantsApp.isValidCameraApplication("meeting.example")) {
            mCustomDialog = new CustomDialog(MeetingRoomPeer.this);
            String msg = getString(R.string.end_are_you_sure);
            String dialogTitle = getString(R.string.end_meeting_string);
            mDialog = mCustomDialog.createDialog(this, R.layout.end_meeting, msg, dialogTitle,
                    CustomDialog.TYPE_END_MEETING);
            mDialog.show();
        } else {
            endMeeting();
        }
    }

    // ----------------------------------- Fragment Interaction listeners

    @Override
    public void onActivityAttached() {
        // The only caller of requestPermission, and so the start of every path into startMeeting.
        requestPermission();
    }

    /**
     * Handler and runnable of the latest auto-hide scheduled by makeButtonHidden; touch handling
     * cancels it before sending its own callback.
     */
    Handler handler;
    Runnable myRunnable;
    /**
     * True after onLayoutTouchedFirstTime was sent and false after onLayoutTouchedSecondTime; it
     * selects which callback the next touch or timer sends.
     */
    boolean gone = false;
    /**
     * Set in onAttachFragment from an attached fragment that implements the interface; until then
     * touches and the timer send nothing.
     */
    private OnMeetingScreenTouchEvents meetingScreenTouchEvents = null;


    @Override
    public void onMoreClick() {
        // Toggles the start-side drawer.
        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onDialogButtonClicked(View view, int dialogNumber) {
        // Yes on either dialog type ends the meeting and removes the notification; no dismisses
        // the most recently created dialog, which is kept in mDialog.
        if (view.getId() == R.id.bt_yes) {
            switch (dialogNumber) {
                case CustomDialog.TYPE_END_MEETING:
                    endMeeting();
                    break;
                case CustomDialog.TYPE_EXIT_MEETING:
                    if (libraryInterface != null) libraryInterface.EndMeeting();
                    MissedCallNotification.cancelOngoingNotification(MeetingRoomPeer.this);
                    break;
                default:
                    Log.d("meeting.example", "Default");
            }

        } else if (view.getId() == R.id.bt_no) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the tapped item unselected in both navigation views.
        return false;
    }

    @OnClick(R.id.iv_sharelink)
    public void onShareButtonClicked() {
        try {
            // Only a null URL falls back to SIO_URL here, so an empty stored value is shared as it
            // is; the shared text is the server URL followed directly by the room number.
            String server_url = AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).readStringData(getString(R.string.key_presence_url));

            if (server_url == null) {

                server_url = getString(R.string.SIO_URL);
            }
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_button_extra_subject));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, server_url + parameters.getRoomNumber());
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_button_text)));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Every attached fragment passes through here; only one that implements
        // OnMeetingScreenTouchEvents is kept, and the last such one wins.
        if (fragment instanceof OnMeetingScreenTouchEvents) {
            meetingScreenTouchEvents = (OnMeetingScreenTouchEvents) fragment;
        }
    }


    /**
     * Starts as true; while it stays true, onMeetingDisconnected shows no dialog.
     */
    boolean ignoreDisconnect = true;


    @OnTouch(R.id.layout)
    public boolean onTouch(View v, MotionEvent event) {
        // Only the first press of each gesture counts; returning true claims the gesture, so its
        // later events also come to this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On tablets the camera application keeps its controls as they are; phones toggle them
            // in every case.
            if (mIsTablet) {
                if (!ConstantsApp.isValidCameraApplication("meeting.example")) {
                    ChangeMeetingButtonVisibility();
                }
            } else {
                ChangeMeetingButtonVisibility();
            }
        }

        return true;
    }

    /**
     * count and startMillis group touches into 5-second windows, measured from the first touch of
     * each window.
     */
    private int count = 0;
    private long startMillis = 0;

    boolean isPreviewEnabled = false;
    Boolean isPreviewGone = false;

    /**
     * Each touch sends one of the two callbacks according to gone and flips gone, cancelling any
     * pending auto-hide; after the second-time callback, makeButtonHidden schedules a new 5-second
     * hide. Trace: a touch at 0 s opens a window with count 1, sends first-time and sets gone. A
     * touch at 2 s gives count 2, sends second-time and re-arms the timer. A touch at 6 s is more
     * than 5000 ms past the window start, so count resets to 1 and first-time is sent.
     */
    public void ChangeMeetingButtonVisibility() {

        long endMillis = System.currentTimeMillis();
        // touches within 5 seconds of the first one count as repeated touches
        if (startMillis == 0 || (endMillis - startMillis > 5000L)) {
            startMillis = endMillis;
            count = 1;
        } else {
            count++;
        }

        if (count == 1) {
            if (!gone) {
                if (meetingScreenTouchEvents != null) {
                    System.out.println("Touched  : 1st gone false loop...!!!!!");
                    if (handler != null) {
                        handler.removeCallbacks(myRunnable);
                    }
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
                    if (handler != null) {
                        handler.removeCallbacks(myRunnable);
                    }
                    meetingScreenTouchEvents.onLayoutTouchedSecondTime();
                    gone = false;
                    makeButtonHidden();
                }
            } else {
                if (meetingScreenTouchEvents != null) {
                    System.out.println("Touched  : 2nd gone false loop...!!!!!");
                    if (handler != null) {
                        handler.removeCallbacks(myRunnable);
                    }
                    meetingScreenTouchEvents.onLayoutTouchedFirstTime();
                    gone = true;
                }
            }
        }

    }

    /**
     * When gone is false, schedules onLayoutTouchedFirstTime after 5000 ms; each call makes a new
     * Handler and runnable and overwrites the fields, so removeCallbacks elsewhere reaches only
     * the latest one.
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

            handler.postDelayed(myRunnable, 5000L);
        }
    }


    private void hideLocalPreview() {
    }

    /**
     * Set in onCreate from ConstantsApp.isTablet with TAB_SIZE.
     */
    Boolean mIsTablet = false;
    private Boolean isemptyUsername = false;


    /**
     * Filled in onCreate by clone and passed to the library in this order, single to four.
     */
    ConstraintSet constraintSetSingleVideo = new ConstraintSet();
    ConstraintSet constraintSetTwoVideo = new ConstraintSet();
    ConstraintSet constraintSetThreeVideo = new ConstraintSet();
    ConstraintSet constraintSetFourVideo = new ConstraintSet();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this, instead of recreating the activity, only for changes the manifest
        // declares as handled.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            arrangeHorizontal();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            arrangeVertical();
        }
    }


    private void arrangeHorizontal() {
    }

    private void arrangeVertical() {
    }

    // ----------------------------------- Activity Life cycle methods

    @Override
    protected void onPause() {

        // The library is paused before the activity's own pause; this hook and onResume do nothing
        // to the library until the meeting has started.
        if (libraryInterface != null) libraryInterface.onPause();
        super.onPause();

    }


    @Override
    protected void onResume() {

        if (libraryInterface != null) libraryInterface.onResume();
        // The keyboard is forced hidden on resume unless the drawer is open.
        if (!mDrawerLayout.isDrawerVisible(Gravity.START))
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the meeting is not
        // ended; leaving goes through the end or leave buttons.
        moveTaskToBack(true);

    }

    @Override
    protected void onDestroy() {
        // Clears the in-call flag and the notification again in case the activity is destroyed
        // without passing through gotoHome, and dismisses the disconnect dialog so its window does
        // not outlive the activity.
        super.onDestroy();

        AppsharedPreference.getAppPrefrerence(MeetingRoomPeer.this).writeBooleanData(getString(R.string.key_in_call), false);
        MissedCallNotification.cancelOngoingNotification(MeetingRoomPeer.this);
        if (mMeetingDisconnectedDialog != null) mMeetingDisconnectedDialog.dismiss();
    }

    @Override
    public void onSpeakerButtonPressed() {

    }

    @Override
    public void onSocketEvents(String eventname, Object object) {

    }
}
