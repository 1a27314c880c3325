/*
 * Drives the presence activity under Robolectric against a local conference server. Each test
 * stores a presence URL and starts the activity. It then takes the bridge registered on the
 * WebView under the name Android and calls its methods as the page's JavaScript would. Results are
 * read from the WebView's last loaded URL (the javascript: calls the app sends back), stored
 * preferences, started intents and services, toasts, dialogs and the shadow media players. The
 * create listener and media info set before each test let ring playback run without real audio,
 * while the server serves the sound files from the app's assets.
 */
package com.ixlenor.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixlenor.webrtc.jsondata.Userdetails;
import com.ixlenor.webrtc.p2p.MeetingRoomPeer;
import com.ixlenor.webrtc.presence.WebJavascriptInterface;
import com.ixlenor.webrtc.services.NetworkCheckingService;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.v2.QRCodeActivity;

import conferenceserver.ConferenceServer;
import conferenceserver.PresenceSounds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The earlier presence screen and its page bridge (object "Android"). */
@RunWith(RobolectricTestRunner.class)
public class PresenceActivityTest {

    private ConferenceServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The create listener appends every MediaPlayer the app makes, so the last entry is always the
     * newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The folder where the app saves downloaded sounds; the media info registered for its files
     * lets the shadow players prepare them.
     */
    private final File ringFolder = new File(Environment.getExternalStorageDirectory(), "meetings_app_example");

