/*
 * Meeting control bar shown over a call. It picks a layout by device size and tablet mode, then
 * forwards every button press to the host activity through OnMeetingControlEvents. The host must
 * implement that interface, because onAttach casts the activity to it. onCreateView also calls
 * back onActivityAttached, which relies on attach having run first. Touch callbacks toggle the
 * bar's visibility. A statistics dialog is created on the first press of the info button, and
 * WebRTC statistics reach it through addStatisticsData only after that point.
 */
package com.ixlenor.webrtc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.constants.ConstantsApp;
import com.ixlenor.webrtc.fontviews.IconButtonView;
import com.ixlenor.webrtc.holder.StatisticsHolder;
import com.interfaces.OnMeetingScreenTouchEvents;
import com.jalronex.webrtc.json.WebrtcStats;
import com.jalronex.webrtc.utils.AppRTCAudioManager;
import com.jalronex.webrtc.utils.Constants;

/**
 * The button fields stay null until onCreateView has run, which is why the public methods check
 * them before use.
 */
public class MeetingControlFragment extends Fragment implements OnMeetingScreenTouchEvents {
    //internal variable
    private OnMeetingControlEvents meetingEvents = null;
    private View controlView = null;

    private IconButtonView btSpeaker = null;
    private IconButtonView btVideo = null;
    private IconButtonView btMic = null;
    private IconButtonView btLeave = null;
    private IconButtonView btEnd = null;
    private IconButtonView btToggleVideo = null;
    private IconButtonView btMore = null;
    private Button mButtonInfo = null;
    private boolean mIsMyRoom = false;
    private boolean mIstablet = false;
    private ConstraintLayout mConstraintlayout_meeting_ui;

    private Activity mActvity = null;
    private TextView txtConnecting = null;
    private GestureDetector mDetector;

    @Override
    public void onLayoutTouchedFirstTime() {
        // The first touch (or the automatic hide) hides the meeting buttons, the next shows them.
        mConstraintlayout_meeting_ui.setVisibility(View.GONE);
        if (mIstablet) {
            ConstantsApp.isValidCameraApplication("miamigo.easymeeting.net");
        }
    }

    @Override
    public void onLayoutTouchedSecondTime() {
        mConstraintlayout_meeting_ui.setVisibility(View.VISIBLE);
        // On a tablet that is not in camera mode, the info button is shown again along with the
        // rest of the bar; onCreateView starts it hidden.
        if (mIstablet) {

            if (!ConstantsApp.isValidCameraApplication("miamigo.easymeeting.net")) {
                mButtonInfo.setVisibility(View.VISIBLE);
            }

        }

    }

    //Public interface
    public interface OnMeetingControlEvents {
        boolean onMicButtonPressed();

        boolean onVideoButtonPressed();

        void onSpeakerButtonPressed();

        void onCameraTogglePressed();

        void onEndButtonPressed();

        void onLeaveButtonPressed();

        void onActivityAttached();

        void onMoreClick();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assignment inside the condition: the tablet check is stored in mIstablet for the touch
        // callbacks, and it also chooses among three layouts (tablet camera, tablet, mobile).
        if (mIstablet = ConstantsApp.isTablet(mActvity, ConstantsApp.TAB_SIZE)) {

            if (ConstantsApp.isValidCameraApplication("miamigo.easymeeting.net")) {
                controlView = inflater.inflate(R.layout.action_meeting_layout_camera, container, false);
            } else {
                controlView = inflater.inflate(R.layout.action_meeting_layout_for_tablet, container, false);
            }
        } else {
            controlView = inflater.inflate(R.layout.action_meeting_layout_for_mobile, container, false);
        }
        mConstraintlayout_meeting_ui = controlView.findViewById(R.id.constraintlayout_meetingui);

        txtConnecting = controlView.findViewById(R.id.txt_connecting);
        txtConnecting.setVisibility(View.INVISIBLE);  //count 4 is Invisible


        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing argument bundle or missing key leaves mIsMyRoom false, so the End button
            // is hidden.
            mIsMyRoom = bundle.getBoolean(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
        }

        mButtonInfo = controlView.findViewById(R.id.button_info_meetingroom);
        mButtonInfo.setVisibility(View.GONE);

        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is built only on the first press and reused afterwards; because it is
                // not cancelable, the back key does not close it.
                if (statisticsDialog == null) {
                    statisticsDialog = new Dialog(mActvity);
                    statisticsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    statisticsDialog.getWindow().setBackgroundDrawableResource(R.color.meeting_info_background_color_normal);
                    statisticsDialog.setContentView(R.layout.meeting_room_statistics_info_layout);
                    Window window = statisticsDialog.getWindow();
                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    statisticsDialog.setCancelable(false);
                }

