/*
 * Receives a peer connection's state and ICE callbacks and forwards the ones that matter to a
 * P2PEvents handler, each tagged with its P2PClient. Forwarded calls run on the client's executor,
 * not on the thread the library calls back on; signaling, gathering, receiving, stream, data
 * channel, renegotiation and track callbacks are only logged.
 */
package com.jalronex.webrtc.p2p.peerutils;

import android.util.Log;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.utils.Constants;

import java.util.concurrent.Executor;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class P2PObserver implements PeerConnection.Observer {
    P2PClient p2PClient = null ;
    P2PEvents p2PEventHandler = null ;
    private String TAG = "P2PObserver";
    private Executor executor  = null ;

    /**
     * The executor is read from the client's params here, so the client must already have its
     * params when the observer is built.
     */
    protected P2PObserver(P2PEvents p2PEvents , P2PClient p2PClient){
        this.p2PClient = p2PClient;
        this.p2PEventHandler = p2PEvents;
        executor = p2PClient.getParams().getExecutor();
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        WebRTCInterface.printConsolMessage(TAG, "onSignalingChange");
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
        WebRTCInterface.printConsolMessage(TAG, "onIceConnectionChange");
        // Only three states act: CONNECTED and DISCONNECTED notify the handler, and FAILED is
        // reported as an error through the client; every other state is only logged.
        executor.execute(() -> {
            Log.d(TAG, "IceConnectionState: " + iceConnectionState);
            if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                p2PEventHandler.onIceConnected(p2PClient);
            } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                p2PEventHandler.onIceDisconnected(p2PClient);
            } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                p2PClient.reportError("ICE connection failed.");
            }
        });
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        WebRTCInterface.printConsolMessage(TAG, "onIceConnectionReceivingChange");
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        WebRTCInterface.printConsolMessage(TAG, "onIceGatheringChange");
    }

    @Override
    public void onIceCandidate(final IceCandidate iceCandidate) {
        WebRTCInterface.printConsolMessage(TAG, "onIceCandidate");
        // Each gathered candidate is handed on as it arrives; nothing is queued or filtered here.
        executor.execute(() -> p2PEventHandler.onIceCandidate(iceCandidate , p2PClient));
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
        WebRTCInterface.printConsolMessage(TAG, "onIceCandidatesRemoved");
        executor.execute(() -> p2PEventHandler.onIceCandidatesRemoved(iceCandidates ,p2PClient));
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        WebRTCInterface.printConsolMessage(TAG, "onAddStream");
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        WebRTCInterface.printConsolMessage(TAG, "onRemoveStream");
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        WebRTCInterface.printConsolMessage(TAG, "onDataChannel");
    }

    @Override
    public void onRenegotiationNeeded() {
        WebRTCInterface.printConsolMessage(TAG, "onRenegotiationNeeded");
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        // Both arguments are turned into JSON with the shared Gson instance for the log message
        // only; nothing else is done with the new track.
        WebRTCInterface.printConsolMessage(TAG, "onAddTrack \n Media Streams " +
                Constants.GSON.toJson(mediaStreams) + " \n "+"RtpReceiver " +
                Constants.GSON.toJson(rtpReceiver));
    }
}
