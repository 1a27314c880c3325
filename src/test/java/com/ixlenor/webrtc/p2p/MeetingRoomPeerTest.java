/*
 * Opens several MeetingRoomPeer activities in one process against a local ConferenceServer
 * carrying both an MCU and a P2P conference. It checks their video grid, controls, participant
 * drawer, link sharing, and the leave and end flows. Before each test the server's URL, the client
 * URL and a stored profile are written to shared preferences that the activity reads when it
 * opens. Each room is then opened from an intent carrying a P2P token issued for its call id.
 * Signalling runs off the main thread, so the tests wait through await, which keeps pumping the
 * main looper until the visible tile counts settle.
 */
package com.ixlenor.webrtc.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.navigationdrawer.adapter.holder.ParticipantsViewHolder;
import com.ixlenor.webrtc.utils.AppsharedPreference;

import conferenceserver.ConferenceServer;
import conferenceserver.McuConference;
import conferenceserver.P2pConference;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.SurfaceViewRenderer;

/** P2P meeting rooms opened from their intent extras against the conference-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomPeerTest {

    private ConferenceServer server;
    private P2pConference p2p;

    @Before
    public void startServer() throws Exception {
        // The server's URL is used below as the presence URL and as the base of the shared room
        // link.
        server = ConferenceServer.start(0);
        new McuConference(server);
        p2p = new P2pConference(server);
        Application app = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted so each room can capture local media without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppsharedPreference prefs = AppsharedPreference.getAppPrefrerence(app);
        prefs.writeStringData(app.getString(R.string.key_presence_url), server.getUrl());
        prefs.writeStringData(app.getString(R.string.empresence_raw_url), app.getString(R.string.CLIENT_URL));
        // Stored client profile: its room 88 matches the room number every test opens, and its
        // profile name is read for display.
        prefs.writeStringData(app.getString(R.string.emclient), "{\"room\":\"88\",\"profilename\":\"Ann\"}");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private MeetingRoomPeer open(String callId, String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Every extra key comes from a string resource, and the token is issued by the P2P
        // conference for room 88 and this call id.
        Intent intent = new Intent(app, MeetingRoomPeer.class)
                .putExtra(app.getString(R.string.INTENT_EXTRA_CALLID), callId)
                .putExtra(app.getString(R.string.INTENT_EXTRA_JWTTOKEN), p2p.issueToken("88", callId, name))
                .putExtra(app.getString(R.string.INTENT_EXTRA_DISPNAME), name)
                .putExtra(app.getString(R.string.INTENT_EXTRA_ROOMNUMBER), "88")
                .putExtra(app.getString(R.string.INTENT_EXTRA_BANDWIDTH), 512);
        // setup() runs the activity through resume, and idling then runs what onCreate posted.
        MeetingRoomPeer room = Robolectric.buildActivity(MeetingRoomPeer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return room;
    }

    /**
     * Counts which of the four video views are visible, giving 0 to 4; each room's own video is
     * among them.
     */
    private static int shown(Activity room) {
        int n = 0;
        for (int id : new int[]{R.id.video_1, R.id.video_2, R.id.video_3, R.id.video_4})
            if (room.findViewById(id).getVisibility() == View.VISIBLE)
                n++;
        return n;
    }

    /**
     * Idling after the click runs any handlers the click posted before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void roomsJoinLayOutTheirVideosAndRunControlsDrawerShareAndLeave() {
        MeetingRoomPeer ann = open("c1", "Ann");
        MeetingRoomPeer bob = open("c2", "Bob");
        // With two rooms joined, each shows its own tile and the other's, so both reach 2.
        await(() -> shown(ann) == 2 && shown(bob) == 2);
        MeetingRoomPeer cy = open("c3", "Cy");
        await(() -> shown(ann) == 3 && shown(bob) == 3 && shown(cy) == 3);
        // a fourth joins: the two by two grid, the newcomer's video reaching the fourth tile
        MeetingRoomPeer dan = open("c4", "Dan");
        SurfaceViewRenderer fourth = ann.findViewById(R.id.video_4);
        // A frame count above 0 on the fourth tile proves the newest participant's video renders,
        // not just that the view is visible.
        await(() -> shown(ann) == 4 && shown(bob) == 4 && shown(cy) == 4 && shown(dan) == 4 && fourth.getFrameCount() > 0);

        // controls
        click(ann, R.id.bt_mic);
        assertTrue(ann.findViewById(R.id.bt_mic).isSelected());
        click(ann, R.id.bt_mic);
        assertFalse(ann.findViewById(R.id.bt_mic).isSelected());
        click(ann, R.id.bt_video);
        assertTrue(ann.findViewById(R.id.bt_video).isSelected());
        click(ann, R.id.bt_video);
        assertFalse(ann.findViewById(R.id.bt_video).isSelected());
        // Switches the video layout; no state is asserted for it.
        click(ann, R.id.bt_toggle_video);

        // the owner's drawer lists the others and removes one
        RecyclerView list = ann.findViewById(R.id.rv_participants);
        // The owner's list shows the three others and leaves out herself.
        await(() -> list.getAdapter().getItemCount() == 3);
        RecyclerView.Adapter<ParticipantsViewHolder> adapter = (RecyclerView.Adapter<ParticipantsViewHolder>) list.getAdapter();
        // A row is created and bound by hand at position 1, so the second listed participant is
        // read directly.
        ParticipantsViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Cy", row.textViewUserName.getText().toString());
        // Ending that participant from the drawer removes their tile in every remaining room, from
        // 4 down to 3.
        row.mButtonDrawerEndCall.performClick();
        await(() -> shown(ann) == 3 && shown(bob) == 3 && shown(dan) == 3);

        // share sends the room link
        click(ann, R.id.iv_sharelink);
        Intent chooser = shadowOf(ann).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and its text is the server URL
        // followed by the room number, such as URL + "88".
        assertEquals(server.getUrl() + "88", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Bob leaves, confirmed: RESULT_OK for him, Ann and Dan see two
        click(bob, R.id.bt_leave);
        // The latest dialog is the leave confirmation, and its yes button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        await(() -> bob.isFinishing() && shown(ann) == 2 && shown(dan) == 2);
        assertEquals(Activity.RESULT_OK, shadowOf(bob).getResultCode());

        // the owner ends: her room closes, Dan is alone
        click(ann, R.id.bt_end);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        // Once the owner ends the meeting, the last participant's count of 1 is their own tile
        // only.
        await(() -> ann.isFinishing() && shown(dan) == 1);
    }

    /** A stored profile with no name and a picture that fails to load: the drawer shows the device name's initial. */
    @Test
    public void drawerShowsTheDeviceInitialWhenThePictureFailsAndTheProfileHasNoName() {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the stored profile before the room opens, since the activity reads it on open:
        // the name is empty and the picture URL points at the server.
        AppsharedPreference.getAppPrefrerence(app).writeStringData(app.getString(R.string.emclient),
                "{\"room\":\"88\",\"profilename\":\"\",\"profilepic\":\"" + server.getUrl() + "none.png\"}");
        MeetingRoomPeer room = open("c1", "Ann");
        TextView initial = room.findViewById(R.id.civ_profile_image_textview);
        await(() -> initial.getVisibility() == View.VISIBLE);
        // The initial is the first character of Build.MODEL as Robolectric reports it.
        assertEquals(Build.MODEL.substring(0, 1), initial.getText().toString());
    }
}
