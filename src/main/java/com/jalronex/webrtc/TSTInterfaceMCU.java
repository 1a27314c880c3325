/*
 * Runs one client's side of a WebRTC conference through a socket signalling server. It shows a
 * local camera preview, joins a room, applies remote offers, answers and ICE candidates to per-key
 * PeerConnectionClient instances, and reports audio-device changes, participant lists and
 * content-share URLs through OnMeetingEvents. The expected order is: construct with the positional
 * argument array, optionally call ShowPreview, then call StartMeeting, which builds the signalling
 * interface and runs joinMeeting to size the camera, set up renderers and start the audio manager.
 * Callbacks that touch peers, lists or views are posted to the UI thread through mActivity, where
 * connectedClientTable maps each peer key to its client. Incoming SDP is rewritten to carry the
 * session bandwidth, and raw stats reports become WebrtcStats with bitrates taken against the
 * previous report.
 */
package com.jalronex.webrtc;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.jalronex.webrtc.json.AuthData;
import com.jalronex.webrtc.json.CallDetails;
import com.jalronex.webrtc.json.CandidateData;
import com.jalronex.webrtc.json.ContentData;
import com.jalronex.webrtc.json.Dtmf;
import com.jalronex.webrtc.json.JoinedJson;
import com.jalronex.webrtc.json.WebrtcStats;
import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.SignalingParameters;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.signal.SignalInterfaceMCU;
import com.jalronex.webrtc.utils.AppRTCAudioManager;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.utils.PeerConnectionClient;
import com.jalronex.webrtc.utils.PercentFrameLayout;
import com.jalronex.webrtc.utils.WebService;

import io.socket.client.Socket;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * Each instance holds the state of a single meeting, but mCallDetails is static, so a later
 * construction that supplies call details replaces them for every instance.
 */
public class TSTInterfaceMCU implements SignalInterfaceMCU.OnMCUEvents {


    // Local Video View Renderer
    protected SurfaceViewRenderer mLocalRenderer = null;
    protected PercentFrameLayout mLocalRenderLayout = null;


    // Remote Video View Renderer
    protected SurfaceViewRenderer mRemoteRendererVideo = null;
    protected PercentFrameLayout mRemoteRenderLayout = null;


    /**
     * Holds the shared-content view; clearContentLayout hides it when content sharing stops.
     */
    protected PercentFrameLayout mRemoteContentLayout = null;


    protected SurfaceViewRenderer mRemoteRendererVideo2 = null;
    protected PercentFrameLayout mRemoteRenderLayout2 = null;


    protected SurfaceViewRenderer mRemoteRendererVideo3 = null;
    // Remote Video3 View renderer
    protected PercentFrameLayout mRemoteRenderLayout3 = null;

    private String APP_TAG = "Webrtc Library ";

    protected String mSioURL = "";
    //SIO Url for signalling initialization
    protected String mDisplayName = "";
    //Current Participant Name which going to join
    protected String mRoomID = "";
    //ROOM Id provided by User which going to join
    protected int mBandWidth = 512;
    /**
     * Starts at 1024 and is replaced by the bitRate passed to StartMeeting.
     * initPeerConnectionParams reads it at call time, so parameters built from ShowPreview before
     * a meeting use 1024.
     */
    protected int mSendBandwidth = 512 + 512;

    //Bandwidth alloted for that session
    protected String mWebToken = "";
    //Development token pass by user for authorization purpose
    protected OnMeetingEvents mEvents = null;
    //Callback Listner to update user
    protected boolean isIceConnected = false;

    /**
     * Must be an Activity, because the positional constructor casts it to mActivity for
     * runOnUiThread.
     */
    protected Context mContext = null;
    protected Activity mActivity = null;
    /**
     * Parent view that receives each container built by CreateVideoContainer.
     */
    private RelativeLayout mParentLayout = null;

    /**
     * Passed to Constants.isAuthorizedApplication together with the context.
     */
    private boolean isMCU = false;

    private PeerConnection.IceServer iceTurnServer = null;


    /**
     * Client used only for the camera preview. It is kept out of connectedClientTable, so Pause,
     * Resume and PauseVideo do not affect it.
     */
    PeerConnectionClient previewPC = null;
    PercentFrameLayout previewParentLayout = null;
    /**
     * Set by Resume and callConnected, and cleared by Pause.
     */
    protected boolean activityRunning = false;
    // True if interface is not paused
    boolean isVideoEnabled = true;
    /**
     * Kept in step with the audio manager by onAudioManagerDevicesChanged; changeSpeakerPhone
     * returns it.
     */
    boolean isSpeakerOn = true;


    /**
     * Last device reported by the audio manager; changeSpeakerPhone uses it to decide which way to
     * switch.
     */
    AppRTCAudioManager.AudioDevice currentlyActiveAudioDevice = AppRTCAudioManager.AudioDevice.NONE;
    private boolean micEnabled = true;
    /**
     * One EGL base shared by the preview, the local renderer and every remote container; it is
     * created by ShowPreview or initRenders and released by Destroy.
     */
    private EglBase rootEglBase = null;
    /**
     * Aspect-fit scaling, set by the positional constructor and again by ShowPreview.
     */
    protected RendererCommon.ScalingType mScalingType = null;


    // Use below Variable to handle the MCU Views position
    private int MCU_PREVIEW_XPOS = 0;
    private int MCU_PREVIEW_YPOS = 0;

    /**
     * Rebuilt by initCameraValues on each preview or join; createVideoCapturer reads its Camera2
     * and texture flags.
     */
    protected VideoParams mVideoParams = null;

