/*
 * Turns peer-level WebRTC events into signalling messages and conference callbacks. Local SDP and
 * ICE candidates are serialised with Gson and sent through MSignal from the main thread via a
 * main-looper Handler. ICE connection is reported to IConferenceEvents on the main thread, and new
 * tracks start remote rendering on the shared executor from P2PParams. Most remaining callbacks
 * only log.
 */
package com.jalronex.webrtc.v2.p2p.core.helpers;

import android.os.Handler;
import android.os.Looper;

import com.jalronex.webrtc.json.SdpData;
import com.jalronex.webrtc.p2p.entity.EventData;
import com.jalronex.webrtc.p2p.entity.IceCandidateData;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.v2.p2p.core.MSignal;
import com.jalronex.webrtc.v2.p2p.core.events.IConferenceEvents;
import com.jalronex.webrtc.v2.p2p.core.events.IPeerEvents;
import com.jalronex.webrtc.v2.p2p.core.events.ISignal;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.utils.LibraryLogger;

import java.util.concurrent.Executor;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public class MPeerEventHelper implements IPeerEvents{
    private static final String TAG = "MPeerEventHelper";
    private P2PParams params = null;
    private MSignal signalManager = null;
    private Executor executor = null;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever WebRTC or executor
     * thread delivered the callback.
     */
    Handler handler = null;
    private IConferenceEvents conferenceEvents = null;
    /**
     * Executor and conference listener are read from params once here; later callbacks use these
     * cached references directly.
     */
    public MPeerEventHelper(P2PParams params,MSignal signalManager){
        LibraryLogger.print(TAG,"initlizing MPeerEventHelper");
        this.signalManager = signalManager;
        this.params = params;
        executor = params.getExecutor();
        conferenceEvents = params.getConferenceEvents();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onLocalDescription(Peer peer,SessionDescription sdp) {
        // Building and sending the message is posted to the main thread, so the captured SDP is
        // used after this callback has returned.
        handler.post(()->{

            EventData eventData = new EventData();
            SdpData sdpData = new SdpData();
            sdpData.setSdp(sdp.description);
            String event = "";
            // From is this side's id, set by MSignalEventHelper from the auth callid; the
            // receiving side keys its peer map by this field.
            eventData.setFrom(params.getMe().getId());
            eventData.setTo(peer.getId());
            LibraryLogger.print(TAG,"onLocalDescription my id "+params.getMe().getId()+" peer id :"+peer.getId());
            // An ANSWER goes out under the "answer" event; every other type is sent under "offer",
            // with the SDP type field set only when it is OFFER.
            if (sdp.type == SessionDescription.Type.ANSWER) {
                sdpData.setType(ISignal.EVENT_ON_ANSWER);
                event = ISignal.EVENT_ON_ANSWER;
            } else {
                if (sdp.type == SessionDescription.Type.OFFER) {
                    sdpData.setType(ISignal.EVENT_ON_OFFER);
                }
                event = ISignal.EVENT_ON_OFFER;
            }
            // The envelope type reuses the SDP type string, so an offer carries type "offer",
            // which the receiver maps back with SessionDescription.Type.fromCanonicalForm.
            eventData.setType(sdpData.getType().toString());
            eventData.setData(sdpData);
            String data = Constants.GSON.toJson(eventData);
            signalManager.send(event,data);
        });
    }

    @Override
    public void onIceCandidate(Peer peer, IceCandidate candidate, PeerConnection peerConnection) {
        LibraryLogger.print(TAG,"onIceCandidate peer id "+peer.getId());
        handler.post(()->{
            // The candidate is wrapped with the remote peer's id and the "ice" type before Gson
            // serialisation.
            IceCandidateData iceCandidateData = new IceCandidateData(candidate,peer.getId(),ISignal.EVENT_ON_ICE);
            String data =  Constants.GSON.toJson(iceCandidateData, IceCandidateData.class);
            signalManager.send(ISignal.EVENT_ON_ICE,data);

        });
    }

    @Override
    public void onIceCandidatesRemoved(Peer peer, IceCandidate[] candidates) {
        LibraryLogger.print(TAG,"onIceCandidatesRemoved");
    }

    @Override
    public void onIceConnected(Peer peer) {
        LibraryLogger.print(TAG,"onIceConnected");
        // ICE reaching CONNECTED is taken as remote video being ready; the listener runs on the
        // main thread so it can touch views.
        handler.post(()-> conferenceEvents.onNewVideoReady());
    }

    @Override
    public void onIceDisconnected(Peer peer) {
        LibraryLogger.print(TAG,"onIceDisconnected");
    }

    @Override
    public void onPeerConnectionClosed(Peer peer) {
        LibraryLogger.print(TAG,"onPeerConnectionClosed");
    }

    @Override
    public void onPeerConnectionStatsReady(Peer peer,StatsReport[] reports) {
        LibraryLogger.print(TAG,"onPeerConnectionStatsReady");
    }

    @Override
    public void onPeerConnectionStatsReady(Peer peer,RTCStatsReport stats) {
        LibraryLogger.print(TAG,"onPeerConnectionStatsReady");
    }

    @Override
    public void onPeerConnectionError(Peer peer,String description) {
        LibraryLogger.printe(TAG,"Peer Connection Error in peer : "+peer.getId() +"  description :"+description);
       executor.execute(()->{

       });
    }

    @Override
    public void onAddTrack(Peer peer) {
        executor.execute(()->{
            // Rendering starts on the same executor that MSignalEventHelper uses to create and
            // manage peers.
            peer.startRenderingReceivingVideo();
        });

    }

    @Override
    public void onPeerObjectCreated(Peer peer) {

    }

    @Override
    public void onAfterPeerCleaning(Peer peer, int peerCurrentSize) {

    }

    @Override
    public void onUserEventStatus(String status) {

    }
}
