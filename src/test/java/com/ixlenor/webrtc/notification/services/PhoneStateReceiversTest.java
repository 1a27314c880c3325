/*
 * Checks how phone-state broadcasts and listeners turn telephony call states into
 * shared-preference flags and callbacks. PhoneStateBroadcastReceiver.onReceive flags an outgoing
 * call and registers a listener with the TelephonyManager. The shadow's setCallState then calls
 * that listener, which sets the flag named after the new state and clears the one before it.
 * CallStateListner is driven directly, with no telephony service, to check when its accept and
 * reject callbacks fire.
 */
package com.ixlenor.webrtc.notification.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.v2.phonecall.CallStateListner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The phone-state receivers and listeners other than CallReceiver (see CallReceiverTest). */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Flags are stored under the state names themselves, such as "RINGING", read as booleans.
     */
    private boolean flag(String key) {
        return AppsharedPreference.getAppPrefrerence(app).readBooleanData(key);
    }

    @Test
    public void phoneStateBroadcastReceiverMirrorsTheCallStateAndMarksOutgoingCalls() {
        // The permission is granted before any broadcast, so the receiver runs as it would on a
        // device where the user allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new PhoneStateBroadcastReceiver().onReceive(app, new Intent("android.intent.action.NEW_OUTGOING_CALL"));
        assertTrue(flag("NEW_OUTGOING_CALL"));

        // a second broadcast: still one listener, which logs each state once
        new PhoneStateBroadcastReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The log is cleared so the count below reflects only the state changes that follow.
        ShadowLog.clear();

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(flag("RINGING"));
        // Counts entries under the listener's tag whose message is exactly the state name; a
        // duplicate listener would make this 2.
        assertEquals(1, ShadowLog.getLogsForTag("CustomPhoneStateListen").stream().filter(log -> log.msg.equals("RINGING")).count());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        assertTrue(flag("OFFHOOK"));
        // Each new state's flag replaces the previous one, so only one state flag is true at a
        // time.
        assertFalse(flag("RINGING"));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "5550100");
        assertTrue(flag("IDLE"));
        assertFalse(flag("OFFHOOK"));
    }

    @Test
    public void callStateListnerReportsARejectOnlyAfterThePhoneCallWasTaken() {
        List<String> events = new ArrayList<>();
        CallStateListner listener = new CallStateListner(new CallStateListner.OnCallStateListner() {
            @Override public void onCallAccepted() { events.add("accepted"); }
            @Override public void onCallRejected() { events.add("rejected"); }
        });
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // A ring that goes straight to idle, with no off-hook, is an unanswered ring and fires no
        // callback.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "5550100");
        assertTrue(events.isEmpty());
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        // Off-hook fires accepted, and the idle that follows then fires rejected for the end of
        // the taken call.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "5550100");
        assertEquals(List.of("accepted", "rejected"), events);
    }
}
