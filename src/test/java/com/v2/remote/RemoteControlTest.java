/*
 * Robolectric tests of the app's remote-control pairing and the encrypted ECP session that follows
 * it. Each test hosts a conference server, launches MeetingInterfaceTest.LicensedApp, and drives
 * the page's side through the object bound to the presence WebView as "Android". It reads what the
 * app tells the page by polling the last JavaScript the WebView evaluated. Remote controls are
 * kryonet clients on the port the app saves in preferences. They agree a key with the app by
 * modular exponentiation whose base is the PIN, sign their halves as JWTs with the PIN, and then
 * send AES-encrypted text.
 */
package com.v2.remote;

import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.webkit.WebView;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.google.gson.Gson;
import com.ixlenor.webrtc.R;
import com.scottyab.aescrypt.AESCrypt;
import com.v2.ApplicationActivity;
import com.v2.ApplicationActivityTest;
import com.v2.MeetingInterfaceTest;
import com.v2.entity.ECPProtocol;
import com.v2.entity.PairingInfo;
import com.v2.presence.WebEventHandler;
import com.v2.security.KeyGenerator;
import com.v2.util.PreferenceManager;

import conferenceserver.ConferenceServer;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.SurfaceViewRenderer;

/** Remote-control pairing and its ECP session: the page through its bridge, each remote control a kryonet client. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    /**
     * ECP messages travel as JSON strings over kryonet, so one Gson both writes and reads them.
     */
    private static final Gson GSON = new Gson();
    private Application app;
    private ConferenceServer server;
    private ActivityController<? extends ApplicationActivity> controller;
    private ApplicationActivity activity;
    /**
     * Every Control adds itself here when created, so stop() closes its client even when a test
     * fails midway.
     */
    private final List<Control> controls = new ArrayList<>();
    /**
     * The last evaluated script that js() accepted, null until the first; it is compared by
     * identity so each js() call waits for a newer evaluation.
     */
    private String seen;

    /** A remote control: a kryonet client that speaks ECP and agrees a key with the app (base: the PIN). */
    class Control {
        final Client client = new Client();
        final LinkedBlockingQueue<ECPProtocol> inbox = new LinkedBlockingQueue<>();
        String uid = UUID.randomUUID().toString();
        /**
         * The control's secret exponent, a random number below 2^128; its public half is the PIN
         * raised to it modulo the app's prime.
         */
        final BigInteger own = new BigInteger(128, new SecureRandom());
        /**
         * The agreed AES key as a hex string; it stays null until an auth answer is authsucces,
         * and say() and read() depend on it.
         */
        String key;

        Control(int port) throws Exception {
            // Registered before connecting, so a connection that fails still gets its client
            // stopped in stop().
            controls.add(this);
            client.addListener(new Listener() {
                @Override
                public void received(Connection connection, Object object) {
                    // Only String payloads are parsed and queued; any other object the listener
                    // receives is dropped.
                    if (object instanceof String) inbox.add(GSON.fromJson((String) object, ECPProtocol.class));
                }
            });
            client.start();
            client.connect(5000, "127.0.0.1", port);
        }

        /**
         * Every message carries this control's uid and a name built from the uid's first four
         * characters, e.g. uid "3f2a9c..." gives "Remote 3f2a"; callers pass pin 0 and null data
         * or recipient where the type needs none.
         */
        void send(String type, int pin, String data, String to) {
            ECPProtocol message = new ECPProtocol();
            message.setType(type);
            message.setPin(pin);
            message.setUid(uid);
            message.setName("Remote " + uid.substring(0, 4));
            message.setData(data);
            message.setTo(to);
            client.sendTCP(GSON.toJson(message));
        }

        /**
         * Sends PIN^own mod p as the "secret" claim of a JWT signed HS256 with the PIN's decimal
         * digits, then verifies the answer's JWT with the same key and raises the app's half to
         * own. With p 23, PIN 4 and own 3, the control sends 4^3 mod 23 = 18; if the app answers
         * 6, the key is 6^3 mod 23 = 9, kept as "9". Any other answer type leaves key as it was
         * and is returned for the caller to check.
         */
        ECPProtocol auth(int pin) throws Exception {
            byte[] signing = String.valueOf(pin).getBytes(StandardCharsets.UTF_8);
            String publicKey = BigInteger.valueOf(pin).modPow(own, prime()).toString();
            send("auth", pin, Jwts.builder().claim("secret", publicKey).signWith(SignatureAlgorithm.HS256, signing).compact(), null);
            ECPProtocol answer = next();
            if (answer.getType().equals("authsucces")) {
                String secret = (String) Jwts.parser().setSigningKey(signing).parseClaimsJws(answer.getData()).getBody().get("secret");
                key = new BigInteger(secret).modPow(own, prime()).toString(16);
            }
            return answer;
        }

        void say(String to, String data) throws Exception {
            // The data is encrypted with the agreed key and the PIN field is 0; the tests address
            // the page with "to_web" and the app's own commands with "to_native".
            send("communication", 0, AESCrypt.encrypt(key, data), to);
        }

        ECPProtocol next() throws Exception {
            // Polls until something has arrived, so take() returns at once instead of blocking the
            // test thread.
            await(() -> !inbox.isEmpty());
            return inbox.take();
        }

        String read() throws Exception {
            // Decrypts the next message's data with the agreed key, so it is only usable after a
            // successful auth.
            return AESCrypt.decrypt(key, next().getData());
        }

        String device() {
            // The device form that sendToControls and disconnectControl take: the kryonet
            // connection id and the control's uid.
            return "{\"id\":\"" + client.getID() + "\",\"device_uuid\":\"" + uid + "\"}";
        }
    }

    private static void pause(long millis) {
        // Waits out wall-clock time through await; tests use it where they check that something
        // did not happen.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    private static BigInteger prime() throws Exception {
        // KeyGenerator's prime is a private static field holding a decimal string; it is read by
        // reflection, through get(null), so the control uses the same modulus as the app.
        Field field = KeyGenerator.class.getDeclaredField("prime_key");
        field.setAccessible(true);
        return new BigInteger((String) field.get(null));
    }

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The conference server is hosted through ApplicationActivityTest.host and stopped last in
        // stop().
        server = ApplicationActivityTest.host(app);
        // setup() carries the activity through create, start, resume and visibility before the
        // test drives it.
        controller = Robolectric.buildActivity(MeetingInterfaceTest.LicensedApp.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() throws Exception {
        for (Control control : controls) control.client.stop();
        // Stops the TCP server of whichever activity the field holds now, which a test may have
        // replaced.
        activity.getRemoteControllingManager().getTcpServerInterface().stopServer();
        server.stop();
    }

    private WebEventHandler page() {
        // Calling this object stands for the page's own JavaScript calling into the app.
        return (WebEventHandler) shadowOf(web()).getJavascriptInterface("Android");
    }

    private WebView web() {
        return activity.getPresenceInterface().getPresenceView();
    }

    /** Waits for the page to be handed the call anew, and gives its argument list. */
    private String js(String call) {
        String before = seen;
        // String.valueOf keeps the check from failing while no script has run; the wait ends only
        // on a newer evaluation that contains the call.
        await(() -> (seen = shadowOf(web()).getLastEvaluatedJavascript()) != before && String.valueOf(seen).contains(call));
        // The greedy groups keep everything between the call's opening parenthesis and the last
        // ");", e.g. $_APP.setPairingInfo({"pin":4321}); gives {"pin":4321}; a script that does
        // not match comes back unchanged.
        return seen.replaceAll(".*\\Q" + call + "\\E\\s*\\((.*)\\);.*", "$1");
    }

    private int pair() {
        // The name must match the one advertised() looks up; the PIN comes back inside the
        // PairingInfo JSON the app hands the page.
        page().startPairingService("{\"name\":\"Lobby camera\"}");
        return GSON.fromJson(js("$_APP.setPairingInfo"), PairingInfo.class).getPin();
    }

    private int port() {
        // The port the app saved for its TCP server, or 0 when none is saved.
        return PreferenceManager.getAppPrefrerence(app).readIntData(app.getString(R.string.key_default_socket_port), 0);
    }

    private NsdServiceInfo advertised() {
        // A key with the same name and type as the registration, through which the shadow
        // NsdManager finds the registration listener.
        NsdServiceInfo key = new NsdServiceInfo();
        key.setServiceName("Lobby camera");
        key.setServiceType("_ecp._tcp");
        NsdManager nsd = app.getSystemService(NsdManager.class);
        NsdManager.RegistrationListener listener = shadowOf(nsd).getRegistrationListener(key);
        // Null when no registration listener matches the key, as after stopPairingService.
        return listener == null ? null : shadowOf(nsd).getRegisteredServiceInfo(listener);
    }

    /** A control that is paired with the PIN and whose channel is open. */
    private Control paired(int pin) throws Exception {
        // A pairing only counts once the auth answer is authsucces and, after channelopened, the
        // page is told of a connection naming the control's uid.
        Control control = new Control(port());
        assertEquals("authsucces", control.auth(pin).getType());
        control.send("channelopened", 0, null, null);
        assertTrue(js("$_APP.controlConnected").contains(control.uid));
        return control;
    }

    @Test
    public void pairingAdvertisesTheDeviceOpensTheServerAndTheControlsAreListedMessagedAndDisconnected() throws Exception {
        // Null arguments before any pairing must not break the pairing that follows.
        page().startPairingService(null);
        page().disconnectControl(null);
        int pin = pair();
        NsdServiceInfo service = advertised();
        // The advertised service carries the device id as a UTF-8 attribute and the saved port
        // that controls connect to.
        assertEquals(ApplicationActivity.getDeviceID(), new String(service.getAttributes().get(ECPProtocol.KEY_CAMERA_DEVICE_UUID), StandardCharsets.UTF_8));
        assertEquals(port(), service.getPort());
        Control control = paired(pin);

        page().getControls();
        assertTrue(js("$_APP.setControlList").contains(control.uid));
        page().sendToControls("{\"zoom\":2}", "[" + control.device() + "]");
        assertEquals("{\"zoom\":2}", control.read());
        // No log line may contain the command text sent to the control.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("zoom")));
        page().disconnectControl(control.device());
        assertEquals("disconnect", control.next().getType());

        // a configuration change that the manifest does not list re-creates the screen
        controller.recreate();
        // recreate() makes a new activity instance, so the field must be read again before pairing
        // with it.
        activity = controller.get();
        paired(pair());
    }

    @Test
    public void sessionAuthenticatesOpensTheChannelAndCarriesMessagesToThePageAndPreviewCommands() throws Exception {
        Control control = paired(pair());
        // Text for the page arrives as the first argument of messageFromControl, followed by an
        // argument that holds the control's uid.
        control.say("to_web", "{\"button\":\"ok\"}");
        String toPage = js("$_APP.messageFromControl");
        assertTrue(toPage, toPage.startsWith("{\"button\":\"ok\"},") && toPage.contains(control.uid));
        control.say("to_web", "ok");
        // Text that is not JSON arrives quoted as a JSON string.
        assertTrue(js("$_APP.messageFromControl").startsWith("\"ok\","));

        SurfaceViewRenderer preview = activity.findViewById(R.id.cameraZoomPreview);
        // Preview value "1" shows the preview group and renders frames into cameraZoomPreview; "0"
        // makes the group INVISIBLE and the preview interface report it hidden.
        control.say("to_native", "{\"type\":\"preview\",\"value\":\"1\"}");
        await(() -> preview.getFrameCount() > 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_group).getVisibility());
        control.say("to_native", "{\"type\":\"preview\",\"value\":\"0\"}");
        await(() -> activity.findViewById(R.id.preview_group).getVisibility() == View.INVISIBLE);
        assertFalse(activity.getRemoteControllingManager().getCameraPreviewInterface().isPreviewVisible());

        // a meeting from the page takes the preview down
        control.say("to_native", "{\"type\":\"preview\",\"value\":\"1\"}");
        await(() -> activity.findViewById(R.id.preview_group).getVisibility() == View.VISIBLE);
        page().joinMeeting("{\"room\":\"1\"}");
        await(() -> activity.findViewById(R.id.preview_group).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void wrongPinIsRefusedAndTheControlNeverJoins() throws Exception {
        int pin = pair();
        Control control = new Control(port());
        // Picks a PIN that differs from the real one: 9998 becomes 1000, and any other PIN n
        // becomes n+1, e.g. 4321 gives 4322.
        ECPProtocol refused = control.auth(pin == 9998 ? 1000 : pin + 1);
        assertEquals("authfailed", refused.getType());
        assertTrue(refused.getData().contains("authfailed"));
        // Gives the app time to post the toast before its text is read.
        pause(100);
        assertEquals("Authentication Failed !", ShadowToast.getTextOfLatestToast());

        // A refused control that opens the channel anyway must not be listed; the page receives
        // the list as "[]".
        control.send("channelopened", 0, null, null);
        pause(300);
        page().getControls();
        assertEquals("[]", js("$_APP.setControlList"));
    }

    @Test
    public void sendToControlsReachesOnlyTheNamedControls() throws Exception {
        int pin = pair();
        Control first = paired(pin);
        Control second = paired(pin);
        // Only the device named in the list gets the message; the first control's inbox must still
        // be empty after 300 ms.
        page().sendToControls("{\"zoom\":3}", "[" + second.device() + "]");
        assertEquals("{\"zoom\":3}", second.read());
        pause(300);
        assertTrue(first.inbox.isEmpty());
    }

    @Test
    public void droppedControlReachesThePageTakesThePreviewDownAndComesBackWithoutThePinUntilItDisconnects() throws Exception {
        int pin = pair();
        Control control = paired(pin);
        control.say("to_native", "{\"type\":\"preview\",\"value\":\"1\"}");
        await(() -> activity.getRemoteControllingManager().getCameraPreviewInterface().isPreviewVisible());

        // Closing the client drops the connection without a disconnect message; the page must
        // still be told, and the preview must go down.
        control.client.close();
        assertTrue(js("$_APP.controlDisconnected").contains(control.uid));
        await(() -> activity.findViewById(R.id.preview_group).getVisibility() == View.INVISIBLE);

        control.client.reconnect();
        // On reconnecting, the control authenticates with pin 0 and a JWT whose secret claim is
        // its uid, signed with the hex key agreed earlier instead of the PIN.
        control.send("auth", 0, Jwts.builder().claim("secret", control.uid).signWith(SignatureAlgorithm.HS256, control.key.getBytes(StandardCharsets.UTF_8)).compact(), null);
        assertEquals("authsucces", control.next().getType());
        control.say("to_web", "{\"back\":1}");
        assertTrue(js("$_APP.messageFromControl").startsWith("{\"back\":1}"));
        // After an explicit disconnect message and its notice to the page, the reconnected control
        // must be refused a wrong PIN.
        control.send("disconnect", 0, null, null);
        js("$_APP.controlDisconnected");
        control.client.reconnect();
        assertEquals("authfailed", control.auth(pin == 9998 ? 1000 : pin + 1).getType());
    }

    @Test
    public void anotherConnectionTakesNoPairedControlsPlaceByItsUid() throws Exception {
        int pin = pair();
        Control first = paired(pin);
        Control other = new Control(port());
        String own = other.uid;
        // The new connection claims the paired control's uid; an auth with pin 0 and no token
        // under that uid must be refused.
        other.uid = first.uid;
        other.send("auth", 0, null, null);
        assertEquals("authfailed", other.next().getType());

        other.uid = own;
        // Once authenticated under its own uid, it opens a channel under the first control's uid;
        // the first control's messages must still reach the page.
        assertEquals("authsucces", other.auth(pin).getType());
        other.uid = first.uid;
        other.send("channelopened", 0, null, null);
        pause(300);
        first.say("to_web", "{\"back\":2}");
        assertTrue(js("$_APP.messageFromControl").startsWith("{\"back\":2}"));
    }

    @Test
    public void stoppingPairingWithdrawsTheServiceAndTheSavedPortReopensAtTheNextStart() throws Exception {
        int pin = pair();
        int port = port();
        page().stopPairingService();
        assertNull(advertised());

        // The old activity's server is stopped by hand, and the new activity takes the field so
        // stop() closes the new one's server.
        activity.getRemoteControllingManager().getTcpServerInterface().stopServer();
        activity = Robolectric.buildActivity(MeetingInterfaceTest.LicensedApp.class).setup().get();
        // The new activity accepts the earlier PIN at once on the saved port, and a new pairing
        // advertises that same port.
        paired(pin);
        pair();
        assertEquals(port, advertised().getPort());
    }
}
