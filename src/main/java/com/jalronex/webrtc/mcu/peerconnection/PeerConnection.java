/*
 * Runs one WebRTC conference session against an MCU. build() checks the calling app, sets up the
 * renderers, EGL context, audio manager and signaling objects, then asks for the local peer
 * client. That client is created on the UI thread and its tracks are made on the shared executor.
 * Only then is it put at index 0 of peerConnectionClientList and the socket connection started; a
 * remote client later goes at index 1 and a content client at index 2. Camera, mic and video
 * controls act on index 0, so they only log until it exists, and endMeeting tears everything down
 * once.
 */
package com.jalronex.webrtc.mcu.peerconnection;

import android.app.Activity;
import android.view.View;

import com.jalronex.webrtc.json.CallDetails;
import com.jalronex.webrtc.json.ContentData;
import com.jalronex.webrtc.json.Dtmf;
import com.jalronex.webrtc.json.Participant;
import com.jalronex.webrtc.json.ParticipantList;
import com.jalronex.webrtc.mcu.peerconnection.camera.VideoCamera;
import com.jalronex.webrtc.mcu.peerconnection.events.AudioManagerEvents;
import com.jalronex.webrtc.mcu.peerconnection.events.OnMeetingEvents;
import com.jalronex.webrtc.mcu.peerconnection.events.PeerEventHandler;
import com.jalronex.webrtc.mcu.peerconnection.events.SocketEventHandler;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerClient;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.mcu.peerconnection.peersteps.Build;
import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.SignalingParameters;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.signal.SignalInterfaceMCU;
import com.jalronex.webrtc.utils.AppRTCAudioManager;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.utils.WebService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Data;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

/**
 * This class manages all operations that should be happen during the WebRTC
 * connection creation process and all other internal process like updating
 * events when video stream updating, layout arrangement process and etc..
 */
@Data
public class PeerConnection implements Build {
    private static final String TAG = "PeerConnection";

    /**
     * Set by the first endMeeting call and never reset, so any later call returns at once and
     * teardown runs only once per instance.
     */
    private boolean endMeetingCalled = false;
    private WebRTCParameters webRTCParameters = null;
    private PeerEventHandler peerEventHandler = null;
    private SocketEventHandler socketEventHandler = null;
    private SignalInterfaceMCU signalInterfaceMCU = null;
    /**
     * Positional list. Index 0 holds the local capture client, index 1 the remote MCU client and
     * index 2 the content viewer client; the methods below reach clients by these fixed indices.
     */
    private List<PeerConnectionClient> peerConnectionClientList = new ArrayList<>();
    private VideoCamera videoCamera = new VideoCamera();
    private VideoParams videoParams = new VideoParams(Constants.VIDEO_HEIGHT, Constants.VIDEO_WIDTH,VideoParams.CODEC_H264);
    private EglBase eglBase = null;
    private Activity activity = null;
    private ContentShareHelper contentShareHelper = null;
    /**
     * Remote and local streams are routed through these two proxies, so the views they show on can
     * be switched by swapPreview or cleared by endMeeting without touching the clients.
     */
    private ProxyVideoSink remoteProxyRenderer = null;
    private ProxyVideoSink localProxyVideoSink = null;
    private OnMeetingEvents meetingEvents = null;
    private SignalingParameters signalingParameters = null;
    private LayoutArrangeHelper layoutArrangeHelper = null;
    private AppRTCAudioManager audioManager = null;
    /**
     * Cached state returned by pauseVideo and resumeVideo; it only changes when a client exists at
     * index 0.
     */
    private boolean videoEnabled = true;
    private boolean pipVisility = true;
    /**
     * Filled by listParticipants with the fetched members minus this caller's own call id;
     * removeAllParticipants reads it to build the removal request.
     */
    private List<Participant> participantList = null;


