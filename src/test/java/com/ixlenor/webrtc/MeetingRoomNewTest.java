/*
 * Drives the MCU meeting room activity under Robolectric against a conference server started on a
 * free port for each test. Each test seeds the shared preferences and intent extras that the
 * presence screen would leave, then builds the room. It then drives the room's views and the
 * server-side guests, and waits on both sides with the shared await helper. The server, the MCU
 * room model and the guest sockets are created before each test and closed after it, so every test
 * starts from a fresh server. Private fields of the room are read by reflection to check WebRTC
 * state that no view exposes.
 */
package com.ixlenor.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest.await;
import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest.guest;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlenor.webrtc.navigationdrawer.adapter.holder.ParticipantsViewHolder;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.jalronex.webrtc.mcu.peerconnection.PeerConnection;
import com.jalronex.webrtc.mcu.peerconnection.PeerConnectionClient;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;

import conferenceserver.ConferenceServer;
import conferenceserver.McuConference;
import conferenceserver.UserInfoApi;

import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.MediaStreamTrack;
import org.webrtc.SurfaceViewRenderer;

/** The MCU meeting room run from its intent extras against the conference-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomNewTest {

    /** The room under one of the ids the library is licensed to. */
    public static class LicensedRoom extends MeetingRoomNew {
        /**
         * Every test builds this subclass rather than MeetingRoomNew itself, so the room always
         * sees this fixed package name, whatever the test application's own name is.
         */
        @Override
        public String getPackageName() {
            return "miamigo.easymeeting.net";
        }
    }

    private ConferenceServer server;
    private McuConference mcu;
    /**
     * Each socket opened through guest() is added here, so stopServer can close all of them before
     * the server goes down; the list is per instance and starts empty for each test.
     */
    private final List<Socket> guests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server choose a free port; getUrl and getPort report the chosen one,
        // which is why the expected ICE entry and the share link are built from them.
        server = ConferenceServer.start(0);
        mcu = new McuConference(server);
        WebRTCInterfaceTest.trustStandIn();
    }

    @After
    public void stopServer() throws Exception {
        // Guests are closed first so that no socket is still talking to the server while it stops.
        for (Socket guest : guests) guest.close();
        server.stop();
    }

    private LicensedRoom open(String room, String ownRoom, Intent extras) {
        // Builds the stored profile JSON with ownRoom as the user's own room and the name Ann.
        // Passing an own room that differs from the joined one, 77 against 4321 in the guest test,
        // makes the user a guest in that room.
        return open(room, extras, "{\"room\":\"" + ownRoom + "\",\"profilename\":\"Ann\"}");
    }

    /** profile: the user's details as the presence screen stored them. */
    private LicensedRoom open(String room, Intent extras, String profile) {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Camera and microphone are granted up front, so setup is not halted by a runtime
        // permission request before the call starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppsharedPreference prefs = AppsharedPreference.getAppPrefrerence(app);
        // The presence URL points at this server, which is why the shared room link later starts
        // with server.getUrl().
        prefs.writeStringData(app.getString(R.string.key_presence_url), server.getUrl());
        prefs.writeStringData(app.getString(R.string.empresence_raw_url), app.getString(R.string.CLIENT_URL));
        prefs.writeStringData(app.getString(R.string.emclient), profile);
        // The JWT is issued by the MCU model for this exact room. The caller's extras are added
        // last, so any key they repeat replaces the default set here.
        Intent intent = new Intent(app, LicensedRoom.class)
                .putExtra(app.getString(R.string.INTENT_EXTRA_CALLID), "")
                .putExtra(app.getString(R.string.INTENT_EXTRA_JWTTOKEN), mcu.issueToken(room))
                .putExtra(app.getString(R.string.INTENT_EXTRA_DISPNAME), "Ann")
                .putExtra(app.getString(R.string.INTENT_EXTRA_ROOMNUMBER), room)
                .putExtra(app.getString(R.string.INTENT_EXTRA_BANDWIDTH), 512).putExtras(extras);
        // setup() runs create, start, postCreate, resume and visible; idling the main looper
        // afterwards runs whatever the room posted during those steps.
        ActivityController<LicensedRoom> controller = Robolectric.buildActivity(LicensedRoom.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Looks the field up on the given type, not on the owner's runtime class, because
     * getDeclaredField does not search superclasses; callers pass MeetingRoomNew.class even though
     * the owner is a LicensedRoom.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Idling after the click runs any handler work the click posted, so the assertions that follow
     * see its result.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void roomJoinsShowsVideosAndRunsItsControlsDrawerStatisticsShareAndLeave() throws Exception {
        LicensedRoom room = open("4321", "4321", new Intent());
        // The server must have registered at least one call in room 4321 before any media checks
        // are made.
        await(() -> mcu.room("4321") != null && !mcu.room("4321").calls.isEmpty());
        SurfaceViewRenderer preview = room.findViewById(R.id.previewM);
        SurfaceViewRenderer remote = room.findViewById(R.id.fullscreen_video_view);
        // More than two frames on both renderers shows that the local preview and the remote
        // stream are both flowing, not just created.
        await(() -> preview.getFrameCount() > 2 && remote.getFrameCount() > 2);
        // the remote connection takes the ICE servers the server handed out; no relay credential is made in the app
        List<org.webrtc.PeerConnection.IceServer> ice = ((WebRTCParameters) field(room, MeetingRoomNew.class, "webRTCParameters")).getIceServers();
        // The STUN entry must carry this server's actual port, and every ICE server must have an
        // empty password.
        assertTrue(ice.stream().anyMatch(s -> s.urls.contains("stun:127.0.0.1:" + server.getPort())));
        assertTrue(ice.stream().allMatch(s -> s.password.isEmpty()));

        // controls: mic and video toggle and come back, camera swaps
        click(room, R.id.bt_mic);
        // A selected mic button marks a muted microphone; the second click must clear it again.
        assertTrue(room.findViewById(R.id.bt_mic).isSelected());
        click(room, R.id.bt_mic);
        assertFalse(room.findViewById(R.id.bt_mic).isSelected());
        click(room, R.id.bt_video);
        assertTrue(room.findViewById(R.id.bt_video).isSelected());
        // Turning video off hides the local preview as INVISIBLE, which keeps its layout space,
        // and turning it back on shows it again.
        assertEquals(View.INVISIBLE, preview.getVisibility());
        click(room, R.id.bt_video);
        assertFalse(room.findViewById(R.id.bt_video).isSelected());
        assertEquals(View.VISIBLE, preview.getVisibility());
        // No assertion follows; this step only shows that switching cameras does not throw.
        click(room, R.id.bt_toggle_video);

        // statistics dialog fills with the numbers
        click(room, R.id.button_info_meetingroom);
        Dialog stats = ShadowDialog.getLatestDialog();
        TextView sent = stats.findViewById(R.id.textView_outgoing_video_packets_sent_value);
        // Waits for a non-empty, non-zero count of outgoing packets, so the dialog is shown to
        // hold live statistics rather than its initial text.
        await(() -> sent.getText().length() > 0 && !sent.getText().toString().equals("0"));
        stats.findViewById(R.id.button_close_info_dialog).performClick();

        // participants drawer lists the guests; the owner removes one, DTMF reaches one that joined as H.323
        new UserInfoApi(server).addUser("bob", "t", "Bob", "", java.awt.Color.BLUE);
        // Bob joins over webrtc with an avatar URL and Hall joins as h323 with none. substring(1)
        // drops the path's leading slash because getUrl already ends with one.
        McuConference.Call bob = guest(server, mcu, guests, "4321", "Bob", "webrtc", server.getUrl() + UserInfoApi.AVATAR.substring(1) + "?userhash=bob");
        McuConference.Call hall = guest(server, mcu, guests, "4321", "Hall", "h323", null);
        RecyclerView list = room.findViewById(R.id.rv_participants);
        // Two rows for three calls in the room: Ann's own call is not listed in the drawer.
        await(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter<ParticipantsViewHolder> adapter = (RecyclerView.Adapter<ParticipantsViewHolder>) list.getAdapter();
        // Holders are created and bound by hand rather than through layout. Binding row 0, then
        // row 1, then row 0 again reuses one holder the way recycling would.
        ParticipantsViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        // The first bind of Bob's row starts the picture load; waiting until it is visible lets it
        // finish before the holder is reused for Hall.
        await(() -> row.circleImageViewUser.getVisibility() == View.VISIBLE);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Bob", row.textViewUserName.getText().toString());
        // the row that showed the H.323 guest, recycled for Bob, drops its DTMF field and shows his picture, now cached
        assertEquals(View.GONE, row.mEditText_h323.getVisibility());
        assertEquals(View.VISIBLE, row.circleImageViewUser.getVisibility());
        assertEquals(View.VISIBLE, row.mButtonDrawerEndCall.getVisibility());
        // Ends Bob's call from the drawer. The wait checks the server side (bob.ended) and the
        // drawer shrinking to Hall alone.
        row.mButtonDrawerEndCall.performClick();
        await(() -> bob.ended && list.getAdapter().getItemCount() == 1);
        // A fresh holder bound to the one remaining row, Hall, must show the DTMF field.
        ParticipantsViewHolder hallRow = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(hallRow, 0);
        assertEquals(View.VISIBLE, hallRow.mEditText_h323.getVisibility());
        hallRow.mEditText_h323.setText("5");
        // The await compares all input gathered on Hall's call, so exactly one "5" must reach the
        // server.
        await(() -> hall.userInput.toString().equals("5"));

        // content shared by another endpoint opens the content viewer and shows its picture (2x3 PNG), fetched over https
        guests.get(1).emit("contentstart", "");
        ImageView content = room.findViewById(R.id.contentView);
        await(() -> content.getVisibility() == View.VISIBLE);
        guests.get(1).emit("contentdata", new JSONObject().put("filename", "slide.png")
                .put("data", "iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==").toString());
        await(() -> content.getDrawable() instanceof BitmapDrawable);
        // A height of 3 shows that the bitmap was decoded from the data that was sent, and is not
        // a placeholder image.
        assertEquals(3, ((BitmapDrawable) content.getDrawable()).getBitmap().getHeight());

        // share sends the room link
        click(room, R.id.iv_sharelink);
        // The share starts a chooser; the send intent travels inside it as EXTRA_INTENT, and its
        // text is the presence URL followed by the room number.
        Intent chooser = shadowOf(room).getNextStartedActivity();
        assertEquals(server.getUrl() + "4321", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // leave, confirmed, returns RESULT_OK
        click(room, R.id.bt_leave);
        // Leave asks for confirmation first; pressing yes in the newest dialog is what finishes
        // the room.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        await(room::isFinishing);
        // RESULT_OK marks a leave the user chose; the server-ended case in the next test gives
        // RESULT_CANCELED. The server must then drop Ann's call.
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
        await(() -> mcu.room("4321").calls.values().stream().noneMatch(c -> "Ann".equals(c.name)));
    }

    @Test
    public void guestFromALinkStartsMutedCannotEndOrRemoveAndClosesWithNoResultWhenTheServerEndsItsCall() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Own room 77 against joined room 4321, plus the muted and via-URL extras, open the room
        // as a guest who starts muted.
        LicensedRoom room = open("4321", "77", new Intent().putExtra(app.getString(R.string.INTENT_EXTRA_ISMUTED), true)
                .putExtra(app.getString(R.string.MEET_VIA_URL), true));
        await(() -> mcu.room("4321") != null && !mcu.room("4321").calls.isEmpty());
        assertTrue(room.findViewById(R.id.bt_mic).isSelected());
        // A guest has no end-meeting button; it is GONE, so it takes no layout space either.
        assertEquals(View.GONE, room.findViewById(R.id.bt_end).getVisibility());
        // the microphone itself is off, and the first tap turns it on
        PeerConnection pc = (PeerConnection) field(field(room, MeetingRoomNew.class, "webRTCInterface"), WebRTCInterface.class, "peerConnection");
        // The first client appears only once the connection is set up, so its list is awaited
        // before it is read.
        await(() -> !pc.getPeerConnectionClientList().isEmpty());
        MediaStreamTrack audio = (MediaStreamTrack) field(pc.getPeerConnectionClientList().get(0), PeerConnectionClient.class, "localAudioTrack");
        assertFalse(audio.enabled());
        click(room, R.id.bt_mic);
        assertFalse(room.findViewById(R.id.bt_mic).isSelected());
        await(audio::enabled);

        guest(server, mcu, guests, "4321", "Bob", "webrtc", null);
        RecyclerView list = room.findViewById(R.id.rv_participants);
        await(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView.Adapter<ParticipantsViewHolder> adapter = (RecyclerView.Adapter<ParticipantsViewHolder>) list.getAdapter();
        ParticipantsViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        // A guest's drawer row keeps the end-call button INVISIBLE, so the guest cannot remove
        // other calls.
        assertEquals(View.INVISIBLE, row.mButtonDrawerEndCall.getVisibility());

        // the owner removes this call from elsewhere: the server ends it and the room closes
        String ann = mcu.room("4321").calls.values().stream().filter(c -> "Ann".equals(c.name)).findFirst().get().callid;
        // Bob's socket, the only guest here, sends removecalls with Ann's call id in the form an
        // owner's client would use.
        guests.get(0).emit("removecalls", new JSONObject().put("callids", new JSONArray().put(ann)).toString());
        await(room::isFinishing);
        // A call ended by the server finishes the room with RESULT_CANCELED, unlike the confirmed
        // leave.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(room).getResultCode());
    }

    /** A stored profile with no name and a picture that fails to load: the drawer shows the device name's initial. */
    @Test
    public void drawerShowsTheDeviceInitialWhenThePictureFailsAndTheProfileHasNoName() {
        // The profile has an empty name and a picture URL that the server does not serve, so both
        // the name and the picture fail.
        LicensedRoom room = open("4321", new Intent(), "{\"room\":\"4321\",\"profilename\":\"\",\"profilepic\":\"" + server.getUrl() + "none.png\"}");
        TextView initial = room.findViewById(R.id.civ_profile_image_textview);
        await(() -> initial.getVisibility() == View.VISIBLE);
        // The expected initial is read from Build.MODEL at run time rather than hard-coded, so the
        // check holds for whatever device model Robolectric reports.
        assertEquals(Build.MODEL.substring(0, 1), initial.getText().toString());
    }
}
