/*
 * Sets up and runs one peer-to-peer meeting on Android. The constructor builds, in order, a layout
 * manager, a video capturer (USB when an enumerator is given, otherwise the device camera), client
 * parameters, renderers, a signal manager, a communication manager and an audio manager. The
 * layout, signal and communication managers share one map from call id to P2PClient, and the
 * control methods find the local client there under the local call id. A single-thread executor is
 * handed to the parameters and client params, while view changes are posted with runOnUiThread.
 * EndMeeting tears everything down: it signals exit, stops audio, closes remote clients and then
 * the local one on the executor, and finally disconnects the socket and reports the room as
 * cleaned.
 */
package com.jalronex.webrtc.p2p;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalronex.webrtc.json.CallDetails;
import com.jalronex.webrtc.json.Participant;
import com.jalronex.webrtc.json.ParticipantList;
import com.jalronex.webrtc.mcu.peerconnection.ProxyVideoSink;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.events.AudioManagerEvents;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.p2p.events.OnMeetingEvents;
import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;
import com.jalronex.webrtc.p2p.peerutils.P2PClient;
import com.jalronex.webrtc.p2p.peerutils.P2PCommunicationManager;
import com.jalronex.webrtc.p2p.peerutils.VideoCamera;
import com.jalronex.webrtc.p2p.signalling.P2PSignalManager;
import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.usb2.UsbEnumerator;
import com.jalronex.webrtc.utils.AppRTCAudioManager;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.utils.WebService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

public class P2PLibraryManager {
    private static String TAG = "P2PLibraryManager";
    /**
     * Keyed by call id and passed by reference to the layout, signal and communication managers,
     * so entries they add are what the methods here look up.
     */
    private final HashMap<String, P2PClient> clientHashMap = new HashMap<>();
    /**
     * One worker thread, so tasks queued here, including EndMeeting's close sequence, run one at a
     * time in the order they were submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private P2PSignalManager signalManager = null;
    private P2PLayoutManager layoutManager = null;
    private P2PCommunicationManager p2PCommunicationManager = null;
    private P2PParameters parameters = null;
    private Activity activity = null;
    private TextView txt_status = null;
    /**
     * Last fetched participant list, with entries for the local call id removed.
     */
    private List<Participant> participantList = null;
    VideoCamera videoCamera = null;
    private AppRTCAudioManager audioManager = null;
    /**
     * pauseVideo clears this flag and resumeVideo sets it, so it follows the preview visibility.
     */
    private boolean videoEnabled=true;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The status text is
     * posted before init runs.
     */
    protected P2PLibraryManager(P2PParameters parameters) {
        this.parameters = parameters;
        this.txt_status= parameters.getStatusView();
        this.activity =  (Activity) parameters.getContext();
        videoCamera  = new VideoCamera();
        // Show the authenticating status
        printStatus(Constants.STATUS_MSG_AUTHENTICATING);
        // Initialisation
        init(parameters);
        WebRTCInterface.printConsolMessage(TAG,"Layout initlization ... done !");
    }

    public P2PSignalManager getSignalManager() {
        return signalManager;
    }

    public P2PLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public P2PCommunicationManager getP2PCommunicationManager() {
        return p2PCommunicationManager;
    }

    public P2PParameters getParameters() {
        return parameters;
    }

    public Activity getActivity() {
        return activity;
    }