    /**
     * Replaces the video and audio params on the shared parameter object with fresh ones: H.264
     * codec, and audio enabled as given by isEnableAudio.
     */
    protected PeerConnection(WebRTCParameters webRTCParameters) {
        this.webRTCParameters = webRTCParameters;

        VideoParams videoParams = new VideoParams();
        AudioParams audioParams = new AudioParams();
        videoParams.setVideoCodec(VideoParams.CODEC_H264);
        audioParams.setEnableAudio(webRTCParameters.isEnableAudio());
        this.webRTCParameters.setVideoParams(videoParams);
        this.webRTCParameters.setAudioParams(audioParams);
        this.meetingEvents=webRTCParameters.getOnMeetingEvents();
        // Every client is handed the same static executor from PeerConnectionClient, so the
        // factory and track work queued in createPeerConnection runs there.
        this.webRTCParameters.setExecutor(PeerConnectionClient.executor);
        // The context must be an Activity: it is cast here and later used for runOnUiThread.
        this.activity = (Activity) this.webRTCParameters.getContext();
        this.remoteProxyRenderer = new ProxyVideoSink();
        this.localProxyVideoSink = new ProxyVideoSink();
    }

    @Override
    public PeerConnection build() {
        // Returns null for an unauthorized app, so callers must check the result of build before
        // using it.
        if (!Constants.isAuthorizedApplication(activity)) {
            WebRTCInterface.printConsolError("Unauthorized application !",
                    "Calling application is unauthorized to use this library");

            return null;
        }


            //release previous render statement just in case
            releaseRendersIfPresent(webRTCParameters);

            //Create Egl base instance
            eglBase = EglBase.create();

            //Set egl instance for parameters
            webRTCParameters.setLocalVideoSink(localProxyVideoSink);
            // Both proxies are stored on the parameters before any client is created, so clients
            // built later can read them from there.
            webRTCParameters.setRemoteVideoSink(remoteProxyRenderer);
            webRTCParameters.setEglBase(eglBase);


            // Also assigns signalInterfaceMCU. This must happen before the local client is
            // requested, because that client's completion step calls connectSIOMCU on it.
            socketEventHandler = initSignallingComponents();

            //--Initialize video renderers
            webRTCParameters.getPipRender().init(eglBase.getEglBaseContext(), null);
            // Both renderers are initialized with the EGL context created above and keep the
            // aspect ratio when scaling.
            webRTCParameters.getPipRender().setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

            webRTCParameters.getFullscreenRender().init(eglBase.getEglBaseContext(), null);
            webRTCParameters.getFullscreenRender().setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

            // The overlay flag keeps the PiP surface drawn above the fullscreen surface where the
            // two overlap.
            webRTCParameters.getPipRender().setZOrderMediaOverlay(true);
            webRTCParameters.getPipRender().setEnableHardwareScaler(true /* enabled */);
            webRTCParameters.getFullscreenRender().setEnableHardwareScaler(false);

            //--Initialize audio manager
            audioManager = AppRTCAudioManager.create(activity.getApplicationContext());
            // The audio manager is started here and stopped and nulled in endMeeting.
            audioManager.start(new AudioManagerEvents());

            //-New video peerc connection
            initPeerEventHandlers(socketEventHandler, PeerClient.LOCAL_VIDEO);

            // The helpers are created after the local client is requested. That client is added to
            // the list only after its executor work finishes, so the list can still be empty when
            // updateLayout runs here.
            contentShareHelper = new ContentShareHelper(this, webRTCParameters);
            layoutArrangeHelper = new LayoutArrangeHelper(this, webRTCParameters,peerConnectionClientList);
            updateLayout();

        return this ;
    }

    /**
     * Releases renderers kept on the parameters from an earlier session before they are
     * initialized again in build; a null renderer is skipped.
     */
    private void releaseRendersIfPresent(WebRTCParameters webRTCParameters) {
        if (webRTCParameters.getPipRender() != null)
            webRTCParameters.getPipRender().release();

        if (webRTCParameters.getFullscreenRender() != null)
            webRTCParameters.getFullscreenRender().release();
    }

    /**
     * Forces speakerphone output. It does nothing before build and after endMeeting, which nulls
     * audioManager.
     */
    protected void selectAudioOutDevice() {
        if (audioManager != null)
            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
    }

