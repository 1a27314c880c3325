package com.jalronex.webrtc.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jalronex.webrtc.json.ParticipantList;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.mcu.peerconnection.observers.SDPModifiers;
import com.jalronex.webrtc.p2p.events.OnMeetingEvents;
import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;
import com.jalronex.webrtc.p2p.peerutils.P2PClient;

import conferenceserver.ConferenceServer;
import conferenceserver.P2pConference;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.SurfaceViewRenderer;

/** J17 library side: P2P calls through P2PLibraryInterface against the conference-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class P2PLibraryInterfaceTest {

    private ConferenceServer server;
    private P2pConference p2p;

    /** One meeting room as MeetingRoomPeer builds it: four renderers, one layout per count. */
    private class Room implements OnMeetingEvents {
        final String callId;
        final List<SurfaceViewRenderer> videos = new ArrayList<>();
        final List<String> socketEvents = new CopyOnWriteArrayList<>();
        volatile ParticipantList participants;
        volatile boolean cleaned;
        volatile String disconnected;
        final P2PLibraryInterface call;

        Room(String room, String callId, String name) {
            this.callId = callId;
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ConstraintLayout layout = new ConstraintLayout(activity);
            for (int i = 0; i < 4; i++) {
                SurfaceViewRenderer video = new SurfaceViewRenderer(activity);
                video.setId(View.generateViewId());
                layout.addView(video);
                videos.add(video);
            }
            activity.setContentView(layout);
            List<ConstraintSet> sets = new ArrayList<>();
            for (int count = 1; count <= 4; count++) {
                ConstraintSet set = new ConstraintSet();
                set.clone(layout);
                for (int i = 0; i < 4; i++)
                    set.setVisibility(videos.get(i).getId(), i < count ? View.VISIBLE : View.GONE);
                sets.add(set);
            }
            P2PParameters parameters = P2PParameters.init(activity, this)
                    .setServer(server.getUrl(), null, p2p.issueToken(room, callId, name))
                    .setRoomConfiguration(room, 512)
                    .setPersonalData(name, callId)
                    .setRenderList(layout, sets, videos, null)
                    .build();
            parameters.setPartipantUrl(server.getUrl() + "participants");
            call = new P2PLibraryInterface(parameters);
        }

        int shown() {
            int n = 0;
            for (SurfaceViewRenderer video : videos)
                if (video.getVisibility() == View.VISIBLE)
                    n++;
            return n;
        }

        P2PClient local() throws Exception {
            Object manager = field(call, "p2PLibraryManager");
            return ((Map<String, P2PClient>) field(manager, "clientHashMap")).get(callId);
        }

        @Override public void onCallConnected() {}
        @Override public void onMeetingRoomCleaned() { cleaned = true; }
        @Override public void onMeetingDisconnected(String reason) { disconnected = reason; }
        @Override public void onParticipantList(ParticipantList p) { participants = p; }
        @Override public void onContentSharing(boolean isStart) {}
        @Override public void onSocketEvents(String eventType, Object data) { socketEvents.add(eventType); }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the condition holds, as the app's UI thread would. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Both rooms joined, each showing the other's video in its second renderer. */
    private Room[] call() throws InterruptedException {
        Room a = new Room("4711", "101", "Ann");
        Room b = new Room("4711", "202", "Bob");
        await("remote video on both sides", () -> a.videos.get(1).getFrameCount() > 0 && b.videos.get(1).getFrameCount() > 0);
        await("layout for two", () -> a.shown() == 2 && b.shown() == 2);
        return new Room[] {a, b};
    }

    @Before
    public void startServer() throws Exception {
        server = ConferenceServer.start(0);
        p2p = new P2pConference(server);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void twoClientsCallEachOtherThenOneLeavesAndTheOtherEnds() throws Exception {
        Room[] rooms = call();
        Room a = rooms[0], b = rooms[1];
        assertTrue(b.socketEvents.contains("userjoined") || a.socketEvents.contains("userjoined"));
        await("participants without oneself", () -> a.participants != null && a.participants.getParticipants().size() == 1);
        assertEquals("202", a.participants.getParticipants().get(0).getCallid());
        assertEquals("Bob", a.participants.getParticipants().get(0).getName());

        b.call.EndMeeting();
        await("b cleaned", () -> b.cleaned);
        await("a told b left", () -> a.socketEvents.contains("userleft"));
        await("a's layout for one", () -> a.shown() == 1);

        a.call.EndMeeting();
        await("a cleaned", () -> a.cleaned);
    }

    @Test
    public void micVideoAndCameraControlsTakeEffect() throws Exception {
        Room[] rooms = call();
        Room a = rooms[0], b = rooms[1];
        P2PClient local = a.local();

        a.call.enableAudio(false);
        await("mic off", () -> !local.getAudioTrack().enabled());
        a.call.enableAudio(true);
        await("mic on", () -> local.getAudioTrack().enabled());

        assertFalse(a.call.pauseVideo());
        await("preview hidden", () -> a.videos.get(0).getVisibility() == View.INVISIBLE);
        settle(300);
        int frames = b.videos.get(1).getFrameCount();
        settle(300);
        assertEquals("b gets no video from a while paused", frames, b.videos.get(1).getFrameCount());
        assertTrue(a.call.resumeVideo());
        await("video again", () -> b.videos.get(1).getFrameCount() > frames && a.videos.get(0).getVisibility() == View.VISIBLE);

        Object capturer = local.getVideoCapturer();
        String before = (String) field(capturer, "deviceName");
        a.call.SwapPreview();
        await("other camera", () -> {
            try {
                return !before.equals(field(capturer, "deviceName"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void removedParticipantIsDisconnectedAndLeavesTheLayout() throws Exception {
        Room[] rooms = call();
        Room a = rooms[0], b = rooms[1];
        assertFalse(a.call.removeParticipant(""));
        assertTrue(a.call.removeParticipant(b.callId));
        await("b disconnected", () -> b.disconnected != null);
        await("a's layout for one", () -> a.shown() == 1);
    }

    @Test
    public void sdpRewritesPreferCodecsAndSetStartBitrate() {
        String sdp = "v=0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 0\r\n"
                + "a=rtpmap:111 opus/48000/2\r\n"
                + "a=fmtp:111 minptime=10\r\n"
                + "a=rtpmap:103 ISAC/16000\r\n"
                + "a=rtpmap:0 PCMU/8000\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96 98 102\r\n"
                + "a=rtpmap:96 VP8/90000\r\n"
                + "a=rtpmap:98 VP9/90000\r\n"
                + "a=rtpmap:102 H264/90000\r\n";
        String isac = SDPModifiers.preferCodec(sdp, "ISAC", true);
        assertTrue(isac.contains("m=audio 9 UDP/TLS/RTP/SAVPF 103 111 0\r\n"));
        assertTrue(isac.contains("m=video 9 UDP/TLS/RTP/SAVPF 96 98 102\r\n"));
        assertTrue(SDPModifiers.preferCodec(sdp, "H264", false).contains("m=video 9 UDP/TLS/RTP/SAVPF 102 96 98\r\n"));
        assertEquals(sdp, SDPModifiers.preferCodec(sdp, "AV1", false));

        assertTrue(SDPModifiers.setStartBitrate("opus", false, sdp, 32).contains("a=fmtp:111 minptime=10; maxaveragebitrate=32000\r\n"));
        assertTrue(SDPModifiers.setStartBitrate("VP9", true, sdp, 300).contains("a=rtpmap:98 VP9/90000\r\na=fmtp:98 x-google-start-bitrate=300\r\n"));

        assertEquals("H264", SDPModifiers.getSdpVideoCodecName(parameters("H264 High")));
        assertEquals("VP9", SDPModifiers.getSdpVideoCodecName(parameters("VP9")));
        assertEquals("VP8", SDPModifiers.getSdpVideoCodecName(null));
    }

    private static PeerConnectionParameters parameters(String videoCodec) {
        return new PeerConnectionParameters(true, false, false, 0, 0, 0, 0, videoCodec, false, false, 0, "opus",
                false, false, false, false, false, false, false, false, false, false, null);
    }
}
