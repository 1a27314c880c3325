/*
 * Feeds push payloads to FCMManager.onMessageReceived in the form FCM delivers them, then checks
 * the notifications posted and the JavaScript the app runs on the presence page. loggedIn clears
 * the app's static settings and its static CommunicationManager, so each test begins logged in as
 * "me" with no page alive. It also starts a ConferenceServer whose UserInfoApi knows the senders
 * and reports the push service as running. openPage builds the activity when a test needs the page
 * in front. push idles the main looper so the service's posted work has run before any assert.
 */
package com.v2.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest;
import com.v2.ApplicationActivity;
import com.v2.presence.CommunicationManager;
import com.v2.presence.WebEventHandler;
import com.v2.util.PreferenceManager;

import conferenceserver.ConferenceServer;
import conferenceserver.PresencePage;
import conferenceserver.UserInfoApi;

import java.awt.Color;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Notification taps: pushes as FCM delivers them to FCMManager, with no page alive and with the page in front. */
@RunWith(RobolectricTestRunner.class)
public class FCMManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FCMManager service;
    private ConferenceServer server;
    private UserInfoApi users;
    private ActivityController<ApplicationActivity> page;

    @Before
    public void loggedIn() throws Exception {
        // the app keeps its settings object across tests: start from no settings, and no page alive
        PreferenceManager.getAppPrefrerence(app);
        ((SharedPreferences) field(AppsharedPreference.class, "mSharedPref").get(null)).edit().clear().commit();
        // Nulling this static field makes the app find no live page, as after a fresh process
        // start.
        field(CommunicationManager.class, "communicationManager").set(null, null);
        // Stored login status with token tok-me and uid me, matching the user "me" added to the
        // server below.
        setting(R.string.key_login_status, "{\"status\":true,\"authToken\":\"tok-me\",\"profile\":{\"uid\":\"me\"}}");
        server = ConferenceServer.start(0);
        users = new UserInfoApi(server);
        users.addUser("me", "tok-me", "Me", "Myself", null);
        users.addUser("bob", "tok-bob", "Bob", "Smith", Color.GREEN);
        // Points the app's conference URL at this server, so sender lookups reach the users added
        // above.
        setting(R.string.v2_conf_url, PresencePage.appUrl(server));
        // the push service is running while it handles a message (Ion asks Android)
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FCMManager.class);
        // The running-services list holds FCMManager's component, so any query for running
        // services finds it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        service = Robolectric.buildService(FCMManager.class).create().get();
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // Looks only at the class's own declared fields, with no superclass walk.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private void setting(int key, String value) {
        PreferenceManager.getAppPrefrerence(app).writeStringData(app.getString(key), value);
    }

    private void push(String type, String callId) {
        // Every call-type push shares Alice as display name and room 4242. The type is copied into
        // status as well.
        push("{\"type\":\"" + type + "\",\"callId\":\"" + callId + "\",\"displayName\":\"Alice\",\"room\":\"4242\",\"status\":\"" + type + "\"}");
    }

    private void chat(String sender, String messageId) {
        // A text message in a conversation from the given sender to "me", identified by messageId.
        push("{\"type\":\"conversation\",\"data\":{\"sender\":{\"userID\":\"" + sender + "\"},\"recipient\":{\"userID\":\"me\"},\"messageID\":\""
                + messageId + "\",\"type\":\"message\",\"message\":{\"type\":\"text\",\"value\":\"hello\"}}}");
    }

    private void push(String json) {
        // The payload rides under the data key notification-v2. Idling afterwards runs whatever
        // the service posted to the main thread.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(Map.of("notification-v2", json)).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification n) {
        // String.valueOf yields "null" instead of throwing when a notification has no title.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Waits for a notification, the clock running (Picasso batches its results on its own thread). */
    private void awaitNotification() {
        WebRTCInterfaceTest.await(() -> {
            // Each poll advances the main-looper clock by 100 ms, so delayed main-thread work runs
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !notifications().isEmpty();
        });
    }

    /** The page in front as the app starts it (see ApplicationActivityTest), its bridge "Android" ready. */
    private WebEventHandler openPage(Intent intent, boolean ready) {
        FirebaseApp.initializeApp(app);
        // The keyguard is locked so the tests can tell whether the window asks to show over the
        // lock screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        page = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        WebEventHandler bridge = (WebEventHandler) shadowOf(web()).getJavascriptInterface("Android");
        // Passing ready false leaves appReady to the test, so pushes can arrive before the page is
        // ready.
        if (ready) bridge.appReady(PresencePage.configuration(server));
        return bridge;
    }

    private WebView web() {
        return page.get().getPresenceInterface().getPresenceView();
    }

    /** The last JavaScript the app ran on the page, without its wrapper. */
    private String js() {
        shadowOf(Looper.getMainLooper()).idle();
        // Strips the javascript:(function () {...})() wrapper. For example, "javascript:(function
        // () {$_APP.x()})()" becomes "$_APP.x()". A script without that exact form is returned
        // unchanged.
        return String.valueOf(shadowOf(web()).getLastEvaluatedJavascript()).replaceAll("^javascript:\\(function \\(\\) \\{(.*)\\}\\)\\(\\)$", "$1");
    }

    @Test
    public void aCallWithNoPageShowsTheFullScreenCallWhoseTapOpensTheAppWithThePayload() throws Exception {
        push("call", "c1");
        Notification call = notifications().get(0);
        // With no page alive, a call posts the incoming-call notification with a full-screen
        // intent.
        assertEquals(app.getString(R.string.fcm_incoming_call_heading), title(call));
        assertNotNull(call.fullScreenIntent);

        // Cleared so the next started activity read below is the one the tap launched.
        shadowOf(app).clearNextStartedActivities();
        call.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplicationActivity.class.getName(), tapped.getComponent().getClassName());
        // The tap's intent carries the raw push payload, including the call id.
        assertTrue(tapped.getStringExtra(NotificationManager.KEY_PUSHNOTIFICATION_RAW_DATA).contains("\"callId\":\"c1\""));

        // the caller gives up before the page is ready: the page learns that instead of the call
        WebEventHandler bridge = openPage(tapped, false);
        push("rejected", "c1");
        // appReady runs only after the rejected push. The page is expected to receive the
        // rejection, not the call the tap opened.
        bridge.appReady(PresencePage.configuration(server));
        assertTrue(js(), js().startsWith("$_APP.onPushNotification({\"type\":\"rejected\""));

        // the app's process gone again, a call cold-starts the page over the lock screen and times out
        field(CommunicationManager.class, "communicationManager").set(null, null);
        push("call", "c2");
        // The page is started from the intent saved in the call's full-screen intent, as when the
        // call rings over the lock screen.
        bridge = openPage(new Intent(shadowOf(notifications().get(0).fullScreenIntent).getSavedIntent()), true);
        int overLock = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(overLock, page.get().getWindow().getAttributes().flags & overLock);
        bridge.incomingCallTimeout();
        shadowOf(Looper.getMainLooper()).idle();
        // The timeout clears both the show-when-locked and keep-screen-on flags.
        assertEquals(0, page.get().getWindow().getAttributes().flags & overLock);
        Notification missed = notifications().get(0);
        assertEquals(app.getString(R.string.fcm_missed_call_heading), title(missed));
        // newIntent hands the missed-call tap to the running activity instead of starting a new
        // one.
        page.newIntent(shadowOf(missed.contentIntent).getSavedIntent());
        assertTrue(js(), js().startsWith("$_APP.onMissedCallClick({") && js().contains("\"callId\":\"c2\""));
    }

    @Test
    public void aCallDuringAPhoneCallIsAMissedCallAndAnEndcallPostsOneToo() {
        // An off-hook phone-state broadcast tells the app a phone call is in progress.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        push("call", "c1");
        assertEquals(1, notifications().size());
        assertEquals(app.getString(R.string.fcm_missed_call_heading), title(notifications().get(0)));
        // During the phone call, the push starts no activity and posts only a missed-call
        // notification.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // An endcall push also posts a missed-call notification, the second one here.
        push("endcall", "c2");
        assertEquals(2, notifications().size());
        assertEquals(app.getString(R.string.fcm_missed_call_heading), title(notifications().get(1)));
        // each missed call's tap hands its own call
        String taps = notifications().stream().map(n -> shadowOf(n.contentIntent).getSavedIntent()
                .getStringExtra(NotificationManager.KEY_MISSEDCALL_PARSE_DATA)).collect(Collectors.joining());
        // Each saved tap intent carries its own call data: together they hold both c1 and c2.
        assertTrue(taps, taps.contains("\"callId\":\"c1\"") && taps.contains("\"callId\":\"c2\""));
    }

    @Test
    public void aCallInFrontReachesThePageWhoseTimeoutPostsAMissedCallThatTapsBackSelfReleasesAndLoggedOutDrops() {
        WebEventHandler bridge = openPage(new Intent(Intent.ACTION_MAIN), true);
        push("call", "c1");
        // With the page in front and ready, the call reaches it as a script instead of a
        // notification. The window also gains the over-lock flags.
        assertTrue(js(), js().startsWith("$_APP.onPushNotification({") && js().contains("\"callId\":\"c1\""));
        int overLock = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(overLock, page.get().getWindow().getAttributes().flags & overLock);

        bridge.incomingCallTimeout();
        shadowOf(Looper.getMainLooper()).idle();
        Notification missed = notifications().get(0);
        assertEquals(app.getString(R.string.fcm_missed_call_heading), title(missed));
        page.newIntent(shadowOf(missed.contentIntent).getSavedIntent());
        assertTrue(js(), js().startsWith("$_APP.onMissedCallClick({") && js().contains("\"callId\":\"c1\""));

        push("call", "c2");
        push("self", "c2");
        // A self push for the ringing call reaches the page and clears the over-lock flags.
        assertTrue(js(), js().startsWith("$_APP.onPushNotification({\"type\":\"self\""));
        assertEquals(0, page.get().getWindow().getAttributes().flags & overLock);

        // After the page reports being logged out, a call push changes neither the last script nor
        // the notification count.
        bridge.userLoginStatus("{\"status\":false}");
        String before = js();
        int shown = notifications().size();
        push("call", "c3");
        assertEquals(before, js());
        assertEquals(shown, notifications().size());
    }

    @Test
    public void aChatGoesToThePageInFrontAndInBackgroundToANotificationWhoseTapOpensTheChat() throws Exception {
        // the provider the manifest declares for the app's background state (Robolectric starts none by itself)
        ProviderInfo lifecycle = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".lifecycle-process", 0);
        // The provider class is loaded by the name the manifest entry gives and then set up.
        Robolectric.setupContentProvider(Class.forName(lifecycle.name).asSubclass(ContentProvider.class));
        openPage(new Intent(Intent.ACTION_MAIN), true);
        chat("bob", "m1");
        assertTrue(js(), js().startsWith("$_APP.onPushNotification({") && js().contains("\"messageID\":\"m1\""));

        page.pause().stop();
        // Advancing the clock a second lets any delayed move to the background run before the next
        // chat arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chat("bob", "m2");
        // a collection while Picasso loads the sender's picture (it holds its target weakly) loses no notification
        System.gc();
        awaitNotification();
        Notification chat = notifications().get(0);
        assertEquals("Bob Smith", title(chat));
        // The large icon is set from the sender's picture once it has loaded.
        assertNotNull(chat.getLargeIcon());
        // then a missed call: each notification's tap hands the page its own data
        push("endcall", "c1");
        List<Notification> missed = notifications();
        // Removing the chat leaves the missed-call notification as the only entry.
        missed.remove(chat);
        page.newIntent(shadowOf(chat.contentIntent).getSavedIntent());
        // The chat tap calls onChatClick with the payload's recipient id, me.
        assertEquals("$_APP.onChatClick({\"userID\":\"me\"})", js());
        page.newIntent(shadowOf(missed.get(0).contentIntent).getSavedIntent());
        assertTrue(js(), js().startsWith("$_APP.onMissedCallClick({") && js().contains("\"callId\":\"c1\""));
    }

    @Test
    public void aChatFromAnUnknownSenderPostsNothingAndOneWhosePictureIsGoneIsNotifiedKeepingItsTap() {
        // the server knows no carol: its user info holds no user
        chat("carol", "m0");
        // An unknown sender posts no notification at all.
        assertTrue(notifications().isEmpty());

        users.losePicture("bob");
        chat("bob", "m1");
        awaitNotification();
        Notification bob = notifications().get(0);
        assertEquals("Bob Smith", title(bob));
        // When bob's picture is gone, the notification is still posted with his name but without a
        // large icon.
        assertEquals(null, bob.getLargeIcon());
        // a chat from another conversation (dan has no picture: notified at once) leaves bob's tap its message
        users.addUser("dan", "tok-dan", "Dan", "Brown", null);
        chat("dan", "m2");
        // Dan has no picture, so his chat is notified at once, making two notifications.
        assertEquals(2, notifications().size());
        String tap = shadowOf(bob.contentIntent).getSavedIntent().getStringExtra(ChatNotificationManger.CHAT_NOTIFICATION_DATA);
        // Bob's saved tap still holds message m1, so dan's notification did not overwrite it.
        assertTrue(tap, tap.contains("\"messageID\":\"m1\""));
    }
}
