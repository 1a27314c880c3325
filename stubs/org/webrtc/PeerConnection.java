// Stand-in for the native WebRTC engine: a peer connection with no network.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Offers and answers are written from the transceivers, a local description yields host candidates
 * on 127.0.0.1, and once both descriptions are set the connection counts as connected. When the other
 * side is a peer connection in this process (found by its ICE ufrag), video frames pass between them.
 */
public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this(uri, username, password, TlsCertPolicy.TLS_CERT_POLICY_SECURE);
        }

        public IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "] [" + tlsCertPolicy + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public boolean enableImplicitRollback;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** Told of everything that happens on a peer connection, on the engine's signalling thread. */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
    }

    /** All callbacks of all peer connections run here, one after another. */
    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        // One signaling thread serves every connection in the process here, whereas WebRTC gives
        // each PeerConnectionFactory its own signaling thread.
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, PeerConnection> BY_UFRAG = new ConcurrentHashMap<>();
    private static final AtomicInteger PORTS = new AtomicInteger(50000);
    private static final Random RANDOM = new Random();
    /** Payload type, rtpmap and fmtp of each codec the engine offers. */
    private static final String[][] AUDIO_CODECS = {
            {"111", "opus/48000/2", "minptime=10;useinbandfec=1"}, {"103", "ISAC/16000", null},
            {"104", "ISAC/32000", null}, {"0", "PCMU/8000", null}, {"8", "PCMA/8000", null}};
    /**
     * Audio and video codecs come from fixed lists here, which lack the retransmission (rtx), red
     * and ulpfec payloads that WebRTC also offers.
     */
    private static final Map<String, String[]> VIDEO_CODECS = new LinkedHashMap<>();

    static {
        VIDEO_CODECS.put("VP8", new String[] {"96", "VP8/90000", null});
        VIDEO_CODECS.put("VP9", new String[] {"98", "VP9/90000", "profile-id=0"});
        VIDEO_CODECS.put("H264", new String[] {"102", "H264/90000", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f"});
        VIDEO_CODECS.put("H264 High", new String[] {"100", "H264/90000", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=640c1f"});
    }

    /**
     * Only bundlePolicy and enableImplicitRollback are read from the configuration here;
     * iceServers and the other policies, which WebRTC applies, are ignored.
     */
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<String[]> videoCodecs = new ArrayList<>();
    private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final long sessionId = Math.abs(RANDOM.nextLong());
    /**
     * Ports are handed out in sequence from 50000 and no socket is ever opened, unlike WebRTC,
     * which binds real ports.
     */
    private final int port = PORTS.getAndIncrement();
    private int sessionVersion = 1;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private SessionDescription stableLocalDescription;
    private String localUfrag = randomToken(4);
    private String localPwd = randomToken(24);
    private String gatheredUfrag;
    private String remoteUfrag;
    private boolean negotiationNeeded;
    private boolean iceRestart;
    private volatile boolean closed;

    PeerConnection(RTCConfiguration config, Observer observer, String[] videoCodecNames) {
        this.config = config;
        this.observer = observer;
        for (String name : videoCodecNames) if (VIDEO_CODECS.containsKey(name)) videoCodecs.add(VIDEO_CODECS.get(name));
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver t : transceivers) senders.add(t.getSender());
        return senders;
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    /** Sends the track on a free transceiver of its kind, or on a new one. */
    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null || streamIds == null) throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        if (closed) throw new IllegalStateException("C++ addTrack failed.");
        RtpTransceiver free = null;
        for (RtpTransceiver t : transceivers) {
            if (t.getSender().track() == track) throw new IllegalStateException("C++ addTrack failed.");
            if (free == null && t.kind.equals(track.kind()) && t.getSender().track() == null
                    && t.direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY) free = t;
        }
        if (free == null) {
            free = newTransceiver(track.kind(), track, RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
        } else {
            free.getSender().setTrack(track);
            free.direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
            free.negotiated = false;
        }
        free.streamIds = new ArrayList<>(streamIds);
        SIGNALING.execute(this::checkNegotiationNeeded);
        return free.getSender();
    }

    private RtpTransceiver newTransceiver(String kind, MediaStreamTrack track, RtpTransceiver.RtpTransceiverDirection direction) {
        String receiverId = UUID.randomUUID().toString();
        MediaStreamTrack remote = MediaStreamTrack.VIDEO_TRACK_KIND.equals(kind) ? new VideoTrack(receiverId) : new AudioTrack(receiverId);
        RtpTransceiver t = new RtpTransceiver(kind, new RtpSender(UUID.randomUUID().toString(), track),
                new RtpReceiver(receiverId, remote), direction);
        t.streamIds = new ArrayList<>();
        transceivers.add(t);
        return t;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            String sdp;
            synchronized (this) {
                if (closed) sdp = null;
                else {
                    if (constraints != null) {
                        receiveKind(MediaStreamTrack.AUDIO_TRACK_KIND, constraints.find("OfferToReceiveAudio"));
                        receiveKind(MediaStreamTrack.VIDEO_TRACK_KIND, constraints.find("OfferToReceiveVideo"));
                    }
                    if (iceRestart) {
                        iceRestart = false;
                        localUfrag = randomToken(4);
                        localPwd = randomToken(24);
                    }
                    for (RtpTransceiver t : transceivers) if (t.mid == null) t.mid = nextMid();
                    sdp = writeOffer();
                }
            }
            if (sdp == null) sdpObserver.onCreateFailure("CreateOffer failed because the session was shut down");
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            String sdp = null;
            synchronized (this) {
                if (!closed && signalingState == SignalingState.HAVE_REMOTE_OFFER) sdp = writeAnswer();
            }
            if (sdp == null) sdpObserver.onCreateFailure(
                    "PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.");
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            SignalingState before = signalingState;
            String error = null;
            synchronized (this) {
                if (closed) error = "Failed to set local " + sdp.type.canonicalForm() + " sdp: The peer connection is closed.";
                else if (sdp.type == SessionDescription.Type.OFFER ? before != SignalingState.STABLE && before != SignalingState.HAVE_LOCAL_OFFER
                        : before != SignalingState.HAVE_REMOTE_OFFER) error = wrongState("local", sdp);
                else {
                    localDescription = sdp;
                    String ufrag = Sdp.parse(sdp.description).ufrag;
                    if (ufrag != null && !ufrag.equals(localUfrag)) BY_UFRAG.remove(localUfrag, this);
                    if (ufrag != null) localUfrag = ufrag;
                    BY_UFRAG.put(localUfrag, this);
                    if (sdp.type == SessionDescription.Type.OFFER) signalingState = SignalingState.HAVE_LOCAL_OFFER;
                    else settle();
                }
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            if (before != signalingState) observer.onSignalingChange(signalingState);
            sdpObserver.onSetSuccess();
            gatherCandidates();
            afterDescriptions();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            SignalingState before = signalingState;
            String error = null;
            List<RtpTransceiver> nowReceiving = new ArrayList<>();
            synchronized (this) {
                boolean offer = sdp.type == SessionDescription.Type.OFFER;
                if (closed) error = "Failed to set remote " + sdp.type.canonicalForm() + " sdp: The peer connection is closed.";
                else if (offer && before == SignalingState.HAVE_LOCAL_OFFER && config.enableImplicitRollback) rollback();
                else if (offer ? before != SignalingState.STABLE && before != SignalingState.HAVE_REMOTE_OFFER
                        : before != SignalingState.HAVE_LOCAL_OFFER) error = wrongState("remote", sdp);
                if (error == null) {
                    Sdp parsed = Sdp.parse(sdp.description);
                    for (Sdp.Section section : parsed.sections) {
                        RtpTransceiver t = byMid(section.mid);
                        if (t == null && offer) {
                            for (RtpTransceiver free : transceivers)
                                if (free.mid == null && free.kind.equals(section.kind)) {
                                    t = free;
                                    break;
                                }
                            if (t == null) t = newTransceiver(section.kind, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
                            t.mid = section.mid;
                        }
                        if (t == null) continue;
                        boolean sends = section.sends();
                        if (sends && !t.remoteSends) nowReceiving.add(t);
                        t.remoteSends = sends;
                        t.remoteStreamIds = section.streamIds;
                    }
                    remoteDescription = sdp;
                    remoteUfrag = parsed.ufrag;
                    if (offer) signalingState = SignalingState.HAVE_REMOTE_OFFER;
                    else settle();
                }
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            if (before != signalingState) observer.onSignalingChange(signalingState);
            List<MediaStream> added = new ArrayList<>();
            for (RtpTransceiver t : nowReceiving) {
                List<MediaStream> streams = new ArrayList<>();
                for (String id : t.remoteStreamIds) {
                    MediaStream stream = remoteStreams.get(id);
                    if (stream == null) {
                        remoteStreams.put(id, stream = new MediaStream(id));
                        added.add(stream);
                    }
                    stream.add(t.getReceiver().track());
                    streams.add(stream);
                }
                // WebRTC also calls onTrack for each new receiver, but this stub's Observer has no
                // onTrack.
                observer.onAddTrack(t.getReceiver(), streams.toArray(new MediaStream[0]));
            }
            for (MediaStream stream : added) observer.onAddStream(stream);
            sdpObserver.onSetSuccess();
            afterDescriptions();
        });
    }

    private String wrongState(String side, SessionDescription sdp) {
        return "Failed to set " + side + " " + sdp.type.canonicalForm() + " sdp: Called in wrong state: "
                + signalingState.name().toLowerCase(Locale.US).replace('_', '-');
    }

    /** Back to stable after an offer/answer exchange: every mid is now known to both sides. */
    private void settle() {
        signalingState = SignalingState.STABLE;
        stableLocalDescription = localDescription;
        negotiationNeeded = false;
        for (RtpTransceiver t : transceivers) if (t.mid != null) t.negotiated = true;
    }

    /** Drops our own pending offer so that the other side's offer can be taken. */
    private void rollback() {
        localDescription = stableLocalDescription;
        signalingState = SignalingState.STABLE;
        for (RtpTransceiver t : transceivers) if (!t.negotiated) t.mid = null;
    }

    private void gatherCandidates() {
        List<Sdp.Section> sections;
        String ufrag;
        synchronized (this) {
            if (closed || localUfrag.equals(gatheredUfrag)) return;
            gatheredUfrag = ufrag = localUfrag;
            sections = Sdp.parse(localDescription.description).sections;
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        for (int i = 0; i < sections.size(); i++) {
            // One loopback host candidate per m-section is made up here, unlike WebRTC, which
            // gathers candidates from the device's interfaces and the ICE servers.
            observer.onIceCandidate(new IceCandidate(sections.get(i).mid, i, "candidate:" + (1000 + i)
                    + " 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + ufrag + " network-id 1"));
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /** Once both descriptions are in place the connection is up and media flows. */
    private void afterDescriptions() {
        boolean connecting;
        PeerConnection other;
        synchronized (this) {
            if (closed || signalingState != SignalingState.STABLE || localDescription == null || remoteDescription == null) return;
            connecting = iceConnectionState != IceConnectionState.CONNECTED;
            // The connection counts as connected once both descriptions are set, whereas WebRTC
            // gets there only after ICE connectivity checks succeed.
            iceConnectionState = IceConnectionState.CONNECTED;
            other = remoteUfrag == null ? null : BY_UFRAG.get(remoteUfrag);
            for (RtpTransceiver t : transceivers) {
                if (t.mid != null && t.direction != RtpTransceiver.RtpTransceiverDirection.RECV_ONLY) t.getSender().start(null);
                // Media reaches only a peer connection in this process, found by the remote ufrag,
                // whereas WebRTC sends RTP over the network.
                RtpTransceiver sending = other == null || other == this ? null : other.byMid(t.mid);
                if (t.remoteSends && sending != null) sending.getSender().start(t.getReceiver());
            }
        }
        if (connecting) {
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            observer.onIceConnectionReceivingChange(true);
        }
        checkNegotiationNeeded();
    }

    private void checkNegotiationNeeded() {
        synchronized (this) {
            if (closed || negotiationNeeded || signalingState != SignalingState.STABLE) return;
            boolean needed = iceRestart;
            for (RtpTransceiver t : transceivers) needed |= !t.negotiated;
            if (!needed) return;
            negotiationNeeded = true;
        }
        observer.onRenegotiationNeeded();
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null) return false;
        // The candidate is only stored and nothing reads remoteCandidates, whereas WebRTC uses
        // added candidates for its connectivity checks.
        remoteCandidates.add(candidate);
        return true;
    }

    /** The next offer carries new ICE credentials. */
    public void restartIce() {
        synchronized (this) {
            iceRestart = true;
        }
        SIGNALING.execute(this::checkNegotiationNeeded);
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        SIGNALING.execute(() -> callback.onStatsDelivered(collectStats()));
    }

    /** Codecs first, then what each transceiver sent and received, then the tracks. */
    private synchronized RTCStatsReport collectStats() {
        long now = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        Map<String, RTCStats> rtp = new LinkedHashMap<>();
        Map<String, RTCStats> tracks = new LinkedHashMap<>();
        // Entries come only from the remote m-sections, so the report is empty before a remote
        // description; WebRTC also reports peer-connection, transport and candidate stats.
        List<Sdp.Section> remote = remoteDescription == null ? new ArrayList<>() : Sdp.parse(remoteDescription.description).sections;
        for (Sdp.Section section : remote) {
            RtpTransceiver t = byMid(section.mid);
            if (t == null || section.payloads.isEmpty()) continue;
            String pt = section.payloads.get(0);
            String codecId = "RTCCodec_" + section.mid + "_" + pt;
            String rtpmap = section.rtpmaps.get(pt);
            stats.put(codecId, new RTCStats(now, "codec", codecId, members("payloadType", Long.valueOf(pt),
                    "mimeType", t.kind + "/" + (rtpmap == null ? pt : rtpmap.split("/")[0]))));
            MediaStreamTrack sent = t.getSender().track();
            if (sent != null && t.direction != RtpTransceiver.RtpTransceiverDirection.RECV_ONLY) {
                String id = "RTCOutboundRTP" + t.kind + "Stream_" + section.mid;
                // nackCount, pliCount and packetsLost are always 0 here, whereas WebRTC reports
                // measured values and many more fields.
                rtp.put(id, new RTCStats(now, "outbound-rtp", id, members("kind", t.kind, "mediaType", t.kind,
                        "codecId", codecId, "packetsSent", t.getSender().packetsSent, "bytesSent", t.getSender().bytesSent,
                        "nackCount", 0L, "pliCount", 0L)));
                putTrack(tracks, now, sent, false);
            }
            if (t.remoteSends) {
                RtpReceiver receiver = t.getReceiver();
                String id = "RTCInboundRTP" + t.kind + "Stream_" + section.mid;
                rtp.put(id, new RTCStats(now, "inbound-rtp", id, members("kind", t.kind, "mediaType", t.kind,
                        "codecId", codecId, "packetsReceived", receiver.packetsReceived, "packetsLost", 0L,
                        "bytesReceived", receiver.bytesReceived)));
                putTrack(tracks, now, receiver.track(), true);
            }
        }
        stats.putAll(rtp);
        stats.putAll(tracks);
        return new RTCStatsReport(now, stats);
    }

    private static void putTrack(Map<String, RTCStats> tracks, long now, MediaStreamTrack track, boolean remote) {
        String id = "RTCMediaStreamTrack_" + (remote ? "receiver_" : "sender_") + track.id();
        Map<String, Object> members = members("trackIdentifier", track.id(), "kind", track.kind(), "remoteSource", remote);
        VideoFrame frame = track instanceof VideoTrack ? ((VideoTrack) track).lastFrame() : null;
        if (frame != null) {
            members.put("frameWidth", (long) frame.getRotatedWidth());
            members.put("frameHeight", (long) frame.getRotatedHeight());
        }
        tracks.put(id, new RTCStats(now, "track", id, members));
    }

    private static Map<String, Object> members(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    public void close() {
        PeerConnection other;
        synchronized (this) {
            if (closed) return;
            closed = true;
            signalingState = SignalingState.CLOSED;
            iceConnectionState = IceConnectionState.CLOSED;
            other = remoteUfrag == null ? null : BY_UFRAG.get(remoteUfrag);
            for (RtpTransceiver t : transceivers) {
                t.getSender().stop(null);
                RtpTransceiver sending = other == null || other == this ? null : other.byMid(t.mid);
                if (sending != null) sending.getSender().stop(t.getReceiver());
            }
        }
        if (other != null && other != this && localUfrag.equals(other.remoteUfrag)) SIGNALING.execute(other::otherSideClosed);
        SIGNALING.execute(() -> {
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }

    /** The other side went away: nothing more arrives, as when its consent runs out. */
    private void otherSideClosed() {
        synchronized (this) {
            if (closed || iceConnectionState != IceConnectionState.CONNECTED) return;
            iceConnectionState = IceConnectionState.DISCONNECTED;
        }
        observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
    }

    public void dispose() {
        // Here dispose only closes and unregisters; WebRTC's dispose also disposes the senders,
        // receivers and transceivers and frees the native connection.
        close();
        BY_UFRAG.remove(localUfrag, this);
    }

    private RtpTransceiver byMid(String mid) {
        if (mid == null) return null;
        for (RtpTransceiver t : transceivers) if (mid.equals(t.mid)) return t;
        return null;
    }

    private String nextMid() {
        List<String> used = new ArrayList<>();
        for (RtpTransceiver t : transceivers) used.add(t.mid);
        if (remoteDescription != null) for (Sdp.Section s : Sdp.parse(remoteDescription.description).sections) used.add(s.mid);
        int mid = 0;
        while (used.contains(String.valueOf(mid))) mid++;
        return String.valueOf(mid);
    }

    /** Asks to receive a kind that no transceiver carries yet ("OfferToReceiveAudio/Video"). */
    private void receiveKind(String kind, String wanted) {
        if (!"true".equals(wanted)) return;
        for (RtpTransceiver t : transceivers) if (t.kind.equals(kind)) return;
        newTransceiver(kind, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
    }

    private List<String[]> codecsOf(String kind) {
        return MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind) ? Arrays.asList(AUDIO_CODECS) : videoCodecs;
    }

    private String writeOffer() {
        StringBuilder sdp = header();
        for (RtpTransceiver t : transceivers) {
            boolean send = t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            boolean receive = t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || t.direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
            section(sdp, t, codecsOf(t.kind), send, receive, "actpass");
        }
        return sdp.toString();
    }

    /** Answers each offered section in order, with the offered codecs this side knows. */
    private String writeAnswer() {
        StringBuilder sdp = header();
        for (Sdp.Section offered : Sdp.parse(remoteDescription.description).sections) {
            RtpTransceiver t = byMid(offered.mid);
            List<String[]> codecs = new ArrayList<>();
            for (String pt : offered.payloads) {
                String rtpmap = offered.rtpmaps.get(pt);
                if (rtpmap == null) continue;
                for (String[] ours : codecsOf(offered.kind))
                    if (ours[1].split("/")[0].equalsIgnoreCase(rtpmap.split("/")[0])) {
                        codecs.add(new String[] {pt, rtpmap, offered.fmtps.get(pt)});
                        break;
                    }
            }
            boolean send = t.getSender().track() != null && t.direction != RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
                    && (offered.direction.equals("sendrecv") || offered.direction.equals("recvonly"));
            boolean receive = t.direction != RtpTransceiver.RtpTransceiverDirection.SEND_ONLY && offered.sends();
            section(sdp, t, codecs, send, receive, "active");
        }
        return sdp.toString();
    }

    private StringBuilder header() {
        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + (sessionVersion++) + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        List<String> mids = new ArrayList<>();
        List<String> streams = new ArrayList<>();
        for (RtpTransceiver t : transceivers) {
            if (t.mid != null) mids.add(t.mid);
            if (t.getSender().track() != null) for (String id : t.streamIds) if (!streams.contains(id)) streams.add(id);
        }
        if (config.bundlePolicy != BundlePolicy.MAXCOMPAT) line(sdp, "a=group:BUNDLE " + String.join(" ", mids));
        line(sdp, "a=msid-semantic: WMS" + (streams.isEmpty() ? "" : " " + String.join(" ", streams)));
        return sdp;
    }

    private void section(StringBuilder sdp, RtpTransceiver t, List<String[]> codecs, boolean send, boolean receive, String setup) {
        List<String> pts = new ArrayList<>();
        for (String[] codec : codecs) pts.add(codec[0]);
        // Sections here carry no a=fingerprint, candidates or header extensions, unlike WebRTC's,
        // which always include a DTLS fingerprint.
        line(sdp, "m=" + t.kind + " " + (codecs.isEmpty() ? 0 : 9) + " UDP/TLS/RTP/SAVPF " + String.join(" ", pts));
        line(sdp, "c=IN IP4 0.0.0.0");
        line(sdp, "a=ice-ufrag:" + localUfrag);
        line(sdp, "a=ice-pwd:" + localPwd);
        line(sdp, "a=setup:" + setup);
        line(sdp, "a=mid:" + t.mid);
        line(sdp, "a=" + (send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive")));
        if (send) for (String stream : t.streamIds) line(sdp, "a=msid:" + stream + " " + t.getSender().track().id());
        line(sdp, "a=rtcp-mux");
        for (String[] codec : codecs) {
            line(sdp, "a=rtpmap:" + codec[0] + " " + codec[1]);
            if (codec[2] != null) line(sdp, "a=fmtp:" + codec[0] + " " + codec[2]);
        }
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    private static String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return token.toString();
    }
}
