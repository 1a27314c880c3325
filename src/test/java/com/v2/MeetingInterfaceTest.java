/*
 * Drives the meeting from the page's side. Each test starts a ConferenceServer with an
 * McuConference on it and launches the activity. It then calls the WebEventHandler bridge, which
 * the presence WebView exposes as "Android", the way the page's JavaScript would. Results are read
 * back two ways: from every script the app evaluates on the page, which the Page shadow collects,
 * and from private fields of the WebRTC library, reached by reflection. joinMeeting only sends the
 * request, while joined waits for auth success and a remote description, so controls are exercised
 * only after both. Page.scripts is static, so start clears it before each activity is built.
 */
package com.v2;

import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;
import com.v2.presence.WebEventHandler;
import com.v2.util.AppController;
import com.v2.util.Constants;
import com.v2.util.PreferenceManager;

import conferenceserver.ConferenceServer;
import conferenceserver.McuConference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.webrtc.MediaStreamTrack;

/** The MCU meeting that the page starts and runs through its bridge, against the conference-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeetingInterfaceTest.Page.class)
public class MeetingInterfaceTest {

    /** The launcher under one of the ids the library is licensed to. */
    public static class LicensedApp extends ApplicationActivity {
        /**
         * Every caller that asks this activity for its package name gets the fixed id below
         * instead of the test build's own.
         */
        @Override
        public String getPackageName() {
            return "miamigo.easymeeting.net";
        }
    }

    /** The WebView keeps every script the app runs on the page, not only the last. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Static, so one list spans every WebView and every test until it is cleared.
         * CopyOnWriteArrayList lets scripts be added while pageGot streams over a snapshot,
         * without a ConcurrentModificationException.
         */
        static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, and super still runs, so ShadowWebView keeps tracking
            // the last evaluated script and the callback as usual.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * join grants all four up front so no prompt stops the join. The refused-camera test also
     * reports this array as the answer to a prompt, denying only its first entry, CAMERA.
     */
    private static final String[] MEDIA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE};
    private Application app;
    private ConferenceServer server;
    private McuConference mcu;
    private ApplicationActivity activity;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is up and the conference attached to it before the activity exists, so
        // anything the activity reaches during setup already finds them.
        server = ApplicationActivityTest.host(app);
        mcu = new McuConference(server);
        // Cleared before the build, so scripts run during this activity's setup count but nothing
        // left over from an earlier test does.
        Page.scripts.clear();
        activity = Robolectric.buildActivity(LicensedApp.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        // The meeting is exited while the server still answers; the server is stopped only after
        // that.
        activity.getMeetingInterface().exitMeeting();
        server.stop();
    }

    private WebEventHandler page() {
        // The object registered under "Android" on the presence WebView. Calling its methods here
        // stands in place of the page's own JavaScript calls.
        return (WebEventHandler) shadowOf(activity.getPresenceInterface().getPresenceView()).getJavascriptInterface("Android");
    }

    /** True once the app has run a script on the page that contains every part. */
    private static boolean pageGot(String... parts) {
        // Idling the main looper first runs any script the app has posted but not yet evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        // All parts must occur in the same script; parts split across two scripts do not match.
        // For example, the authsuccess check needs one onWebrtcEvents call that carries that event
        // name.
        return Page.scripts.stream().anyMatch(s -> { for (String p : parts) if (!s.contains(p)) return false; return true; });
    }

    private void joinMeeting(String room, boolean micMuted) {
        // The token comes from the McuConference for this room. micMuted is written as a bare JSON
        // boolean. The portrait pip's top 10 and left 5 are the percentages the first test checks
        // the preview position against.
        page().joinMeeting("{\"room\":\"" + room + "\",\"token\":\"" + mcu.issueToken(room) + "\",\"displayName\":\"Ann\","
                + "\"micMuted\":" + micMuted + ",\"bandwidth\":512,\"pip\":{\"enabled\":true,\"portrait\":{\"width\":30,"
                + "\"aspectRatio\":1.5,\"top\":10,\"left\":5},\"landscape\":{\"width\":20,\"aspectRatio\":0.6}}}");
    }

    private McuConference.Call join(String room) {
        // Granting before the join means the join goes straight on without stopping at permission
        // prompts.
        shadowOf(app).grantPermissions(MEDIA);
        joinMeeting(room, false);
        return joined(room);
    }

    private McuConference.Call joined(String room) {
        await(() -> pageGot("$_APP.onWebrtcEvents(", "\"eventName\":\"authsuccess\""));
        await(() -> { // the server's answer has reached the meeting's connection
            // Index 0 of peerConnectionClientList is the local client, as local() reads it. Index
            // 1 is taken as the client connected to the server, and the wait ends once its remote
            // description is set.
            List<?> clients = (List<?>) field(field(field(activity.getMeetingInterface(), "webRTCInterface"), "peerConnection"), "peerConnectionClientList");
            Object connection = clients.size() > 1 ? field(clients.get(1), "peerConnection") : null;
            return connection != null && ((org.webrtc.PeerConnection) connection).getRemoteDescription() != null;
        });
        // Takes the first call in the room. With one participant joined, that is the app's call.
        return mcu.room(room).calls.values().iterator().next();
    }

    private static Object field(Object owner, String name) {
        // getDeclaredField sees only a class's own fields, so the loop walks up the superclasses
        // until one declares the name.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // Reached only when no class in the chain declares the field; the exception carries the
        // field name.
        throw new IllegalArgumentException(name);
    }

    /** A member of the meeting's own (local) client in the library, once it is there. */
    private Object local(String name) {
        // The lambda cannot assign a local variable, so the found value is handed out through this
        // one-element array.
        Object[] value = new Object[1];
        await(() -> {
            Object peerConnection = field(field(activity.getMeetingInterface(), "webRTCInterface"), "peerConnection");
            return (value[0] = field(((List<?>) field(peerConnection, "peerConnectionClientList")).get(0), name)) != null;
        });
        return value[0];
    }

    private boolean on(String track) {
        // For example, on("localAudioTrack") reports whether the local microphone track is
        // currently enabled.
        return ((MediaStreamTrack) local(track)).enabled();
    }

    @Test
    public void j9JoinMeetingWithPermissionsJoinsTheServerAndThePageGetsConnected() {
        // phone state not granted: its prompt comes first, the camera prompt once it is answered
        joinMeeting("4321", false);
        assertEquals(Constants.REQUEST_CODE_PHONESTATE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The denied phone-state answer does not end the join: the camera prompt still follows.
        activity.onRequestPermissionsResult(203, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Constants.REQUEST_CODE_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        // Three grants answer the three permissions the camera prompt asked for, in the same
        // order.
        activity.onRequestPermissionsResult(200, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{0, 0, 0});
        McuConference.Call call = joined("4321");
        assertEquals("Ann", call.name);
        // the meeting takes the ICE servers the server handed out; no relay credential is made in the app
        List<org.webrtc.PeerConnection.IceServer> ice = ((WebRTCParameters) field(field(field(activity.getMeetingInterface(),
                "webRTCInterface"), "peerConnection"), "webRTCParameters")).getIceServers();
        // The server's own port in a STUN URL shows the ICE servers were taken from the server's
        // answer.
        assertTrue(ice.stream().anyMatch(s -> s.urls.contains("stun:127.0.0.1:" + server.getPort())));
        assertTrue(ice.stream().allMatch(s -> s.password.isEmpty()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meeting_view_group).getVisibility());
        // the preview stands where the page's pip puts it: left 5% of the width, top 10% of the height
        View preview = activity.findViewById(R.id.preview);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The expected x is 5% of the screen width; a 1080-pixel width gives 54.0.
        assertEquals(screen.widthPixels * 5 / 100f, preview.getX(), 0.01);
        assertEquals(screen.heightPixels * 10 / 100f, preview.getY(), 0.01);
    }

    @Test
    public void joinKeepsThePagesMicSettingAndFetchesTheParticipantsOfTheCall() {
        List<String> asked = new CopyOnWriteArrayList<>();
        // The handler only records the callid parameter of each request and returns null.
        server.route("/participants", (method, params) -> { asked.add(params.get("callid")); return null; });
        McuConference.Call call = join("11");
        assertTrue(on("localAudioTrack"));
        await(() -> asked.contains(call.callid));
        // The first meeting is ended before the second join so the two calls do not overlap.
        activity.getMeetingInterface().exitMeeting();

        // Permissions are still granted from join("11"), so this join needs no prompt. The wait
        // below only checks that the server created the call.
        joinMeeting("12", true);
        await(() -> mcu.room("12") != null && !mcu.room("12").calls.isEmpty());
        assertFalse(on("localAudioTrack"));
    }

    @Test
    public void theControlsChangeTheMeetingAndAnswerThePage() {
        join("21");
        page().muteMic();
        await(() -> !on("localAudioTrack"));
        page().unmuteMic();
        await(() -> on("localAudioTrack"));

        page().disableVideo();
        await(() -> !on("localVideoTrack"));
        // Video turned off by the page stays off after a background and foreground cycle:
        // returning to the foreground does not re-enable it.
        AppController.getInstance().onEnterBackground();
        AppController.getInstance().onEnterForeground();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(on("localVideoTrack"));
        page().enableVideo();
        await(() -> on("localVideoTrack"));
        // Once the page has enabled video, going to the background turns the track off and coming
        // back turns it on again.
        AppController.getInstance().onEnterBackground();
        await(() -> !on("localVideoTrack"));
        AppController.getInstance().onEnterForeground();
        await(() -> on("localVideoTrack"));

        Object capturer = local("videoCapturer");
        Object camera = field(capturer, "deviceName");
        page().toggleCamera();
        // The switch shows as a change of the capturer's deviceName field.
        await(() -> !camera.equals(field(capturer, "deviceName")));

        View preview = activity.findViewById(R.id.preview);
        page().pip("{\"enabled\":false}");
        // Disabling pip hides the preview with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, preview.getVisibility());
        page().pip("{\"enabled\":true}");
        assertEquals(View.VISIBLE, preview.getVisibility());

        AudioManager audio = app.getSystemService(AudioManager.class);
        // Starting from 3, each volume call moves the voice-call stream by exactly one step. Each
        // step also runs a $_APP.volume script with a new value on the page.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        page().volumeUp();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertTrue(pageGot("$_APP.volume(57);"));
        page().volumeDown();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertTrue(pageGot("$_APP.volume(42);"));

        page().enableAutoRotate();
        // Idle so the posted orientation change applies before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.getRequestedOrientation());
    }

    @Test
    public void statsReachThePageWhileEnabledAndStopAfterStopMeetingStat() throws Exception {
        join("31");
        page().startMeetingStat();
        await(() -> pageGot("$_APP.meetingStat({", "\"videoStats\""));
        page().stopMeetingStat();
        // The sleep and idle let any stats run already in flight finish before the clear. The
        // check afterwards then sees only scripts from the following 1.5 seconds.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        Page.scripts.clear();
        Thread.sleep(1500);
        assertFalse(pageGot("$_APP.meetingStat("));
    }

    @Test
    public void emitToServerReachesTheServerAndItsEventsReachThePage() {
        // Sent before any meeting exists; the test only requires that this call does not fail.
        page().emitToServer("{\"eventName\":\"userinput\",\"eventData\":\"{}\"}");
        shadowOf(Looper.getMainLooper()).idle();

        McuConference.Call call = join("41");
        // eventData is itself a JSON string, so its quotes are escaped once for that inner JSON
        // and again for Java.
        page().emitToServer("{\"eventName\":\"userinput\",\"eventData\":\"{\\\"callid\\\":\\\"" + call.callid + "\\\",\\\"dtmf\\\":\\\"7#\\\"}\"}");
        // The server recorded the DTMF "7#". The next wait checks that a userinput event carrying
        // it was run on the page.
        await(() -> call.userInput.toString().equals("7#"));
        await(() -> pageGot("\"eventName\":\"userinput\"", "7#"));
    }

    @Test
    public void exitMeetingEndsTheCallAndReturnsToThePresenceView() {
        McuConference.Call call = join("51");
        // Auto-rotate is turned on first so the portrait check shows that exiting resets the
        // orientation.
        page().enableAutoRotate();
        page().exitMeeting();
        await(() -> call.ended);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Exiting also writes false under the in-call key in the app's preferences.
        assertFalse(PreferenceManager.getAppPrefrerence(app).readBooleanData(app.getString(R.string.key_in_call)));
    }

    @Test
    public void aRefusedCameraAndAGsmCallEachEndTheMeetingWithCode10() {
        // Phone state is already granted, so the first prompt is the media one answered below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        joinMeeting("61", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Only CAMERA, the first of MEDIA, is denied. The meeting still ends with exit code 10,
        // and the server never sees the room.
        activity.onRequestPermissionsResult(200, MEDIA, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertTrue(pageGot("$_APP.exitMeeting({", "\"exitCode\":\"10\""));
        assertEquals(null, mcu.room("61"));

        join("62");
        // Cleared so any exitMeeting script found below must come from the phone call going
        // off-hook.
        Page.scripts.clear();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(pageGot("$_APP.exitMeeting({", "\"exitCode\":\"10\""));
    }
}