    private void init(P2PParameters parameters){
        VideoParams videoParams = new VideoParams();
        AudioParams audioParams =  new AudioParams();
        // executer
        parameters.setExecutor(executor);
        // This one EGL context is given to the client params and used to init every renderer in
        // both the list and the map.
        EglBase eglBase = EglBase.create();

        ProxyVideoSink localRender = new ProxyVideoSink();
        VideoCamera.Params params = new VideoCamera.Params(parameters.getBandwidth(),
                parameters.getContext(),
                videoParams,
                audioParams);

        // Created before the capturer and renderers, and given the shared client map.
        layoutManager = new P2PLayoutManager(clientHashMap, this.parameters);
        VideoCapturer capturer;

        // Prefer a USB camera when one is available
        UsbEnumerator usbEnumerator = parameters.getUsbEnumerator();
        // A USB capturer draws into the first renderer of the renderer list, so that list must be
        // non-null and non-empty whenever an enumerator is set.
        if (usbEnumerator != null)
            capturer = usbEnumerator.createUsbCapturer((SurfaceViewRenderer) parameters.getRendererList().get(0));
        else
            capturer =  videoCamera.createVideoCapturer(params);

        P2PEventHandler p2PEventHandler = new P2PEventHandler(this);
        // The preview is requested at 640x360 and 30 fps. The connection params are derived from
        // the same Params, so they carry the freshly created default VideoParams and AudioParams.
        P2PClientParams p2pClientParams = P2PClientParams.params()
                .init(parameters.getContext(),
                        executor,
                        parameters.getCallId(),
                        p2PEventHandler)
                .setPreviewParams(640, 360, 30)
                .setConnectionParams(getPeerConnectionParameters(params))
                .setMediaParams(audioParams, videoParams)
                .setRender(eglBase,localRender)
                .setCapurer(capturer)
                .build();

        // Each overload returns its argument, or null for null input. The results are stored back
        // into the parameters only when the source was non-null.
        HashMap<String,List<SurfaceViewRenderer>> renderes = initRenders(parameters.getRendersMap(),eglBase);

        List<SurfaceViewRenderer> renderList = initRenders(parameters.getRendererList(),eglBase);

        if(parameters.getRendersMap()!=null){
            parameters.setRenderes(renderes,parameters.getGroups());
        }

        if(parameters.getRendererList()!=null){
            parameters.setRenderList(renderList,parameters.getGroups());
        }

        // The signal and communication managers are created after the renderers are stored in the
        // parameters, and both get this manager and the shared client map.
        signalManager = new P2PSignalManager(this,
                clientHashMap,
                parameters);

        // Communication manager
        p2PCommunicationManager = new P2PCommunicationManager(this,
                clientHashMap,
                parameters,p2pClientParams);

        // audio management
        audioManager = AppRTCAudioManager.create(activity.getApplicationContext());
        // Audio management starts straight away; EndMeeting stops it and clears the field.
        audioManager.start(new AudioManagerEvents());
    }

    /**
     * Restarts the local client's video source, the counterpart of fireOnPause. It logs an error
     * when the map holds no client under the local call id.
     */
    public void fireOnResume(){
        if(clientHashMap!=null){
            P2PClient p2PClient= clientHashMap.get(getParameters().getCallId());
            if(p2PClient!=null) {
                p2PClient.startVideoSource();
            }else{
                WebRTCInterface.printConsolError(TAG,"No local video");
            }
        }else{
            WebRTCInterface.printConsolError(TAG,"Peer coneection Map null");
        }
    }

    /**
     * Clears videoEnabled and passes it to the local client, then hides the first renderer on the
     * UI thread, because views may only be changed there. With no local client, the flag keeps its
     * last value and that value is returned, for example true if video was never paused.
     */
    protected boolean pauseVideo(){
        if(clientHashMap!=null){
            P2PClient p2PClient= clientHashMap.get(getParameters().getCallId());
            if(p2PClient!=null) {
                // Turn the local video track off
                videoEnabled = false;
                p2PClient.startVideoSource();
                p2PClient.setVideoEnabled(videoEnabled);
                // Hide the local preview
                activity.runOnUiThread(()->(getParameters().getRendererList().get(0)).setVisibility(View.INVISIBLE));
            }else{
                WebRTCInterface.printConsolError(TAG,"removeParticipant PeerConnection is 'null'!");
            }
        }
        return videoEnabled;
    }

    /**
     * Mirrors pauseVideo: it sets the flag, re-enables the local client's video and shows the
     * first renderer again, returning true once resumed.
     */
    protected boolean resumeVideo(){
        if(clientHashMap!=null){
            P2PClient p2PClient= clientHashMap.get(getParameters().getCallId());
            if(p2PClient!=null) {
                videoEnabled = true;
                p2PClient.startVideoSource();
                p2PClient.setVideoEnabled(videoEnabled);
                activity.runOnUiThread(()->(getParameters().getRendererList().get(0)).setVisibility(View.VISIBLE));
            }else{
                WebRTCInterface.printConsolError(TAG,"removeParticipant PeerConnection is 'null'!");
            }
        }
        return videoEnabled;
    }

    /**
     * The result comes from the signal manager. False is returned with an error log only when the
     * signal manager is null.
     */
    protected boolean removeParticipant(String callid){
        if(signalManager!=null){
            return signalManager.removeParticipant(callid);
        }
        WebRTCInterface.printConsolError(TAG,"removeParticipant PeerConnection is 'null'!");
        return false;
    }