                // The holder is created once and bound to the dialog. Its existence is what lets
                // addStatisticsData start forwarding statistics.
                if (statisticsHolder == null) {
                    statisticsHolder = new StatisticsHolder(mActvity, statisticsDialog);
                }
                statisticsDialog.show();
            }
        });
        btMic = controlView.findViewById(R.id.bt_mic);
        btVideo = controlView.findViewById(R.id.bt_video);
        btSpeaker = controlView.findViewById(R.id.bt_speaker);
        btToggleVideo = controlView.findViewById(R.id.bt_toggle_video);
        btMore = controlView.findViewById(R.id.bt_more);
        btLeave = controlView.findViewById(R.id.bt_leave);
        btEnd = controlView.findViewById(R.id.bt_end);
        // Only the room's owner ends the meeting for everyone; the others leave it.
        btEnd.setVisibility(mIsMyRoom ? View.VISIBLE : View.GONE);
        View.OnClickListener controlListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.bt_mic) {
                    muteMic();
                } else if (id == R.id.bt_video) {
                    // Selected shows the video as paused.
                    btVideo.setSelected(!meetingEvents.onVideoButtonPressed());
                } else if (id == R.id.bt_speaker) {
                    meetingEvents.onSpeakerButtonPressed();
                } else if (id == R.id.bt_toggle_video) {
                    meetingEvents.onCameraTogglePressed();
                } else if (id == R.id.bt_more) {
                    meetingEvents.onMoreClick();
                } else if (id == R.id.bt_leave) {
                    meetingEvents.onLeaveButtonPressed();
                } else if (id == R.id.bt_end) {
                    meetingEvents.onEndButtonPressed();
                }
            }
        };
        // One shared listener serves all seven buttons, telling them apart by view id.
        for (View button : new View[]{btMic, btVideo, btSpeaker, btToggleVideo, btMore, btLeave, btEnd}) {
            button.setOnClickListener(controlListener);
        }
        // Tells the host the controls now exist, so it can call methods such as muteMic or
        // callConnected against a view that is ready.
        meetingEvents.onActivityAttached();
        return controlView;

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Dismissing the dialog keeps its window from outliving the fragment. Clearing the field
        // makes a later press build a new dialog.
        if (statisticsDialog != null) {
            statisticsDialog.dismiss();
            statisticsDialog = null;
        }
        super.onDestroy();
    }

    // This method is used to hide the connecting label
    public void callConnected() {
        // The check lets this be called before the view exists; in that case there is nothing to
        // hide.
        if (txtConnecting != null) {
            txtConnecting.setVisibility(View.INVISIBLE);
        }
    }

    //toggles the mic through the host activity; selected shows the mic as muted
    public void muteMic() {
        boolean enabled = meetingEvents.onMicButtonPressed();
        // The mic is toggled through the host even when the view is not yet built; only the button
        // state update is skipped.
        if (btMic != null) {
            btMic.setSelected(!enabled);
        }
    }


    /**
     * Synchronized and null-checked so that the shared button font is loaded from assets only
     * once, even though both onAttach overloads call this method.
     */
    private synchronized void loadFont(Activity activity) {
        if (Constants.BUTTONS_TYPEFACE == null) {
            Constants.BUTTONS_TYPEFACE = Typeface.createFromAsset(activity.getAssets(), "font/fonticons.ttf");
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loadFont(activity);
        // On newer platforms onAttach(Context) also triggers this overload. The guard means the
        // activity and listener are assigned once, whichever overload runs first.
        if (mActvity == null) {
            mActvity = activity;
            meetingEvents = (OnMeetingControlEvents) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is hosted by an activity that implements
        // OnMeetingControlEvents; any other host throws ClassCastException.
        loadFont((Activity) context);
        if (mActvity == null) {
            mActvity = (Activity) context;
            meetingEvents = (OnMeetingControlEvents) context;
        }
    }

    boolean gone = false;

    public void changeUIStateSpeaker(AppRTCAudioManager.AudioDevice audioDevice) {
    }

    private Dialog statisticsDialog = null;
    private StatisticsHolder statisticsHolder = null;

    public void addStatisticsData(final WebrtcStats data) {

        // Statistics that arrive before the info button is first pressed have no holder and are
        // dropped. Posting to the UI thread lets the holder update its views whatever thread
        // delivers the data.
        if (statisticsHolder != null) {
            mActvity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statisticsHolder.updateStatistics(data);
                }
            });
        }
        System.out.println("Data fragment :" + data);

    }
}