    protected AudioParams mAudioParams = null;
    private PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
    private VideoCapturer videoCapturer = null;
    /**
     * Built only in initPeerConnectionParams, which ShowPreview calls.
     */
    private PeerConnectionClient.PeerConnectionParameters mPeerConnectionParams = null;
    /**
     * Needed by every sendMSG call. It is created by initSignalling, which ShowPreview (through
     * initPeerConnectionParams) and StartMeeting both run.
     */
    private SignalInterfaceMCU mSocketInterface = null;
    /**
     * Read by listParticipants for the member fetch and by modifyAnswer for the 16 kHz audio
     * choice, so it must be set before either runs.
     */
    public static CallDetails mCallDetails;
    /**
     * Key of the local client in connectedClientTable; ToggleCamera, MuteMic and PauseVideo look
     * it up.
     */
    private String _myID = "";
    /**
     * Created in joinMeeting and dropped by cleanMeetingRoom; changeSpeakerPhone needs it to be
     * non-null.
     */
    private AppRTCAudioManager audioManager = null;
    private boolean isExiting = false;

    int i = 0;
    /**
     * onConnectedToRoomInternal compares the client count with this value before warning that the
     * room is full.
     */
    private int MAXIMUM_MEMEBRS = 5;
    /**
     * Random key chosen in onAuthSuccess under which the main call's client is looked up for
     * offers, answers and candidates.
     */
    private String VIDEO_PEER_KEY = "";
    /**
     * Key of the content-share client, used by onContentAnswer and clearContentLayout.
     */
    private String APPSHARE_PEER_KEY = "";
    private boolean isVideoReceived = false;
    /**
     * Call ids added by onUserJoined and removed by onUserLeft on the UI thread; EndMeeting asks
     * the server to remove all of them.
     */
    private List<String> mParticipantList = new LinkedList<String>();
    private Gson mGson = new Gson();
    /**
     * Peer key to client. Pause, Resume, PauseVideo and the SDP and candidate handlers all work
     * through this map.
     */
    private Map<String, PeerConnectionClient> connectedClientTable = new HashMap<>();


    /**
     * Report from the previous stats pass; calculateBitrate subtracts its byte counters and
     * timestamp from the current ones.
     */
    WebrtcStats mPreviousStats = null;
    /**
     * One optional decimal digit: 1.5 formats as "1.5" and 1.0 as "1", which is why
     * calculatePercentageLost pads whole numbers.
     */
    DecimalFormat df = new DecimalFormat("##.#");


    /**
     * Sets only the context; the renderers, layouts, signalling URL and mActivity stay unset.
     */
    public TSTInterfaceMCU(Context context) {
        this.mContext = context;

    }

    /**
     * Positional arguments: 0 context, 1 socket URL, 2 local renderer, 3 its layout, 4 remote
     * renderer, 5 its layout, 6 parent RelativeLayout, 7 MCU flag, 9 and 10 preview x and y, 11
     * content layout, 12 ICE server list, 13 call details. The array must have at least 14 entries
     * once args[0] is non-null, or indexing throws.
     */
    public TSTInterfaceMCU(Object... args) {
        // A null context ends construction at once, leaving every field at its default.
        if (args[0] != null) {
            this.mContext = (Context) args[0];

            // The MCU flag is read before the authorization check because the check depends on it.
            if (args[7] != null) {
                this.isMCU = (boolean) args[7];

            } else {
                this.isMCU = false;
            }

            // On authorization failure, or when any required argument among 1 to 6 is null,
            // construction returns early. mActivity then stays null, and every runOnUiThread
            // callback would fail.
            if (Constants.isAuthorizedApplication(mContext, this.isMCU)) {


                if (args[1] != null) {
                    this.mSioURL = (String) args[1];
                } else {
                    Log.e(APP_TAG, "Socket IO URL Should not be null");
                    return;
                }


                if (args[2] != null) {
                    this.mLocalRenderer = (SurfaceViewRenderer) args[2];
                } else {
                    Log.e(APP_TAG, "Local renderer Should not be null");
                    return;
                }


                if (args[3] != null) {
                    this.mLocalRenderLayout = (PercentFrameLayout) args[3];
                } else {
                    Log.e(APP_TAG, "Local renderer layout Should not be null");
                    return;
                }


                if (args[4] != null) {
                    this.mRemoteRendererVideo = (SurfaceViewRenderer) args[4];
                } else {
                    Log.e(APP_TAG, "Remote renderer Should not be null");
                    return;
                }

                if (args[5] != null) {
                    this.mRemoteRenderLayout = (PercentFrameLayout) args[5];
                } else {
                    Log.e(APP_TAG, "Local renderer layout Should not be null");
                    return;
                }




                if (args[6] != null) {
                    this.mParentLayout = (RelativeLayout) args[6];
                } else {
                    Log.e(APP_TAG, "Local renderer layout Should not be null");
                    return;
                }


                // Missing preview positions fall back to 5 and 72. Missing content layout, ICE
                // list or call details are only logged and construction goes on.
                if (args[9] != null) {
                    this.MCU_PREVIEW_XPOS = (int) args[9];
                } else {
                    MCU_PREVIEW_XPOS = 5;
                }


                if (args[10] != null) {
                    this.MCU_PREVIEW_YPOS = (int) args[10];
                } else {
                    MCU_PREVIEW_YPOS = 72;
                }

                if (args[11] != null) {
                    this.mRemoteContentLayout = (PercentFrameLayout) args[11];
                } else {
                    Log.e(APP_TAG, "remote content layout Should not be null");
                }



                // The ICE server list is stored globally in Constants; onAuthSuccess reads it back
                // when building SignalingParameters.
                if (args[12] != null) {
                    Constants.setmIceServerList((LinkedList) args[12]);
                } else {
                    Log.e(APP_TAG, "remote content layout Should not be null");
                }


                if (args[13] != null) {
                    mCallDetails = (CallDetails) args[13];
                } else {
                    Log.e(APP_TAG, "Call Details null");
                }


                // Cast last, so it runs only when every required argument was present.
                mActivity = (Activity) mContext;
                this.mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;

            } else {
                Log.e(APP_TAG, "App authentication failure !");
                return;
            }

        } else {
            return;
        }


    }