    /**
     * Stops the local client's video source, or logs when there is no local client.
     */
    public void fireOnPause(){
        if(clientHashMap!=null){
            P2PClient p2PClient= clientHashMap.get(getParameters().getCallId());
            if(p2PClient!=null) {
                p2PClient.stopVideoSource();
            }else{
                WebRTCInterface.printConsolError(TAG,"No local video");
            }
        }else{
            WebRTCInterface.printConsolError(TAG,"Peer coneection Map null");
        }
    }

    /**
     * Does nothing when no status view was given. The text is set on the UI thread, so this may be
     * called from any thread.
     */
    public void printStatus(String msg){
        if(txt_status!=null) {
            activity.runOnUiThread(() ->
            {
                WebRTCInterface.printConsolMessage(TAG, "Msg connected printed " + msg);
                txt_status.setText(msg);
            });

        }
    }

    public void EndMeeting(){
        // Tell the signalling server we are leaving
        signalManager.signalServer("exit","");

        // stop audio management
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        // The local client is taken out of the map first, so the loop below closes only remote
        // clients, each with false, and the local one is closed last with true.
        final P2PClient client = clientHashMap.get(parameters.getCallId());
        clientHashMap.remove(parameters.getCallId());
        // The close sequence runs on the executor, after any work already queued there, so this
        // method returns before the connections are closed.
        executor.execute(()->{
            // Close all connections
            for(Map.Entry<String,P2PClient> entry : clientHashMap.entrySet()){
                P2PClient remoteClient = clientHashMap.get(entry.getKey());
                if(remoteClient!=null){
                    remoteClient.close(false);
                }
            }
            // close local client if exit
            if(client!=null){
                client.close(true);
            }
            // back on the UI thread
            activity.runOnUiThread(()->{
                // disconnect from socket
                signalManager.disconnectSocet();
                getParameters().getMeetingEvents().onMeetingRoomCleaned();
            });
        });
    }

    public boolean MuteAudio(){
        return true;
    }


    public void swapPreview(){

    }

    /**
     * Fetches the members for the local call id from the participant URL. The callback passes any
     * error and the raw JSON on to onParticipantListReceived.
     */
    public void listParticipants(){
        WebService.getWebservice().fetchMembers(activity, new CallDetails(parameters.getCallId(), parameters.getPartipantUrl()),
                (e, s) -> onParticipantListReceived(parameters.getMeetingEvents(), e, s));
    }

    private void roomCleaingCompleted(){
        getActivity().runOnUiThread(() ->
                getParameters().getMeetingEvents().onMeetingRoomCleaned());
    }

    /**
     * Does nothing when there is no local client; the flag is passed straight to that client.
     */
    public void enableAudio(boolean enabled){
        if(clientHashMap!=null){
            P2PClient p2PClient= clientHashMap.get(parameters.getCallId());
            if(p2PClient!=null) {
                p2PClient.setAudioEnabled(enabled);
            }
        }
    }

    /**
     * Asks the local client to switch cameras, and does nothing if it is absent.
     */
    public void switchCamera(){
        if(clientHashMap!=null){
            P2PClient p2PClient= clientHashMap.get(parameters.getCallId());
            if(p2PClient!=null) {
                p2PClient.switchCamera();
            }
        }
    }

    // Set up the renderers, the first one as the overlay preview
    private List<SurfaceViewRenderer> initRenders(List<SurfaceViewRenderer> rendererList, EglBase eglBase){
        // Null passes through unchanged, so the caller gets null back for a missing list.
        if(rendererList == null)
            return rendererList;
        for(int i=0;i<rendererList.size();i++){
            // Index 0 is the local preview. It is drawn over the others as a media overlay and
            // uses the hardware scaler, while the rest are fitted views with the scaler off. For
            // example, a list of three gives one overlay and two plain renderers.
            if(i==0){
                rendererList.get(i).init(eglBase.getEglBaseContext(),null);
                rendererList.get(i).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                rendererList.get(i).setZOrderMediaOverlay(true);
                rendererList.get(i).setEnableHardwareScaler(true);
            }else{
                rendererList.get(i).init(eglBase.getEglBaseContext(), null);
                rendererList.get(i).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                rendererList.get(i).setEnableHardwareScaler(false);
            }
        }
        return rendererList;
    }

