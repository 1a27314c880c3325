/*
 * Dispatches incoming signalling events and owns the map of Peer objects keyed by remote id. Auth
 * success stores the call id, fills this side's id and the ICE server list, then sends
 * "callaccepted". A joined user gets a new polite Peer that makes the offer, while an offer from
 * an unknown sender creates an impolite Peer that answers. Answers, ICE candidates and mute
 * requests go to the existing Peer for the sender. Peer creation, offer handling, ICE, lifecycle
 * and closing run on the shared executor from P2PParams; other handlers run on the caller's
 * thread.
 */
package com.jalronex.webrtc.v2.p2p.core.helpers;

import android.os.Handler;

import com.jalronex.webrtc.json.AuthData;
import com.jalronex.webrtc.p2p.entity.EventData;
import com.jalronex.webrtc.p2p.entity.Ice;
import com.jalronex.webrtc.p2p.entity.IceCandidateData;
import com.jalronex.webrtc.p2p.entity.IceServerData;
import com.jalronex.webrtc.p2p.entity.UserData;
import com.jalronex.webrtc.v2.p2p.core.MSignal;
import com.jalronex.webrtc.v2.p2p.core.TSTAudioManager;
import com.jalronex.webrtc.v2.p2p.core.events.IConferenceEvents;
import com.jalronex.webrtc.v2.p2p.core.events.ISignal;
import com.jalronex.webrtc.v2.p2p.data.AudioStatus;
import com.jalronex.webrtc.v2.p2p.data.Mute;
import com.jalronex.webrtc.v2.p2p.data.MutedData;
import com.jalronex.webrtc.v2.p2p.data.UserStatus;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.p2p.params.ViewParams;
import com.jalronex.webrtc.v2.utils.Constants;
import com.jalronex.webrtc.v2.utils.LibraryLogger;
import com.jalronex.webrtc.v2.utils.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;

public class MSignalEventHelper {
    private final static String TAG = "MSignalEventHelper";
    private MSignal signalManager = null;
    private P2PParams params = null;
    private IConferenceEvents conferenceEvents = null;
    private Handler handler = null;
    private Executor executor = null;
    /**
     * Keyed by the remote side's id: the callid of a joined user or the from field of an offer.
     * Both creation paths check the map first, so there is one Peer per key.
     */
    private HashMap<String, Peer> peerHashMap = new HashMap<>();
    private TSTAudioManager audioManager = null;
    /**
     * Filled from the auth success payload and sent inside Mute messages; it stays empty until
     * authsuccess arrives.
     */
    private String callId = "";
    public MSignalEventHelper(
            TSTAudioManager audioManager,
            P2PParams params,
            MSignal signalManager){
        this.signalManager = signalManager;
        this.params = params;
        this.conferenceEvents = params.getConferenceEvents();
        this.executor = params.getExecutor();
        this.audioManager = audioManager;
    }


    /**
     * Event names come from ISignal; an event matching no case passes through the switch with only
     * the log line above.
     */
    public void onSignalMessageReceived(String event, String data) {
        LibraryLogger.print(TAG,"** Received Event :"+event+"  data : "+data);
        switch (event){
            case ISignal.EVENT_ON_AUTHSUCESS:{
                AuthData authData = Constants.GSON.fromJson(data,AuthData.class);
                if(authData != null)
                    callId  = authData.getCallid();
                // MPeerEventHelper writes this id as the from field of outgoing SDP, which the
                // other side uses as its peer map key.
                updateMeData(authData);
                initIceServerList(authData);
                // Acknowledges the call with an empty payload once the id and ICE servers are
                // stored in params.
                signalManager.send("callaccepted","");
                break;

            }case ISignal.EVENT_ON_OFFER:{
                onOfferReceived(data);
                break;
            }case ISignal.EVENT_ON_ANSWER:{
                onAnswerReceived(data);
                break;
            }case ISignal.EVENT_ON_USERJOINED:{
                // Join and leave both notify the conference listener; only a join goes on to
                // create a Peer.
                updateUserStatus(data, true);
                break;
            }case ISignal.EVENT_ON_USERLEFT:{
                updateUserStatus(data, false);
                break;
            }case ISignal.EVENT_ON_ICE:{
                updateIce(data);
                break;
            }case ISignal.EVENT_ON_MUTE_AUDIO:{
                muteAudio(data);
                break;
            }case ISignal.EVENT_ON_MUTED_AUDIO_STATUS:{
                // The remote side reports its own mute state, which reaches the app as a LISTEN
                // audio status.
                MutedData mutedData = Constants.GSON.fromJson(data,MutedData.class);
                onAudioStatus(new AudioStatus(mutedData.isMuted(),AudioStatus.Type.LISTEN));
                break;
            }

            // Connection lifecycle events are accepted here and need no action.
            case ISignal.EVENT_CONNECTED:{

                break;
            }case ISignal.EVENT_ERROR:{

                break;
            }case ISignal.EVENT_DISCONNECTED:{

                break;
            }
        }
    }

