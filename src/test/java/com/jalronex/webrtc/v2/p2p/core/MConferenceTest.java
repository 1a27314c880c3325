package com.jalronex.webrtc.v2.p2p.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.v2.p2p.core.events.IConferenceEvents;
import com.jalronex.webrtc.v2.p2p.data.AudioStatus;
import com.jalronex.webrtc.v2.p2p.data.UserStatus;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.p2p.params.SignallingParams;
import com.jalronex.webrtc.v2.p2p.params.ViewParams;
import com.jalronex.webrtc.v2.utils.VideoView;

import conferenceserver.ConferenceServer;
import conferenceserver.V2Conference;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two MConference instances meet in one room of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MConferenceTest {

    /**
     * Robolectric's application serves as the Context for P2PParams and for every VideoView.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ConferenceServer server;
    private V2Conference conference;

    /** What the library tells one side. */
    private static class Side implements IConferenceEvents {
        /**
         * Each side owns a separate MConference, so the two clients meet only through the server.
         */
        final MConference conference = new MConference();
        /**
         * The lists are thread-safe and the flags volatile because callbacks may write them while
         * the test thread reads them inside waitFor lambdas.
         */
        final List<UserStatus> users = new CopyOnWriteArrayList<>();
        final List<AudioStatus> audio = new CopyOnWriteArrayList<>();
        volatile boolean previewReady;
        volatile boolean videoReady;
        volatile boolean exited;
        /**
         * Stays null until resume runs; each resume replaces it with new views.
         */
        ViewParams views;

        @Override
        public void onPreviewReady() {
            previewReady = true;
        }

        @Override
        public void onUserStatus(UserStatus userStatus) {
            users.add(userStatus);
        }

        @Override
        public void onAudioStatus(AudioStatus audioStatus) {
            audio.add(audioStatus);
        }

        @Override
        public void onNewVideoReady() {
            videoReady = true;
        }

        @Override
        public void onExitSuccess() {
            exited = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port. The V2Conference built on that server issues
        // the tokens that join uses.
        server = ConferenceServer.start(0);
        conference = new V2Conference(server);
    }

    @After
    public void stopServer() throws Exception {
        // Stopping after each test frees the port and the room for the next test.
        server.stop();
    }

    /**
     * Both sides use the same first token argument, so they land in the same room. callid is
     * passed as both of the other arguments, audio is always on and video follows the flag. init
     * begins the join.
     */
    private Side join(String callid, boolean hasVideo) {
        Side side = new Side();
        SignallingParams signalling = new SignallingParams();
        // The client reaches signalling at the server's base URL plus the "/socket.io" path.
        signalling.setUrl(server.getUrl());
        signalling.setPath("/socket.io");
        signalling.setToken(conference.issueToken("ward-7", callid, callid));
        VideoParams video = new VideoParams();
        video.setHasVideo(hasVideo);
        AudioParams audio = new AudioParams();
        audio.setHasAudio(true);
        P2PParams params = new P2PParams();
        params.setContext(app);
        params.setSignallingParams(signalling);
        params.setVideoParams(video);
        params.setAudioParams(audio);
        params.setConferenceEvents(side);
        side.conference.init(params);
        return side;
    }

    /**
     * Each call creates a new preview view and a new remote view, so frame counts and last frames
     * never carry over from earlier views.
     */
    private ViewParams views() {
        ViewParams views = new ViewParams();
        views.setPreview(new VideoView(app));
        views.setRemoteVideo(new VideoView(app));
        return views;
    }

    /**
     * onResume gets the views that waitForFrames then inspects, so a Side must be resumed before
     * its views are read.
     */
    private void resume(Side side) {
        side.views = views();
        side.conference.onResume(side.views);
    }

    /**
     * Polls for at most 20000 ms. Each pass checks the deadline, runs the main looper's pending
     * work so posted callbacks are delivered, and sleeps 20 ms. A condition that is still false
     * after 20 s fails with "timed out waiting for" plus the description.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A frame reaches the view after the time of the call, so the video is flowing now. */
    private static void waitForFrames(String what, VideoView view) throws InterruptedException {
        // Needs more than two new frames after this call, which proves the video is still flowing.
        // For example, with 10 frames already counted it waits until the count reaches 13.
        int before = view.getFrameCount();
        waitFor(what, () -> view.getFrameCount() > before + 2);
    }

    /**
     * The caller must have seen at least one entry; an empty list throws.
     */
    private static AudioStatus last(List<AudioStatus> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void twoSidesMeetTalkPauseResumeAndExit() throws InterruptedException {
        Side doctor = join("1001", true);
        Side patient = join("1002", true);

        // Both remote videos being ready means the peer connection works in both directions before
        // any view is attached.
        waitFor("preview and remote video on both sides", () -> patient.previewReady
                && doctor.videoReady && patient.videoReady);
        // The one that accepted the call first is told of the other.
        assertEquals(1, doctor.users.size() + patient.users.size());
        // Views are attached only after the connection exists, so the frame waits test rendering
        // into views supplied later.
        resume(doctor);
        resume(patient);
        waitForFrames("doctor preview", doctor.views.getPreview());
        waitForFrames("doctor sees the patient", doctor.views.getRemoteVideo());
        waitForFrames("patient sees the doctor", patient.views.getRemoteVideo());

        // Listening switches the patient's audio on, and the patient reports it as not muted.
        doctor.conference.listenPatient(true);
        // Each listen toggle produces exactly one audio status on the doctor's side, so the count
        // identifies which report arrived.
        waitFor("patient's audio status", () -> doctor.audio.size() == 1);
        assertEquals(AudioStatus.Type.LISTEN, last(doctor.audio).getType());
        assertEquals(false, last(doctor.audio).isStatus());
        doctor.conference.listenPatient(false);
        // Turning listening off yields a second status whose flag is true, meaning muted.
        waitFor("patient muted", () -> doctor.audio.size() == 2 && last(doctor.audio).isStatus());

        // Talk changes are reported to the patient, not the doctor: false while the doctor talks
        // and true once muted again.
        doctor.conference.talkToPatient(true);
        waitFor("doctor talks", () -> patient.audio.size() == 1 && !last(patient.audio).isStatus());
        doctor.conference.talkToPatient(false);
        waitFor("doctor muted", () -> patient.audio.size() == 2 && last(patient.audio).isStatus());

        // onPause releases the remote view, which shows up as its last frame going back to null.
        doctor.conference.onPause();
        waitFor("doctor's remote view released", () -> doctor.views.getRemoteVideo().getLastFrame() == null);
        // Resuming with new views shows that the remote video reattaches after a pause.
        resume(doctor);
        waitForFrames("doctor sees the patient again", doctor.views.getRemoteVideo());

        // exit completes with onExitSuccess on the doctor's side, and the patient receives a
        // "userleft" status carrying the doctor's callid.
        doctor.conference.exit();
        waitFor("doctor exited", () -> doctor.exited);
        waitFor("patient told the doctor left", () -> !patient.users.isEmpty()
                && "userleft".equals(patient.users.get(patient.users.size() - 1).getType()));
        assertEquals("1001", patient.users.get(patient.users.size() - 1).getCallid());
        patient.conference.exit();
        waitFor("patient exited", () -> patient.exited);
    }

    /** Neither side sends video: the audio alone makes the call, and no library thread fails. */
    @Test
    public void audioOnlySidesMeet() throws InterruptedException {
        // Collects throwables that reach the default handler from any thread, including the
        // library's own threads.
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is restored in the finally block, so later tests keep it even when
        // an assertion fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            Side doctor = join("1001", false);
            Side patient = join("1002", false);
            // onNewVideoReady serves as the connection signal even though neither side sends
            // video.
            waitFor("both sides connected", () -> doctor.videoReady && patient.videoReady);
            doctor.conference.exit();
            patient.conference.exit();
            waitFor("both sides exited", () -> doctor.exited && patient.exited);
            // Any uncaught failure during join or exit makes the list non-empty and fails the
            // test, showing the throwables.
            assertEquals(Collections.emptyList(), failures);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