    protected void toast(String toastMsg) {

        Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();

    }

    /**
     * Opens a local camera preview. It also builds the peer connection parameters and the
     * signalling interface, which StartMeeting builds again with its token and name. joinMeeting
     * creates neither, so every sendMSG caller needs this to have run first.
     */
    public void ShowPreview(Context context, SurfaceViewRenderer localRender, PercentFrameLayout localRenderLayout, int x, int y, int width, int border) {

        // Remembered so StopPreview can empty and hide the same layout.
        this.previewParentLayout = localRenderLayout;
        initCameraValues();
        initAudioParams();
        initPeerConnectionParams();

        // A fresh renderer copies the given renderer's layout parameters; the passed view itself
        // is never added.
        this.mLocalRenderer = new SurfaceViewRenderer(context);
        this.mLocalRenderer.setLayoutParams(localRender.getLayoutParams());


        this.mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        // Clears any earlier preview renderer before the new one is added.
        localRenderLayout.removeAllViewsInLayout();
        // Creates the shared EGL base here; initRenders later reuses it instead of making another.
        rootEglBase = EglBase.create();
        this.mLocalRenderer.init(rootEglBase.getEglBaseContext(), null);

        this.mLocalRenderer.setZOrderMediaOverlay(true);
        this.mLocalRenderer.setEnableHardwareScaler(true);
        // The preview client draws the local track into mLocalRenderer; createVideoCapturer needs
        // mVideoParams from initCameraValues above.
        this.previewPC = new PeerConnectionClient(context, rootEglBase, this.mVideoParams, this.mLocalRenderer);
        this.previewPC.createVideoTrack(this.createVideoCapturer());
        // Uses width for both sides, so the preview area is square.
        localRenderLayout.setPosition(x, y, width, width);
        this.mLocalRenderer.setScalingType(this.mScalingType);
        this.mLocalRenderer.setBackgroundResource(border);
        localRenderLayout.addView(this.mLocalRenderer);
        localRenderLayout.bringToFront();
        localRenderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the capture first, then empties the layout, then releases the renderer. With
     * mLocalRenderer null afterwards, initRenders builds a new one. The EGL base is kept for the
     * meeting.
     */
    public void StopPreview() {
        if (this.previewPC != null) {
            this.previewPC.stopPreview();
            this.previewPC = null;
        }
        if (this.previewParentLayout != null) {
            this.previewParentLayout.removeAllViewsInLayout();
            this.previewParentLayout.setVisibility(View.INVISIBLE);

        }
        if (this.mLocalRenderer != null) {
            this.mLocalRenderer.release();
            this.mLocalRenderer=null;
        }
    }

    /**
     * Every field is stored before initSignalling, because the signalling interface is built with
     * the token and display name. mBandWidth must also be set before joinMeeting, since
     * initCameraValues chooses the camera size from it.
     */
    public void StartMeeting(OnMeetingEvents events, String displayname, String roomId, int bitRate, String id, String webToken) {

        this.mEvents = events;
        this.mDisplayName = displayname;
        this.mRoomID = roomId;
        // The same bitRate becomes both the SDP bandwidth (mBandWidth) and the send bandwidth used
        // for peer-connection parameters.
        this.mBandWidth = bitRate;
        this.mWebToken = webToken;
        this.mSendBandwidth = bitRate;
        this._myID = id;
        this.initSignalling();

        // joinMeeting needs mEvents set above, because the audio manager it starts reports device
        // changes to mEvents.
        this.joinMeeting();
    }


    /**
     * Releases the EGL base that the preview, local and remote renderers were initialised with.
     */
    public void Destroy() {
        if (this.rootEglBase != null){
            this.rootEglBase.release();

        }
    }


    /**
     * Stops the video source of every client in the table and skips null entries; Resume restarts
     * the same sources.
     */
    public void Pause() {
        activityRunning = false;
        for (String key : connectedClientTable.keySet()) {
            PeerConnectionClient peerClient = connectedClientTable.get(key);
            if (peerClient != null) {
                peerClient.stopVideoSource();
            }
        }


    }


    public void Resume() {
        activityRunning = true;
        for (String key : connectedClientTable.keySet()) {
            PeerConnectionClient peerClient = connectedClientTable.get(key);
            if (peerClient != null) {
                peerClient.startVideoSource();
            }
        }

    }


    /**
     * cleanMeetingRoom stops the audio manager; unlike EndMeeting, no removecalls message is sent.
     */
    public void ExitMeeting() {
        this.cleanMeetingRoom("Meeting exit by user");
    }

    /**
     * Keeps list order; an empty list gives [].
     */
    private JSONArray getJSONArray(List<String> ids) {
        JSONArray mArray = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            mArray.put(ids.get(i));
        }
        return mArray;
    }


    /**
     * A null or empty id returns false and sends nothing. Otherwise the server gets removecalls
     * for that one id, and the member list is fetched again.
     */
    public boolean RemoveParticipant(String id) {

        if (id != null && !id.equals("")) {
            List<String> mList = new ArrayList<>();
            mList.add(id);
            this.disconnectParticipants(mList);
            this.listParticipants();
            return true;
        } else {
            return false;
        }
    }


