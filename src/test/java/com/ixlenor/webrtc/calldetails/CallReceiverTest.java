/*
 * Feeds CallReceiver the phone-state and outgoing-call intents that Android would broadcast, and
 * checks the boolean flags it writes to shared preferences and the broadcasts it sends. onReceive
 * is called directly with the application context, so each step runs in order on the test thread.
 */
package com.ixlenor.webrtc.calldetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.utils.AppsharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The phone-state broadcast, as Android delivers it, becomes one stored flag and a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(String state) {
        // Every delivery carries the same incoming number; only the state differs from one step to
        // the next.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
        new CallReceiver().onReceive(app, intent);
    }

    private boolean flag(int key) {
        return AppsharedPreference.getAppPrefrerence(app).readBooleanData(app.getString(key));
    }

    @Test
    public void ringingThenIdleIsAMissedCall() {
        deliver(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(flag(R.string.onIncomingCallStarted));

        // RINGING followed by IDLE, with no OFFHOOK between them, is counted as missed, and the
        // incoming-started flag is cleared.
        deliver(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(flag(R.string.onMissedCall));
        assertFalse(flag(R.string.onIncomingCallStarted));

        // The first broadcast must be INCOMING_CALL and the last MISSED_CALL; any broadcasts in
        // between are not checked.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("INCOMING_CALL", sent.get(0).getAction());
        assertEquals("MISSED_CALL", sent.get(sent.size() - 1).getAction());
    }

    /** A second call rings during an outgoing call and is turned away: no pickup, and the call that ends is the outgoing one. */
    @Test
    public void aWaitingCallTurnedAwayLeavesTheActiveCallsEnd() {
        // The outgoing-call intent comes first, so the OFFHOOK that follows marks an outgoing call
        // as started.
        new CallReceiver().onReceive(app, new Intent("android.intent.action.NEW_OUTGOING_CALL").putExtra("android.intent.extra.PHONE_NUMBER", "5550199"));
        deliver(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(flag(R.string.onOutgoingCallStarted));
        deliver(TelephonyManager.EXTRA_STATE_RINGING);
        // This OFFHOOK after RINGING belongs to the outgoing call still in progress, so no pickup
        // is recorded, and the final IDLE ends the outgoing call.
        deliver(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(flag(R.string.onIncomingCallAttended));
        deliver(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(flag(R.string.onOutgoingCallEnded));
    }
}