    /**
     * Serializes the call id and digit sequence with GSON and sends them as a "userinput" socket
     * message; without a socket handler it only logs.
     */
    protected void sendDTMF(String callid, String sequence) {
        if (socketEventHandler != null) {
            Dtmf dtmf = new Dtmf(callid, sequence);
            String dtmfStr = Constants.GSON.toJson(dtmf);
            socketEventHandler.sendMessage("userinput", dtmfStr);

        } else
            WebRTCInterface.printConsolError(TAG, "sendDTMF failed ! 'socketEventHandler' is 'null'");
    }

    /**
     * Stops capture on the local client only; the remote and content clients are left untouched.
     * fireOnResume is its counterpart.
     */
    protected void fireOnPause() {
        if (!peerConnectionClientList.isEmpty()) {
            PeerConnectionClient peerConnectionClient =peerConnectionClientList.get(0);
            if (peerConnectionClient != null)
                peerConnectionClient.stopVideoSource();
        } else
            WebRTCInterface.printConsolError(TAG, "fireOnResume tried peerConnectionClientList.isEmpty()!");
    }

    protected void fireOnResume() {
        if (!peerConnectionClientList.isEmpty()) {
            PeerConnectionClient peerConnectionClient =peerConnectionClientList.get(0);
            if (peerConnectionClient != null)
                peerConnectionClient.startVideoSource();
        } else
            WebRTCInterface.printConsolError(TAG, "fireOnResume tried peerConnectionClientList.isEmpty()!");
    }

    /**
     * With an empty list videoEnabled is not changed, so the previous value is returned.
     */
    protected boolean pauseVideo() {
        if (!peerConnectionClientList.isEmpty()) {
            PeerConnectionClient peerConnectionClient =peerConnectionClientList.get(0);
            if (peerConnectionClient != null)
                peerConnectionClient.setVideoEnabled(videoEnabled = false);
        } else
            WebRTCInterface.printConsolError(TAG, "pauseVideo tried peerConnectionClientList.isEmpty()!");
        return videoEnabled;
    }

    /**
     * Restarts the capture source before enabling the track, so video also comes back after
     * fireOnPause has stopped the source.
     */
    protected boolean resumeVideo() {
        if (!peerConnectionClientList.isEmpty()) {
            PeerConnectionClient peerConnectionClient =peerConnectionClientList.get(0);
            if (peerConnectionClient != null) {
                peerConnectionClient.startVideoSource();
                peerConnectionClient.setVideoEnabled(videoEnabled = true);
            }
        } else
            WebRTCInterface.printConsolError(TAG, "resumeVideo tried peerConnectionClientList.isEmpty()!");
        return videoEnabled;
    }

    /**
     * Only the room owner may do this. The call ids of all fetched participants are sent in one
     * removal request; without a socket handler nothing happens and nothing is logged.
     */
    protected void removeAllParticipants() {
        if (socketEventHandler != null) {
            if (webRTCParameters.isMyRoom()) {
                List<String> list = new ArrayList<String>();
                        for (Participant participant : participantList)
                list.add(participant.getCallid());
                    socketEventHandler.removeMeetingParticipants(list);
            } else
                WebRTCInterface.printConsolError(TAG, "removeAllParticipants failed. You are not authenticate to do this task.This is not your room!");
        }
    }

    /**
     * Returns the socket handler's result, or false when there is no socket handler.
     */
    protected boolean removeParticipant(String callid) {
        if (socketEventHandler != null)
            return socketEventHandler.removeParticipant(callid);
        else {
            WebRTCInterface.printConsolError(TAG, "removeParticipant PeerConnection is 'null'!");
            return false;
        }
    }

