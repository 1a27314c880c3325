/*
 * Tests the library's WebRTCInterface and the older TSTInterfaceMCU entry against a local
 * ConferenceServer carrying an MCU conference, and provides helpers the room tests import.
 * LicensedActivity overrides getPackageName so the library's licence check accepts it, while a
 * plain Activity keeps the test package and must get nothing started. await is the shared way to
 * wait: it alternately advances the main looper's clock and sleeps the host thread, so socket
 * threads and other loopers progress between checks. guest joins a room over a raw socket.io
 * connection, and trustStandIn installs a TLS trust store for HTTPS loads.
 */
package com.jalronex.webrtc.mcu.peerconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalronex.webrtc.R;
import com.jalronex.webrtc.TSTInterfaceMCU;
import com.jalronex.webrtc.json.CallDetails;
import com.jalronex.webrtc.json.ParticipantList;
import com.jalronex.webrtc.json.WebrtcStats;
import com.jalronex.webrtc.mcu.peerconnection.events.OnMeetingEvents;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.utils.PercentFrameLayout;

import conferenceserver.ConferenceServer;
import conferenceserver.McuConference;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.webrtc.SurfaceViewRenderer;

/** Camera preview, the older MCU entry, and the library's licence check, against the conference-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebRTCInterfaceTest {

    /** The test application under one of the ids the library is licensed to. */
    public static class LicensedActivity extends Activity {
        /**
         * Only the package name is changed; everything else is the stock Activity.
         */
        @Override
        public String getPackageName() {
            return "miamigo.easymeeting.net";
        }
    }

    /**
     * Every callback ignores its argument; these tests assert on renderers, rooms and audio state
     * instead.
     */
    static class Events implements OnMeetingEvents {
        @Override public void onCallConnected() { }
        @Override public void onMeetingDisconnected(String reason) { }
        @Override public void onMeetingRoomCleaned() { }
        @Override public void onMeetingStats(WebrtcStats webrtcStats) { }
        @Override public void onParticipantList(ParticipantList list) { }
        @Override public void onLeaveMeetingPressed() { }
        @Override public void onSocketEvents(String type, String message) { }
        @Override public void onContentSharing(boolean contentSharing) { }
    }

    private ConferenceServer server;
    private McuConference mcu;
    private final Events events = new Events();
    /**
     * Holds the parameters from the latest join.
     */
    private WebRTCParameters params;

    @Before
    public void startServer() throws Exception {
        server = ConferenceServer.start(0);
        mcu = new McuConference(server);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (15 s at most), the host's clock moving on with
     * the time waited, as a device's does (delayed messages of other loopers come due); the room tests use it too.
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, independent of the looper's simulated clock, so a stuck
        // condition fails after 15 real seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each round moves the main looper's clock 20 ms and runs what came due, then sleeps
            // 20 ms of real time so both clocks move together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked, since callers pass lambdas and declare no checked
                // exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition holds only after millis of real time, so the looper is pumped the whole
        // while. For example, idleFor(1500) runs about 75 rounds, and a value above 15000 would
        // hit await's timeout.
        await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Builds parameters for a full meeting: an MCU token for the room, the participants endpoint
     * at the server URL plus "participants", no ICE servers, and both renderers. Constructing
     * WebRTCInterface with them is all the licence test needs.
     */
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

    /**
     * A second endpoint of the same room, as another app (webrtc) or a gateway (h323) would join it,
     * naming its protocol and its picture's URL (or null) in the connection's query; the MCU room test uses it.
     */
    public static McuConference.Call guest(ConferenceServer server, McuConference mcu, List<Socket> guests, String room, String name, String protocol, String picture) throws Exception {
        IO.Options options = new IO.Options();
        // Only the websocket transport is used, so the connection skips HTTP long-polling.
        options.transports = new String[]{"websocket"};
        // The query carries authkey, name and protocol, plus a URL-encoded profilepic only when a
        // picture is given; with null, the query ends at the protocol.
        options.query = "authkey=" + mcu.issueToken(room) + "&name=" + name + "&protocol=" + protocol
                + (picture == null ? "" : "&profilepic=" + java.net.URLEncoder.encode(picture, "UTF-8"));
        Socket socket = IO.socket(server.getUrl(), options);
        guests.add(socket);
        socket.connect();
        // Waits until the room exists and holds a call with this name. The call returned is the
        // first one matching, so guests sharing a name are not told apart.
        await(() -> mcu.room(room) != null && mcu.room(room).calls.values().stream().anyMatch(c -> name.equals(c.name)));
        return mcu.room(room).calls.values().stream().filter(c -> name.equals(c.name)).findFirst().get();
    }

    /** The host trusts the stand-in's https certificate (ConferenceServer.TLS_KEYSTORE) for HttpsURLConnection, which Picasso fetches with. */
    public static void trustStandIn() throws Exception {
        // The file's key store type is detected from its contents, opened with the server's
        // password.
        KeyStore store = KeyStore.getInstance(new File(ConferenceServer.TLS_KEYSTORE), ConferenceServer.TLS_PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is sent; only the server certificate
        // is checked against the store.
        tls.init(null, trust.getTrustManagers(), null);
        // This sets the process-wide default, so every later HttpsURLConnection in the run trusts
        // the store.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @Test
    public void previewRendersCameraFramesIntoTheRenderer() {
        Activity activity = Robolectric.buildActivity(LicensedActivity.class).setup().get();
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(activity);
        WebRTCParameters preview = new WebRTCParameters();
        preview.setContext(activity);
        preview.setPipRender(renderer);
        preview.setPreviewOnly(true);
        // The first size argument, 360, is read back as the rotated height and the second, 640, as
        // the rotated width.
        preview.setVideoParams(new VideoParams(360, 640, VideoParams.CODEC_H264));
        WebRTCInterface webRTCInterface = new WebRTCInterface(preview);

        webRTCInterface.showPreview();
        // Waiting for more than 3 frames shows capture is flowing, not just one frame delivered.
        await(() -> renderer.getFrameCount() > 3);
        assertEquals(640, renderer.getLastFrame().getRotatedWidth());
        assertEquals(360, renderer.getLastFrame().getRotatedHeight());

        webRTCInterface.stopPreview();
        // The frame count at stop is the baseline: 300 ms more of pumping must add no frames.
        int stopped = renderer.getFrameCount();
        idleFor(300);
        assertEquals(stopped, renderer.getFrameCount());
    }

    /** The older MCU entry: its preview shows the camera; a meeting started after StopPreview plays on the speaker, which the user switches off. */
    @Test
    public void olderEntryPreviewShowsTheCameraAndAMeetingStartedAfterItSwitchesTheSpeaker() {
        Activity activity = Robolectric.buildActivity(LicensedActivity.class).setup().get();
        PercentFrameLayout layout = new PercentFrameLayout(activity);
        SurfaceViewRenderer local = new SurfaceViewRenderer(activity);
        layout.addView(local);
        TSTInterfaceMCU entry = new TSTInterfaceMCU(activity, server.getUrl(), local, layout, new SurfaceViewRenderer(activity),
                new PercentFrameLayout(activity), new RelativeLayout(activity), true, null, 0, 0, null, null, null);

        entry.ShowPreview(activity, local, layout, 0, 0, 100, R.drawable.border);
        // The preview renderer is read back from the layout's first child rather than taken to be
        // the renderer passed in.
        SurfaceViewRenderer preview = (SurfaceViewRenderer) layout.getChildAt(0);
        await(() -> preview.getFrameCount() > 3);
        entry.StopPreview();

        // A dynamic proxy answers every event callback with null; the meeting joins room 61 at
        // bandwidth 512 with an MCU token for that room.
        entry.StartMeeting((TSTInterfaceMCU.OnMeetingEvents) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TSTInterfaceMCU.OnMeetingEvents.class}, (proxy, method, args) -> null), "Ann", "61", 512, "1", mcu.issueToken("61"));
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Speakerphone is on once the meeting starts, and changeSpeakerPhone returns the new
        // state, false, which the audio manager then shows.
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(entry.changeSpeakerPhone());
        assertFalse(audio.isSpeakerphoneOn());
        entry.ExitMeeting();
    }

    @Test
    public void unauthorizedApplicationGetsNothingStarted() {
        // A plain Activity reports the test app's own package name, which the licence check
        // refuses.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        join(activity, "99");
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(activity);
        WebRTCParameters preview = new WebRTCParameters();
        preview.setContext(activity);
        preview.setPipRender(renderer);
        new WebRTCInterface(preview).showPreview();

        // After 1.5 s of pumping, the server has created no room 99 for the refused join, and the
        // preview drew no frames.
        idleFor(1500);
        assertNull(mcu.room("99"));
        assertEquals(0, renderer.getFrameCount());
    }
}
