package com.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.zxing.integration.android.IntentIntegrator;
import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.services.NetworkCheckingService;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.ImagePickerActivity;
import com.v2.notification.FCMManager;
import com.v2.presence.WebEventHandler;
import com.v2.util.PreferenceManager;

import conferenceserver.ConferenceServer;
import conferenceserver.PresencePage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The launcher and its deep links against the conference-server stand-in, the page played through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {

    /** Keeps what the app asks of WebView content debugging. */
    @Implements(WebView.class)
    public static class WebDebugging extends ShadowWebView {
        /**
         * Null until the app calls the method. The release check therefore asserts "not TRUE"
         * rather than "FALSE". The field is static so the test can read it after the shadow
         * instance has recorded the call.
         */
        static Boolean enabled;

        /**
         * Replaces the framework's static method under this shadow, so the call only records the
         * flag.
         */
        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    private Application app;
    private ConferenceServer server;
    private ActivityController<ApplicationActivity> controller;
    private ApplicationActivity activity;
    /**
     * The URL of the last page load that loadPage played; it lets each loadPage call prove that a
     * new load was issued.
     */
    private String servedUrl;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = host(app);
        PresencePage.register(server, app.getString(R.string.presence_version));
    }

    /** The launcher's host: Firebase set up, the conference-server stand-in started and v2_conf_url pointed at it, a lock screen shown. */
    public static ConferenceServer host(Application app) throws Exception {
        // Firebase must be initialised before the activity or the FCM service starts.
        FirebaseApp.initializeApp(app);
        ConferenceServer server = ConferenceServer.start(0);
        PreferenceManager.getAppPrefrerence(app).writeStringData(app.getString(R.string.v2_conf_url), PresencePage.appUrl(server));
        // the host shows a lock screen: Robolectric's keyguard takes a null dismiss callback only then
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        return server;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private void launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so the page load has
        // already been requested when launch returns.
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Settings are keyed by the string value of a resource id, the same key the app uses.
     */
    private void setting(int key, String value) {
        PreferenceManager.getAppPrefrerence(app).writeStringData(app.getString(key), value);
    }

    private String setting(int key) {
        return PreferenceManager.getAppPrefrerence(app).readStringData(app.getString(key));
    }

    private WebView web() {
        return activity.getPresenceInterface().getPresenceView();
    }

    /** The page's side of the bridge: the object the app adds to the WebView as "Android". */
    private WebEventHandler page() {
        // The app registers this object under the name "Android"; calling its methods acts as the
        // page calling into the app.
        return (WebEventHandler) shadowOf(web()).getJavascriptInterface("Android");
    }

    /** The last JavaScript the app ran on the page, without the wrapper it puts round each call. */
    private String js() {
        // The main looper is idled first so that evaluations the app posted have run. The regex
        // then strips the wrapper, for example "javascript:(function () {$_APP.goBack()})()"
        // becomes "$_APP.goBack()".
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web()).getLastEvaluatedJavascript().replaceAll("^javascript:\\(function \\(\\) \\{(.*)\\}\\)\\(\\)$", "$1");
    }

    /** Plays the WebView's part in the app's newest page load (each load builds its URL anew). */
    private String loadPage() {
        String url = shadowOf(web()).getLastLoadedUrl();
        // assertNotSame compares references. A URL string the app builds anew for each load counts
        // as new even when its text matches the previous one, while a load that never happened
        // leaves the same object in place.
        assertNotSame("no new page load", servedUrl, url);
        servedUrl = url;
        WebViewClient client = shadowOf(web()).getWebViewClient();
        // If the URL opens, onPageFinished is reported and the page body is returned. A refused
        // connection, such as after the server has stopped, is reported as ERROR_CONNECT and the
        // method returns null.
        try (InputStream in = new URL(url).openStream()) {
            client.onPageFinished(web(), url);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            client.onReceivedError(web(), WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
            return null;
        }
    }

    private Intent startedForResult(int requestCode) {
        // Takes the next activity the app started for a result and fails unless it used the
        // expected request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** The page's appReady with the stand-in's configuration; the user allows storage when asked. */
    private void appReady() {
        // 2003 is the code the app uses to ask for storage permission; granting first and then
        // delivering the result lets the downloads proceed.
        page().appReady(PresencePage.configuration(server));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private File downloaded(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        byte[] served;
        try (InputStream in = new URL(server.getUrl() + "audio/" + name).openStream()) {
            served = in.readAllBytes();
        }
        // Downloads run in the background, so this polls up to 100 times at 50 ms, about 5 s,
        // until the file in filesDir matches the served bytes.
        for (int i = 0; i < 100 && !(file.exists() && Arrays.equals(served, Files.readAllBytes(file.toPath()))); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        return file;
    }

    @Test
    @Config(shadows = WebDebugging.class)
    public void j1StartLoadsThePageOfTheSettingAndRetriesAfterALoadError() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        // Phones load the "/v1/android/" page under the configured URL.
        assertEquals(PresencePage.appUrl(server) + "/v1/android/", shadowOf(web()).getLastLoadedUrl());
        assertNotEquals(Boolean.TRUE, WebDebugging.enabled); // a release build
        // The WebView stays hidden until the page reports it is ready.
        assertEquals(View.INVISIBLE, web().getVisibility());

        // The port is kept so the restarted server answers at the same URL the app retries.
        int port = server.getPort();
        server.stop();
        // The failed load is reported as a connection error, which must bring up the retry button.
        assertEquals(null, loadPage());
        Button retry = activity.findViewById(R.id.bt_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        server = ConferenceServer.start(port);
        PresencePage.register(server, "v1");
        retry.performClick();
        // Clicking retry hides the button and shows the retrying message while a new load is
        // issued.
        assertEquals(View.INVISIBLE, retry.getVisibility());
        TextView status = activity.findViewById(R.id.txt_status_message);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(R.string.network_retrying), status.getText().toString());
        // The served page calls Android.appLoaded() back through the bridge.
        assertTrue(loadPage().contains("Android.appLoaded()"));

        // a 10-inch screen loads the tablet page
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        // The activity is launched again so it picks up the new screen qualifiers.
        launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(shadowOf(web()).getLastLoadedUrl().endsWith("/v1/androidtab/"));
        assertTrue(loadPage().contains("Android.appLoaded()"));
    }

    @Test
    public void j1WithoutTheSettingTheDefaultServerIsLoaded() {
        // An empty setting makes the app fall back to the default host from resources, under
        // https.
        setting(R.string.v2_conf_url, "");
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("https://" + app.getString(R.string.v2_conf_default_url) + "/v1/android/",
                shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void j2AppLoadedSendsDeviceInfoAndAppReadyStoresDownloadsAndShows() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        setting(R.string.key_fcm_token, "token-1");
        // appLoaded answers with setDeviceInfo, which carries the stored push token, the app
        // version and the device id.
        page().appLoaded();
        assertTrue(js(), js().startsWith("$_APP.setDeviceInfo({") && js().contains("\"pushToken\":\"token-1\"")
                && js().contains("\"appVersion\":\"0.1\"") && js().contains("\"deviceid\":\"" + ApplicationActivity.getDeviceID() + "\""));

        // Clearing the setting first shows that appReady writes the configured app URL back into
        // it.
        setting(R.string.v2_conf_url, "");
        appReady();
        assertEquals(PresencePage.appUrl(server), setting(R.string.v2_conf_url));
        // The "ring" setting holds the file name of the downloaded cue.
        assertEquals("ring.wav", PreferenceManager.getAppPrefrerence(app).readStringData("ring"));
        downloaded("ring.wav");
        downloaded("userLeave.wav");
        // Once ready, the WebView is shown and the brand view hidden.
        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.easymeeting_brand_view).getVisibility());
    }

    @Test
    public void j3LoginStatusIsStoredAndReloadAppLoadsTheOtherDomain() {
        launch(new Intent(Intent.ACTION_MAIN));
        String status = "{\"status\":true,\"authToken\":\"t1\",\"profile\":{\"uid\":\"u7\"}}";
        // The login status JSON is stored exactly as the page sent it.
        page().userLoginStatus(status);
        assertEquals(status, setting(R.string.key_login_status));

        page().appReady(PresencePage.configuration(server));
        // reloadApp loads "/v1/android/" under the given appURL and brings the brand view back
        // while that page loads.
        page().reloadApp("{\"appURL\":\"http://127.0.0.1:9\"}");
        assertEquals("http://127.0.0.1:9/v1/android/", shadowOf(web()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.easymeeting_brand_view).getVisibility());
    }

    @Test
    public void j4DeviceEventsReachThePageAndExitAppGoesHome() {
        launch(new Intent(Intent.ACTION_MAIN));
        // Back needs both down and up events; the app hands it to the page instead of finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("$_APP.goBack()", js());
        assertTrue(!activity.isFinishing());

        RuntimeEnvironment.setQualifiers("+land");
        // A configuration change to landscape is passed to the page as
        // onOrientationChange('landscape').
        controller.configurationChange();
        assertEquals("$_APP.onOrientationChange ('landscape');", js());

        // Launching starts NetworkCheckingService, and its broadcast carrying
        // NETWORK_AVAILABLE=false reaches the page as networkStatus('false').
        assertEquals(NetworkCheckingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(NetworkCheckingService.INTENT_FILTER).putExtra(app.getString(R.string.NETWORK_AVAILABLE), false));
        assertEquals("$_APP.networkStatus('false');", js());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Volume keys report the resulting volume to the page as a single integer.
        assertTrue(js(), js().matches("\\$_APP\\.volume\\(\\d+\\);"));

        page().exitApp();
        // exitApp takes effect on the main looper and sends the user to the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void j5ScannedQrCodeReachesThePage() {
        launch(new Intent(Intent.ACTION_MAIN));
        page().scanQRCode();
        // scanQRCode starts QRCodeActivity with request code 10001.
        Intent scan = startedForResult(10001);
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());

        // QRCodeActivity starts its own capture for a result; delivering a scan result carrying
        // quotes makes it finish and pass the text on.
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, scan).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(qr).getNextStartedActivityForResult();
        shadowOf(qr).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "room \"42\""));
        assertTrue(qr.isFinishing());

        // The quotes reach the page escaped inside a JSON string: room "42" arrives as "room
        // \"42\"".
        shadowOf(activity).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertEquals("$_APP.onScanSuccess(\"room \\\"42\\\"\");", js());
    }

    @Test
    public void j6DownloadedCuePlaysAndStops() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        // With the cue not yet recorded, the first playAudio comes before any download and must
        // not break the later one.
        PreferenceManager.getAppPrefrerence(app).writeStringData("ring", ""); // not downloaded yet
        page().playAudio("{\"type\":\"ring\",\"loop\":true}");
        appReady();
        File ring = downloaded("ring.wav");
        downloaded("userLeave.wav");
        // Registers the downloaded file's path with the shadow player, with a duration of 250 and
        // a delay of 0, so it can prepare that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getPath()), new ShadowMediaPlayer.MediaInfo(250, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // Captures the player the app creates for the next playAudio.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));

        page().playAudio("{\"type\":\"ring\",\"loop\":true}");
        assertTrue(player.get().isPlaying());
        assertTrue(player.get().isLooping());
        page().stopAudio("{\"type\":\"ring\"}");
        // stopAudio releases the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.get()).getState());
    }

    @Test
    public void j7ShareDataAndOpenInBrowserSendTheirIntents() {
        launch(new Intent(Intent.ACTION_MAIN));
        page().shareData("{\"title\":\"Meet\",\"content\":\"Join me\",\"url\":\"https://app.example/77\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // shareData starts a chooser wrapping an ACTION_SEND intent whose text is the content, a
        // newline, then the URL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join me\nhttps://app.example/77", share.getStringExtra(Intent.EXTRA_TEXT));

        // Registers a browser activity for http and https VIEW intents, so openInBrowser can
        // resolve one and target its package.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        page().openInBrowser("{\"url\":\"https://app.example/help\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.example/help", view.getDataString());
        assertEquals("org.example.browser", view.getPackage());
    }

    @Test
    public void j8PickedImageUriGoesToThePage() {
        launch(new Intent(Intent.ACTION_MAIN));
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ((WebChromeClient) shadowOf(web()).getWebChromeClient()).onShowFileChooser(web(), chosen::set, null);
        Intent pick = startedForResult(100);
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());

        File picture = new File(app.getFilesDir(), "me.png");
        ArrayList<Image> images = new ArrayList<>(Arrays.asList(new Image(1, "me.png", picture.getPath())));
        // Images returned under "ImagePickerImages" come back as file URIs built from each image's
        // path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", images));
        assertArrayEquals(new Uri[]{Uri.fromFile(picture)}, chosen.get());
    }

    @Test
    public void j12DeepLinkWithARoomNumberDialsIt() {
        // The room number in the deep link's path is dialled once appReady arrives.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/4321")));
        page().appReady(PresencePage.configuration(server));
        assertEquals("$_APP.dialToNumber({\"room\":\"4321\"})", js());

        // A later deep link to a running activity dials its room straight away.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/987")));
        assertEquals("$_APP.dialToNumber({\"room\":\"987\"})", js());
    }

    @Test
    public void j13NewPushTokenIsStoredAndSentToThePage() {
        launch(new Intent(Intent.ACTION_MAIN));
        // A new FCM token is both stored and sent to the page as updateDeviceInfo.
        Robolectric.buildService(FCMManager.class).create().get().onNewToken("token-9");
        assertTrue(js(), js().startsWith("$_APP.updateDeviceInfo({") && js().contains("\"pushToken\":\"token-9\""));
        assertEquals("token-9", setting(R.string.key_fcm_token));
    }

    @Test
    public void loggedInWithoutOverlayPermissionAsksForItThenForBatteryOptimisation() {
        launch(new Intent(Intent.ACTION_MAIN));
        // A logged-in status without overlay permission opens a dialog; accepting it opens the
        // overlay settings with request code 2004.
        page().userLoginStatus("{\"status\":true}");
        Dialog ask = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent overlay = startedForResult(2004);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        // Even when overlay permission is refused, the app goes on to request exemption from
        // battery optimisations with code 2005.
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedForResult(2005).getAction());
    }
}