    /**
     * Teardown order: the end-call signal goes out first, then the video proxies, renderers,
     * clients, content view, socket and audio manager are shut down in that order.
     */
    protected void endMeeting() {

        WebRTCInterface.printConsolError(TAG, "End meeting status " + endMeetingCalled);

        if (endMeetingCalled) {
            WebRTCInterface.printConsolError(TAG, "End meeting already fired .");

            return;
        }
        this.endMeetingCalled = true;

        if (socketEventHandler != null)
            socketEventHandler.endCall(webRTCParameters.getRoomNumber());

        WebRTCInterface.printConsolMessage(TAG, "Cleaning room , Socket closed !");

        // Both proxies are detached before the renderers they point to are released and cleared
        // below.
        remoteProxyRenderer.setTarget(null);
        localProxyVideoSink.setTarget(null);

        WebRTCInterface.printConsolMessage(TAG, "Cleaning room , video sink target to null");

            // Each renderer is released, hidden and removed from the parameters.
            // releaseRendersIfPresent then finds nothing to release on a later build.
            if (webRTCParameters.getPipRender() != null) {
                webRTCParameters.getPipRender().release();
                webRTCParameters.getPipRender().setVisibility(View.INVISIBLE);
                webRTCParameters.setPipRender(null);
            }
            WebRTCInterface.printConsolMessage(TAG, "Cleaning room , released pip renderer ... ");

            if (webRTCParameters.getFullscreenRender() != null) {
                webRTCParameters.getFullscreenRender().release();
                webRTCParameters.getFullscreenRender().setVisibility(View.INVISIBLE);
                webRTCParameters.setFullscreenRender(null);
            }
            WebRTCInterface.printConsolMessage(TAG, "Cleaning room , released fullscreen renderer ... ");

        // Every client is closed and removed, the local one at index 0 last, so the room-cleaned
        // event fires once no client is left.
        for (int i = peerConnectionClientList.size() - 1; i >= 0; i--) {
            // Removing from the end avoids shifting the indices of the entries not yet visited.
            PeerConnectionClient peerConnectionClient = peerConnectionClientList.remove(i);
            if (peerConnectionClient != null)
                peerConnectionClient.close();
        }

            if (webRTCParameters != null) {
                // Resource id 0 clears the content viewer's background image before the viewer is
                // hidden.
                webRTCParameters.getContentViewer().setBackgroundResource(0);
                webRTCParameters.getContentViewer().setVisibility(View.INVISIBLE);
            }


            socketEventHandler.disconnectSocket();


        WebRTCInterface.printConsolMessage(TAG, "Cleaning room , stoping audio manager ...");

        // Nulling the audio manager turns any later selectAudioOutDevice into a no-op.
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }

        WebRTCInterface.printConsolMessage(TAG, "Cleaning room , stoped audio manager ...");