    private HashMap<String, List<SurfaceViewRenderer>> initRenders(HashMap<String,List<SurfaceViewRenderer>> renderersMap, EglBase eglBase){
        if(renderersMap == null)
            return renderersMap;
        // Applies the same per-list setup to each group, so the first renderer of every group
        // becomes an overlay.
        for(Map.Entry<String,List<SurfaceViewRenderer>> entry : renderersMap.entrySet()){
            List<SurfaceViewRenderer> renderersList = entry.getValue();
            for(int i=0;i<renderersList.size();i++){
                if(i==0){
                    renderersList.get(i).init(eglBase.getEglBaseContext(),null);
                    renderersList.get(i).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                    renderersList.get(i).setZOrderMediaOverlay(true);
                    renderersList.get(i).setEnableHardwareScaler(true);
                }else{
                    renderersList.get(i).init(eglBase.getEglBaseContext(), null);
                    renderersList.get(i).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                    renderersList.get(i).setEnableHardwareScaler(false);
                }
            }
            // Writes the same list back under its existing key, which changes no keys while the
            // map is being iterated.
            renderersMap.put(entry.getKey(),renderersList);
        }
        return renderersMap;
    }

    // Get peer parameters params
    private PeerConnectionParameters getPeerConnectionParameters(VideoCamera.Params params) {
        // Copies each video and audio setting from the Params into the positional constructor, so
        // the argument order must match it; the last argument is passed as null.
        VideoParams videoParams = params.getVideoParams();
        AudioParams audioParams =  params.getAudioParams();
        return new PeerConnectionParameters(
                videoParams.isVideoenabled(),
                videoParams.isEnabledLoopback(), videoParams.isEnabledTracing(),videoParams.getVideoWidth(), videoParams.getVideoHeight(),
                videoParams.getVideoFPS(), videoParams.getVideoBitrate(), videoParams.getVideoCodec(),
                videoParams.isHardwareEncoding(), videoParams.isFlexFEC(),audioParams.getAudioBitrate(), audioParams.getAudioCodec(),
                audioParams.isEnabledAudioProcessing(), audioParams.isEnabledAECDump(), audioParams.isEnabledOpenSLES(), audioParams.isEnabledBuiltInAEC(), audioParams.isEnabledBuiltInAGC(), audioParams.isEnabledBuiltInNS(),
                audioParams.isEnabledLevelControl(), audioParams.isDisableWebRtcAGCAndHPF(), audioParams.isEnableRtcEventLog(), audioParams.isUseLegacyAudioDevice(),
                null);
    }

    private void onParticipantListReceived(OnMeetingEvents meetingEvents, Exception e, String jsonData){
        // Parses only when listeners exist and the JSON is non-empty. Otherwise it logs with the
        // exception, which can be null when the response was just empty.
        if (meetingEvents!=null && jsonData!=null && !jsonData.equals("")) {
            WebRTCInterface.printConsolMessage(TAG,"participant list :"+jsonData);
            // Send message to UI Thread
            activity.runOnUiThread(()->{
                ParticipantList participants =  Constants.GSON.fromJson(jsonData, ParticipantList.class);
                if(participants!=null) {
                    // The filtered list is kept here and set back on the parsed object, so the
                    // listener receives it without the local participant.
                    participantList = filterList(participants.getParticipants());
                    participants.setParticipants(participantList);

                    meetingEvents.onParticipantList(participants);
                }else{
                    WebRTCInterface.printConsolError(TAG,"participant list is 'null'");
                }
            });
        }else{
            WebRTCInterface.printConsolError(TAG,"ParticpantList",e);
        }
    }

    /**
     * Removes in place every participant whose call id equals the local one, and returns that same
     * list. For example, ids [A, B, A] with local id A leave [B]. The list and every call id must
     * be non-null, since size() and equals are called on them.
     */
    private List<Participant> filterList(List<Participant> list){
        WebRTCInterface.printConsolMessage(TAG, "Participant count before : " +list.size());
        Iterator<Participant> iterator =  list.iterator();
        while (iterator.hasNext()){
            Participant participant =  iterator.next();
            // Remove participant with the same callid
            if(participant.getCallid().equals(parameters.getCallId())){
                iterator.remove();
            }
        }
        WebRTCInterface.printConsolMessage(TAG, "Participant count after : " +list.size());
        return list;
    }
}
