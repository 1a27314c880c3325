package com.jalronex.webrtc.v2.p2p.core.helpers;

import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.mcu.peerconnection.observers.SDPModifiers;
import com.jalronex.webrtc.v2.p2p.core.events.IPeerEvents;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.utils.LibraryLogger;

import java.util.concurrent.Executor;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Observer for one peer's SDP creation and setting. As an offer observer, it also clears the
 * peer's making-offer flag once a description is set.
 */
public class SDPObserver implements SdpObserver {

    private static final String TAG = "SDPObserver";

    private final boolean offerObserver;

    private Peer peer = null;

    private P2PParams params = null;

    private Executor executor = null;

    private SessionDescription localSdp = null;

    private IPeerEvents peerEvents = null;

    /**
     * Set on the creation callback, then read and cleared on the next set callback, in callback
     * order. Only a set that follows a local creation is reported as a local description.
     */
    private volatile boolean isMySdp = false;

    public SDPObserver(boolean offerObserver, P2PParams params, Peer peer)
    {
        this.offerObserver = offerObserver;
        this.peer = peer;
        this.params = params;
        this.executor = params.getExecutor();
        this.peerEvents = params.getPeerEvents();
        LibraryLogger.print(TAG,"Created SDPObserver");
    }

    public void setLocalSdp(final SessionDescription sessionDescription){
        this.localSdp = sessionDescription;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription)
    {
        isMySdp = true;
        final String[] sdpDescription = {sessionDescription.description};
        // This is the cached value from createPeerConnectionParameters, and is null until that has
        // run.
        PeerConnectionParameters peerConnectionParameters  = this.params.getPeerConnectionParameters();
        // The ISAC preference is applied first, and the video codec preference then rewrites its
        // output.
        if (peer.isPreferIsac())
        {
            sdpDescription[0] = SDPModifiers.preferCodec(sdpDescription[0], "ISAC", true);
        }
        if (this.params.getVideoParams().isVideoenabled())
        {
            sdpDescription[0] = SDPModifiers.preferCodec(sdpDescription[0], SDPModifiers.getSdpVideoCodecName(peerConnectionParameters), false);
        }
        // Keeps the created type; only the description text is changed.
        final SessionDescription sdp = new SessionDescription(sessionDescription.type, sdpDescription[0]);
        executor.execute(() ->
        {
            final PeerConnection peerConnection = peer.getPeerConnection();
            // The peer connection may be gone by the time this runs, in which case the description
            // is dropped.
            if (peerConnection != null) {
                LibraryLogger.print(TAG,"Set local SDP from " + sdp.type);
                peerConnection.setLocalDescription(this, sdp);
            }
        });
    }

    @Override
    public void onSetSuccess() {
        LibraryLogger.print(TAG,"SessionDescription onSetSuccess");

        if (offerObserver)
        {
            peer.getMakingOffer().set(false);
        }
        // Taken and cleared here, so a later set without a new creation is not reported, and an
        // earlier set's task that runs late does not clear the flag of a newer creation.
        final boolean mySdp = isMySdp;
        isMySdp = false;
        // Read now, before a later set on the connection replaces it.
        final PeerConnection setOn = peer.getPeerConnection();
        final SessionDescription localDescription = setOn == null ? null : setOn.getLocalDescription();
        executor.execute(() ->
        {
            final PeerConnection peerConnection = peer.getPeerConnection();
            // Candidates that came before the remote description go in once it is set.
            if (peerConnection != null && peerConnection.getRemoteDescription() != null)
                drainCandidates(peerConnection);
            // Remote descriptions set through this observer are not reported: no creation preceded
            // them, or the one that did (a racing offer) has no local description set yet. Nothing
            // is reported once the peer connection has been closed.
            if (mySdp && localDescription != null && peerConnection != null)
            {
                peerEvents.onLocalDescription(peer, localDescription);
            }
        });
    }
    @Override
    public void onCreateFailure(String s)
    {
        LibraryLogger.printe(TAG,"onCreateFailure set failure with message :" + s );
    }

    @Override
    public void onSetFailure(String s)
    {
        LibraryLogger.printe(TAG,"SDP set failure with message :" + s );
        // A creation whose set failed is not reported by the next set.
        isMySdp = false;
    }

    /**
     * Adds queued remote candidates in queue order, then drops the queue so none is added twice. A
     * null queue means nothing is added.
     */
    private void drainCandidates(PeerConnection peerConnection)
    {
        if (peer.getQueuedRemoteCandidates() != null) {
            LibraryLogger.print(TAG,"Add " + peer.getQueuedRemoteCandidates().size() + " remote candidates");
            for (IceCandidate candidate : peer.getQueuedRemoteCandidates()) {
                peerConnection.addIceCandidate(candidate);
            }
            peer.setQueuedRemoteCandidates(null);
        }
    }
}
