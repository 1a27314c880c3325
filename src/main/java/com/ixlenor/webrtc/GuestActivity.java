package com.ixlenor.webrtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.ixlenor.webrtc.constants.ConstantsApp;
import com.ixlenor.webrtc.jsondata.GuestUserCredentials;
import com.ixlenor.webrtc.jsondata.InvitationWebServiceResult;
import com.ixlenor.webrtc.p2p.MeetingRoomPeer;
import com.ixlenor.webrtc.services.WebService;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.koushikdutta.async.future.FutureCallback;

import java.util.Random;

/**
 * Guest flavour (ConstantsApp.FLAV_GUEST) in place of the presence screen: asks the server at the
 * presence URL for a guest meeting token for the room given in the intent, then opens the meeting
 * room with it.
 */
public class GuestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String baseUrl = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.key_presence_url));
        if (baseUrl == null || baseUrl.trim().equals("")) {
            baseUrl = getString(R.string.SIO_URL);
        }
        final String room = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER));
        String name = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_DISPNAME));
        final String displayName = (name == null || name.equals("")) ? Build.MODEL : name;
        final int bandwidth = AppsharedPreference.getAppPrefrerence(this).readIntData(getString(R.string.key_bandwidth), getResources().getInteger(R.integer.bandwidth_default));

        GuestUserCredentials credentials = new GuestUserCredentials(baseUrl, room, displayName, String.valueOf(bandwidth));
        WebService.getWebservice().getMeetingTokenGuestUser(this, credentials, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String response) {
                InvitationWebServiceResult result = e == null ? ConstantsApp.GSON.fromJson(response, InvitationWebServiceResult.class) : null;
                if (result == null || result.getToken() == null) {
                    Toast.makeText(GuestActivity.this, "Could not join the meeting", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                Intent intent = new Intent(GuestActivity.this, MeetingRoomPeer.class);
                intent.putExtra(getString(R.string.INTENT_EXTRA_CALLID), result.getCallid());
                intent.putExtra(getString(R.string.INTENT_EXTRA_JWTTOKEN), result.getToken());
                intent.putExtra(getString(R.string.INTENT_EXTRA_DISPNAME), displayName);
                intent.putExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER), room);
                intent.putExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH), bandwidth);
                intent.putExtra(getString(R.string.INTENT_EXTRA_MYID), room + "MY_ID" + new Random().nextInt(77777));
                intent.putExtra(getString(R.string.INTENT_EXTRA_ISMYROOM), false);
                intent.putExtra(getString(R.string.INTENT_EXTRA_ISMUTED), false);
                startActivity(intent);
                finish();
            }
        });
    }
}
