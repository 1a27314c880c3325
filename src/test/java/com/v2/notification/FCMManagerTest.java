package com.v2.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixlenor.webrtc.R;
import com.v2.ApplicationActivity;
import com.v2.util.PreferenceManager;

import conferenceserver.ConferenceServer;
import conferenceserver.UserInfoApi;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10, J11: call and chat pushes as FCM delivers them to FCMManager, with no page alive. */
@RunWith(RobolectricTestRunner.class)
public class FCMManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FCMManager service;

    @Before
    public void loggedIn() {
        PreferenceManager.getAppPrefrerence(app).writeStringData(app.getString(R.string.key_login_status),
                "{\"status\":true,\"authToken\":\"tok-me\",\"profile\":{\"uid\":\"me\"}}");
        service = Robolectric.buildService(FCMManager.class).create().get();
    }

    private void push(String type, String callId) {
        push("{\"type\":\"" + type + "\",\"callId\":\"" + callId + "\",\"displayName\":\"Alice\",\"room\":\"4242\"}");
    }

    private void push(String json) {
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(Map.of("notification-v2", json)).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void aCallWithNoPageShowsTheFullScreenCallWhoseTapOpensTheAppWithThePayload() throws Exception {
        push("call", "c1");
        Notification call = notifications().get(0);
        assertEquals(app.getString(R.string.fcm_incoming_call_heading), title(call));
        assertNotNull(call.fullScreenIntent);

        shadowOf(app).clearNextStartedActivities();
        call.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplicationActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue(tapped.getStringExtra(NotificationManager.KEY_PUSHNOTIFICATION_RAW_DATA).contains("\"callId\":\"c1\""));
    }

    @Test
    public void aCallDuringAPhoneCallIsAMissedCallAndAnEndcallPostsOneToo() {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        push("call", "c1");
        assertEquals(1, notifications().size());
        assertEquals(app.getString(R.string.fcm_missed_call_heading), title(notifications().get(0)));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        push("endcall", "c2");
        assertEquals(2, notifications().size());
        assertEquals(app.getString(R.string.fcm_missed_call_heading), title(notifications().get(1)));
    }

    @Test
    public void aChatInBackgroundFetchesTheSenderFromTheServerAndShowsTheChat() throws Exception {
        ConferenceServer server = ConferenceServer.start(0);
        try {
            UserInfoApi users = new UserInfoApi(server);
            users.addUser("me", "tok-me", "Me", "Myself", null);
            users.addUser("bob", "tok-bob", "Bob", "Smith", null);
            PreferenceManager.getAppPrefrerence(app).writeStringData(app.getString(R.string.v2_conf_url), server.getUrl());
            // the push service is running while it handles the message (Ion asks Android)
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, FCMManager.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
            push("{\"type\":\"conversation\",\"data\":{\"sender\":{\"userID\":\"bob\"},\"messageID\":\"m1\","
                    + "\"type\":\"message\",\"message\":{\"type\":\"text\",\"value\":\"hello\"}}}");
            long end = System.currentTimeMillis() + 10000;
            while (notifications().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Notification chat = notifications().get(0);
            assertEquals("Bob Smith", title(chat));
            assertEquals("hello", String.valueOf(chat.extras.getCharSequence(Notification.EXTRA_TEXT)));
            assertTrue(shadowOf(chat.contentIntent).getSavedIntent().getStringExtra(ChatNotificationManger.CHAT_NOTIFICATION_DATA).contains("\"messageID\":\"m1\""));
        } finally {
            server.stop();
        }
    }
}