    private void muteAudio(String data) {
       Mute mute = Constants.GSON.fromJson(data,Mute.class);
       // The request is honoured only from a sender that already has a Peer; an unknown sender
       // gets no reply.
       Peer peer = peerHashMap.get(mute.getFrom());
       if(peer != null){
           // true muting , false  audio on
           if(mute.isMute()) {
               audioManager.getAudioTrack().setEnabled(!mute.isMute());
           }else{
               peer.addLocalAudioTrack(audioManager.getAudioTrack(),!mute.isMute());
           }
           // Confirms the resulting state over "audio-muted", which the other side turns into an
           // AudioStatus.
           sendMutedStatus(mute);
       }

    }

    private void onAudioStatus(AudioStatus audioStatus) {
        conferenceEvents.onAudioStatus(audioStatus);
    }

    private void sendMutedStatus(Mute mute) {
        MutedData mutedData = new MutedData(mute.isMute());
        signalManager.send(ISignal.EVENT_ON_MUTED_AUDIO_STATUS,Constants.GSON.toJson(mutedData));
        LibraryLogger.print(TAG,"sendMutedStatus :"+Constants.GSON.toJson(mutedData));
    }

    /**
     * The remote view is initialised with the shared EGL context before any peer renders into it;
     * aspect-fit keeps the whole frame visible.
     */
    public void initRenders(ViewParams viewParams) {
        VideoView remoteView = viewParams.getRemoteVideo();
        remoteView.init(params.getEglBase().getEglBaseContext(),null);
        remoteView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    public void onPause() {
        // Peers are iterated on the same executor that adds them to the map.
        executor.execute(()->{
            for (Map.Entry<String, Peer> entry : peerHashMap.entrySet()) {
                entry.getValue().onPause();
            }
        });
    }

    public void onResume(ViewParams viewParams){
        executor.execute(()->{
            for (Map.Entry<String, Peer> entry : peerHashMap.entrySet()) {
                entry.getValue().onResume(viewParams.getRemoteVideo());
            }
        });
    }

    private void onOfferReceived(String data){
        EventData eventData = Constants.GSON.fromJson(data,EventData.class);
        // The SDP type comes from the envelope type string, e.g. "offer" maps to Type.OFFER;
        // parsing happens on the caller's thread before the work is queued.
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(eventData.getType().toString()),
                eventData.getData().getSdp());
        LibraryLogger.print(TAG,"Offer from peer id "+eventData.getFrom());
        executor.execute(()->{
            Peer peer  = peerHashMap.get(eventData.getFrom());
            if(peer == null){
                // An offer from an unknown sender creates an impolite peer (isPolite false),
                // stored before the offer is applied.
                peer = createPeer(false,eventData.getFrom(),params.getAudioParams().isHasAudio(),params.getVideoParams().isHasVideo());
                LibraryLogger.print(TAG,"Creating peer onOfferReceived : "+peer );
                peerHashMap.put(eventData.getFrom(),peer);
            }
            // When the peer chooses to ignore the offer, neither the remote description nor an
            // answer is applied.
            if(!peer.ignoreOffer()) {
                LibraryLogger.print(TAG,"Creating peer onOfferReceived : Consuming remote Offer");
                peer.setRemoteDescription(sdp);
                peer.createAnswer();
            }else
                LibraryLogger.printe(TAG,"Creating peer onOfferReceived :Ignoring remote Offer");

        });

    }
    private  void updateIce(String data){
        executor.execute(()-> {
            IceCandidateData iceCandidateData  = Constants.GSON.fromJson(data,IceCandidateData.class);
            Peer peer  = peerHashMap.get(iceCandidateData.getFrom());
            if(peer != null) {
                // Candidates are dropped for unknown senders.
                Ice ice = iceCandidateData.getData();
                // Rebuilt from sdpMid, m-line index and candidate string, the three fields
                // WebRTC's IceCandidate constructor takes.
                peer.addRemoteIceCandidate(new IceCandidate(ice.getSdpMid(), ice.getSdpMLineIndex(), ice.getCandidate()));
            }
        });
    }
    private void onAnswerReceived(String data) {
        EventData eventData = Constants.GSON.fromJson(data,EventData.class);
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(eventData.getType().toString()),
                eventData.getData().getSdp());
        LibraryLogger.print(TAG,"Answer from peer id "+eventData.getFrom());
        // Answers are matched on the caller's thread; an answer from an unknown sender is dropped
        // and no peer is created.
        Peer peer  = peerHashMap.get(eventData.getFrom());
        if(peer != null){
           peer.setRemoteDescription(sdp);
        }
    }
    private void updateUserStatus(String data,boolean isJoined) {
        UserStatus userStatus = Constants.GSON.fromJson(data,UserStatus.class);
        conferenceEvents.onUserStatus(userStatus);
        if(isJoined) {
            onUserJoined(data);
        }
    }
    private void onUserJoined(String data) {
        executor.execute(()->{
            UserData userData  = Constants.GSON.fromJson(data,UserData.class);
            String joinedId = userData.getCallid();
            // A repeated join for an id already in the map only logs, keeping one peer per callid.
            if(!peerHashMap.containsKey(joinedId)){
                Peer peer = createPeer(true,userData.getCallid(),params.getAudioParams().isHasAudio(),params.getVideoParams().isHasVideo());
                LibraryLogger.print(TAG,"Creating peer onUserJoined : hasVideo "+params.getVideoParams().isHasVideo()+"  hasAudio : "+params.getAudioParams().isHasAudio() );
                // createOffer gets true only when both media are off in params, e.g. hasAudio
                // false and hasVideo false; if either is enabled it gets false.
                if(!params.getVideoParams().isHasVideo() && !params.getAudioParams().isHasAudio())
                    peer.createOffer(true);
                else
                    peer.createOffer(false);
                // The peer is stored after createOffer is called, within the same executor task.
                peerHashMap.put(joinedId,peer);
            }else {
                LibraryLogger.print(TAG,"User already here");

            }
        });

    }
    private void updateMeData(AuthData authData) {
        params.getMe().setId(authData.getCallid());
        LibraryLogger.print(TAG,"updateMeData");

    }

    private void initIceServerList(AuthData authData) {
        LibraryLogger.print(TAG,"initIceServerList");
        List<IceServerData> iceServerDataList = authData.getIceServers();
        List<PeerConnection.IceServer> iceServerList = new ArrayList<>();
        // Servers from the auth payload are used only when params holds none, so servers supplied
        // up front take precedence and are kept.
        if(params.getIceServers() == null) {
            LibraryLogger.print(TAG,"initIceServerList - iceservers from auth data");
            for (IceServerData iceServerData : iceServerDataList) {

                // A null username or credential becomes an empty string before the IceServer is
                // built, e.g. an entry with only urls gets "" for both.
                if(iceServerData.getUsername() == null) iceServerData.setUsername("");
                if(iceServerData.getCredential() == null) iceServerData.setCredential("");
                // Each entry keeps its urls list and uses the secure TLS certificate policy.
                PeerConnection.IceServer iceServer = new PeerConnection.IceServer(
                        iceServerData.getUrls(),
                        iceServerData.getUsername(),
                        iceServerData.getCredential(),
                        PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE
                );
                iceServerList.add(iceServer);
            }
            params.setIceServers(iceServerList);
        }
    }
    /**
     * The connection is created immediately, so callers can create offers or set descriptions on
     * the returned Peer right away.
     */
    private Peer createPeer(boolean isPolite,String id,boolean isHasAudio,boolean isHasVideo) {
        Peer peer  = new Peer(isPolite,params,id);
        peer.createPeerConnection();
        return peer;
    }
    /**
     * Closing is queued on the same executor as peer creation and negotiation.
     */
    public void closePeerConnections(){
        executor.execute(()-> {
            for (Map.Entry<String, Peer> entry : peerHashMap.entrySet()) {
                entry.getValue().closePeer();
            }
            LibraryLogger.print(TAG,"Closing peer connection");
        });
    }
    /**
     * Asks each remote side to mute or unmute its own microphone: isEnabled false sends mute true,
     * and the receiver applies it in muteAudio and replies with audio-muted.
     */
    public void enablePatientAudio(boolean isEnabled){
        for (Map.Entry<String, Peer> entry : peerHashMap.entrySet()) {
            Mute mute = new Mute(!isEnabled,entry.getKey(),callId);
            signalManager.send(ISignal.EVENT_ON_MUTE_AUDIO, Constants.GSON.toJson(mute));
        }
    }

    /**
     * Unlike enablePatientAudio, this changes the local track on every peer, then reports the new
     * state with one audio-muted message per peer.
     */
    public void enableMyAudio(boolean isEnabled) {

        for (Map.Entry<String, Peer> entry : peerHashMap.entrySet()) {
            entry.getValue().addLocalAudioTrack(audioManager.getAudioTrack(),isEnabled);
            sendMutedStatus(new Mute(!isEnabled,entry.getKey(),callId));
        }
    }
}