        WebRTCInterface.printConsolMessage(TAG, "Cleaning room , completed !");

    }

    /**
     * Acts only on the local client at index 0. With an empty list, or a null entry, it only logs.
     */
    protected void switchCamera() {
        if (!peerConnectionClientList.isEmpty()) {
            PeerConnectionClient peerConnectionClient =peerConnectionClientList.get(0);
            if (peerConnectionClient != null)
                peerConnectionClient.switchCamera();
            else
                WebRTCInterface.printConsolError(TAG, "switch camera PeerConnection is 'null'!");
        } else
            WebRTCInterface.printConsolError(TAG, "switch camera peerConnectionClientList empty!");
    }

    /**
     * The flag goes unchanged to the local client's setAudioEnabled; with no local client it only
     * logs.
     */
    protected void muteMic(boolean mute) {
        if (!peerConnectionClientList.isEmpty()) {
            PeerConnectionClient peerConnectionClient =peerConnectionClientList.get(0);
            if (peerConnectionClient != null)
                peerConnectionClient.setAudioEnabled(mute);
            else
                WebRTCInterface.printConsolError(TAG, "mute mic PeerConnection is 'null'!");
        } else
            WebRTCInterface.printConsolError(TAG, "mute mic peerConnectionClientList empty!");
    }

    /**
     * Create a new remote peer connection for show the stream of the shared content
     */
    public void initContentReceiver() {

                // List changes and the layout update run on the UI thread, like every other
                // insertion. ArrayList.add at index 2 needs the local and remote clients already
                // in the list, otherwise it throws IndexOutOfBoundsException.
                activity.runOnUiThread(() -> {
                            PeerConnectionClient newPeerConnectionClient = createContentPC();

                            peerConnectionClientList.add(2,newPeerConnectionClient);
                            updateLayout();
                    meetingEvents.onContentSharing(true);
                });
    }

    public void stopContenReceiver() {

                activity.runOnUiThread(() -> {
                    // Assumes the content client sits at index 2. The helper stops viewing before
                    // the layout is redrawn without it.
                    peerConnectionClientList.remove(2);//Remove the content peer connection from the list when stop viewing

                            contentShareHelper.stopContentViewing();
                            updateLayout();
                    meetingEvents.onContentSharing(false);
                });


    }

    /**
     * Returns the handler right away while the client is created later on the UI thread, so the
     * new client is not reachable through the return value.
     */
    public   PeerEventHandler initPeerEventHandlers(SocketEventHandler socketEventHandler, PeerClient peerClient) {
        final PeerEventHandler peerEventHandler = new PeerEventHandler(this, webRTCParameters, socketEventHandler);

                activity.runOnUiThread(() -> {
                    createPeerConnection(peerEventHandler, peerClient);
                });

        return peerEventHandler;
    }


    /**
     * Create a new peer connection based on the peer type
     */
    private PeerConnectionClient createPeerConnection(PeerEventHandler peerEventHandler, PeerClient peerType) {

        // Stays null when the remote branch finds no local client; otherwise the new client is
        // returned, though the local one is not yet in the list.
        PeerConnectionClient peerConnectionClient=null;
        WebRTCInterface.printConsolMessage(TAG, "New client connected " + peerType);

        if (peerType == PeerClient.LOCAL_VIDEO) {

            // Local branch: the capturer and the client's size and frame rate are set on the
            // calling thread. Factory, video track and audio track are then created on the
            // executor, and the client goes back to the UI thread to take index 0 and start the
            // socket. Signaling therefore starts only once the local tracks exist.
            final VideoCapturer videoCapturer = videoCamera.createVideoCapturer(webRTCParameters);
             peerConnectionClient = new PeerConnectionClient(webRTCParameters, getPeerConnectionParameters(), peerEventHandler);

            peerConnectionClient.setLocalRender(webRTCParameters.getLocalVideoSink());
            peerConnectionClient.setVideoWidth(webRTCParameters.getVideoParams().getVideoWidth());
            peerConnectionClient.setVideoHeight(webRTCParameters.getVideoParams().getVideoHeight());
            peerConnectionClient.setVideoFps(webRTCParameters.getVideoParams().getVideoFPS());
            peerConnectionClient.setVideoCapturer(videoCapturer);

            final PeerConnectionClient finalPeerConnectionClient = peerConnectionClient;
            webRTCParameters.getExecutor().execute(() -> {
                finalPeerConnectionClient.createPeerConnectionFactoryInternal(null);
                finalPeerConnectionClient.createVideoTrack(videoCapturer);
                // The local preview first goes to the fullscreen renderer; swapPreview later moves
                // it to the PiP renderer.
                localProxyVideoSink.setTarget(webRTCParameters.getFullscreenRender());
                finalPeerConnectionClient.createAudioTrack();

                activity.runOnUiThread(() -> {
                    peerConnectionClientList.add(0,finalPeerConnectionClient);
                    signalInterfaceMCU.connectSIOMCU();
                });
            });


        } else if (peerType == PeerClient.REMOTE_VIDEO) {
            // Remote branch: it needs the local client at index 0, reuses its capturer and passes
            // it to the new client. It creates the offer as caller, polls stats every
            // Constants.STATS_INTERVAL and takes index 1, a valid index because the list is known
            // to be non-empty.
            if(!peerConnectionClientList.isEmpty()) {
                PeerConnectionClient localClient = peerConnectionClientList.get(0);
                if (localClient != null) {
                    List<VideoSink> remoteSinks = new ArrayList<>();
                    remoteSinks.add(remoteProxyRenderer);

                    peerConnectionClient = new PeerConnectionClient(webRTCParameters, peerEventHandler, localClient);

                    SignalingParameters signalingParameters = createSignallingParams();

                    peerConnectionClient.createPeerConnection(localProxyVideoSink, remoteSinks, localClient.getVideoCapturer(), signalingParameters);
                    peerConnectionClient.createOffer();
                    peerConnectionClient.enableStatsEvents(true, Constants.STATS_INTERVAL);
                    peerConnectionClientList.add(1,peerConnectionClient);
                } else
                    WebRTCInterface.printConsolError(TAG, "Local peer not initilized !");
            }else
                WebRTCInterface.printConsolError(TAG, "no peer conections !");
        }
        return peerConnectionClient;

    }

    /**
     * Called once the initial image has loaded; it re-runs the layout so the image is placed.
     */
    protected void initialImageLoaded() {
        updateLayout();
    }

    /**
     * Built with the no-argument constructor, so it gets no parameters or event handler from this
     * class.
     */
    private PeerConnectionClient createContentPC() {
        return new PeerConnectionClient();
    }

    /**
     * Built once and cached. ICE servers read on the first call are reused for every later remote
     * client, with the offer role set.
     */
    private SignalingParameters createSignallingParams() {
        if (signalingParameters != null)//Return already there signalingParameters
            return signalingParameters;
        else
         signalingParameters = new SignalingParameters(
                webRTCParameters.getIceServers(),
                true,// Role is offer
                null,
                null,
                null,
                null,
                null
        );
        return signalingParameters;
    }

    /**
     * Fetches members with the call details. A non-empty reply is parsed with GSON on the UI
     * thread, this caller's own entry is removed, and the result is stored and passed to
     * meetingEvents. An empty or null reply, or no listener, only logs the error.
     */
    public void listParticipants() {
        final CallDetails callDetails =webRTCParameters.getCallDetails();
        if (callDetails != null) {
            WebService.getWebservice().fetchMembers(activity, callDetails, (e, s) -> {
                if (meetingEvents != null && s != null && !s.equals(""))
                {
                    WebRTCInterface.printConsolMessage(TAG, "participant list :" + s);
                    activity.runOnUiThread(() -> {
                        ParticipantList list = Constants.GSON.fromJson(s, ParticipantList.class);
                        if (list != null) {
                            participantList = list.getParticipants();
                            participantList = filterList(participantList);
                            list.setParticipants(participantList);
                            meetingEvents.onParticipantList(list);
                        } else
                            WebRTCInterface.printConsolError(TAG, "participant list is 'null'");
                    });
                } else
                    WebRTCInterface.printConsolError(TAG, "ParticpantList", e);
            });
        } else
            WebRTCInterface.printConsolError(TAG, "You should setup call details for getting participant list!");
    }

    /**
     * Edits the given list in place through its iterator, which allows removal during the loop.
     * Every entry whose call id equals this caller's call id is dropped; for example, 5 members
     * including this caller leave 4.
     */
    private List<Participant> filterList(List<Participant> participantList) {
        WebRTCInterface.printConsolMessage(TAG, "Participant count before : " + participantList.size());
        Iterator<Participant> participantIterator = participantList.iterator();
        while (participantIterator.hasNext())
            if (participantIterator.next().getCallid().equals(webRTCParameters.getCallDetails().getCallId()))
                participantIterator.remove();
        WebRTCInterface.printConsolMessage(TAG, "Participant count after : " + participantList.size());
        return participantList;
    }


    /**
     * Copies each video and audio setting into a PeerConnectionParameters in constructor order,
     * with null for the last argument.
     */
    private PeerConnectionParameters getPeerConnectionParameters() {
        VideoParams sdkVideoParams = webRTCParameters.getVideoParams();
        AudioParams sdkAudioParams = webRTCParameters.getAudioParams();

        return new PeerConnectionParameters(
                sdkVideoParams.isVideoenabled(),
                sdkVideoParams.isEnabledLoopback(),
                sdkVideoParams.isEnabledTracing(),
                sdkVideoParams.getVideoWidth(),
                sdkVideoParams.getVideoHeight(),
                sdkVideoParams.getVideoFPS(),
                sdkVideoParams.getVideoBitrate(),
                sdkVideoParams.getVideoCodec(),
                sdkVideoParams.isHardwareEncoding(),
                sdkVideoParams.isFlexFEC(),
                sdkAudioParams.getAudioBitrate(),
                sdkAudioParams.getAudioCodec(),
                sdkAudioParams.isEnabledAudioProcessing(),
                sdkAudioParams.isEnabledAECDump(),
                sdkAudioParams.isEnabledOpenSLES(),
                sdkAudioParams.isEnabledBuiltInAEC(),
                sdkAudioParams.isEnabledBuiltInAGC(),
                sdkAudioParams.isEnabledBuiltInNS(),
                sdkAudioParams.isEnabledLevelControl(),
                sdkAudioParams.isDisableWebRtcAGCAndHPF(),
                sdkAudioParams.isEnableRtcEventLog(),
                sdkAudioParams.isUseLegacyAudioDevice(),
                null);

    }

    /**
     * Besides returning the socket handler, it stores the signal interface, which gets the
     * conference URL, token and display name. Its connection only starts when the local client
     * calls connectSIOMCU.
     */
    private SocketEventHandler initSignallingComponents() {
        SocketEventHandler socketEventHandler = new SocketEventHandler(this, webRTCParameters);
        signalInterfaceMCU=new SignalInterfaceMCU(
                webRTCParameters.getContext(),
                socketEventHandler,
                webRTCParameters.getConfUrl(),
                webRTCParameters.getConfToken(),
                webRTCParameters.getDisplayName());
        return socketEventHandler;
    }

    /**
     * INVISIBLE hides the PiP view but keeps its space in the layout. The layout helper is told as
     * well once it exists.
     */
    public void setPipVisibility(boolean on) {
        this.pipVisility = on;
        if (on)
            webRTCParameters.getPipRender().setVisibility(View.VISIBLE);
        else
            webRTCParameters.getPipRender().setVisibility(View.INVISIBLE);

        if (layoutArrangeHelper != null)
            layoutArrangeHelper.setPipVisibility(on);
    }

    /**
     * Writes the SSL flag from the parameters into the caller's ContentData object before passing
     * it to the helper.
     */
    public void updateContentData(ContentData contentData) {
        if (contentShareHelper != null) {
            contentData.setSslEnabled(webRTCParameters.isContentSslEnabled());
            contentShareHelper.updateContentData(contentData);
        } else
            WebRTCInterface.printConsolError(TAG, " 'ContentShareHelper' is 'null' !");
    }

    /**
     * Swap local renderer and remote renderer
     */
    public void swapPreview() {
        // Sends local video to the PiP renderer and remote video to fullscreen, with mirroring off
        // on both. The routing is fixed, so a second call gives the same result rather than
        // swapping back.
        final SurfaceViewRenderer fullScreenRenderer = webRTCParameters.getFullscreenRender();
        final SurfaceViewRenderer pipRenderer = webRTCParameters.getPipRender();

        localProxyVideoSink.setTarget(pipRenderer);
        remoteProxyRenderer.setTarget(fullScreenRenderer);
        fullScreenRenderer.setMirror(false);
        pipRenderer.setMirror(false);
    }

    /**
     * Before build creates the layout helper it only logs.
     */
    public void updateLayout() {
        if (layoutArrangeHelper != null)
            layoutArrangeHelper.updateLayout();
        else
            WebRTCInterface.printConsolError(TAG, " 'LayoutHelper' is 'null' !");
    }

    /**
     * Notifies the listener only when one is set.
     */
    public void fireMeetingConnected() {
        if(meetingEvents!=null)
            meetingEvents.onCallConnected();
    }

    public void fireSignallingDisconencted(String reason) {

                // The disconnect reason is posted to the UI thread before the listener is called,
                // so its callbacks run on the UI thread.
                activity.runOnUiThread(() -> {
                    meetingEvents.onMeetingDisconnected(reason);
                });


    }
}