    @Before
    public void startServer() throws Exception {
        server = ConferenceServer.start(0);
        // Serves the files in the app's audio asset folder, which is what the download-size check
        // compares against.
        new PresenceSounds(server, new File("src/main/assets/audio"));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE makes a call in a wrong player state behave the way the platform MediaPlayer
            // does, instead of being ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        // Each of the three names gets a 1000 ms duration and no preparation delay, so setting any
        // of these saved paths as a data source succeeds at once.
        for (String name : new String[]{"dialtone.mp3", "ringtone.mp3", "beep.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(ringFolder, name).getPath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private String pref(int key) {
        // Reads one string preference by resource key, with the key name resolved through the
        // app's resources.
        return AppsharedPreference.getAppPrefrerence(app).readStringData(app.getString(key));
    }

    private static String lastUrl(WebView web) {
        // The shadow also records javascript: URLs, which is how the calls the app makes into the
        // page are checked.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void waitFor(File file) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, and returns quietly on timeout; a
        // missed download shows up in the caller's assertion on the length.
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(50);
        }
    }

    private PresenceActivity start(String presenceUrl) {
        // The presence URL is stored before the activity is built, so the first load in setup
        // already uses it.
        AppsharedPreference.getAppPrefrerence(app).writeStringData(app.getString(R.string.key_presence_url), presenceUrl);
        return Robolectric.buildActivity(PresenceActivity.class).setup().get();
    }

    private static WebJavascriptInterface page(PresenceActivity activity) {
        // The bridge is the object registered under "Android"; the cast expects it to be a
        // WebJavascriptInterface.
        return (WebJavascriptInterface) shadowOf((WebView) activity.findViewById(R.id.web_login)).getJavascriptInterface("Android");
    }

    /** The page's appReady data: the sound files on the server. */
    private String appReady() {
        // The dial entry's URL names audio_dialtone_name.mp3, yet the waits below look for
        // dialtone.mp3, so the saved name does not come from this URL.
        String audio = server.getUrl() + "audio/";
        return "{\"audio_ring\":\"" + audio + "ringtone.mp3\",\"audio_chatSend\":\"" + audio
                + "beep.mp3\",\"audio_dial\":\"" + audio + "audio_dialtone_name.mp3\"}";
    }

    @Test
    public void presenceScreenRunsThePageCalls() throws Exception {
        PresenceActivity activity = start(server.getUrl());
        ShadowActivity screen = shadowOf(activity);
        WebView web = activity.findViewById(R.id.web_login);
        // The app appends the versioned path v8.1/android/ to the stored presence URL.
        String presenceUrl = server.getUrl() + "v8.1/android/";
        assertEquals(presenceUrl, lastUrl(web));
        WebJavascriptInterface page = page(activity);

        // load error → retry, which loads the page again
        page.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", presenceUrl);
        View retry = activity.findViewById(R.id.bt_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Loading about:blank first proves that the retry click itself loads the page again, not a
        // URL left over from before.
        web.loadUrl("about:blank");
        retry.performClick();
        assertEquals(presenceUrl, lastUrl(web));

        page.appLoaded();
        // appLoaded answers the page by calling window.setEMDeviceInfo with the device details.
        assertTrue(lastUrl(web).startsWith("javascript:(function () {window.setEMDeviceInfo({"));

        page.setUserProfile("{\"displayName\":\"Ann\",\"profilePic\":\"ann.png\",\"room\":\"4711\"}");
        page.setLoginStatus("{\"status\":true,\"displayname\":\"Ann\",\"token\":\"tok\",\"room\":\"4711\"}");
        assertEquals("Ann", pref(R.string.profilenamevalue));
        assertEquals("4711", pref(R.string.profileroom));
        // Login stores the name and room and sets the logged-in flag; the raw URL is the stored
        // presence URL, without the versioned path.
        assertTrue(AppsharedPreference.getAppPrefrerence(app).readBooleanData(app.getString(R.string.key_is_logged_in)));
        assertEquals(server.getUrl(), pref(R.string.empresence_raw_url));

        // app ready: storage permission asked, then the sounds come from the server
        page.appReady(appReady());
        assertEquals(View.VISIBLE, web.getVisibility());
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        // 10000 is the request code the activity uses for this permission request; the same code
        // is passed back in the answer.
        assertEquals(10000, asked.requestCode);
        // A new int array holds only zeros, and zero is PERMISSION_GRANTED, so every permission
        // asked is granted.
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(10000, asked.requestedPermissions, granted);
        File ring = new File(ringFolder, "ringtone.mp3");
        waitFor(ring);
        waitFor(new File(ringFolder, "beep.mp3"));
        waitFor(new File(ringFolder, "dialtone.mp3"));
        // The ringtone must match the asset file's size byte for byte; the beep is checked against
        // a fixed 836 bytes.
        assertEquals(new File("src/main/assets/audio/ringtone.mp3").length(), ring.length());
        assertEquals(836, new File(ringFolder, "beep.mp3").length());

        // Each ring type must start a playing player; stopRing follows before the next type, so
        // every type starts from a stopped ring.
        for (String type : new String[]{"dial", "ring", "notify"}) {
            page.startRing("{\"type\":\"" + type + "\",\"loop\":true}");
            MediaPlayer player = players.get(players.size() - 1);
            assertTrue(type, player.isPlaying());
            page.stopRing("{\"type\":\"" + type + "\"}");
        }
        // The first player, made for dial, reads the saved dialtone.mp3 file rather than the
        // server URL.
        assertEquals(DataSource.toDataSource(new File(ringFolder, "dialtone.mp3").getPath()), shadowOf(players.get(0)).getDataSource());

        page.shareURL("{\"data\":\"https://meet.example/4711\"}");
        // getNextStartedActivity takes started intents in order, so each check reads the intent
        // that its own bridge call started.
        Intent share = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://meet.example/4711",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        page.toastMSG("{\"data\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        page.alert("{\"title\":\"Note\",\"message\":\"Room is full\"}");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Room is full", ((TextView) alert.findViewById(R.id.txt_end_meeting_content)).getText().toString());
        alert.findViewById(R.id.bt_Ok).performClick();
        // Pressing OK must dismiss the alert dialog.
        assertFalse(alert.isShowing());

        page.openInBrowser("https://meet.example/help");
        Intent browser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://meet.example/help"), browser.getData());

        // QR scan round trip through the scanner screen
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the camera already granted, scanQRCode opens the scanner screen for a result
        // straight away.
        page.scanQRCode();
        ShadowActivity.IntentForResult scan = screen.getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is built from the captured intent and starts its own capture activity. That
        // activity's result, SCAN_RESULT room:4711, is fed back, and the scanner's result is then
        // handed to the presence screen.
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, scan.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "room:4711"));
        screen.receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("javascript:(function () {window.onScanSuccess(\"room:4711\");})()", lastUrl(web));

        // upload picker: the picked image reaches the page
        List<Uri[]> picked = new ArrayList<>();
        // onShowFileChooser returns true when the app takes the request. The callback is
        // picked::add, so the Uri array the app delivers lands in picked.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::add, null));
        ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        screen.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, picked.size());
        assertEquals(image, picked.get(0)[0]);

