/*
 * Receives WebRTC PeerConnection callbacks for one Peer and forwards the useful ones to the
 * IPeerEvents from P2PParams. ICE state changes, new candidates and added tracks are forwarded on
 * the shared executor. A failed ICE connection is reported as an error and then restarted. A
 * renegotiation request marks the peer as making an offer and creates the offer directly on the
 * callback thread. Other callbacks only log.
 */
package com.jalronex.webrtc.v2.p2p.core.helpers;

import android.util.Log;

import com.jalronex.webrtc.v2.p2p.core.events.IPeerEvents;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.utils.LibraryLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class P2PObserver implements PeerConnection.Observer {
    private static final String TAG = "P2PObserver";
    private P2PParams params = null;
    private Executor executor = null;
    private Peer peer = null;
    private IPeerEvents peerEvents = null;
    /**
     * Set to true alongside the Peer's own making-offer flag when renegotiation begins.
     */
    AtomicBoolean makingOffer = new AtomicBoolean(false);
    public P2PObserver(P2PParams params, Peer peer){
        this.params = params;
        this.executor = params.getExecutor();
        this.peer = peer;
        this.peerEvents = params.getPeerEvents();
    }
    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        LibraryLogger.print(TAG,"onSignalingChange");
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        LibraryLogger.print(TAG,"onIceConnectionChange");
        // The state check and listener calls run on the executor, off WebRTC's callback thread.
        executor.execute(()->{

            Log.d(TAG, "IceConnectionState: " + iceConnectionState);
            if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                peerEvents.onIceConnected(peer);
            } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                peerEvents.onIceDisconnected(peer);
            } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                // FAILED is reported as an error first; ICE is then restarted only if the peer
                // still holds a connection.
                peerEvents.onPeerConnectionError(peer,"ICE connection failed.");
                PeerConnection peerConnection = peer.getPeerConnection();
                if(peerConnection != null)
                    peerConnection.restartIce();
            }
        });

    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        LibraryLogger.print(TAG,"onIceConnectionReceivingChange");
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        LibraryLogger.print(TAG,"onIceGatheringChange");

    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        LibraryLogger.print(TAG,"onIceCandidate");
        executor.execute(()->{
            // The peer's current connection is passed along; MPeerEventHelper then signals the
            // candidate to the remote side.
            peerEvents.onIceCandidate(peer,iceCandidate,peer.getPeerConnection());
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        LibraryLogger.print(TAG,"onIceCandidatesRemoved");
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        LibraryLogger.print(TAG,"onAddStream");
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        LibraryLogger.print(TAG,"onRemoveStream");
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        LibraryLogger.print(TAG,"onDataChannel");
    }

    @Override
    public void onRenegotiationNeeded() {
        LibraryLogger.print(TAG,"onRenegotiationNeeded "+peer);
        // Both flags are set before createOfferInternal runs, so code reading them during offer
        // creation sees an offer in progress; this runs on the callback thread, not the executor.
        makingOffer.set(true);
        peer.getMakingOffer().set(true);
        peer.createOfferInternal();
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        LibraryLogger.print(TAG,"onAddTrack");

        executor.execute(()->{
            // MPeerEventHelper responds by starting remote video rendering for this peer.
            peerEvents.onAddTrack(peer);
        });
    }
}
