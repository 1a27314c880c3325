package com.ixlenor.webrtc;

import android.app.Activity;

/**
 * Guest flavour in place of the presence screen. Only PresenceActivity.loadGuestVersion opens it,
 * and nothing calls that, so it is an empty screen.
 */
public class GuestActivity extends Activity {
}
