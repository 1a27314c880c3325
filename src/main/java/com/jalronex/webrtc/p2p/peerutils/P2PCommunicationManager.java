/*
 * Sets up the local peer, then creates, answers and tears down one P2PClient per remote
 * participant, all kept in a map keyed by client ID that it shares with the caller. The
 * constructor registers the local client under the local ID and starts its media on the executor,
 * connecting signaling only after that. Signaling input drives the rest: createPeerVideo(UserData)
 * builds the offering side, createPeerVideo(EventData) applies incoming offers and answers, and
 * updateRemoteCandidate passes ICE candidates to the matching client. Each new remote client takes
 * a copy of the ICE servers set by initIceServers, so that must run before any peer is created.
 */
package com.jalronex.webrtc.p2p.peerutils;

import android.app.Activity;

import com.jalronex.webrtc.json.AuthData;
import com.jalronex.webrtc.mcu.peerconnection.ProxyVideoSink;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.P2PClientParams;
import com.jalronex.webrtc.p2p.P2PLayoutManager;
import com.jalronex.webrtc.p2p.P2PLibraryManager;
import com.jalronex.webrtc.p2p.entity.EventData;
import com.jalronex.webrtc.p2p.entity.Ice;
import com.jalronex.webrtc.p2p.entity.IceCandidateData;
import com.jalronex.webrtc.p2p.entity.IceServerData;
import com.jalronex.webrtc.p2p.entity.UserData;
import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;
import com.jalronex.webrtc.p2p.signalling.P2PSignalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class P2PCommunicationManager   {

    private static String TAG  = "P2PCommunicationManager";
    private P2PClientParams localP2PParams = null;
    private Executor executor = null;
    private HashMap<String , P2PClient> clientHashMap  = null ;
    private P2PLayoutManager layoutManager ;
    private P2PLibraryManager libraryManager ;
    private P2PSignalManager signalManager ;
    private List<PeerConnection.IceServer> iceServers = null ;
    private P2PParameters parameters = null ;
    private Activity activity = null ;


    /**
     * The map is used in place, not copied, so the local client put here and every remote client
     * added later are visible to whoever passed it in. The Context from parameters is cast to
     * Activity, so it must be one.
     */
    public P2PCommunicationManager(P2PLibraryManager libraryManager,HashMap<String , P2PClient> clientHashMap,
                                   P2PParameters parameters, P2PClientParams localParams ){

        WebRTCInterface.printConsolMessage(TAG,"creating ...");
        this.libraryManager = libraryManager;
        signalManager = libraryManager.getSignalManager() ;
        this.localP2PParams = localParams;
        this.parameters = parameters ;
        this.executor = localParams.getExecutor();
        this.clientHashMap = clientHashMap ;
        this.activity = (Activity) parameters.getContext() ;
        layoutManager= libraryManager.getLayoutManager() ;

        // The local client is stored before its media is started, so it is already in the map when
        // the executor task runs.
        P2PClient localClient = new P2PClient(parameters,localP2PParams);
        clientHashMap.put(localP2PParams.getClientID(),localClient );
        startSelfVideo(localClient);
    }

    private void startSelfVideo(P2PClient localClient){
        WebRTCInterface.printConsolMessage(TAG,"initlizing self video ... ");
        // The factory is created before the tracks, and signaling is connected last on the UI
        // thread, so any offer or answer it delivers finds the local client with its video and
        // audio tracks already made.
        executor.execute(() -> {
            localClient.createPeerConnectionFactoryInternal(null);
            localClient.createVideoTrack(localP2PParams.getCapturer());
            layoutManager.arrangeVideos();
            localClient.createAudioTrack();
            activity.runOnUiThread(()-> {
                signalManager.connectSignalManager();
            });
        });
    }

    /**
     * Replaces any previous list. Each entry carries the username and credential the server hands
     * out for it, or empty ones. An empty or missing input gives an empty, non-null list.
     */
    public void initIceServers(AuthData authData) {
        List<IceServerData> iceServerData = authData.getIceServers();
        iceServers = new ArrayList<>();
        if (iceServerData == null)
            return;
        for(IceServerData serverData : iceServerData){
            PeerConnection.IceServer iceServer = new  PeerConnection.IceServer(serverData.getUrls(),
                    serverData.getUsername() == null ? "" : serverData.getUsername(), serverData.getCredential() == null ? "" : serverData.getCredential());
            iceServers.add(iceServer);
        }
    }

    /**
     * Removal from the map and the relayout happen together on the UI thread, and the client is
     * closed only afterwards on the executor, keeping the peer-connection teardown off the UI
     * thread. A null map makes the call do nothing.
     */
    public void arrangeVideos(P2PClient p2PClient ){
        if(clientHashMap != null ){
            libraryManager.getActivity().runOnUiThread(()->{
                clientHashMap.remove(p2PClient.getParams().getClientID());
                layoutManager.arrangeVideos();
                executor.execute(() -> p2PClient.close(false));
            });
        }
    }

    public void createPeerVideo(UserData userData){
        P2PClient localClient = clientHashMap.get(localP2PParams.getClientID());// grabbing local client
        P2PClient remoteClient = clientHashMap.get(userData.getCallid()); // grabbing remote client

        // No client yet for this call ID, so this side becomes the offerer. The new client gets
        // the local client's executor, events and connection settings, its own ProxyVideoSink for
        // the remote video, and a fresh copy of the ICE server list.
        if (remoteClient == null) {// creating new Peerconnection
            ProxyVideoSink proxyVideoSink = new ProxyVideoSink();

            P2PClientParams p2PClientParams = P2PClientParams.params()
                    .init(localP2PParams.getContext(), localP2PParams.getExecutor(),
                            userData.getCallid(), localP2PParams.getP2PEvents(), localClient)
                    .connectionParams(localP2PParams.getPcp())
                    .setRemoteRender(localP2PParams.getEglBase(), proxyVideoSink)
                    .setIceServers(getICEServers())
                    .build();

            P2PClient peerClient = new P2PClient(parameters,p2PClientParams);
            // The client is registered before the executor task runs, so a later call for the same
            // ID finds it and reuses it rather than building another.
            clientHashMap.put(userData.getCallid(), peerClient);

            // The connection must exist before createOffer, and hasOffer is set first so the flag
            // is already true while the offer is being made.
            executor.execute(()->{
                peerClient.createPeerConnection();
                peerClient.setHasOffer(true);
                peerClient.createOffer();
            });
        } else {
            WebRTCInterface.printConsolError(TAG,"Client already exist !");
            // An existing client that has neither offered nor answered an offer (the answering
            // path sets the same flag) gets one offer now; otherwise the call only logs.
            if(!remoteClient.isHasOffer() ){
                executor.execute(()->{
                    // only one offer is created per client
                    remoteClient.setHasOffer(true);
                    remoteClient.createOffer();
                });
            }else{
                WebRTCInterface.printConsolError(TAG,"Already have offer");
            }
        }
    }

    public void updateRemoteCandidate(IceCandidateData candidate) {
        // Candidates whose sender has no client in the map are dropped without a log.
        P2PClient peer = clientHashMap.get(candidate.getFrom());
        if (peer != null) {
            Ice ice = candidate.getData();
            IceCandidate iceCandidate  = new IceCandidate(ice.getSdpMid(),
                    ice.getSdpMLineIndex(), ice.getCandidate());
            peer.addRemoteIceCandidate(iceCandidate);
        }
    }

    public void createPeerVideo(EventData eventData){
        // The same description object, rebuilt from the string form of the type, serves both the
        // offer and the answer paths below.
        SessionDescription description  = new SessionDescription(
                SessionDescription.Type.fromCanonicalForm(eventData.getData().getType().toString()),
                eventData.getData().getSdp());
        if(eventData.getData().getType() == SessionDescription.Type.OFFER){
            P2PClient localClient = clientHashMap.get(localP2PParams.getClientID());
            if(localClient != null){
                P2PClient remoteClient = clientHashMap.get(eventData.getFrom());
                if (remoteClient != null) {
                    // An offer for a client whose hasOffer flag is already set, from offering or
                    // from an earlier answer, is ignored without a log.
                    if (!remoteClient.isHasOffer()) {
                        executor.execute(()->{
                            remoteClient.setRemoteDescription(description);
                            remoteClient.setHasOffer(true);
                            remoteClient.createAnswer();
                        });
                    }
                } else {
                    // Unknown sender: this side becomes the answerer, with a client built like the
                    // offering one in createPeerVideo(UserData) but keyed by the sender's ID.
                    ProxyVideoSink proxyVideoSink = new ProxyVideoSink();
                    P2PClientParams p2PClientParams = P2PClientParams.params()
                            .init(localP2PParams.getContext(),
                                    localP2PParams.getExecutor(),
                                    eventData.getFrom(),
                                    localP2PParams.getP2PEvents(),
                                    localClient)
                            .connectionParams(localP2PParams.getPcp())
                            .setRemoteRender(localP2PParams.getEglBase(), proxyVideoSink)
                            .setIceServers(getICEServers())
                            .build();
                    P2PClient peerClient = new P2PClient(parameters, p2PClientParams);
                    clientHashMap.put(eventData.getFrom(), peerClient);
                    // The connection must exist before the remote offer is set, and the answer is
                    // created only after it; P2PSDPObserver then sets and sends that answer.
                    executor.execute(()->{
                        peerClient.createPeerConnection();
                        peerClient.setRemoteDescription(description);
                        peerClient.setHasOffer(true);
                        peerClient.createAnswer();
                    });
                }
            }else{
                WebRTCInterface.printConsolError(TAG,"createPeerVideo 'localClient' is null");
            }
        }else if(eventData.getData().getType() == SessionDescription.Type.ANSWER){
            P2PClient p2PClient = clientHashMap.get(eventData.getFrom());
            if (p2PClient != null) {
                // hasAnswer lets only the first answer from a sender be applied; a repeated answer
                // is ignored.
                if(!p2PClient.isHasAnswer() ){
                    executor.execute(()->{
                        p2PClient.setHasAnswer(true);
                        p2PClient.setRemoteDescription(description);
                    });
                }
            }else{
                WebRTCInterface.printConsolError(TAG,"data.getType().equals(answer) 'p2PClient' is null");
            }
        }else{
            WebRTCInterface.printConsolError(TAG,"createPeerVideo unknown option in data.getType()  = '"+
                    eventData.getType()+"'");
        }
    }

    /**
     * The servers of the auth success come first, with the relay credentials the server handed
     * out, then the fixed STUN server.
     */
    private List<PeerConnection.IceServer> getICEServers() {
        // Copying into a new list keeps the STUN entry out of the shared iceServers list, so each
        // call returns those servers plus exactly one STUN entry. Throws if initIceServers has not
        // run, as iceServers is then still null.
        List<PeerConnection.IceServer> servers = new ArrayList<PeerConnection.IceServer>(iceServers);
        servers.add(new  PeerConnection.IceServer("stun:203.0.113.10:3478"));
        return servers;
    }
}