        // web call → meeting room, exit JavaScript after it returns
        page.webCall("{\"callid\":\"c1\",\"roomnumber\":\"4711\",\"displayname\":\"Ann\",\"meetingtoken\":\"jwt\","
                + "\"bandwidth\":512,\"ismyroom\":true,\"ismuted\":false}");
        ShadowActivity.IntentForResult room = screen.getNextStartedActivityForResult();
        assertEquals(MeetingRoomPeer.class.getName(), room.intent.getComponent().getClassName());
        // The meeting room is the peer room, started for a result with request code 100.
        assertEquals(100, room.requestCode);
        assertEquals("c1", room.intent.getStringExtra(app.getString(R.string.INTENT_EXTRA_CALLID)));
        assertEquals("jwt", room.intent.getStringExtra(app.getString(R.string.INTENT_EXTRA_JWTTOKEN)));
        assertEquals("4711", room.intent.getStringExtra(app.getString(R.string.INTENT_EXTRA_ROOMNUMBER)));
        assertEquals(512, room.intent.getIntExtra(app.getString(R.string.INTENT_EXTRA_BANDWIDTH), 0));
        assertTrue(room.intent.getBooleanExtra(app.getString(R.string.INTENT_EXTRA_ISMYROOM), false));
        // RESULT_OK coming back from the room makes the page run onExitMeeting.
        screen.receiveResult(room.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:(function () {onExitMeeting();})()", lastUrl(web));

        // network loss and return, as the network-checking service reports them
        assertEquals(NetworkCheckingService.class.getName(), screen.getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent("easymeeting").putExtra("NETWORK_AVAILABLE", false));
        // Broadcast receivers run on the main looper, so it is idled before the page call is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:(function () {window.networkOffline();})()", lastUrl(web));
        app.sendBroadcast(new Intent("easymeeting").putExtra("NETWORK_AVAILABLE", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:(function () {window.networkOnline();})()", lastUrl(web));

        // change domain reloads; logout clears the notifications
        page.changeDomain("{\"appurl\":\"" + server.getUrl() + "other/\"}");
        // changeDomain reloads the new base with the versioned path and also stores that base as
        // the presence URL.
        assertEquals(server.getUrl() + "other/v8.1/android/", lastUrl(web));
        assertEquals(server.getUrl() + "other/", pref(R.string.key_presence_url));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A notification posted before logout must be gone once setLoginStatus reports status
        // false.
        notifications.notify(1, new Notification());
        page.setLoginStatus("{\"status\":false}");
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(AppsharedPreference.getAppPrefrerence(app).readBooleanData(app.getString(R.string.key_is_logged_in)));
    }

    /** A ring started while the last one still plays (no stopRing between) replaces it. */
    @Test
    public void nextRingReplacesOneStillPlaying() throws Exception {
        // The dial and beep file names are stored directly, since this test never calls appReady.
        AppsharedPreference.getAppPrefrerence(app).writeStringData(app.getString(R.string.audio_beep_name), "beep.mp3");
        AppsharedPreference.getAppPrefrerence(app).writeStringData(app.getString(R.string.audio_dialtone_name), "dialtone.mp3");
        WebJavascriptInterface page = page(start(server.getUrl()));
        page.startRing("{\"type\":\"notify\",\"loop\":false}");
        page.startRing("{\"type\":\"dial\",\"loop\":true}");
        // The newest player holds dialtone.mp3 and plays with looping on, taken from the second
        // call's loop true.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(new File(ringFolder, "dialtone.mp3").getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }

    /** The storage answer (fourth of the four asked) decides the download, whatever the camera answer. */
    @Test
    public void storageAnswerDecidesTheDownload() throws Exception {
        PresenceActivity activity = start(server.getUrl());
        page(activity).appReady(appReady());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int denied = PackageManager.PERMISSION_DENIED;
        // With only the fourth answer denied, the activity shows the camera toast.
        activity.onRequestPermissionsResult(10000, asked, new int[]{0, 0, 0, denied});
        assertEquals("Allow camera permission!", ShadowToast.getTextOfLatestToast());
        // Then, with only the fourth answer granted, the ringtone still downloads, so the camera
        // answers do not block it.
        activity.onRequestPermissionsResult(10000, asked, new int[]{denied, denied, denied, 0});
        File ring = new File(ringFolder, "ringtone.mp3");
        waitFor(ring);
        assertTrue(ring.length() > 0);
    }

    /** The user's details are kept under the key that the meeting rooms read for the presence URL. */
    @Test
    public void loginKeepsUserDetailsForTheMeetingRooms() {
        String clientUrl = app.getString(R.string.CLIENT_URL);
        // Started with the app's built-in client URL rather than the server's.
        WebJavascriptInterface page = page(start(clientUrl));
        page.setLoginStatus("{\"status\":true,\"displayname\":\"Ann\",\"token\":\"tok\",\"room\":\"4711\"}");
        assertEquals(clientUrl, pref(R.string.empresence_raw_url));
        // The emclient preference holds the details as JSON that Gson maps onto Userdetails;
        // MeetingRoomNewTest seeds the room's profile under the same key.
        Userdetails details = new Gson().fromJson(pref(R.string.emclient), Userdetails.class);
        assertEquals("tok", details.getToken());
        assertEquals("Ann", details.getDisplayname());
    }
}
