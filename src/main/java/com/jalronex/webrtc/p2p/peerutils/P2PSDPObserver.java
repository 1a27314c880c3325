/*
 * Handles the results of creating and setting session descriptions for one P2PClient. A created
 * offer or answer is rewritten to prefer the chosen codecs, kept as the single local SDP, and set
 * on the peer connection. When a set succeeds, the client's role and which description is now
 * present decide whether the local SDP goes to the handler and whether queued remote candidates
 * are added. Failures are passed to the client as errors.
 */
package com.jalronex.webrtc.p2p.peerutils;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.observers.SDPModifiers;

import java.util.concurrent.Executor;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class P2PSDPObserver implements  SdpObserver {

    /**
     * Written once, by the first onCreateSuccess; it is the codec-adjusted copy that is both set
     * locally and sent out.
     */
    private SessionDescription localSdp;
    private String TAG = "P2PSDPObserver";
    P2PClient p2PClient = null ;
    P2PEvents p2PEventHandler = null ;
    private Executor executor  = null ;

    protected P2PSDPObserver(P2PEvents p2PEvents , P2PClient p2PClient){
        this.p2PClient = p2PClient;
        this.p2PEventHandler = p2PEvents;
        executor = p2PClient.getParams().getExecutor();
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        WebRTCInterface.printConsolMessage(TAG,"SessionDescription onCreateSuccess");
        // A second successful create on the same observer is reported as an error and otherwise
        // ignored, so the first local SDP stays in place.
        if (localSdp != null) {
            p2PEventHandler.onPeerConnectionError("Multiple SDP create.",p2PClient);
            WebRTCInterface.printConsolError(TAG,"Multiple SDP create.");
            return;
        }
        String sdp = sessionDescription.description;
        // Audio preference runs first, with true marking ISAC as an audio codec; the video codec
        // named by the connection params is then preferred with false.
        if (p2PClient.isPreferIsac()) {
            sdp = SDPModifiers.preferCodec(sdp, "ISAC", true);
        }
        if (p2PClient.isVideoCallEnabled()) {
            sdp = SDPModifiers.preferCodec(sdp, SDPModifiers.getSdpVideoCodecName(p2PClient.getParams().getPcp()), false);
        }
        localSdp = new SessionDescription(sessionDescription.type, sdp);

        // Setting the description runs on the executor and is skipped if the client has no peer
        // connection or has reported an error.
        executor.execute(()-> {
            PeerConnection peerConnection = p2PClient.getPeerConnection();
            if (peerConnection != null && !p2PClient.isError()) {
                WebRTCInterface.printConsolMessage(TAG, "Set local SDP from " + localSdp.type);
                peerConnection.setLocalDescription(p2PClient.getP2PSDPObserver(), localSdp);
            }
        });
    }

    @Override
    public void onSetSuccess() {
        WebRTCInterface.printConsolMessage(TAG,"SessionDescription onSetSuccess");
        // Same guard as in onCreateSuccess; which description is now present tells which of the
        // two set calls just finished.
        executor.execute(()->{
            PeerConnection peerConnection = p2PClient.getPeerConnection();
            if (peerConnection != null && !p2PClient.isError()) {

                if (p2PClient.isInitiator()) {
                    // For offering peer connection we first create offer and set
                    // local SDP, then after receiving answer set remote SDP.
                    if (peerConnection.getRemoteDescription() == null) {
                        // We've just set our local SDP so time to send it.
                        WebRTCInterface.printConsolMessage(TAG,"Local SDP set succesfully");
                        // localSdp is the adjusted copy from onCreateSuccess, so the remote side
                        // receives the preferred codec order.
                        p2PEventHandler.onLocalDescription(localSdp,p2PClient);
                    } else {
                        // We've just set remote SDP - add queued remote candidates.
                        WebRTCInterface.printConsolMessage(TAG,"Remote SDP set succesfully");
                        drainCandidates(peerConnection);
                    }
                } else {
                    // For answering peer connection we set remote SDP and then
                    // create answer and set local SDP.
                    if (peerConnection.getLocalDescription() != null) {
                        // We've just set our local SDP so time to send it, drain
                        // remote and send local ICE candidates.
                        WebRTCInterface.printConsolMessage(TAG,"Local SDP set succesfully");
                        p2PEventHandler.onLocalDescription(localSdp,p2PClient);
                        drainCandidates(peerConnection);
                    } else {
                        // We've just set remote description - answer will be created soon.
                        WebRTCInterface.printConsolMessage(TAG,"Remote SDP set succesfully");
                    }
                }
            } else {
                WebRTCInterface.printConsolMessage(TAG,"Peer SDP set error");
            }
        });
    }

    @Override
    public void onCreateFailure(String s) {
        WebRTCInterface.printConsolError(TAG,"SessionDescription onCreateFailure");
        // The library's message is appended so the cause shows in the reported error; the executor
        // steps above check isError before acting.
        p2PClient.reportError("createSDP error: " + s);
    }

    @Override
    public void onSetFailure(String s) {
        WebRTCInterface.printConsolError(TAG,"SessionDescription onSetFailure");
        p2PClient.reportError("setSDP error: " + s);
    }

    private void drainCandidates(PeerConnection peerConnection) {
        // Null means nothing is queued or the queue was already drained; clearing it to null
        // afterwards makes a second drain add nothing.
        if (p2PClient.getQueuedRemoteCandidates() != null) {
            WebRTCInterface.printConsolMessage(TAG,"Add " +
                    p2PClient.getQueuedRemoteCandidates().size() + " remote candidates");
            for (IceCandidate candidate : p2PClient.getQueuedRemoteCandidates()) {
                peerConnection.addIceCandidate(candidate);
            }
            p2PClient.setQueuedRemoteCandidates(null);
        }
    }
}