    /**
     * An empty list sends nothing. Otherwise the message is {"callids":[...]} under the
     * removecalls event, which needs mSocketInterface to exist.
     */
    private void disconnectParticipants(List<String> mList) {
        if (mList.size() > 0) {
            JSONObject messageToSend = new JSONObject();
            try {
                messageToSend.put("callids", getJSONArray(mList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.mSocketInterface.sendMSG("removecalls", messageToSend.toString());
        }
    }


    public void EndMeeting() {
        // Sends removal for every call id gathered from join and leave events, then runs local
        // cleanup; the list itself is not cleared here.
        this.disconnectParticipants(this.mParticipantList);
        this.cleanMeetingRoom("Meeting End by user");
    }


    /**
     * Flips the shared video flag and applies it to every client. The return value is the new
     * state.
     */
    public boolean PauseVideo() {
        isVideoEnabled = !isVideoEnabled;
        PeerConnectionClient client = null;

        Set<Map.Entry<String, PeerConnectionClient>> entries = connectedClientTable.entrySet();
        for (Iterator<Map.Entry<String, PeerConnectionClient>> i = entries.iterator(); i.hasNext(); ) {
            // Each entry has its own try, so an exception on one client does not stop the others
            // from being updated.
            try {
                Map.Entry<String, PeerConnectionClient> entry = i.next();
                client = entry.getValue();
                if (client != null) {
                    // The local client is found by reference equality with the entry stored under
                    // _myID.
                    if (client == connectedClientTable.get(_myID)) {
                        client.setVideoEnabled(isVideoEnabled);
                        if (!isVideoEnabled) {
                            this.mLocalRenderer.setVisibility(View.INVISIBLE);
                        } else {
                            // When video is turned back on, the local view reappears only while
                            // the table holds at most two clients.
                            if (connectedClientTable.size() <= 2) {
                                this.mLocalRenderer.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        client.setVideoEnabled(isVideoEnabled);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        return isVideoEnabled;
    }


    /**
     * Requires a client registered under _myID; otherwise the lookup returns null and the call
     * throws.
     */
    public void ToggleCamera() {
        this.connectedClientTable.get(_myID).switchCamera();

    }


    /**
     * Any device other than the speaker phone switches to it, and the speaker phone switches back
     * to the earpiece. currentlyActiveAudioDevice and the returned speaker state change only when
     * the audio manager reports the switch.
     */
    public boolean changeSpeakerPhone() {

        if (this.currentlyActiveAudioDevice == AppRTCAudioManager.AudioDevice.EARPIECE || this.currentlyActiveAudioDevice == AppRTCAudioManager.AudioDevice.WIRED_HEADSET || this.currentlyActiveAudioDevice == AppRTCAudioManager.AudioDevice.BLUETOOTH || this.currentlyActiveAudioDevice == AppRTCAudioManager.AudioDevice.NONE) {
            this.audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        } else {
            this.audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }
        return isSpeakerOn;
    }


    /**
     * Serialises the id and character into a Dtmf object with Gson and emits it as userinput. With
     * no signalling interface the call is silently dropped.
     */
    public void sendDTMF(String id, String character) {
        if (this.mSocketInterface != null) {
            Dtmf data = new Dtmf(id, character);
            String message = mGson.toJson(data);
            this.mSocketInterface.sendMSG("userinput", message);
        }

    }

    /**
     * Flips the mic flag and applies it to the client under _myID, which must exist. Returns the
     * new state.
     */
    public boolean MuteMic() {
        micEnabled = !micEnabled;
        this.connectedClientTable.get(_myID).setAudioEnabled(micEnabled);
        return micEnabled;
    }


    /**
     * initCameraValues runs first, so the video size follows the bitrate from StartMeeting. The
     * audio manager starts before the peer connection is created.
     */
    protected void joinMeeting() {
        this.initCameraValues();  // Set Camera Parameters
        this.initAudioParams();
        this.initRenders();
        this.createAudioManager();
        this.createPeerConnection();
    }


    /**
     * The member list comes from a web service, not from mParticipantList. A null or empty reply,
     * or a missing listener, is logged together with any exception the fetch reported.
     */
    private void listParticipants() {
        WebService.getWebservice().fetchMembers(this.mContext, mCallDetails, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String list) {
                if (mEvents != null && list != null && !list.equals("")) {
                    mEvents.onParticipantList(list);
                } else {
                    Log.e(APP_TAG, "ParticpantList", e);
                }
            }
        });
    }


    /**
     * Shows a long toast once connectedClientTable already holds MAXIMUM_MEMEBRS (5) or more
     * clients.
     */
    private void onConnectedToRoomInternal(String id, final SignalingParameters params, String type) {

        if (connectedClientTable.size() >= MAXIMUM_MEMEBRS) {
            Toast.makeText(this.mContext, "Maximum Members reached ...", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds an invisible container that copies the layout parameters of the remote template
     * layout and renderer, adds it to mParentLayout, and returns its renderer. rootEglBase must
     * already exist.
     */
    private SurfaceViewRenderer CreateVideoContainer(PeerConnectionClient peerClient) {


        PercentFrameLayout mLayout = new PercentFrameLayout(mActivity);
        mLayout.setLayoutParams(this.mRemoteRenderLayout.getLayoutParams());
        SurfaceViewRenderer mRemoteRenderer = new SurfaceViewRenderer(mActivity);


        // View.setZ exists only from API 21, hence the version checks around both Z calls.
        if (Build.VERSION.SDK_INT >= 21) {
            mRemoteRenderer.setZ(0);
        }
        mLayout.addView(mRemoteRenderer);
        mRemoteRenderer.setLayoutParams(this.mRemoteRendererVideo.getLayoutParams());


        mLayout.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= 21) {
            mLayout.setZ(0);
        }
        mParentLayout.addView(mLayout);


        // The renderer is initialised only after it is in the view tree, using the shared EGL
        // context.
        mRemoteRenderer.init(rootEglBase.getEglBaseContext(), null);
        mRemoteRenderer.setEnableHardwareScaler(true /* enabled */);


        return mRemoteRenderer;


    }

    protected void initRenders() {

        // ShowPreview has already made the EGL base and set up its renderer; after StopPreview
        // released that renderer, the meeting takes a new one.
        if (rootEglBase == null || this.mLocalRenderer == null) {
            if (rootEglBase == null) rootEglBase = EglBase.create();
            if (this.mLocalRenderer == null) this.mLocalRenderer = new SurfaceViewRenderer(mContext);
            this.mLocalRenderer.init(rootEglBase.getEglBaseContext(), null);
        }
        // Overlay ordering and hardware scaling are applied on every join, whether the renderer
        // came from ShowPreview or was made just above.
        this.mLocalRenderer.setZOrderMediaOverlay(true);
        this.mLocalRenderer.setEnableHardwareScaler(true /* enabled */);
        this.updateVideoView(null);


    }

    private void initCameraValues() {

        // Starts from the size constants with H264, then EnumerateCameraSize narrows width and
        // height to the bandwidth and the front camera.
        this.mVideoParams = new VideoParams(Constants.VIDEO_HEIGHT, Constants.VIDEO_WIDTH, VideoParams.CODEC_H264);
        this.EnumerateCameraSize(this.mVideoParams);


    }

    private void initAudioParams() {


        this.mAudioParams = new AudioParams();
    }

    private void initPeerConnectionParams() {

        // Takes mSendBandwidth at this moment, and then builds a new signalling interface with
        // whatever token and name are stored now.
        this.mPeerConnectionParams = new PeerConnectionClient.PeerConnectionParameters(true, false, false, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT, Constants.VIDEO_MAX_FPS, this.mSendBandwidth, "VP8", true, true, 0, Constants.AUDIO_CODEC_ISAC, false, false, 0, 0, 0, 0, false, false, true, null, true);
        initSignalling();

    }

    /**
     * Replaces any earlier interface. The values it receives (URL, token, name) must be set before
     * the call.
     */
    private void initSignalling() {
        //Initialize Signalling
        this.mSocketInterface = new SignalInterfaceMCU(this.mContext, this, this.mSioURL, this.mWebToken, this.mDisplayName);

    }

    private void init() {

    }


    /**
     * On the Camera2 path, capture-to-texture must be enabled or no capturer is made. The Camera1
     * path passes the texture flag through. Null also comes back when no camera yields a capturer.
     */
    private VideoCapturer createVideoCapturer() {

        final VideoCapturer videoCapturer;
        if (useCamera2()) {
            if (!captureToTexture()) {
                return null;
            }

            videoCapturer = createCameraCapturer(new Camera2Enumerator(this.mContext));
        } else {
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture()));
        }
        if (videoCapturer == null) {

            return null;
        }
        return videoCapturer;
    }

    /**
     * Sets mVideoParam to a target size chosen from mBandWidth, then lowers it to the largest 16:9
     * front-camera format that fits.
     */
    private void EnumerateCameraSize(VideoParams mVideoParam) {
        final String[] deviceNames;
        final CameraEnumerator enumerator;
        // The same enumerator as createVideoCapturer, so the size is one the capturer offers.
        if (useCamera2()) {
            enumerator = new Camera2Enumerator(mContext);
            deviceNames = enumerator.getDeviceNames();
        } else {
            enumerator = new Camera1Enumerator();
            deviceNames = enumerator.getDeviceNames();
        }


        // 1024 maps to 1280x720, 512 to 640x360 and 256 to 176x144. Any other value keeps the size
        // given to the VideoParams constructor.
        if (mBandWidth == 1024) {
            mVideoParam.setVideoWidth(1280);
            mVideoParam.setVideoHeight(720);
        } else if (mBandWidth == 512) {
            mVideoParam.setVideoWidth(640);
            mVideoParam.setVideoHeight(360);
        } else if (mBandWidth == 256) {
            mVideoParam.setVideoWidth(176);
            mVideoParam.setVideoHeight(144);
        }


        // formatSelected is reset for each front camera. A later front camera can only shrink the
        // size again, because its format must fit inside the size already chosen.
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                List<CameraEnumerationAndroid.CaptureFormat> formats = enumerator.getSupportedFormats(deviceName);
                // Largest width first
                Collections.sort(formats, new Comparator<CameraEnumerationAndroid.CaptureFormat>() {
                    public int compare(CameraEnumerationAndroid.CaptureFormat s1, CameraEnumerationAndroid.CaptureFormat s2) {
                        return Integer.valueOf(s2.width).compareTo(s1.width);
                    }
                });
                boolean formatSelected = false;
                for (int i = 0; i < formats.size(); i++) {
                    // Ratios from 1.7 to 1.8 count as 16:9; for example 1280/720 is about 1.78,
                    // while 640/480 is about 1.33 and is skipped.
                    double ratio = (double) formats.get(i).width / formats.get(i).height;
                    // Pick the first 16:9 format that fits within the requested size
                    if (ratio >= 1.7 && ratio <= 1.8 && formatSelected == false) {
                        int width = formats.get(i).width;
                        int height = formats.get(i).height;


                        // Example with mBandWidth 512 (target 640x360) and formats sorted as
                        // 1280x720, 960x540, 640x360: the first two are too large, so 640x360 is
                        // chosen. If no format fits, the target size stays.
                        if (width <= mVideoParam.getVideoWidth() && height <= mVideoParam.getVideoHeight()) {
                            mVideoParam.setVideoWidth(width);
                            mVideoParam.setVideoHeight(height);
                            System.out.println("Selected Device Name : " + deviceName + "  " + formats.get(i).width + " X " + formats.get(i).height + "   Ratio :" + ratio + "  Format :" + formats.get(i).imageFormat + "  frameRate : " + formats.get(i).framerate);
                            formatSelected = true;
                        }

                    }
                    System.out.println("Device Name : " + deviceName + "  " + formats.get(i).width + " X " + formats.get(i).height + "   Ratio :" + ratio + "  Format :" + formats.get(i).imageFormat + "  frameRate : " + formats.get(i).framerate);
                }
            }
        }


    }


    /**
     * Tries every front-facing device first and then every other device, returning the first
     * non-null capturer. No events handler is passed.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            // This second pass is reached only when no front-facing device produced a capturer.
            if (!enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }


        return null;
    }

    /**
     * Reads mVideoParams, so initCameraValues must run before this and before useCamera2.
     */
    private boolean captureToTexture() {
        return this.mVideoParams.isEnabledCapturetoTexture();
    }

    /**
     * Camera2 is used only when the device supports it and the video parameters allow it.
     */
    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(mContext) && this.mVideoParams.isEnabledCamera2();
    }


    /**
     * Built on the application context. Device changes are forwarded to
     * onAudioManagerDevicesChanged.
     */
    private void createAudioManager() {
        this.audioManager = AppRTCAudioManager.create(this.mContext.getApplicationContext());
        this.audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice,
                                             final Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {

                onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);

            }
        });
    }


    /**
     * Records the device and speaker state that changeSpeakerPhone relies on, then notifies
     * mEvents, which StartMeeting sets before the audio manager exists.
     */
    private void onAudioManagerDevicesChanged(final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {

        this.currentlyActiveAudioDevice = device;
        this.isSpeakerOn = device == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
        this.mEvents.onAudioDeviceChanged(device);


        Log.d("Audio", "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
    }


    /**
     * The null check makes repeated calls, for example a call end followed by a socket disconnect,
     * stop the audio manager only once.
     */
    private void cleanMeetingRoom(final String reason) {

        if (this.audioManager != null) {
            this.audioManager.stop();
            this.audioManager = null;
        }


    }


    private void createPeerConnection() {

    }


    /**
     * Rebuilds the SDP line by line on CRLF boundaries, so the result always ends with a CRLF.
     */
    private String modifyAnswer(String description) {

        String videoId = "mid:video";
        String inputAudioSdp = "a=fmtp:111 minptime=10;useinbandfec=1";
        String lines[] = description.split("\r\n");

        List<String> items = new ArrayList<>();


        // Applies the session bandwidth limit and, when enabled, restricts Opus to 16 kHz
        for (String item : lines) {

            items.add(item);

            // When the SDP has no b=AS line anywhere, one with mBandWidth is added right after the
            // line containing mid:video.
            if (item.contains(videoId)) {
                if (!description.contains("b=AS:")) {
                    items.add("b=AS:" + this.mBandWidth);
                }
            }
            // An existing bandwidth line is moved to the end with the session value; for example
            // b=AS:30 with mBandWidth 512 becomes b=AS:512.
            if (item.contains("b=AS:")) {
                items.remove(item);
                items.add("b=AS:" + this.mBandWidth);
            }

            // Needs mCallDetails to be set. The matching audio fmtp line gets 16000 playback and
            // capture limits added.
            if (mCallDetails.isEnable16khz() && item.contains(inputAudioSdp)) {
                items.remove(item);
                items.add(item + ";maxplaybackrate=16000;sprop-maxcapturerate=16000");
            }
        }
        return TextUtils.join("\r\n", items.toArray()) + "\r\n";
    }


    protected void updateVideoView(PeerConnectionClient peerClient) {

    }


    /**
     * Once the socket is up, sends the join event with the room id and display name; the keys and
     * the event name come from string resources.
     */
    @Override
    public void onSocketConnected(Socket socket) {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put(this.mContext.getString(R.string.SIO_PARAM_ROOM), this.mRoomID);
            mJson.put(this.mContext.getString(R.string.SIO_PARAM_NAME), this.mDisplayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This uses mSocketInterface, so the interface that raised this callback must still be the
        // stored one.
        this.mSocketInterface.sendMSG(this.mContext.getString(R.string.SIO_EMIT_JOIN_MEETING), mJson.toString());

    }

    @Override
    public void onAuthSuccess(AuthData data) {

        // Runs on the UI thread and picks a new random VIDEO_PEER_KEY from 0 to 8,999,999 for the
        // main call's client.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("", "Authentication success");

                // The ICE servers are the list the constructor placed in Constants.
                SignalingParameters mSignalParam = new SignalingParameters(Constants.getmIceServerList(), true, null, null, null, null, null);
                Random r = new Random();
                VIDEO_PEER_KEY = String.valueOf(r.nextInt(9000000));
                onConnectedToRoomInternal(VIDEO_PEER_KEY, mSignalParam, Constants.VIDEO_TYPE_VIDEO);


            }
        });

    }


    /**
     * The offer is applied to the main call's client. onRemoteDescription posts to the UI thread a
     * second time, so the work runs on a later pass of the UI loop.
     */
    @Override
    public void onOffer(final SessionDescription sdpOffer) {


        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRemoteDescription(sdpOffer, VIDEO_PEER_KEY);
            }
        });

    }

    /**
     * Unlike onRemoteIceCandidate, there is no null check, so a client must already be registered
     * under VIDEO_PEER_KEY when candidates arrive.
     */
    @Override
    public void onRemoteCandidate(final CandidateData data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PeerConnectionClient peerClient = connectedClientTable.get(VIDEO_PEER_KEY);
                peerClient.addRemoteIceCandidate(data.getICECandidate());
            }
        });

    }

    @Override
    public void onMessageReceived(String event, String msg) {
    }


    /**
     * isIceConnected is set on the calling thread before the UI work is posted.
     */
    @Override
    public void onAnswer(final SessionDescription sdpAnswer) {

        isIceConnected = true;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("", "Call answered");
                // Asks the server whether content is being shared before the answer is applied to
                // the main client.
                mSocketInterface.sendMSG("checkcontentpresent", "");
                onRemoteDescription(sdpAnswer, VIDEO_PEER_KEY);

            }
        });

    }


    /**
     * The call id is added on the UI thread. The member fetch starts right away on the calling
     * thread, because it reads from the server and not from this list.
     */
    @Override
    public void onUserJoined(final JoinedJson data) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mParticipantList.add(data.getCallid());


            }
        });

        this.listParticipants();


    }


    /**
     * LinkedList.remove drops the first matching id; an id not in the list changes nothing.
     */
    @Override
    public void onUserLeft(final JoinedJson data) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mParticipantList.remove(data.getCallid());
            }
        });

        this.listParticipants();

    }

    /**
     * Remote end of the meeting and a lost socket both run the same local cleanup on the UI
     * thread.
     */
    @Override
    public void onCallEnded(String data) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                cleanMeetingRoom("participant ended meeting");
            }
        });
    }


    @Override
    public void onSocketDisconnected(Object... objects) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanMeetingRoom("Socket disoonnected");
            }
        });
    }

    @Override
    public void onContentShareStart() {
    }

    /**
     * Applies the content-share answer to the client under APPSHARE_PEER_KEY.
     */
    @Override
    public void onContentAnswer(final SessionDescription sdpAnswer) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRemoteDescription(sdpAnswer, APPSHARE_PEER_KEY);
            }
        });
    }


    /**
     * Removes the content client and hides its layout on the UI thread.
     */
    @Override
    public void onContentShareStop() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearContentLayout();
            }
        });
    }


    /**
     * Hands only the URL from the content data to the listener.
     */
    @Override
    public void onContentData(final ContentData mData) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mEvents.onContentData(mData.getURL());
            }
        });
    }


    /**
     * Looks up the client by key, rewrites the SDP with modifyAnswer, and sets it as the remote
     * description. A client that is not the initiator then creates an answer. The key must map to
     * a client.
     */
    public void onRemoteDescription(final SessionDescription desc, final String client) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PeerConnectionClient peerClient = connectedClientTable.get(client);
                SessionDescription sd = new SessionDescription(desc.type, modifyAnswer(desc.description));
                peerClient.setRemoteDescription(sd);
                if (!peerClient.IsInitiator()) {
                    peerClient.createAnswer();
                }
            }
        });
    }

    /**
     * Candidates for ids with no client are dropped.
     */
    public void onRemoteIceCandidate(final String id, final IceCandidate candidate) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                PeerConnectionClient peerClient = connectedClientTable.get(id);
                if (peerClient == null) {
                    return;
                }
                peerClient.addRemoteIceCandidate(candidate);
            }
        });
    }

    /**
     * Removing the entry stops Pause, Resume and PauseVideo from reaching the content client.
     */
    private void clearContentLayout() {
        connectedClientTable.remove(APPSHARE_PEER_KEY);
        this.mRemoteContentLayout.setVisibility(View.INVISIBLE);
        this.updateVideoView(null);

    }


    @Override
    public void sendMessage(String MessageType, String Message) {
    }

    /**
     * Listener for meeting events. In this class, onCallConnected comes from callConnected,
     * onAudioDeviceChanged from the audio manager, onParticipantList gets the raw fetched string,
     * and onContentData gets a URL.
     */
    public interface OnMeetingEvents {

        void onCallConnected();

        void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice device);

        void onMeetingStats(WebrtcStats stats);

        void onUpdateViews(SurfaceViewRenderer renderer, boolean fullSize);

        void onMeetingDisconneted(String reason);

        void onParticipantList(String mList);

        void onContentData(String url);

    }


    /**
     * Walks every entry of one stats report into a WebrtcStats, then fills loss percentages, the
     * configured bitrate and, through calculateBitrate, the measured bitrates.
     */
    private WebrtcStats parseWebRTCStats(RTCStatsReport stats) {
        WebrtcStats mStats = new WebrtcStats();
        Map<String, String> mCodecs = new HashMap<String, String>();
        mStats.setTimeStamp(stats.getTimestampUs());


        for (Map.Entry<String, RTCStats> entry : stats.getStatsMap().entrySet()) {
            RTCStats rtcStats = entry.getValue();
            String type = rtcStats.getType();
            // Each entry's members become a JSONObject. A missing key throws JSONException, which
            // skips the rest of that entry only.
            JSONObject stat = new JSONObject(rtcStats.getMembers());
            try {

                switch (type) {
                    case "track":
                        String trackKind = stat.getString("kind");
                        boolean isRemote = stat.getBoolean("remoteSource");
                        if (trackKind.equals("audio")) {

                        } else if (trackKind.equals("video")) {
                            int frameHeight = stat.getInt("frameHeight");
                            int frameWidth = stat.getInt("frameWidth");
                            // Width comes first; for example 640 and 360 give "640x360". Remote
                            // tracks fill the incoming resolution and local tracks the outgoing
                            // one.
                            String resolution = frameWidth + "x" + frameHeight;
                            if (isRemote) {
                                mStats.getVideoStats().setInResolution(resolution);
                            } else {
                                mStats.getVideoStats().setOutResolution(resolution);
                            }
                        }
                        break;
                    case "codec":
                        // Codec ids map to their mimeType, so rtp entries can name their codec.
                        mCodecs.put(rtcStats.getId(), stat.getString("mimeType"));
                        break;
                    case "inbound-rtp":
                        String inMediaType = stat.getString("mediaType");
                        String inCodecId = stat.getString("codecId");
                        // Keeps the part after the slash of the mapped mimeType; for example
                        // video/VP8 gives VP8.
                        String inCodec = mCodecs.get(inCodecId).split("/")[1];
                        if (inMediaType.equals("audio")) {
                            mStats.getAudioStats().setInPacketReceived(stat.getInt("packetsReceived"));
                            mStats.getAudioStats().setInCodec(inCodec);
                            mStats.getAudioStats().setInPacketLost(stat.getInt("packetsLost"));
                            mStats.getAudioStats().setByteReceived(stat.getInt("bytesReceived"));
                        } else if (inMediaType.equals("video")) {
                            mStats.getVideoStats().setInPacketReceived(stat.getInt("packetsReceived"));
                            mStats.getVideoStats().setInCodec(inCodec);
                            mStats.getVideoStats().setByteReceived(stat.getInt("bytesReceived"));
                            mStats.getVideoStats().setInPacketLost(stat.getInt("packetsLost"));
                        }

                        break;
                    case "outbound-rtp":
                        String outMediaType = stat.getString("mediaType");
                        String codecId = stat.getString("codecId");
                        String codec = mCodecs.get(codecId).split("/")[1];

                        if (outMediaType.equals("audio")) {
                            mStats.getAudioStats().setOutPacketSent(stat.getInt("packetsSent"));
                            mStats.getAudioStats().setByteSent(stat.getInt("bytesSent"));
                            mStats.getAudioStats().setOutCodec(codec);
                        } else if (outMediaType.equals("video")) {
                            mStats.getVideoStats().setOutPacketSent(stat.getInt("packetsSent"));
                            mStats.getVideoStats().setByteSent(stat.getInt("bytesSent"));
                            mStats.getVideoStats().setOutCodec(codec);
                            // Stored as "nack/pli"; for example 4 NACKs and 1 PLI give "4/1".
                            int nack = stat.getInt("nackCount");
                            int pli = stat.getInt("pliCount");
                            mStats.getVideoStats().setNack(nack + "/" + pli);

                        }
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Incoming loss is lost out of received and outgoing loss is lost out of sent, each
        // through calculatePercentageLost.
        mStats.getVideoStats().setInPercentageLost(calculatePercentageLost(mStats.getVideoStats().getInPacketReceived(), mStats.getVideoStats().getInPacketLost()));
        mStats.getVideoStats().setOutPercentageLost(calculatePercentageLost(mStats.getVideoStats().getOutPacketSent(), mStats.getVideoStats().getOutPacketLost()));

        mStats.getAudioStats().setOutPercentageLost(calculatePercentageLost(mStats.getAudioStats().getOutPacketSent(), mStats.getAudioStats().getOutPacketLost()));
        mStats.getAudioStats().setInPercentageLost(calculatePercentageLost(mStats.getAudioStats().getInPacketReceived(), mStats.getAudioStats().getInPacketLost()));

        // Reports the bitrate chosen at StartMeeting, not a measured value.
        mStats.getVideoStats().setOutConfiguredBitRate(mBandWidth + "kbps");

        mStats = this.calculateBitrate(mStats);
        return mStats;

    }


    /**
     * Converts byte deltas between this report and the previous one into kbps. The first report
     * has no predecessor, so it sets no bitrates and only becomes the baseline.
     */
    private WebrtcStats calculateBitrate(WebrtcStats currentStats) {
        if (mPreviousStats != null && mPreviousStats.getTimeStamp() > 0) {
            double delta = (currentStats.getTimeStamp() - mPreviousStats.getTimeStamp());
            // Timestamps are in microseconds. Gaps over 500000 are divided by 1000 into
            // milliseconds, and bits per millisecond equal kbps.
            if (delta > 500000) {
                delta = delta / 1000;
            }
            // Example: 125000 more bytes over a 1000000 microsecond gap gives delta 1000, then
            // 125000 * 8 / 1000 = 1000 kbps.
            int mAudioIn = (int) Math.round((currentStats.getAudioStats().getByteReceived() - mPreviousStats.getAudioStats().getByteReceived()) * 8 / delta);
            int mAudioOut = (int) Math.round((currentStats.getAudioStats().getByteSent() - mPreviousStats.getAudioStats().getByteSent()) * 8 / delta);
            int mVideoIn = (int) Math.round((currentStats.getVideoStats().getByteReceived() - mPreviousStats.getVideoStats().getByteReceived()) * 8 / delta);
            int mVideoOut = (int) Math.round((currentStats.getVideoStats().getByteSent() - mPreviousStats.getVideoStats().getByteSent()) * 8 / delta);

            currentStats.getAudioStats().setInBitrate(mAudioIn + "kbps");
            currentStats.getAudioStats().setOutBitrate(mAudioOut + "kbps");
            currentStats.getVideoStats().setInBitrate(mVideoIn + "kbps");
            currentStats.getVideoStats().setOutBitrate(mVideoOut + "kbps");

        }
        // The current report always becomes the baseline for the next call.
        mPreviousStats = currentStats;
        return currentStats;
    }


    private void arrangeContent() {
    }


    /**
     * On the UI thread, a non-null client gets periodic stats at Constants.STATS_INTERVAL and both
     * media enabled, then the listener is told and the interface is marked running.
     */
    private void callConnected(final PeerConnectionClient peerClient) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerClient != null) {
                    peerClient.enableStatsEvents(true, Constants.STATS_INTERVAL);
                    peerClient.setAudioEnabled(true);
                    peerClient.setVideoEnabled(true);
                    mEvents.onCallConnected();
                    activityRunning = true;
                }
            }
        });


    }


    private String calculateRecentPercentageLost() {

        return "0%";
    }


    /**
     * packets is the packet count and lostPackets the lost count. The result is lost / count * 100
     * with one decimal. Example: 200 received and 3 lost gives "1.5%". Zero or negative on either
     * side gives "0.0%".
     */
    private String calculatePercentageLost(int packets, int lostPackets) {
        String percentage = "0.0%";
        double percentageVal = 0.0;
        if (packets > 0 && lostPackets > 0) {
            // The float division keeps fractions; 3 lost out of 200 gives 0.015 * 100 = 1.5.
            percentageVal = (((float) lostPackets / packets) * 100);
            percentage = df.format(percentageVal);
            // A whole value loses its decimal in df, so ".0" is added back; for example 2 lost out
            // of 200 formats as "1" and becomes "1.0%".
            if (percentage.split("\\.").length < 2) {
                percentage = percentage + ".0%";
            } else {
                percentage = percentage + "%";
            }
        }
        return percentage;
    }

}
