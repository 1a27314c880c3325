package com.jalronex.webrtc.mcu.peerconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.jalronex.webrtc.R;
import com.jalronex.webrtc.json.CallDetails;
import com.jalronex.webrtc.json.ParticipantList;
import com.jalronex.webrtc.json.WebrtcStats;
import com.jalronex.webrtc.mcu.peerconnection.events.OnMeetingEvents;
import com.jalronex.webrtc.params.VideoParams;

import conferenceserver.ConferenceServer;
import conferenceserver.McuConference;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.MediaStreamTrack;
import org.webrtc.SurfaceViewRenderer;

/** J23 camera preview and the library side of J9/J18 (MCU meeting) against the conference-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebRTCInterfaceTest {

    /** The test application under one of the ids the library is licensed to. */
    public static class LicensedActivity extends Activity {
        @Override
        public String getPackageName() {
            return "miamigo.easymeeting.net";
        }
    }

    static class Events implements OnMeetingEvents {
        volatile boolean connected;
        volatile boolean cleaned;
        final List<ParticipantList> participants = new CopyOnWriteArrayList<>();
        final List<WebrtcStats> stats = new CopyOnWriteArrayList<>();

        @Override public void onCallConnected() { connected = true; }
        @Override public void onMeetingDisconnected(String reason) { }
        @Override public void onMeetingRoomCleaned() { cleaned = true; }
        @Override public void onMeetingStats(WebrtcStats webrtcStats) { stats.add(webrtcStats); }
        @Override public void onParticipantList(ParticipantList list) { participants.add(list); }
        @Override public void onLeaveMeetingPressed() { }
        @Override public void onSocketEvents(String type, String message) { }
        @Override public void onContentSharing(boolean contentSharing) { }
    }

    private ConferenceServer server;
    private McuConference mcu;
    private final List<Socket> guests = new ArrayList<>();
    private final Events events = new Events();
    private WebRTCParameters params;

    @Before
    public void startServer() throws Exception {
        server = ConferenceServer.start(0);
        mcu = new McuConference(server);
    }

    @After
    public void stopServer() throws Exception {
        for (Socket guest : guests) guest.close();
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (15 s at most), the host's clock moving on with
     * the time waited, as a device's does (delayed messages of other loopers come due); the room tests use it too.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    private WebRTCInterface join(Activity activity, String room) {
        params = new WebRTCParameters();
        params.setContext(activity);
        params.setConfToken(mcu.issueToken(room));
        params.setConfUrl(server.getUrl());
        params.setRoomNumber(room);
        params.setDisplayName("Ann");
        params.setMyRoom(true);
        params.setCallDetails(new CallDetails(null, server.getUrl() + "participants"));
        params.setIceServers(new ArrayList<>());
        params.setPipRender(new SurfaceViewRenderer(activity));
        params.setFullscreenRender(new SurfaceViewRenderer(activity));
        params.setContentViewer(new ImageView(activity));
        params.setVideoBorder(R.drawable.border);
        params.setOnMeetingEvents(events);
        params.setPreviewOnly(false);
        return new WebRTCInterface(params);
    }

    /** A second endpoint of the same room, as another app would join it; the MCU room test uses it too. */
    public static McuConference.Call guest(ConferenceServer server, McuConference mcu, List<Socket> guests, String room, String name) throws Exception {
        return guest(server, mcu, guests, room, name, "webrtc");
    }

    /** A guest joining with a protocol, as a gateway names it in the connection's query (h323, ...). */
    public static McuConference.Call guest(ConferenceServer server, McuConference mcu, List<Socket> guests, String room, String name, String protocol) throws Exception {
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        options.query = "authkey=" + mcu.issueToken(room) + "&name=" + name + "&protocol=" + protocol;
        Socket socket = IO.socket(server.getUrl(), options);
        guests.add(socket);
        socket.connect();
        await(() -> mcu.room(room) != null && mcu.room(room).calls.values().stream().anyMatch(c -> name.equals(c.name)));
        return mcu.room(room).calls.values().stream().filter(c -> name.equals(c.name)).findFirst().get();
    }

    /** The host trusts the stand-in's https certificate (ConferenceServer.TLS_KEYSTORE) for HttpsURLConnection, which Picasso fetches with. */
    public static void trustStandIn() throws Exception {
        KeyStore store = KeyStore.getInstance(new File(ConferenceServer.TLS_KEYSTORE), ConferenceServer.TLS_PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    private McuConference.Call ownCall() {
        return mcu.call(params.getCallDetails().getCallId());
    }

    @Test
    public void previewRendersCameraFramesIntoTheRenderer() {
        Activity activity = Robolectric.buildActivity(LicensedActivity.class).setup().get();
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(activity);
        WebRTCParameters preview = new WebRTCParameters();
        preview.setContext(activity);
        preview.setPipRender(renderer);
        preview.setPreviewOnly(true);
        preview.setVideoParams(new VideoParams(360, 640, VideoParams.CODEC_H264));
        WebRTCInterface webRTCInterface = new WebRTCInterface(preview);

        webRTCInterface.showPreview();
        await(() -> renderer.getFrameCount() > 3);
        assertEquals(640, renderer.getLastFrame().getRotatedWidth());
        assertEquals(360, renderer.getLastFrame().getRotatedHeight());

        webRTCInterface.stopPreview();
        int stopped = renderer.getFrameCount();
        idleFor(300);
        assertEquals(stopped, renderer.getFrameCount());
    }

    @Test
    public void meetingJoinsNegotiatesAndReportsParticipantsAndStats() throws Exception {
        WebRTCInterface webRTCInterface = join(Robolectric.buildActivity(LicensedActivity.class).setup().get(), "4321");

        await(() -> events.connected);
        McuConference.Call call = ownCall();
        assertTrue(call.offer.contains("m=video") && call.offer.contains("m=audio"));
        await(() -> !call.candidates.isEmpty());
        await(() -> !events.participants.isEmpty());
        assertTrue(events.participants.get(0).getParticipants().isEmpty());

        McuConference.Call bob = guest(server, mcu, guests, "4321", "Bob");
        await(() -> events.participants.size() > 1);
        List<ParticipantList> lists = events.participants;
        assertEquals(bob.callid, lists.get(lists.size() - 1).getParticipants().get(0).getCallid());

        await(() -> events.stats.size() > 1);
        assertTrue(events.stats.get(events.stats.size() - 1).getVideoStats().getByteSent() > 0);
        webRTCInterface.endMeeting();
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void micVideoAndCameraTogglesTakeEffectAndComeBack() throws Exception {
        WebRTCInterface webRTCInterface = join(Robolectric.buildActivity(LicensedActivity.class).setup().get(), "1234");
        await(() -> events.connected);
        PeerConnectionClient local = ((PeerConnection) field(webRTCInterface, "peerConnection")).getPeerConnectionClientList().get(0);
        MediaStreamTrack audio = (MediaStreamTrack) field(local, "localAudioTrack");
        SurfaceViewRenderer pip = params.getPipRender();

        assertFalse(webRTCInterface.muteMic());
        await(() -> !audio.enabled());
        webRTCInterface.unMuteMic();
        await(audio::enabled);
        assertFalse(webRTCInterface.muteMic());
        assertTrue(webRTCInterface.muteMic());
        await(audio::enabled);

        assertFalse(webRTCInterface.pauseVideo());
        idleFor(200);
        int paused = pip.getFrameCount();
        idleFor(300);
        assertEquals(paused, pip.getFrameCount());
        assertTrue(webRTCInterface.resumeVideo());
        await(() -> pip.getFrameCount() > paused + 2);

        Object capturer = local.getVideoCapturer();
        Object front = field(capturer, "deviceName");
        webRTCInterface.switchCamera();
        await(() -> { try { return !front.equals(field(capturer, "deviceName")); } catch (Exception e) { throw new RuntimeException(e); } });
        webRTCInterface.switchCamera();
        await(() -> { try { return front.equals(field(capturer, "deviceName")); } catch (Exception e) { throw new RuntimeException(e); } });
        webRTCInterface.endMeeting();
    }

    @Test
    public void removeParticipantAndDtmfReachTheServer() throws Exception {
        WebRTCInterface webRTCInterface = join(Robolectric.buildActivity(LicensedActivity.class).setup().get(), "777");
        await(() -> events.connected);
        McuConference.Call bob = guest(server, mcu, guests, "777", "Bob");

        webRTCInterface.sendDTMF(bob.callid, "12#");
        await(() -> bob.userInput.toString().equals("12#"));

        assertFalse(webRTCInterface.removeParticipant(""));
        assertTrue(webRTCInterface.removeParticipant(bob.callid));
        await(() -> bob.ended);
        webRTCInterface.endMeeting();
    }

    @Test
    public void endMeetingLeavesTheServerAndReleasesTheRenderers() {
        WebRTCInterface webRTCInterface = join(Robolectric.buildActivity(LicensedActivity.class).setup().get(), "55");
        await(() -> events.connected);
        McuConference.Call call = ownCall();

        webRTCInterface.endMeeting();
        await(() -> call.ended);
        assertNull(params.getPipRender());
        assertNull(params.getFullscreenRender());
    }

    @Test
    public void removedByTheHostEndsTheMeeting() throws Exception {
        join(Robolectric.buildActivity(LicensedActivity.class).setup().get(), "66");
        await(() -> events.connected);
        guest(server, mcu, guests, "66", "Host");
        McuConference.Call call = ownCall();

        guests.get(0).emit("removecalls", "{\"callids\":[\"" + call.callid + "\"]}");
        await(() -> params.getPipRender() == null);
        assertTrue(call.ended);
    }

    @Test
    public void unauthorizedApplicationGetsNothingStarted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        join(activity, "99");
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(activity);
        WebRTCParameters preview = new WebRTCParameters();
        preview.setContext(activity);
        preview.setPipRender(renderer);
        new WebRTCInterface(preview).showPreview();

        idleFor(1500);
        assertNull(mcu.room("99"));
        assertEquals(0, renderer.getFrameCount());
    }
}
