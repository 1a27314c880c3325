/*
 * Feeds hand-built data payloads to FCMNotificationService.onMessageReceived, then checks which
 * screens it opens or closes and which notifications it posts. Before each test the logged-in flag
 * is written to shared preferences and a created service is kept. push fills the payload keys from
 * string resources, adds any extra pairs, delivers the message and drains the main looper, so
 * posted work has run before the assertions. openCallingScreen turns the activity intent the
 * service started into a live CallingActivity, which lets later pushes be seen finishing it.
 * missedCalls picks out missed calls among all posted notifications by their title.
 */
package com.ixlenor.webrtc.notification.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.notification.activities.CallingActivity;
import com.ixlenor.webrtc.utils.AppsharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The earlier push service as FCM calls it, with the calling screen it opens and closes. */
@RunWith(RobolectricTestRunner.class)
public class FCMNotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FCMNotificationService service;

    @Before
    public void loggedIn() {
        // Pushes are dropped while logged out (see the last test), so every test starts with the
        // flag set.
        AppsharedPreference.getAppPrefrerence(app).writeBooleanData(app.getString(R.string.key_is_logged_in), true);
        // create() runs onCreate, and messages then go straight to this instance instead of
        // through the messaging client.
        service = Robolectric.buildService(FCMNotificationService.class).create().get();
    }

    /**
     * The extra arguments are read as key, value pairs: push("self", "c1", "status",
     * "call-accepted") adds status mapped to call-accepted. An odd count would throw at more[i +
     * 1].
     */
    private void push(String type, String callId, String... more) {
        Map<String, String> data = new HashMap<>();
        data.put(app.getString(R.string.fcm_calltype), type);
        data.put(app.getString(R.string.fcm_callId), callId);
        // The display name comes from the call id, so call c2 shows as "Caller c2", which is what
        // the assertions compare against.
        data.put(app.getString(R.string.fcm_displayName), "Caller " + callId);
        data.put(app.getString(R.string.fcm_room), "4242");
        data.put(app.getString(R.string.fcm_isMyRoom), "true");
        for (int i = 0; i < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        // The service can post work to the main looper, and idling runs it before the caller
        // inspects activities or notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> missedCalls() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", so only notifications whose title
            // equals the missed-call heading are counted. Their body text is collected.
            if (app.getString(R.string.fcm_missed_call_heading).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        }
        return texts;
    }

    /** Opens the calling screen that the service started, as Android would. */
    private ActivityController<CallingActivity> openCallingScreen() {
        // getNextStartedActivity removes the intent from the queue, so a later null check sees
        // only activities started after this one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a launch would.
        ActivityController<CallingActivity> screen = Robolectric.buildActivity(CallingActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void callOpensTheScreenAndRejectedClosesItAndShowsTheCallsQueuedMeanwhile() {
        push("call", "c1");
        // A call push also starts ScreenOnOffService.
        assertEquals(ScreenOnOffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // peek leaves the intent queued, so openCallingScreen can still take it.
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertEquals("Caller c1", started.getStringExtra(app.getString(R.string.fcm_displayName)));
        assertTrue(started.getBooleanExtra(app.getString(R.string.fcm_isMyRoom), false));
        ActivityController<CallingActivity> screen = openCallingScreen();

        // A second call while the screen is open starts no new screen and posts nothing yet; it
        // stays queued.
        push("call", "c2");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(missedCalls().isEmpty());

        // Rejecting the shown call finishes its screen. Only then is the queued call posted as
        // missed, and the in-call flag is cleared.
        push("rejected", "c1");
        assertTrue(screen.get().isFinishing());
        assertEquals(List.of("Caller c2"), missedCalls());
        assertFalse(AppsharedPreference.getAppPrefrerence(app).readBooleanData(app.getString(R.string.key_in_call)));
    }

    @Test
    public void acceptedAndEndcallCloseOnlyTheScreenOfTheirCall() {
        push("call", "c1");
        ActivityController<CallingActivity> screen = openCallingScreen();
        // accepted and endcall for another call id must leave this screen open.
        push("accepted", "other");
        push("endcall", "other");
        assertFalse(screen.get().isFinishing());
        push("endcall", "c1");
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void selfWithCallAcceptedClosesTheScreenWithoutAMissedCall() {
        push("call", "c1");
        ActivityController<CallingActivity> screen = openCallingScreen();
        // A self push with a status other than call-accepted leaves the screen open.
        push("self", "c1", "status", "in-meeting");
        assertFalse(screen.get().isFinishing());
        push("self", "c1", "status", "call-accepted");
        assertTrue(screen.get().isFinishing());
        // The rest of the lifecycle is run so that any missed-call notification posted on teardown
        // would be caught.
        screen.pause().stop().destroy();
        assertTrue(missedCalls().isEmpty());
    }

    @Test
    public void aCallDuringAPhoneCallIsAMissedCall() {
        // This flag marks a phone call in progress, so the incoming call goes straight to a
        // missed-call notification.
        AppsharedPreference.getAppPrefrerence(app).writeBooleanData(app.getString(R.string.onIncomingCallAttended), true);
        push("call", "c1");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("Caller c1"), missedCalls());
    }

    @Test
    public void pushesAreDroppedWhileLoggedOut() {
        // Overrides the logged-in flag written before each test.
        AppsharedPreference.getAppPrefrerence(app).writeBooleanData(app.getString(R.string.key_is_logged_in), false);
        push("call", "c1");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AppsharedPreference.getAppPrefrerence(app).readBooleanData(app.getString(R.string.key_in_call)));
    }
}
