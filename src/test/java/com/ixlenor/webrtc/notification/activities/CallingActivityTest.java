/*
 * Exercises the incoming-call activity under Robolectric. Each open writes a one-byte ring file
 * with its media info, stores the ring name and normal ringer mode, then builds the activity with
 * the extras a push would carry. The accept and reject URLs point at a local conference server
 * whose CallApi records each posted answer by call id. Results are read from those answers, the
 * activity's mMediaPlayer field, the in-call preference, started intents and the posted
 * notifications. The controller is kept in a field, so each test rotates or destroys the same
 * activity it opened.
 */
package com.ixlenor.webrtc.notification.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixlenor.webrtc.PresenceActivity;
import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.calldetails.CallReceiver;
import com.ixlenor.webrtc.notification.services.ScreenOnOffService;
import com.ixlenor.webrtc.p2p.MeetingRoomPeer;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest;
import com.squareup.picasso.Picasso;

import conferenceserver.CallApi;
import conferenceserver.ConferenceServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The incoming-call screen with the extras the push handlers put on it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallingActivityTest {

    /** The calling screen's timeout, read from integer/call_count_down, shortened to 300 ms. */
    @Implements(Resources.class)
    public static class ShortCountDown extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected int getInteger(int id) {
            // Only call_count_down is replaced, by 300. Every other id goes through
            // ResourcesDirect, whose @Direct call reaches the real Resources method instead of
            // this shadow, which would otherwise call itself.
            return id == R.integer.call_count_down ? 300 : reflector(ResourcesDirect.class, real).getInteger(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        int getInteger(int id);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ConferenceServer server;
    private CallApi calls;
    /**
     * Set by open, so the pause, stop, destroy and configurationChange calls in each test act on
     * the activity that the test opened.
     */
    private ActivityController<CallingActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = ConferenceServer.start(0);
        // CallApi serves the accept and reject endpoints on this server and keeps each posted form
        // in answers, keyed by call id.
        calls = new CallApi(server);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private CallingActivity open() throws Exception {
        return open("ringtone.mp3", new Intent());
    }

    /** ringName: the ring file the presence screen saved ("" for none); push: extras in place of the usual ones. */
    private CallingActivity open(String ringName, Intent push) throws Exception {
        // the ring file as the presence screen saves it
        File ring = new File(Environment.getExternalStorageDirectory(), "meetings_app_example/ringtone.mp3");
        // One byte is enough, since the shadow player reads the media info registered for the
        // path, not the file's content; that info gives 1000 ms and no preparation delay.
        ring.getParentFile().mkdirs();
        Files.write(ring.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An empty ringName means no saved ring, which the ringtone test uses to make the phone's
        // own ringtone play.
        AppsharedPreference.getAppPrefrerence(app).writeStringData(app.getString(R.string.audio_ring_name), ringName);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // CallApi paths start with a slash, which is dropped because getUrl already ends with one.
        // The push extras are added last, so keys they repeat replace these defaults.
        Intent intent = new Intent(app, CallingActivity.class)
                .putExtra(app.getString(R.string.fcm_myhash), "hash-b")
                .putExtra(app.getString(R.string.fcm_callId), "call-7")
                .putExtra(app.getString(R.string.fcm_displayName), "Alice")
                .putExtra(app.getString(R.string.fcm_room), "4242")
                .putExtra(app.getString(R.string.fcm_meetToken), "meet-token")
                .putExtra(app.getString(R.string.fcm_apiToken), "em-token")
                .putExtra(app.getString(R.string.fcm_acceptApi), server.getUrl() + CallApi.ACCEPT.substring(1))
                .putExtra(app.getString(R.string.fcm_rejectApi), server.getUrl() + CallApi.REJECT.substring(1))
                .putExtra(app.getString(R.string.fcm_isMyRoom), false).putExtras(push);
        controller = Robolectric.buildActivity(CallingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, idling the main looper each round so posted work
        // and network callbacks land. The final assertTrue fails the test on timeout instead of
        // returning quietly.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String missedCallTitle() {
        for (Notification n : notifications()) {
            // String.valueOf turns a missing title into "null", so equals is never called on null;
            // the heading is returned as soon as any notification carries it.
            String title = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
            if (title.equals(app.getString(R.string.fcm_missed_call_heading))) {
                return title;
            }
        }
        return null;
    }

    @Test
    public void ringsShowsTheCallerAndAcceptOpensTheP2PRoom() throws Exception {
        CallingActivity activity = open();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.callerNameTextView)).getText().toString());
        // Ringing means a looping player in the STARTED state.
        assertTrue(activity.mMediaPlayer.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mMediaPlayer).getState());

        activity.findViewById(R.id.bt_acceptInvitation).performClick();
        await(activity::isFinishing);
        // Accept posts the state together with the API token, the room and the user's hash taken
        // from the extras.
        Map<String, String> answer = calls.answers.get("call-7");
        assertEquals("accepted", answer.get("state"));
        assertEquals("em-token", answer.get("emtoken"));
        assertEquals("4242", answer.get("room"));
        assertEquals("hash-b", answer.get("userhash"));
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingRoomPeer.class.getName(), room.getComponent().getClassName());
        assertEquals("4242", room.getStringExtra(app.getString(R.string.INTENT_EXTRA_ROOMNUMBER)));
        assertEquals("meet-token", room.getStringExtra(app.getString(R.string.INTENT_EXTRA_JWTTOKEN)));
        // Accepting releases the player and clears the field.
        assertNull(activity.mMediaPlayer);

        // Tearing down the screen after accepting must not post a missed call.
        controller.pause().stop().destroy();
        assertNull(missedCallTitle());
    }

    @Test
    public void rejectPostsToTheRejectUrlAndCloses() throws Exception {
        CallingActivity activity = open();
        activity.findViewById(R.id.bt_cancelInvitation).performClick();
        await(activity::isFinishing);
        assertEquals("rejected", calls.answers.get("call-7").get("state"));
        // Rejecting also clears the in-call flag.
        assertFalse(AppsharedPreference.getAppPrefrerence(app).readBooleanData(app.getString(R.string.key_in_call)));
        controller.pause().stop().destroy();
        assertNull(missedCallTitle());
    }

    @Test
    @Config(shadows = ShortCountDown.class)
    public void timeoutPostsOneMissedCallWhoseTapOpensThePresenceScreen() throws Exception {
        // With the countdown shortened to 300 ms, the screen closes on its own well within the
        // 10-second wait.
        CallingActivity activity = open();
        await(activity::isFinishing);
        controller.pause().stop().destroy();
        // Exactly one notification remains after teardown, and it is the missed call.
        assertEquals(1, notifications().size());
        assertEquals(app.getString(R.string.fcm_missed_call_heading), missedCallTitle());
        // on a channel of its own that alerts, though the incoming call was shown first
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(notifications().get(0).getChannelId()).getImportance());
        // A timeout posts no answer to the server for this call.
        assertNull(calls.answers.get("call-7"));

        // Sending the notification's content intent must start the presence activity.
        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(PresenceActivity.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void aGsmCallRejectsAndRecordsTheMissedCall() throws Exception {
        CallingActivity activity = open();
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
        // A GSM call that rings while the screen is ringing rejects the app call and records it as
        // missed.
        new CallReceiver().onReceive(app, ringing);
        await(activity::isFinishing);
        controller.pause().stop().destroy();
        assertEquals("rejected", calls.answers.get("call-7").get("state"));
        assertEquals(app.getString(R.string.fcm_missed_call_heading), missedCallTitle());
        assertNull(activity.mMediaPlayer);
        // the phone call ends: the receiver's shared state is back at idle
        new CallReceiver().onReceive(app, ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
    }

    /** A screen closed while it rings ends its ring and timeout: rotated, the new screen rings on; closed by the system, the call ends. */
    @Test
    public void closedWhileRingingEndsTheRingAndTheTimeout() throws Exception {
        // The in-call flag is set first, so the rotation check shows that the flag survives the
        // activity being recreated.
        AppsharedPreference.getAppPrefrerence(app).writeBooleanData(app.getString(R.string.key_in_call), true);
        MediaPlayer ring = open().mMediaPlayer;
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity: the old player must reach END, and the new
        // instance starts a player of its own.
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        ring = controller.get().mMediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).getState());
        assertTrue(AppsharedPreference.getAppPrefrerence(app).readBooleanData(app.getString(R.string.key_in_call)));

        // Destroying without a configuration change ends the ring, clears the in-call flag and
        // posts a missed call.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        assertFalse(AppsharedPreference.getAppPrefrerence(app).readBooleanData(app.getString(R.string.key_in_call)));
        assertEquals(app.getString(R.string.fcm_missed_call_heading), missedCallTitle());
    }

    /** No ring file saved yet, a push with no caller name and a picture that fails to load: the phone's ringtone plays, the screen stays. */
    @Test
    public void ringsThePhoneRingtoneAndKeepsTheScreenWhenThePictureFailsAndNoNameCame() throws Exception {
        // Any data source now gets media info, so whatever ringtone URI the phone supplies can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Logging is turned on so that Picasso writes the log line the await below looks for when
        // the picture load fails.
        Picasso.with(app).setLoggingEnabled(true);
        CallingActivity activity = open("", new Intent().putExtra(app.getString(R.string.fcm_displayName), "")
                .putExtra(app.getString(R.string.fcm_displayPic), server.getUrl() + "none.png"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mMediaPlayer).getState());
        WebRTCInterfaceTest.await(() -> ShadowLog.getLogsForTag("Picasso").stream().anyMatch(log -> log.msg.contains("errored")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.callerPicButton).getVisibility());
        // The picture button stays visible and the screen stays open despite the failed load and
        // the empty name.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenOffSilencesTheRingAndKeepsTheCall() throws Exception {
        // The service is created and started before the screen opens, so it is running when the
        // screen-off broadcast arrives.
        Robolectric.buildService(ScreenOnOffService.class).create().startCommand(0, 1);
        CallingActivity activity = open();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mMediaPlayer).getState());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen off clears the player but keeps the call screen open.
        assertNull(activity.mMediaPlayer);
        assertFalse(activity.isFinishing());
    }
}
